/*
 * Dialog that shows its content inside a bottom sheet, so the user can swipe it away or tap
 * outside it. Every setContentView overload goes through createContainer. That method inflates the
 * coordinator container, attaches the shared callback that dismisses the dialog once the sheet is
 * hidden, and wires the outside-touch area. The theme is resolved before the superclass is built:
 * a nonzero theme is used as given, otherwise the bottomSheetDialogTheme attribute, otherwise a
 * fixed light bottom-sheet style.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetDialog extends CompatDialog {

    /**
     * One callback is shared by every container this dialog builds. Only the hidden state is acted
     * on, and slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // 5: STATE_HIDDEN
                    if (newState == 5) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    public BottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    public BottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, resolveTheme(context, theme));
        supportRequestWindowFeature(1);
    }

    /**
     * This constructor skips theme resolution and passes the cancel settings straight to the
     * superclass.
     */
    protected BottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        supportRequestWindowFeature(1);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(createContainer(layoutResId, null, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is stretched to full size so the coordinator container is laid out across the
        // whole screen instead of wrapping the sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(createContainer(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createContainer(0, view, params));
    }

    private View createContainer(int layoutResId, View view, ViewGroup.LayoutParams params) {
        // A new container is inflated on each setContentView call, so each call replaces the whole
        // sheet and not just its content.
        CoordinatorLayout container = (CoordinatorLayout) View.inflate(getContext(), DesignR.layout.design_bottom_sheet_dialog, null);
        // A layout is inflated only when no view was passed. It is inflated against the container
        // without being attached, so the layout's own layout params are built as the container's
        // type.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, container, false);
        }
        FrameLayout bottomSheet = (FrameLayout) container.findViewById(DesignR.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(bottomSheetCallback);
        // Without explicit params, addView keeps the view's own layout params or falls back to the
        // frame's defaults.
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // The outside-tap listener is installed only when the theme allows closing on outside
        // touch.
        if (shouldCloseOnTouchOutside()) {
            container.findViewById(DesignR.id.touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel is used rather than dismiss, so any cancel listener is also notified.
                    if (isShowing()) {
                        cancel();
                    }
                }
            });
        }
        return container;
    }

    private boolean shouldCloseOnTouchOutside() {
        boolean result = true;
        // Before Honeycomb the attribute is not read and the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue value = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.windowCloseOnTouchOutside, value, true)) {
                // A resolved attribute allows closing only when its data is nonzero. An attribute
                // that does not resolve gives false.
                result = value.data != 0;
            } else {
                result = false;
            }
        }
        return result;
    }

    private static int resolveTheme(Context context, int theme) {
        int result = theme;
        // A theme of 0 means none was given. For example, new BottomSheetDialog(ctx) passes 0 and
        // gets the resource of the context theme's bottomSheetDialogTheme attribute when that
        // attribute is defined.
        if (result == 0) {
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(DesignR.attr.bottomSheetDialogTheme, outValue, true)) {
                result = outValue.resourceId;
            } else {
                result = DesignR.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return result;
    }
}
