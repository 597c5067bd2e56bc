/*
 * Keeps a list of recent search strings, at most 20, in the guahao_search_history table, newest
 * first. saveRecord removes any equal entry, inserts the new one so it gets the highest id, then
 * trims the oldest row; getRecords reads them back in id-descending order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class GuahaoSearchHistoryDao {
	public static String TABLE_NAME = "guahao_search_history";
	private Context context;
	private SQLiteDatabase database;
	private static GuahaoSearchHistoryDao instance;
	
	private GuahaoSearchHistoryDao(Context context) {
		this.context = context;
		// The helper object is not kept; the returned handle stays open for the singleton's
		// lifetime.
		SearchHistoryDbHelper dbHelper = new SearchHistoryDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}
	
	public synchronized static GuahaoSearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new GuahaoSearchHistoryDao(context);
		}
		return instance;
	}
	
	public void saveRecord(String record) {
		ContentValues values = new ContentValues();
		values.put("record", record);
		// 先删除相同的记录
		Cursor cursor = database.query(TABLE_NAME, null, "record=?", new String[] {record}, null, null, null, null);
		// Removing the old copy before inserting moves a repeated search to the top instead of
		// storing it twice.
		if (cursor.getCount() > 0) {
			database.delete(TABLE_NAME, "record=?", new String[] {record});
		}
		cursor.close();
		
		// The autoincrement id rises with each insert, so a higher id means a newer record.
		database.insert(TABLE_NAME, null, values);
		
		String sql = "select id from " + TABLE_NAME + " order by id desc";
		cursor = database.rawQuery(sql, null);
		// Rows are listed newest first, so the last row is the oldest; e.g. 21 rows after an
		// insert removes the one with the lowest id, leaving 20. Only one row is removed per call.
		if (cursor.getCount() > 20) {
			cursor.moveToLast();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			database.delete(TABLE_NAME, "id=?", new String[] {id});
		}
		cursor.close();
	}
	
	public ArrayList<String> getRecords() {
		// The query selects all columns, and the "record" column is read by name.
		Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, "id desc");
		ArrayList<String> records = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String record = cursor.getString(cursor.getColumnIndex("record"));
			records.add(record);
		}
		cursor.close();
		return records;
	}
	
	public void clearRecords() {
		// Removes every row; the autoincrement counter continues from its last value.
		database.execSQL("delete from " + TABLE_NAME);
	}
}
