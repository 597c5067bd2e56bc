/*
 * Binds the GuahaoSelectHospitalActivity views, including a district list and a pull-to-refresh
 * hospital list, into the activity's fields, and nulls them on unbind. Every lookup runs in the
 * constructor, so the layout must be set before the binder is created. unbind must be called at
 * most once.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.GuahaoSelectHospitalActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

/**
 * The generic bound lets the binder fill the fields of GuahaoSelectHospitalActivity subclasses as
 * well.
 */
public class GuahaoSelectHospitalActivityBinder<T extends GuahaoSelectHospitalActivity> implements Unbinder {
protected T target;

public GuahaoSelectHospitalActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        target.actionBack = (ImageButton) finder.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageButton.class);


        target.searchIcon = (ImageView) finder.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);


        target.inputTv = (TextView) finder.findRequiredViewAsType(source, R.id.inputTv, "field 'inputTv'", TextView.class);


        // The field is named select, and the description string quotes that name for error
        // messages.
        target.select = (Button) finder.findRequiredViewAsType(source, R.id.select, "field 'select'", Button.class);


        target.titleLayout = (LinearLayout) finder.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);


        target.sideDistrictLv = (ListView) finder.findRequiredViewAsType(source, R.id.side_district_lv, "field 'sideDistrictLv'", ListView.class);


        // The hospital list must be an XListView; a plain ListView under this id would fail the
        // typed lookup.
        target.hospitalLv = (XListView) finder.findRequiredViewAsType(source, R.id.hospital_lv, "field 'hospitalLv'", XListView.class);


        target.searchLl = (LinearLayout) finder.findRequiredViewAsType(source, R.id.search_ll, "field 'searchLl'", LinearLayout.class);

    }

    @Override public void unbind() {
        T target = this.target;
        // Thrown when unbind runs a second time, after the target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actionBack = null;

        target.searchIcon = null;

        target.inputTv = null;

        target.select = null;

        target.titleLayout = null;

        target.sideDistrictLv = null;

        target.hospitalLv = null;

        target.searchLl = null;

        // Cleared after the fields, so the binder no longer refers to the activity.
        this.target = null;
            }
}
