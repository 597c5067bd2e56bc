/*
 * Runs the launch screen: it plays an entry animation, then fetches the latest activity id, then
 * may check for a newer app version before opening MainActivity. The steps run in a fixed order.
 * When the animation ends, the activity-detail request starts. onResult stores latest_activity_id
 * and calls checkVersion. checkVersion either asks the server for the version, at most once per
 * four hours after a declined update, or opens the main screen. Every failure path still reaches
 * openMainActivity, which passes the stored id along and finishes the splash.
 */
package com.zenlevio.app.haima.activity;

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

import org.json.JSONException;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AppVersionUtil;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.VersionUpdateDialog;

/**
 * 应用程序欢迎页
 */
public class SplashActivity extends BaseActivity implements ResponseCallback<ApiRequest2>, VersionUpdateDialog.VersionUpdateListener {
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateInfo;
    private VersionUpdateDialog updateDialog;
    /**
     * Stays 0 when the activity-detail reply fails or lacks the key, and is forwarded to
     * MainActivity as a string.
     */
    private int latestActivityId;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_splash, null);
        setContentView(view);

        // Created on the main thread, so posted work runs on the main looper.
        handler = new Handler();
        //添加动画效果
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The request starts on a later pass of the main loop, after onAnimationEnd has
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //跳转页：请求活动信息
                        ApiRequests.getActivityDetail(SplashActivity.this, getApplicationContext());
                    }
                });

            }
        });
        view.startAnimation(animation);
    }

    //检查版本是否有更新
    private void checkVersion() {
        // The default "0" parses to 0, so a first launch is always far past the four-hour window
        // and checks the version.
        String time = SpCache.getString(this, "date_of_version_check", "0");
        if (TextUtils.isEmpty(time)) {
            requestVersion();
        } else {
            long last = Long.parseLong(time);
            long current = System.currentTimeMillis();
            //版本检查间隔4小时
            if (current - last > 4 * 60 * 60 * 1000) {
                //向服务器请求检查版本
                requestVersion();
            } else {
                openMainActivity(latestActivityId);
            }
        }
    }

    private ResponseCallback<ApiRequest2> versionListener = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 param) {
            if (RequestState.FINISH == state) {
                if (param.error.isSuccess()) {
                    if (param.data != null) {
                        try {
                            versionCode = param.data.getInt("ver_code");
                            versionName = param.data.getString("ver_name");
                            updateInfo = param.data.getString("info");
                            downloadUrl = param.data.getString("url");
                            // An installed version code equal to or above the server's ver_code
                            // skips the dialog; only a strictly newer server version prompts.
                            if (AppVersionUtil.getVersionCode(SplashActivity.this) >= versionCode) {
                                openMainActivity(latestActivityId);
                            } else {
                                showUpdateDialog(versionName, updateInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            openMainActivity(latestActivityId);
                        }
                    } else {
                        openMainActivity(latestActivityId);
                    }

                } else {
                    openMainActivity(latestActivityId);
                }
            }
            return false;
        }
    };


    public void showUpdateDialog(String versionName, String... infos) {
        updateDialog = new VersionUpdateDialog(this, versionName, infos);
        updateDialog.setUpdateListener(this);
        updateDialog.show();
    }

    @Override
    public void onConfirm() {
        // The main screen is opened and the splash finished before the browser is sent to
        // downloadUrl. No time is stored, so the next launch checks again.
        openMainActivity(latestActivityId);
        openUrl(downloadUrl);
    }

    @Override
    public void onCancel() {
        // Records the decline time that checkVersion compares against.
        SpCache.putString2(this, "date_of_version_check", String.valueOf(System.currentTimeMillis()));
        openMainActivity(latestActivityId);
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 param) {
        // Success, a missing key and a server error all go on to checkVersion, so the launch never
        // stops here.
        if (state == RequestState.FINISH) {
            if (param.error.isSuccess()) {
                try {
                    // getInt throws JSONException when the key is missing; checkVersion is then
                    // called from the catch block.
                    latestActivityId = param.data.getInt("latest_activity_id");
                    checkVersion();
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkVersion();
                }
            } else {
                checkVersion();
            }
        }
        return false;
    }

    private void openMainActivity(int activityId) {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // Sent as a string, e.g. 0 becomes "0".
        mainIntent.putExtra("latest_activity_id", String.valueOf(activityId));
        startActivity(mainIntent);
        finish();
    }

    private void requestVersion() {
        ApiRequests.getAndroidVersion(SplashActivity.this.versionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about each resume and pause of this screen.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        // Hands downloadUrl to whatever app handles a view intent, usually a browser.
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        startActivity(intent);
    }
}
