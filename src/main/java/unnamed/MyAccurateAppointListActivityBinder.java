/*
 * Binds the MyAccurateAppointListActivity back button, title, list, notice text and empty-state
 * layout into the activity's fields, and nulls them on unbind. All lookups are eager, and unbind
 * may run only once.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.MyAccurateAppointListActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

public class MyAccurateAppointListActivityBinder<T extends MyAccurateAppointListActivity> implements Unbinder {
protected T target;

/**
 * Looks up each view in source, throwing at the first id that is missing or that has a different
 * view type.
 */
public MyAccurateAppointListActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        target.backIb = (ImageButton) finder.findRequiredViewAsType(source, R.id.back_ib, "field 'backIb'", ImageButton.class);


        target.title = (TextView) finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);


        target.hospitalLv = (XListView) finder.findRequiredViewAsType(source, R.id.hospital_lv, "field 'hospitalLv'", XListView.class);


        // notice_tv has to be a TextView in the layout for the typed lookup to succeed.
        target.noticeTv = (TextView) finder.findRequiredViewAsType(source, R.id.notice_tv, "field 'noticeTv'", TextView.class);


        // empty_view has to be a LinearLayout; another container type would fail the typed lookup.
        target.emptyView = (LinearLayout) finder.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);

    }

    @Override public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.backIb = null;

        target.title = null;

        target.hospitalLv = null;

        target.noticeTv = null;

        target.emptyView = null;

        // Releasing the target makes any further unbind throw at the guard.
        this.target = null;
            }
}
