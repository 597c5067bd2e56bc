/*
 * Opens a database file at a fixed path under the device data directory, first copying it from the
 * app's assets when no file exists there. open2() builds the path from databaseDir and assetDbName
 * and stores the opened handle, which close() later releases. Copy and open errors are logged, and
 * the stored handle is then null.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 这个类用于读写Assets中的数据库，首次使用时从asset复制数据库文件，然后打开该数据库
 */
public class AssetDatabaseOpener {
	/**
	 * Names the asset to copy and also the file name used under databaseDir.
	 */
	public static final String assetDbName = "test.db";
	// 数据库存放的包名
	public static final String packageName = "com.zenlevio.app";
	
	// 已打开的数据库
	private SQLiteDatabase database;
	
	private Context context;
	
	/**
	 * With a data directory of "/data" this yields "/data/data/com.zenlevio.app", and the database
	 * file sits directly in it.
	 */
	public static final String databaseDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName;
	
	public AssetDatabaseOpener(Context context) {
		this.context = context;
	}
	public void open2() {
		// Must be called before close() has anything to release.
		database = openOrCopyDatabase(databaseDir + "/" + assetDbName);
	}
	/**
	 * Returns null when the copy or rename fails with an IOException.
	 */
	private SQLiteDatabase openOrCopyDatabase(String dbPath) {
		SQLiteDatabase db = null;
		try {
			File f = new File(dbPath);
			// An existing file is opened as it is and never refreshed from the asset.
			if (!f.exists()) {
				
				if (f.length() <= 0) {
					// Copy
					InputStream is = context.getAssets().open(assetDbName);
					// Writes to a ".tmp" sibling first and renames it only after the whole copy
					// succeeds, so a failed copy never leaves a partial file at dbPath.
					File tmp = new File(dbPath + ".tmp");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(tmp);
						byte[] buffer = new byte[1024];
						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							is.close();
						}
					}
					// If the rename fails, an IOException is thrown and caught below, and null is
					// returned.
					if (!tmp.renameTo(f)) {
						throw new IOException("Rename failed");
					}
				}
				
			}
			// Creates an empty database if the file is still missing at this point.
			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		} catch (FileNotFoundException e) {	
			// FileNotFoundException is caught before IOException because it is a subclass.
			Log.e("Database", "File not found");			
			e.printStackTrace();
		} catch (IOException e2) {
			Log.e("Database", "IO exception");
			e2.printStackTrace();
		}
		
		return db;
	}
	
	/**
	 * 关闭已打开的数据库
	 */
	public void close() {
		// Safe to call when open2() was never run or failed, since the handle is then null.
		if (null != this.database) {
			this.database.close();
		}
	}
}
