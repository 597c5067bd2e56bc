package unnamed;

import android.view.View;

/**
 * Posted by FlowLayout after a spacing or line-limit change: lays the rows out again.
 */
public class FlowLayoutRefreshTask implements Runnable {
    private final View layout;

    public FlowLayoutRefreshTask(View layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.requestLayout();
    }
}
