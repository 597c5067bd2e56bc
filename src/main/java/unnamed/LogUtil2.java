/*
 * Logs page start and end under the tag PageTrack with the page's simple class name.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * 页面统计：只写日志，setDebug(false) 时不写。
 */
public class LogUtil2 {

    /**
     * Logging stays on until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void onPageStart(Context page) {
        if (debug) {
            Log.d("PageTrack", "start " + page.getClass().getSimpleName());
        }
    }

    public static void onPageEnd(Context page) {
        if (debug) {
            Log.d("PageTrack", "end " + page.getClass().getSimpleName());
        }
    }
}
