/*
 * Shows the splash layout with an entry animation and moves on to the main screen, passing
 * latest_activity_id as a string. When a response reaches onResponse as FINISH, it reads that id
 * on success and, in every finished case, calls checkUpdateIfDue. That method requests a version
 * check if none is recorded or the last one is over 8 hours old, and otherwise opens the main
 * screen. The update dialog calls back either to skip, which records the time and continues, or to
 * confirm, which opens targetUrl. Static accessors expose the private state to the listener
 * classes.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenlevio.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.PageTracker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.SplashAnimationListener;
import unnamed.UpdateDialog;
import unnamed.VersionCheckListener;

/**
 * @ClassName: SplashActivity
 * @Description:splash欢迎页面
 */
public class SplashActivity extends BaseActivity implements
	ResponseListener<RequestParams>, UpdateDialog.Listener
{

    private Handler handler;
    private UpdateDialog updateDialog;
    /**
     * Stays 0 until a successful response supplies latest_activity_id.
     */
    private int latestActivityId;
    private String targetUrl;
    private String versionName;
    private String versionDesc;
    /**
     * Only read and written through the static accessors below.
     */
    private int retryCount;

    /**
     * Handles the version-check response started by requestVersionCheck.
     */
    private ResponseListener<RequestParams> versionCallback=new VersionCheckListener(SplashActivity.this);


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	PageTracker.track(this);
	LayoutInflater inflater = LayoutInflater.from(this);
	View onLoadView = inflater.inflate(R.layout.activity_splash, null);
	setContentView(onLoadView);
	// Created on the main thread in onCreate; outside classes reach it through getHandler.
	handler = new Handler();
	Animation animation_in = AnimationUtils.loadAnimation(this,R.anim.splash_in);
	animation_in.setAnimationListener(new SplashAnimationListener(this));
	onLoadView.startAnimation(animation_in);
    }

    /**
     * finish() removes the splash so back from the main screen does not return here.
     */
    private void openMainActivity(int latest_activity_id)
    {
	Intent intent = new Intent(this, MainActivity.class);
	intent.putExtra("latest_activity_id", String.valueOf(latest_activity_id));
	startActivity(intent);
	finish();

    }

    @Override
    public void onResume() {
	super.onResume();
	// Paired with onPause so the push SDK tracks when this screen is in the foreground.
	JPushInterface.onResume(SplashActivity.this);
    }

    @Override
    protected void onPause() {
	super.onPause();
	JPushInterface.onPause(SplashActivity.this);
    }

    private void checkUpdateIfDue()
    {
	// Stored as a millisecond timestamp string; empty means no check has been recorded.
	String lastCheckDate=PrefsUtil.getString(this,"date_of_version_check","");
	if(TextUtils.isEmpty(lastCheckDate))
	{
	    requestVersionCheck();
	}
	else
	{
	    // Long.parseLong throws on a non-numeric stored value. The limit is 28,800,000 ms, so a
	    // check recorded 9 hours ago (32,400,000 ms) triggers a new request.
	    long mills=System.currentTimeMillis()-Long.parseLong(lastCheckDate);
	    //每隔8小时检查一次更新
	    if(mills>1000*3600*8)
	    {
		requestVersionCheck();
	    }else
	    {
		openMainActivity(latestActivityId);
	    }
	}
    }

    private void requestVersionCheck()
    {
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("d", "api");
	params.put("c", "version");
	params.put("type", "android");
	RequestParams requestParams=new RequestParams(params);
	RequestManager.getInstance().execute(new RequestTask(versionCallback, requestParams));
    }


    @Override
    public boolean onResponse(ResultState result, RequestParams params)
    {

	// Only FINISH is acted on; other states are ignored, and false is returned in every case.
	if (result == ResultState.FINISH)
	{
	    ApiResponse response = (ApiResponse) params.response;
	    if(response.isSuccess())
	    {
		//请求成功
		try {
		    JSONObject jsonObject = params.json;
		    latestActivityId = jsonObject.getInt("latest_activity_id");
		    checkUpdateIfDue();
		} catch (JSONException e) {
		    e.printStackTrace();
		    checkUpdateIfDue();
		}
	    }
	    else
	    {
		checkUpdateIfDue();
	    }
	}
	return false;
    }

    private void openUrl(String url)
    {
	Intent intent = new Intent();
	intent.setAction("android.intent.action.VIEW");
	Uri content_url = Uri.parse(url);
	intent.setData(content_url);
	startActivity(intent);
    }

    /**
     * 检查更新弹出detailsDialog
     */
    public void showUpdateDialog(String desc,String... params)
    {
	// The varargs are passed straight to UpdateDialog, which calls back through the Listener
	// methods below.
	updateDialog=new UpdateDialog(this,desc,params);
	updateDialog.setListener(this);
	updateDialog.show();
    }

    @Override
    public void onSkipUpdate()
    {
	// Records the skip time so the next check waits at least 8 hours.
	PrefsUtil.putString(this,"date_of_version_check",String.valueOf(System.currentTimeMillis()));
	openMainActivity(latestActivityId);
    }

    @Override
    public void onConfirmUpdate()
    {
	// Opens targetUrl in a viewer without finishing, so the splash stays underneath.
	openUrl(targetUrl);
    }

    public static int getRetryCount(SplashActivity splashActivity) {
		return splashActivity.retryCount;
	}

    public static void setRetryCount(SplashActivity splashActivity, int i) {
    	 splashActivity.retryCount=i;
    }

    public static void setVersionDesc(SplashActivity splashActivity, String versionDesc2) {
    	splashActivity.versionDesc=versionDesc2;
	}

    public static int getLatestActivityId(SplashActivity splashActivity) {
		return splashActivity.latestActivityId;
	}

    public static void openMainActivityStatic(SplashActivity splashActivity, int latestActivityId) {
    	splashActivity.openMainActivity(latestActivityId);
	}

    public static void setVersionName(SplashActivity splashActivity, String versionName) {
    	splashActivity.versionName=versionName;
	}

    public static String getVersionDesc(SplashActivity splashActivity) {
    	return splashActivity.versionDesc;
	}

    public static void setTargetUrl(SplashActivity splashActivity, String string) {
    	splashActivity.targetUrl= string;
	}
    
    public static String getVersionName(SplashActivity splashActivity) {
		return splashActivity.versionName;
	}

    public static Handler getHandler(SplashActivity splashActivity) {
		return splashActivity.handler;
	}
}
