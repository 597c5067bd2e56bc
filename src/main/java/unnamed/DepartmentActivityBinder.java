/*
 * Binds the DepartmentActivity back button, title and pinned-section list into the activity's
 * fields, and nulls them on unbind. The constructor looks up all three views at once; unbind may
 * run only once.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.DepartmentActivity;
import com.zenlevio.app.haima.widget.PinnedSectionListView;

public class DepartmentActivityBinder<T extends DepartmentActivity> implements Unbinder {
protected T target;

/**
 * Throws on the first id that is missing, or whose view is not of the requested type, from source.
 */
public DepartmentActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        target.backIb = (ImageButton) finder.findRequiredViewAsType(source, R.id.back_ib, "field 'backIb'", ImageButton.class);


        target.title = (TextView) finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);


        // The layout element must be a PinnedSectionListView or a subclass for this typed lookup
        // to succeed.
        target.pinnedSectionListView = (PinnedSectionListView) finder.findRequiredViewAsType(source, R.id.pinnedSectionListView, "field 'pinnedSectionListView'", PinnedSectionListView.class);

    }

    @Override public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.backIb = null;

        target.title = null;

        target.pinnedSectionListView = null;

        // Dropping the target makes any repeat unbind hit the guard and throw.
        this.target = null;
            }
}
