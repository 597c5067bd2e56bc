/*
 * Opens a SQLite database at the app's database path that is filled by copying a bundled asset
 * file. createDatabase() must run before getWritableDatabase(): it probes the file with a
 * read-only open and, when that fails, creates the parent directory, replaces the file and copies
 * the asset bytes over it. The open helper then opens the copied file, so onCreate and onUpgrade
 * define no schema.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper {
	
	private final static int DATABASE_VERSION = 1;
	/**
	 * The asset and the on-device file share the same name; the copy is written under this name in
	 * the app's database directory.
	 */
	private static String databaseName = "garea.sqlite";
	private static String assetName = "garea.sqlite";
	private SQLiteDatabase database = null;
	private final Context context;
		
	public AssetDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory argument is not passed on; the parent constructor always receives null.
		super(context, name, null, version);
		this.context = context;
	}

	public AssetDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public AssetDatabaseHelper(Context context, String name) {
		this(context, name, DATABASE_VERSION);
	}	

	/**
	 * Passes the full path from getDatabasePath as the helper's name, so the helper opens exactly
	 * the file that createDatabase copies.
	 */
	public AssetDatabaseHelper(Context context) {	
		this(context, context.getDatabasePath(databaseName).getPath());
	}
	
	/**
	 * 建立数据库，没有则新建，有则不处理
	 * @throws IOException
	 */
	public void createDatabase() throws IOException {
		// A file that exists but cannot be opened as SQLite counts as missing and is overwritten
		// by the copy.
		boolean dbExisted = checkDatabase();
		
		if (!dbExisted) {
			try {
				// 创建文件夹
				File  f = context.getDatabasePath(databaseName).getParentFile();
				if (!f.exists()) { 
					f.mkdirs(); 
				}
				File f2 = context.getDatabasePath(databaseName);
				if (f2.exists()) {
					f2.delete();
				}
				// An empty database is created and closed at the path first, then the asset copy
				// replaces its bytes.
				SQLiteDatabase.openOrCreateDatabase(f2, null).close();
				
				copyDatabaseFromAssets();				
			} catch (IOException e) {	
				// A copy failure is rethrown as an Error, so callers that catch only IOException
				// do not see it.
				throw new Error("数据库创建失败");
			}
		}
	}
	
	private boolean checkDatabase() {
		SQLiteDatabase checkDb = null;
		
		try {
			String databasePath = context.getDatabasePath(databaseName).getPath();
			// Opening read-only does not create the file, so a missing file raises
			// SQLiteException, which is swallowed and leaves checkDb null.
			checkDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			
		}
		
		if (checkDb != null) {
			checkDb.close();
		}
		return (checkDb != null);
	}
	
	
	/**
	 * 复制assets中的数据库到app中的
	 * @throws IOException
	 */
	private void copyDatabaseFromAssets() throws IOException {
		
		InputStream mInput = context.getAssets().open(assetName);
		try {
			String outFilename = context.getDatabasePath(databaseName).getPath();
			OutputStream mOutput = new FileOutputStream(outFilename);
			try {
				byte[] buffer = new byte[1024];
				int size;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((size = mInput.read(buffer)) > 0) {
					mOutput.write(buffer, 0, size);
				}
				
				mOutput.flush();
			} finally {
				mOutput.close();
			}
		} finally {
			mInput.close();
		}
	}
	
	@Override
	public synchronized void close() {
		// Closes the local handle, if one was set, before the parent closes the database it
		// opened.
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
	/**
	 * Left empty because the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int oldVertion, int newVertion) {
		
	}

}
