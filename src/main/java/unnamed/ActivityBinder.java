package unnamed;

import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.AilmentRecommendsetmealActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

/**
 * Binds the ailment recommendation screen's title, back button and package list.
 */
public class ActivityBinder<T extends AilmentRecommendsetmealActivity> implements Unbinder {
    protected T target;

    public ActivityBinder(final T target, Finder finder, Object source) {
        this.target = target;
        target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.backIb = finder.findRequiredViewAsType(source, R.id.back_ib, "field 'backIb'", ImageButton.class);
        target.listView = finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", XListView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.title = null;
        target.backIb = null;
        target.listView = null;
        this.target = null;
    }
}
