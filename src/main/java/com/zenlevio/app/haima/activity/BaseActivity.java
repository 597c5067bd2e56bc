/*
 * Common base for the app's screens. Each screen registers itself with the App singleton on
 * create, and reports page start and end to LogUtil2 on resume and pause. It also provides a
 * shared toast and a loading dialog. The toast overloads all end in the three-argument showToast,
 * and the loading overloads end in the three-argument showLoading. Both keep one instance per
 * screen, created on first use and then reused.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.zenlevio.app.haima.net.App;

import unnamed.LoadingDialog;
import unnamed.LogUtil2;

public class BaseActivity extends FragmentActivity{

	/**
	 * Created lazily by the first showToast and reused afterwards, so a new message replaces the
	 * text of the same Toast.
	 */
	public Toast toast;
	public LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
	}// function end
	
	@Override
	protected void onResume(){
		super.onResume();
		LogUtil2.onPageStart(this);
		//获取页面名并打印
		String pageName = getPageName();
		System.out.println(pageName);
	}

	/**
	 * 获取页面名字
	 * */
    protected String getPageName() {
        return "";
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		LogUtil2.onPageEnd(this);
		
	}
	
	public void showToast(int resId) {
		showToast(getString(resId));
	}// function end
	
	/**
	 * A message alone shows short and centred; passing a duration (next overloads) moves it to the
	 * bottom.
	 */
	public void showToast(String message) {
		showToast(message, Toast.LENGTH_SHORT, Gravity.CENTER);
	}// function end
	
	public void showToast(int resId, int duration) {
		showToast(getString(resId), duration);
	}// function end
	
	public void showToast(String message, int duration) {
		showToast(message, duration, Gravity.BOTTOM);
	}// function end
	
	public void showToast(int resId, int duration, int gravity) {
		showToast(getString(resId), duration, gravity);
	}// function end
	
	public void showToast(String message, int duration, int gravity) {
		try {
			// Toast.makeText runs only the first time; later calls just change text, duration and
			// gravity on the same instance.
			if (null == toast) {
				toast = Toast.makeText(this, message, duration);
			}// if end
			toast.setText(message);
			toast.setDuration(duration);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}// try-catch block end
	}// function end
	
	/**
	 * 显示等待框
	 * */
	public void showLoading() {
		showLoading("");
	}
	
	/**
	 * 显示等待框
	 * */
	public void showLoading(String text) {
		// The defaults are cancelable by back press but not cancelled by an outside touch.
		showLoading(text, true);
	}
	
	/**
	 * 显示等待框
	 * */
	public void showLoading(String text, boolean cancelable) {
		showLoading(text, cancelable, false);
	}
	
	/**
	 * 显示等待框
	 * */
	public void showLoading(String text, boolean cancelable, boolean canceledOnTouchOutside) {
		try {
			if (null == loadingDialog) {
				loadingDialog = new LoadingDialog(this);
			}//if end
			// A dialog that is already showing is dismissed first, so it is shown again with the
			// new settings.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}// if end
			// Empty text leaves the previous message in place: showLoading() after
			// showLoading("提交中...") still shows "提交中...".
			if (!TextUtils.isEmpty(text)) {
				loadingDialog.setMessage(text);
			}// if end
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}// try-catch block end
	}// function end
	
	/**
	 * 取消等待框
	 * */
	public void dismissLoading() {
		try {
			// The null check makes this safe to call before any showLoading.
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}// if end
		} catch (Exception e) {
			e.printStackTrace();
		}// try-catch block end
	}// function end

}
