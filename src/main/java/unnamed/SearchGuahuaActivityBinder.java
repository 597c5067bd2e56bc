/*
 * Binds the SearchGuahuaActivity views (search input, search button, hot-search radio group, clear
 * button and result list) into the activity's fields, and nulls them on unbind. The lookups run
 * eagerly in the constructor, and unbind may run only once.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.SearchGuahuaActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

public class SearchGuahuaActivityBinder<T extends SearchGuahuaActivity> implements Unbinder {
protected T target;

/**
 * Each lookup searches source for one id and casts the result; the first view that is missing or
 * of another type throws.
 */
public SearchGuahuaActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        target.actionBack = (ImageButton) finder.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageButton.class);


        target.searchIcon = (ImageView) finder.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);


        target.inputRecordEt = (EditText) finder.findRequiredViewAsType(source, R.id.inputRecordEt, "field 'inputRecordEt'", EditText.class);


        target.btnSearch = (Button) finder.findRequiredViewAsType(source, R.id.btn_search, "field 'btnSearch'", Button.class);


        // The hot-search group must be a RadioGroup in the layout, or this typed lookup fails.
        target.hotSearchRg = (RadioGroup) finder.findRequiredViewAsType(source, R.id.hotSearchRg, "field 'hotSearchRg'", RadioGroup.class);


        target.clearBt = (Button) finder.findRequiredViewAsType(source, R.id.clear_bt, "field 'clearBt'", Button.class);


        // The results list must be an XListView; a plain ListView under this id would be rejected.
        target.listView = (XListView) finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", XListView.class);

    }

    @Override public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actionBack = null;

        target.searchIcon = null;

        target.inputRecordEt = null;

        target.btnSearch = null;

        target.hotSearchRg = null;

        target.clearBt = null;

        target.listView = null;

        // Cleared last, so the binder keeps no reference to the activity after unbind.
        this.target = null;
            }
}
