/*
 * Centered, non-cancelable dialog announcing a new version. The constructor inflates
 * version_update_dialog and appends text rows for the version, a heading, and one row per feature
 * description. Only the confirm and cancel buttons close it, each first calling the optional
 * VersionUpdateListener set through setUpdateListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until setUpdateListener is called; onClick checks it, so the buttons still close the
     * dialog without one.
     */
    private VersionUpdateListener listener;

    public VersionUpdateDialog(Context context,String newVersion,String... content) {
        super(context, R.style.ActionSheetStyles);
        buildDialogContent(newVersion,content);
    }

    public void setUpdateListener(VersionUpdateListener listener){
        this.listener = listener;
    }

    /**
     * 构建Dialog内容
     */
    private void buildDialogContent(String newVersion,String... featureDesc) {
        try {
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.version_update_dialog, null);
            LinearLayout content = (LinearLayout) contentView.findViewById(R.id.ll_version_update);

            // Runs featureDesc.length + 1 times: pass 0 adds the version line and the heading, and
            // later passes add featureDesc[i - 1]. Two descriptions give four rows, and none gives
            // two.
            for(int i = 0 ; i < featureDesc.length + 1;i++){
                if(i == 0){
                    addTextRow(content,"新版本:" + newVersion );
                    addTextRow(content,"功能介绍");
                }else{
                    String fDescTemp = featureDesc[i - 1];
                    addTextRow(content,fDescTemp);
                }
            }

            contentView.findViewById(R.id.cancel_btn).setOnClickListener(this);
            contentView.findViewById(R.id.confirm_btn).setOnClickListener(this);

            contentView.setMinimumWidth(width);

            // Alpha 229 out of 255 leaves the panel background about 90% opaque.
            contentView.findViewById(R.id.ll_version).getBackground().setAlpha(229);

            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            onWindowAttributesChanged(lp);

            // Back presses and outside touches do nothing, so the user must pick one of the two
            // buttons.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            addContentView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            // A failure is only printed; since addContentView is the last step, the dialog is then
            // left without content.
            e.printStackTrace();
        }
    }

    /**
     * Appends a wrap-content TextView with an 8 dp top margin, 20 sp text and a fixed dark color,
     * so rows appear in call order.
     */
    private void addTextRow(LinearLayout layout,String text){
        TextView tvTemp = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, CommonUtil.dpToPx(getContext(), 8.0f), 0, 0);
        tvTemp.setLayoutParams(lp);
        tvTemp.setText(text);
        tvTemp.setTextColor(Color.parseColor("#4C3131"));
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        layout.addView(tvTemp);
    }

    /**
     * Both buttons notify the listener before dismissing; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.confirm_btn:
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public static interface VersionUpdateListener{
        public void onConfirm();
        public void onCancel();
    }
}
