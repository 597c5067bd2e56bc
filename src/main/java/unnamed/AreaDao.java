/*
 * Reads region rows (fid, id, name) from the "area" table of a SQLite file that is copied from the
 * app's assets on first use. One shared instance opens the file through AssetDatabaseHelper in its
 * constructor and keeps the writable handle until close() is called. Each lookup runs a
 * parameterised query, copies the columns into an AreaBean or a list of them, and closes its
 * cursor before returning. A lookup that finds nothing returns an empty bean or an empty list, not
 * null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.app.haima.bean.AreaBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AreaDao {

	/**
	 * Holds the one shared instance; close() resets it to null so the next getInstance call
	 * reopens the database.
	 */
	private static AreaDao instance;
	
	private Context context;
	private AssetDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	private AreaDao(Context ctx) {
		
		this.context = ctx;
		
		dbHelper = new AssetDatabaseHelper(ctx);
		// If the install throws an IOException, the stack trace is printed and database stays
		// null, so every later query on this instance fails.
		try {
			dbHelper.createDatabase();
			database =  dbHelper.getWritableDatabase();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first caller's Context builds the instance; contexts passed on later calls are
	 * ignored until close() clears it.
	 */
	public static synchronized AreaDao getInstance(Context ctx) {				
		if (instance == null) {			
			instance = new AreaDao(ctx);
		}
		
		return instance;
	}
	
	/**
	 * 关闭数据库和相关对象
	 */
	public void close() {
		// Closes the helper and the handle, then drops the singleton, so this object must not be
		// used again after the call.
		dbHelper.close();
		dbHelper = null;
		database.close();
		database = null;
		instance = null;
	}
	
	/******************************************* Table Area目录 *********************************************/
	/**
	 * 查询Area表
	 */
	public Cursor queryArea(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// The caller owns the returned cursor and must close it.
		Cursor cursor = database.query("area", columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}
	
	/**
	 * 根据地区id，查询出地区实体对象
	 * @param id
	 * @return
	 */
	public AreaBean getAreaById(String id) {
		AreaBean area = new AreaBean();
		Cursor cursor = database.query("area", new String[] {"fid","id", "name"}, " id = ? ", new String[] {id}, null, null, null);
		// Every matching row overwrites the same bean, so if several rows share an id the last one
		// wins; with no match the bean keeps its default fields.
		while (cursor.moveToNext()) {
			area.setFid(cursor.getString(0));
			area.setId(cursor.getString(1));
			area.setName(cursor.getString(2));
		}
		cursor.close();
		return area;	
	}
	
	/**
	 * 根据parentId(fid)查询出地区实体对象列表
	 * @param fid
	 * @return
	 */
	public List<AreaBean> getAreasByFid(String fid){
		List<AreaBean> list = new ArrayList<AreaBean>();
		Cursor cursor = database.query("area", new String[] {"fid","id", "name"}, "fid = ?", new String[] {fid}, null, null, null);
		while (cursor.moveToNext()) {
			AreaBean ab = new AreaBean();
			ab.setFid(cursor.getString(0));
			ab.setId(cursor.getString(1));
			ab.setName(cursor.getString(2));	
			list.add(ab);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据地区名称，查询出地区实体对象
	 */
	
	public AreaBean getAreaByName(String name) {
		AreaBean area = new AreaBean();
		Cursor cursor = database.query("area", new String[] {"fid","id", "name"}, " name = ? ", new String[] {name}, null, null, null);
		if (cursor.moveToNext()) {
			// A top-level row stores fid "0", so its own id is used as the fid instead, e.g. fid
			// "0", id "44" gives fid "44"; any other row keeps its stored fid.
			String fid = cursor.getString(0).equals("0") ? cursor.getString(1): cursor.getString(0);
			area.setFid(fid);
			area.setId(cursor.getString(1));
			area.setName(cursor.getString(2));					
		}
		cursor.close();
		return area;		
	}
	/**
	 * 根据名称前缀取出地区
	 * @param namePrefix
	 * @return
	 */
	public AreaBean getAreaByNamePrefix(String namePrefix) {
		
		if (namePrefix != null) {
			// Only the first two characters are matched, e.g. "abcd" becomes the pattern "ab%"; a
			// null prefix is concatenated as the text "null%".
			if (namePrefix.length() > 2) {
				namePrefix = namePrefix.substring(0, 2);
			}
		}		
		AreaBean area = new AreaBean();
		Cursor cursor = database.query("area", new String[] {"fid","id", "name"}, "name LIKE ? ", new String[] {namePrefix + "%"}, null, null, null);
		if (cursor.moveToNext()) {
			// Both fid and id are taken from the id column of the first matching row.
			String fid = cursor.getString(1);
			area.setFid(fid);
			area.setId(cursor.getString(1));
			area.setName(cursor.getString(2));					
		}
		cursor.close();
		return area;						
		
	}
	 
}
