/*
 * Shows a progress dialog with a bar, a size line, and cancel and confirm buttons, built in the
 * constructor; it cannot be closed by the back key or an outside touch. Callers set the bar's
 * maximum with setMax, then report progress with setProgress. Both divide by the same scale, so
 * long byte counts fit the bar's int range. showConfirmButton swaps the temporary confirm button
 * for the clickable one. Either clickable button notifies the listener, if set, and then
 * dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.app.R;

/**
 * Dialog With A Progress Bar
 * 
 */
public class DownloadProgressDialog extends Dialog implements android.view.View.OnClickListener {

    private Button tempConfirmButton;
    private Button confirmButton;

    private ProgressBar progressBar;
    private TextView progressIndex;
    /**
     * The divisor shared by setMax and setProgress. It stays 1 until setMax sees a maximum above
     * Integer.MAX_VALUE.
     */
    private long scale = 1;

    private OnProgressActionListener listener;
    private Context context;

    /**
     * Progress Listener Callback
     */
    public interface OnProgressActionListener {
        public void onCancel();

        public void onConfirm();
    }

    /**
     * Set Progress Listener
     * 
     * @param l
     */
    public void setOnDialogButtonListener(OnProgressActionListener l) {
        this.listener = l;
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public DownloadProgressDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        this.context = context;
        initView();
    }

    /**
     * Init Dialog View
     */
    private void initView() {
        try {
            int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

            final View v = LayoutInflater.from(getContext()).inflate(R.layout.common_progress_dialog, null);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // The dialog content is at least as wide as the screen.
            v.setMinimumWidth(screenWidth);
            progressIndex = (TextView) v.findViewById(R.id.progress_index);
            confirmButton = (Button) v.findViewById(R.id.confirm_btn);
            // No click listener is registered on this button; showConfirmButton hides it and shows
            // confirmButton.
            tempConfirmButton = (Button) v.findViewById(R.id.temp_confirm_btn);

            Button cancelButton = (Button) v.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // Applies the centered gravity through the dialog's window attributes callback.
            this.onWindowAttributesChanged(params);

            // Only the buttons can close this dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            addContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Set Max Progress
     * 
     * @param max
     */
    public void setMax(long max) {
        // Sizes past Integer.MAX_VALUE are divided down so they fit in an int. setProgress applies
        // the same divisor.
        scale = max > Integer.MAX_VALUE ? max / Integer.MAX_VALUE + 1 : 1;
        // For max = 5,000,000,000, the scale is 5,000,000,000 / 2,147,483,647 + 1 = 3, so the bar
        // max is 1,666,666,666. setMax must come before setProgress, otherwise scale is still 1.
        progressBar.setMax((int) (max / scale));
    }

    /**
     * Set Progress Bar Current Progress
     * 
     * @param progress
     */
    public void setProgress(long progress) {
        // Divided by the same scale as setMax, so the bar's fill ratio matches progress / max.
        progressBar.setProgress((int) (progress / scale));
    }

    /**
     * Set Progress Bar Progress Value
     * 
     * @param progress
     */
    public void setProgressValue(int progress) {
        // Passed to the bar unscaled, so the caller must supply values in the bar's scaled units.
        progressBar.setProgress(progress);
    }

    /**
     * Set Progress Bar visibility
     * 
     * @param visibility
     */
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Add Progress Bar Progress
     * 
     * @param diff
     */
    public void incrementProgress(int diff) {
        // The increment is also unscaled and is added to the bar's current value.
        progressBar.incrementProgressBy(diff);
    }

    /**
     * @param current
     * @param max
     */
    public void setSizeText(long current, long max) {
        // formatFileSize picks the unit from each byte count, so the two halves may use different
        // units.
        progressIndex.setText(Formatter.formatFileSize(context, current) + "/" + Formatter.formatFileSize(context, max));
    }

    /**
     * Show Confirm Button
     */
    public void showConfirmButton() {
        tempConfirmButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.confirm_btn:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Runs after either button, whether or not a listener is set.
        dismiss();
    }

}
