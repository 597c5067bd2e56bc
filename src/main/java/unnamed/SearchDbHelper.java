/*
 * Creates and versions search.db, which holds two tables of the same shape: an autoincrement id
 * and a record text column. At version 2, onCreate makes both tables for a new install, and
 * onUpgrade adds city_history to a database that already exists.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDbHelper extends SQLiteOpenHelper  {
	private static final String DATABASE_NAME = "search.db";
	private static final int DATABASE_VERSION = 2;
	
	public SearchDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// HistoryDao relies on the autoincrement id for ordering and on record for matching equal
		// entries.
		db.execSQL("create table search_history(id integer primary key autoincrement,record varchar)");
		db.execSQL("create table city_history(id integer primary key autoincrement,record varchar)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only city_history is created here, so an existing search_history keeps its rows when the
		// database is upgraded.
		db.execSQL("create table city_history(id integer primary key autoincrement,record varchar)");
	}
}
