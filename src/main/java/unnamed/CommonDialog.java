/*
 * Builds a confirm/cancel dialog from the common_dialog layout in the constructor; the title and
 * content views are hidden when their text is empty. Setters called afterwards change visibility,
 * texts, sizes, alignment and extra content lines, all through the views found in initView. A
 * button press reports BUTTON_CANCEL or BUTTON_CERTAIN to the listener, if one is set, and then
 * dismisses the dialog if it is still showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

/**
 * 
 * Common Dialog
 * 
 */
public class CommonDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Dialog Confirm Button
     */
    private Button confirmButton;

    /**
     * Dialog Cancel Button
     */
    private Button cancelButton;

    /**
     * Dialog Title TextView
     */
    private TextView titleView;

    /**
     * Dialog Content TextView
     */
    private TextView contentView;

    /**
     * Dialog LinearLayout
     */
    private LinearLayout contentContainer;

    /**
     * Dialog On Button Click Listener
     */
    private OnButtonClickListener listener;

    /**
     * Dialog Content Align Mode
     */
    private int gravity = Gravity.CENTER;

    /**
     * Constructor
     * 
     * @param context
     */
    public CommonDialog(Context context, CharSequence title, CharSequence content) {
        // Both back-key and outside-touch cancelling are enabled for every instance built this
        // way.
        super(context, R.style.CommonDialogStyle);
        initView(title, content, true, true);
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public CommonDialog(Context context) {
        // Empty title and content, so initView hides both text views until a setter fills them.
        this(context, "", "");
    }

    /**
     * @param title
     * @param content
     * @param cancelable
     * @param canceledOnTouchOutside
     */
    private void initView(CharSequence title, CharSequence content, boolean cancelable,
            boolean canceledOnTouchOutside) {
        try {

            // Get screen width
            int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

            final View view = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog, null);

            confirmButton = (Button) view.findViewById(R.id.common_dialog_certain_button);
            cancelButton = (Button) view.findViewById(R.id.common_dialog_cancel_button);
            titleView = (TextView) view.findViewById(R.id.common_dialog_title_textview);
            contentView = (TextView) view.findViewById(R.id.common_dialog_content_textview);
            contentContainer = (LinearLayout) view.findViewById(R.id.common_dialog_content_container);
            // initView runs from the constructor, so this applies the default CENTER.
            // setContentGravity changes it later.
            contentContainer.setGravity(gravity);

            // TextUtils.isEmpty counts both null and "" as empty.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            } else {
                contentView.setVisibility(View.GONE);
            }

            setCancelable(cancelable);
            setCanceledOnTouchOutside(canceledOnTouchOutside);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // The content spans the full screen width and wraps its height.
            setContentView(view, new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /*
     * ( non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In both branches the listener is told first. The isShowing check then skips dismiss
            // if the dialog is no longer showing.
            case R.id.common_dialog_cancel_button:
                if (listener != null) {
                    listener.onButtonClick(OnButtonClickListener.BUTTON_CANCEL);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.common_dialog_certain_button:
                if (listener != null) {
                    listener.onButtonClick(OnButtonClickListener.BUTTON_CERTAIN);
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * @param visible
     */
    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * @param visible
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * @param visible
     */
    public void setButtonsVisible(boolean visible) {
        // The two buttons are shown or hidden together.
        if (!visible) {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * ( non-Javadoc)
     * 
     * @see android.app.Dialog#setTitle(int)
     */
    @Override
    public void setTitle(int titleId) {
        // A non-positive id hides the title; a positive one is resolved and handled by the
        // CharSequence overload.
        if (titleId > 0) {
            setTitle(getContext().getResources().getString(titleId));
        } else {
            setTitleVisible(false);
        }
    }

    /*
     * ( non-Javadoc)
     * 
     * @see android.app.Dialog#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Non-empty text shows the title again even if it was hidden earlier; empty text hides it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            setTitleVisible(false);
        }
    }

    /**
     * @param sp
     */
    public void setTitleTextSize(float sp) {
        // TextView.setTextSize(float) takes scaled sp units.
        titleView.setTextSize(sp);
    }

    /**
     * @param sp
     */
    public void setContentTextSize(float sp) {
        contentView.setTextSize(sp);
    }

    /**
     * @param gravity
     */
    public void setContentGravity(int gravity) {
        this.gravity = gravity;
        contentContainer.setGravity(gravity);
    }

    /**
     * @param contents those contents
     */
    public void setContentLines(CharSequence... contents) {
        // A null or empty array only hides contentView; extra lines from an earlier call stay.
        if (contents == null || contents.length <= 0) {
            setContentVisible(false);
        } else {

            // Keeps only the first child and removes lines added by earlier calls, so repeated
            // calls do not pile up.
            if (contentContainer.getChildCount() > 1) {
                contentContainer.removeViews(1, contentContainer.getChildCount() - 1);
            }

            int length = contents.length;
            TextView textView;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    contentView.setText(contents[0]);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    textView = new TextView(getContext());
                    textView.setText(contents[i]);
                    // applyDimension with COMPLEX_UNIT_PX returns 18 unchanged, and
                    // setTextSize(float) reads it as sp, so extra lines are 18 sp.
                    textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18f, getContext().getResources()
                            .getDisplayMetrics()));
                    // Copies the color and layout params of contentView so the extra lines match
                    // it.
                    textView.setTextColor(contentView.getTextColors());
                    contentContainer.addView(textView, i, contentView.getLayoutParams());
                }
            }

        }
    }

    /**
     * @param resId
     */
    public void setConfirmText(int resId) {
        // The id must name an existing string resource; getString throws
        // Resources.NotFoundException otherwise.
        setConfirmText(getContext().getResources().getString(resId));
    }

    /**
     * @param text
     */
    public void setConfirmText(CharSequence text) {
        // Empty text hides the button. Non-empty text only sets the label and does not make a
        // hidden button visible again.
        if (TextUtils.isEmpty(text)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(text);
        }
    }

    /**
     * @param resId
     */
    public void setCancelText(int resId) {
        setCancelText(getContext().getResources().getString(resId));
    }

    /**
     * @param text
     */
    public void setCancelText(CharSequence text) {
        // Same rule as the confirm button: empty hides, and setting text does not unhide.
        if (TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(text);
        }
    }

    /**
     * Set listener for dialog button click action
     * 
     * @param listener OnButtonClickListener
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 
     * Dialog On Button Click Listener
     * 
     */
    public interface OnButtonClickListener {

        /**
         * Constant: Cancel
         */
        public static final int BUTTON_CANCEL = 0x00;

        /**
         * Constant: Confirm
         */
        public static final int BUTTON_CERTAIN = 0x01;

        /**
         * Dialog Button Clicked
         * 
         * @param which BUTTON_CANCEL: Cancel; BUTTON_CERTAIN: Certain
         */
        public void onButtonClick(int which);
    }
}
