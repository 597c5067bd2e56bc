/*
 * Stores recent strings in one of two tables, search_history (kept to 10) and city_history (kept
 * to 4), in the database that SearchDbHelper creates. Each save removes an equal older entry and
 * inserts the string again, so the newest has the highest id, then trims the oldest row. The table
 * name is passed in by callers and placed directly into the SQL, so it must be one of the two
 * constants.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HistoryDao {
	public static final String SEARCH_HISTORY_TABLE = "search_history";
	public static final String CITY_HISTORY_TABLE = "city_history";
	
	private SQLiteDatabase database;
	
	private static HistoryDao instance;
	
	private HistoryDao(Context context) {
		// The helper creates or upgrades search.db on this first getWritableDatabase call.
		this.database = (new SearchDbHelper(context)).getWritableDatabase();
	}
	
	public synchronized static HistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryDao(context);
		}
		return instance;
	}
	
	/**
	 * 保存搜索历史 
	 */
	public void saveRecord(String table, String record) {
		ContentValues values = new ContentValues();
		values.put("record", record);
		
		// Deleting an equal record before the insert moves a repeated entry to the top instead of
		// storing it twice.
		Cursor cursor = database.query(table, null, "record=?", new String[] {record}, null, null, null, null);
		if (cursor.getCount() > 0) {
			database.delete(table, "record=?", new String[] {record});
		}
		cursor.close();
		
		database.insert(table, null, values);
		
		cursor = database.query(table, new String[]{"id"} , null, null, null, null, "id desc");
		// For any table name other than the two constants the limit stays 0.
		int limit = 0;
		if (SEARCH_HISTORY_TABLE.equals(table)) {
			limit = 10;
		} else if (CITY_HISTORY_TABLE.equals(table)){
			limit = 4;
		}
		// For example, the 11th search entry exceeds the limit of 10, so the last row in
		// id-descending order, the oldest, is deleted. Only one row is removed per call.
		if (cursor.getCount() > limit) {
			cursor.moveToLast();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			database.delete(table, "id=?", new String[] {id});
		}
		
		cursor.close();
	}
	
	public ArrayList<String> getRecords(String table) {
		// Newest first, because ids grow with each insert.
		Cursor cursor = database.query(table, null, null, null, null, null, "id desc");
		ArrayList<String> records = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String record = cursor.getString(cursor.getColumnIndex("record"));
			records.add(record);
		}
		cursor.close();
		return records;
	}
	
	public void clearTable(String table) {
		// Removes every row; the autoincrement counter keeps counting from its last value.
		database.execSQL("delete from " + table);
	}
}
