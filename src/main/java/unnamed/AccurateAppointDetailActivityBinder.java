/*
 * Binds the views of the AccurateAppointDetailActivity screen into that activity's fields, and
 * clears them again on unbind, following ButterKnife's Unbinder contract. All lookups happen
 * eagerly in the constructor, so the layout must already be set. unbind must run at most once,
 * because it nulls the stored target.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.AccurateAppointDetailActivity;

public class AccurateAppointDetailActivityBinder<T extends AccurateAppointDetailActivity> implements Unbinder {
protected T target;

/**
 * Each lookup searches source for one id and casts the view to the requested type. The first view
 * that is missing or of another type throws and ends construction.
 */
public AccurateAppointDetailActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

        target.backIb = (ImageButton) finder.findRequiredViewAsType(source, R.id.back_ib, "field 'backIb'", ImageButton.class);


        // This field is simply called title, and the description string must name it the same way
        // for the error message.
        target.title = (TextView) finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);


        target.orderStatusTv = (TextView) finder.findRequiredViewAsType(source, R.id.order_status_tv, "field 'orderStatusTv'", TextView.class);


        target.nameTv = (TextView) finder.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);


        target.descTv = (TextView) finder.findRequiredViewAsType(source, R.id.desc_tv, "field 'descTv'", TextView.class);


        target.appointDateTv = (TextView) finder.findRequiredViewAsType(source, R.id.appoint_date_tv, "field 'appointDateTv'", TextView.class);


        target.hospitalTv = (TextView) finder.findRequiredViewAsType(source, R.id.hospital_tv, "field 'hospitalTv'", TextView.class);


        target.alternativeHospitalTv = (TextView) finder.findRequiredViewAsType(source, R.id.alternative_hospital_tv, "field 'alternativeHospitalTv'", TextView.class);


        target.departmentTv = (TextView) finder.findRequiredViewAsType(source, R.id.department_tv, "field 'departmentTv'", TextView.class);


        target.submitDateTv = (TextView) finder.findRequiredViewAsType(source, R.id.submit_date_tv, "field 'submitDateTv'", TextView.class);


        // This is the only Button here; the other text views are plain TextViews, so changing one
        // of them in the layout breaks its typed lookup.
        target.cancelBt = (Button) finder.findRequiredViewAsType(source, R.id.cancel_bt, "field 'cancelBt'", Button.class);

    }

    @Override public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so the call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.backIb = null;

        target.title = null;

        target.orderStatusTv = null;

        target.nameTv = null;

        target.descTv = null;

        target.appointDateTv = null;

        target.hospitalTv = null;

        target.alternativeHospitalTv = null;

        target.departmentTv = null;

        target.submitDateTv = null;

        target.cancelBt = null;

        // Releasing the target last lets the guard above reject any further unbind.
        this.target = null;
            }
}
