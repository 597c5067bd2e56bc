/*
 * Popup that drops down from a given anchor view and shows the invoice_pop layout across the full
 * width, taking focus and keyboard input. While it is open the hosting activity's soft-input mode
 * is switched to adjust-nothing, and the dismiss listener puts the saved mode back. The context
 * must be an InvoiceMessageActivity, since it is cast to one to reach its window.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.InvoiceMessageActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 发票信息
 *
 */
@SuppressLint("NewApi")
public class InvoicePopup extends PopupWindow {
    private ListView invoiceListView;
    @SuppressWarnings("deprecation")
    public InvoicePopup(final Context context, View view, List<JSONObject> list) {

        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View contentView = View.inflate(context, R.layout.invoice_pop, null);
        // Saved before it is overridden so the dismiss listener can restore exactly this value.
        final int activityInputMode = ((InvoiceMessageActivity) context).getWindow().getAttributes().softInputMode;
        ((InvoiceMessageActivity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The activity's own mode comes back when the popup closes.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                ((InvoiceMessageActivity) context).getWindow().setSoftInputMode(activityInputMode);
            }
        });
        // 设置PopupWindow的View
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setContentView(contentView);

        // Shown from the constructor, so creating the popup also displays it under the anchor with
        // no offset.
        showAsDropDown(view, 0, 0, Gravity.TOP);
        update();

        // Dismisses on a touch only when outside-touchable is on; since it is set false above,
        // touches fall through and return false unless that flag is changed later.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDealed = false;
                if(isOutsideTouchable()){
                    dismiss();
                    isDealed = true;
                }
                return isDealed;
            }
        });
    }

}
