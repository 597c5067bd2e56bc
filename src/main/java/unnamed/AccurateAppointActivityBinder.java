/*
 * Wires the views of the AccurateAppointActivity layout into the activity's fields, and later
 * clears them, through ButterKnife's Unbinder contract. The constructor looks up every view
 * through the supplied Finder as soon as the binder is built, so the layout must already be in
 * place by then. unbind nulls the same fields and then drops the target. The calls must come in
 * that order, and unbind may run only once, because a second call finds no target and throws.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.AccurateAppointActivity;
import com.zenlevio.app.haima.widget.HorizontalListView;

/**
 * The type bound lets one binder serve AccurateAppointActivity or any subclass, since it writes
 * the inherited fields directly.
 */
public class AccurateAppointActivityBinder<T extends AccurateAppointActivity> implements Unbinder {
/**
 * Set from construction until unbind, then null; unbind checks this null to detect a repeated
 * call.
 */
protected T target;

/**
 * source is the object the Finder searches, such as the activity or its root view. Lookups run in
 * order and stop at the first missing or mistyped view, so any fields assigned before it stay set.
 */
public AccurateAppointActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        // The quoted description names the field in the exception that ButterKnife throws when
        // this lookup fails.
        target.actionBack = (ImageButton) finder.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageButton.class);


        target.searchIcon = (ImageView) finder.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);


        target.inputTv = (TextView) finder.findRequiredViewAsType(source, R.id.inputTv, "field 'inputTv'", TextView.class);


        target.titleLayout = (LinearLayout) finder.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);


        target.nameTv = (TextView) finder.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);


        target.accurateGuahaoNameRl = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.accurate_guahao_name_rl, "field 'accurateGuahaoNameRl'", RelativeLayout.class);


        target.accurateGuahaoDescEt = (EditText) finder.findRequiredViewAsType(source, R.id.accurate_guahao_desc_et, "field 'accurateGuahaoDescEt'", EditText.class);


        target.scrollView = (ScrollView) finder.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);


        target.submitTv = (Button) finder.findRequiredViewAsType(source, R.id.submit_tv, "field 'submitTv'", Button.class);


        // The element with this id must be a HorizontalListView or a subclass of it, or the typed
        // lookup fails.
        target.horizontalListView = (HorizontalListView) finder.findRequiredViewAsType(source, R.id.horizontalListView, "field 'horizontalListView'", HorizontalListView.class);


        target.addPicIv = (ImageView) finder.findRequiredViewAsType(source, R.id.add_pic_iv, "field 'addPicIv'", ImageView.class);


        target.hospitalTv = (TextView) finder.findRequiredViewAsType(source, R.id.hospital_tv, "field 'hospitalTv'", TextView.class);


        target.departmentTv = (TextView) finder.findRequiredViewAsType(source, R.id.department_tv, "field 'departmentTv'", TextView.class);


        target.hospitalAlternativeTv = (TextView) finder.findRequiredViewAsType(source, R.id.hospital_alternative_tv, "field 'hospitalAlternativeTv'", TextView.class);


        target.dateTv1 = (TextView) finder.findRequiredViewAsType(source, R.id.date_tv1, "field 'dateTv1'", TextView.class);


        target.dateTv2 = (TextView) finder.findRequiredViewAsType(source, R.id.date_tv2, "field 'dateTv2'", TextView.class);


        // search_ll keeps its underscore because it must match the activity's field name exactly.
        target.search_ll = (LinearLayout) finder.findRequiredViewAsType(source, R.id.search_ll, "field 'search_ll'", LinearLayout.class);

    }

    @Override public void unbind() {
        T target = this.target;
        // Stops a second unbind, since the target was released by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actionBack = null;

        target.searchIcon = null;

        target.inputTv = null;

        target.titleLayout = null;

        target.nameTv = null;

        target.accurateGuahaoNameRl = null;

        target.accurateGuahaoDescEt = null;

        target.scrollView = null;

        target.submitTv = null;

        target.horizontalListView = null;

        target.addPicIv = null;

        target.hospitalTv = null;

        target.departmentTv = null;

        target.hospitalAlternativeTv = null;

        target.dateTv1 = null;

        target.dateTv2 = null;

        target.search_ll = null;

        // Cleared only after every field, so the binder keeps no reference to the activity and any
        // later unbind throws.
        this.target = null;
            }
}
