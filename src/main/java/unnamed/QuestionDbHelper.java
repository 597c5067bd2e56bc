/*
 * Installs a prebuilt SQLite database from the app assets into the app's database folder and opens
 * it through SQLiteOpenHelper. installDatabase has to run before the helper reads the database. If
 * the database cannot be opened read-only, it creates the folder, deletes any old file, creates an
 * empty database and then overwrites that file with the asset bytes. onCreate and onUpgrade do
 * nothing, so the schema and data come only from the asset.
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

public class QuestionDbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "question.db";
    private static String ASSET_NAME = "question.db";
    private static final int DB_VERSION = 1;

    private SQLiteDatabase db = null;
    private final Context context;

    public QuestionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The CursorFactory argument is ignored; null is always passed on.
        super(context, name, null, version);
        this.context = context;
    }

    public QuestionDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public QuestionDbHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }

    public QuestionDbHelper(Context context) {
        // The default constructor passes the full database path as the name, with version 1.
        this(context, context.getDatabasePath(DB_NAME).getPath());
    }

    public void installDatabase() throws IOException {
        // A database that already opens read-only is left as it is, even if its content differs
        // from the asset.
        if (!databaseExists()) {
            try {
                File dirf = context.getDatabasePath(DB_NAME).getParentFile();
                if (!dirf.exists())
                    dirf.mkdirs();

                File dbf = context.getDatabasePath(DB_NAME);
                if (dbf.exists())
                    dbf.delete();

                // An empty database file is created first, and its bytes are then replaced by the
                // asset copy.
                SQLiteDatabase.openOrCreateDatabase(dbf, null).close();

                copyFromAssets();
            } catch (IOException e) {
                // I/O failures are rethrown as an Error, so callers receive an Error rather than
                // an IOException.
                throw new Error("数据库创建失败");
            }
        }
    }

    private boolean databaseExists() {
        SQLiteDatabase checkdb = null;
        String path = context.getDatabasePath(DB_NAME).getPath();

        try {
            // A failed open throws SQLiteException, which is swallowed and treated as no database.
            checkdb = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        if (checkdb != null) {
            checkdb.close();
        }

        return checkdb == null ? false : true;
    }

    private void copyFromAssets() throws IOException {
        InputStream is = context.getAssets().open(ASSET_NAME);
        try {
            String path = context.getDatabasePath(DB_NAME).getPath();
            // FileOutputStream truncates the existing file, so the asset replaces its contents
            // completely.
            OutputStream os = new FileOutputStream(path);
            try {
                // Copies in 1024-byte chunks and stops once read returns a value below 1.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        // Closes the database held in the field if one is set, then lets the superclass close its
        // own.
        if (db != null) {
            db.close();
        }
        super.close();
    }
}
