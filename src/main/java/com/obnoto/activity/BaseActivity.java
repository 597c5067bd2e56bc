/*
 * Common base for these screens: it registers each created activity with App, reports pause and
 * resume to PageTracker, and offers reusable toast and loading-dialog helpers whose errors are
 * printed and swallowed.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obnoto.net.App;

import unnamed.LoadingDialog;
import unnamed.PageTracker;

public class BaseActivity extends FragmentActivity {
    /**
     * One Toast per activity is created lazily and reused, so a new message replaces the text of
     * the current one rather than queuing another.
     */
    public Toast toast;
    public LoadingDialog loadingDialog;

    public void showToast(int strId) {
        showToast(getString(strId));
    }

    public void showToast(String msg) {
        // Duration 0 is Toast.LENGTH_SHORT; the toast is centered with no offset.
        showToast(msg, 0, Gravity.CENTER);
    }

    public void showToast(String msg, int duration, int gravity) {
        try {
            if (toast == null) {
                toast = Toast.makeText(this, msg, duration);
            }
            toast.setText(msg);
            toast.setDuration(duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading(String msg, boolean cancel) {
        showLoading(msg, cancel, false);
    }

    public void showLoading(String msg, boolean cancel, boolean touchOutSide) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // A showing dialog is dismissed first so the new message, cancel flags and show call
            // apply to a fresh display. An empty message leaves the earlier text in place.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setMessage(msg);
            }
            loadingDialog.setCancelable(cancel);
            loadingDialog.setCanceledOnTouchOutside(touchOutSide);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressMessage(String msg) {
        // Cancelable by the back button but not by touching outside, since the two-argument
        // overload passes false for touchOutSide.
        showLoading(msg, true);
    }

    public void showProgress() {
        showProgressMessage("");
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }
}
