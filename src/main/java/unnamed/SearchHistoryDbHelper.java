/*
 * Creates guahao_search.db at version 1 with a single table, guahao_search_history, which has an
 * autoincrement id and a record text column and is used by GuahaoSearchHistoryDao.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "guahao_search.db";
	private static final int DATABASE_VERSION = 1;
	
	public SearchHistoryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// GuahaoSearchHistoryDao orders and trims rows by the autoincrement id.
		db.execSQL("create table guahao_search_history(id integer primary key autoincrement,record varchar)");
	}
	
	/**
	 * Empty because only version 1 exists, so no upgrade step is defined.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
