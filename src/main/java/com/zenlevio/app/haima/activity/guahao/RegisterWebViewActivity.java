/*
 * Hosts a WebView whose page address is fetched from the server for the screen type given in the
 * intent. onCreate reads the type and initViews sets the title and configures the WebView. The
 * first onResume issues the API request, and resultListener either loads the returned URL or, on
 * failure, re-arms needLoad and shows a toast or a dialog that sends the user to edit profile
 * data. Web file inputs are served by ImageChooser: the WebChromeClient stores the pending
 * callback, and onActivityResult or the chooser's cancel sends the outcome through setFileResult,
 * which answers the callback once and clears it.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.EditUserInfoActivity;
import com.zenlevio.app.haima.activity.FamilyAddPersonActivity;

import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ImageChooser;
import unnamed.CommonDialog;

public class RegisterWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the screen type; the type picks both the title and which API call
     * supplies the URL.
     */
    public static final String TARGET_TYPE = "target_type";
    private TextView titleTv;
    private WebView webView;
    private ProgressBar progressBar;
    private int targetType;
    /**
     * Pending single-Uri file callback, filled by the openFileChooser overloads.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending multi-Uri file callback, filled by onShowFileChooser.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ImageChooser imageChooser;
    private ImageButton refreshBtn;
    private CommonDialog dialog;
    /**
     * True until a request has been sent. resultListener sets it back on failure, so the next
     * onResume, for example after returning from the profile editor, asks again.
     */
    private boolean needLoad = true;
    private ResponseCallback<ApiRequest2> resultListener = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (state == RequestState.FINISH) {
                if (request.error.isSuccess() && request.response != null) {
                    try {
                        String url = "";
                        // Type 20 reads "doctor_url" and every other type reads "target_url" from
                        // the response data.
                        if (targetType == 20) {
                            url = JsonUtil.getString(request.data, "doctor_url");
                        } else {
                            url = JsonUtil.getString(request.data, "target_url");
                        }
                        webView.loadUrl(url);
                        // The refresh button is shown only after a URL has been loaded, so reload
                        // always has a page to act on.
                        refreshBtn.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else { //请求失败
                    needLoad = true;
                    int errorCode = request.error.getCode();
                    // Stays 0 when the data has no "family_uid". showBindDialog treats 0 as the
                    // user's own profile.
                    int familyUid = 0;
                    try {
                        familyUid = JsonUtil.getIntOrDefault(request.data, "family_uid", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Codes not listed here, such as any other failure, produce no message.
                    switch (errorCode) {
                        case 1000:
                        case 1001:
                            showToast(request.error.getErrorMessage());
                            break;
                        case 1002:
                        case 1003:
                            showToast(request.error.getErrorMessage());
                            break;
                        case 1004:
                        case 1005:
                            // Guards against showing a dialog on an activity that is already
                            // closing.
                            if (!isFinishing()) {
                                showBindDialog(request.error.getErrorMessage(), familyUid);
                            }
                            break;
                        case 1030:
                            showToast("转诊预约次数不能超过3次");
                            break;
                    }
                }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, which matches no title case, so the title is left as the layout sets it.
        // The request still goes out through submitAppoint with type 0.
        targetType = getIntent().getIntExtra(TARGET_TYPE, 0);//请求的标题类型
        setContentView(R.layout.activity_register_web_view);
        initViews();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleTv = (TextView) findViewById(R.id.tv_top_title);
        switch (targetType) {
            case 1:
                // 预约挂号
                titleTv.setText("预约挂号");
                break;
            case 2:
                // 精准预约
                titleTv.setText("精准预约");
                break;
            case 3:
                // 家庭医生
                titleTv.setText("家庭医生");
                break;
            case 4:
                // 免费咨询
                titleTv.setText("免费咨询");
                break;
            case 5:
                // 公立医院权威专家
                titleTv.setText("公立医院权威专家");
                break;
            case 6:
                // 挂号问诊
                titleTv.setText("挂号问诊");
                break;
            case 7:
                // 挂号预约
                titleTv.setText("挂号预约");
                break;
            case 8:
                // 挂号转诊
                titleTv.setText("挂号转诊");
                break;
            case 9:
                // 我的关注
                titleTv.setText("我的关注");
                break;
            case 12:
                // 挂号申请
                titleTv.setText("挂号申请");
                break;
            case 13:
                // 医生随访
                titleTv.setText("医生随访");
                break;
            case 20:
                //专家问诊
                titleTv.setText("专家问诊");
                break;
        }
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript and file access are enabled for the loaded pages, and links stay inside this
        // WebView because shouldOverrideUrlLoading loads them itself.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears for any lower value, so a new navigation
                // shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser overloads carry no @Override. Each passes its single-Uri
            // callback to handleFileChooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                handleFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                handleFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                handleFileChooser(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback that is still pending is answered with null before it is replaced, so
                // the earlier request is closed.
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = filePathCallback;
                showImageChooser();
                return true;
            }

            private void handleFileChooser(ValueCallback<Uri> callback) {
                // Release a pending callback before replacing it
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                showImageChooser();
            }

            // The chooser is created once and reused. Cancelling it sends a null result, which
            // releases whichever callback is pending.
            public void showImageChooser() {
                if (imageChooser == null) {
                    imageChooser = new ImageChooser(RegisterWebViewActivity.this);
                }
                imageChooser.setCancelListener(new ImageChooser.CancelListener() {
                    @Override
                    public void onCancel() {
                        setFileResult((Uri) null);
                    }
                });
                imageChooser.show();
            }
        });

        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.colse_tv).setOnClickListener(this);
        refreshBtn = (ImageButton) findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before sending, so later resumes do not send the request again
        // unless it failed.
        if (needLoad) {
            needLoad = false;
            if (targetType == 20) {
                String detail_url = getIntent().getStringExtra("detail_url");
                ApiRequests.getDoctorUrl(resultListener, SpCache.getString(this, "authcode", ""), detail_url);
            } else {
                String family_uid = getIntent().getStringExtra("family_uid");
                ApiRequests.submitAppoint(resultListener, SpCache.getString(this, "authcode", ""), targetType, family_uid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Back moves through the WebView history first and closes the activity only when
                // there is none; the close button always finishes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.colse_tv:
                finish();
                break;
            case R.id.refresh:
                webView.reload();  // 刷新界面
                break;
        }
    }

    /**
     * On confirm, familyUid 0 opens EditUserInfoActivity. Any other value opens
     * FamilyAddPersonActivity with that uid as a string and from_type 1.
     */
    private void showBindDialog(String msg, int familyUid) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new CommonDialog(this, msg, "");
        dialog.setCancelText("知道了");
        dialog.setConfirmText("去修改");
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (1 == which) {
                    if (familyUid == 0) {
                        startActivity(new Intent(RegisterWebViewActivity.this, EditUserInfoActivity.class));
                    } else {
                        Intent intent = new Intent(RegisterWebViewActivity.this, FamilyAddPersonActivity.class);
                        intent.putExtra("familyUid", String.valueOf(familyUid));
                        intent.putExtra("from_type", 1);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBoolean;
        // The hardware back key follows the same rule as the back button: it goes back in the
        // WebView history while possible.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            returnBoolean = true;
        } else {
            returnBoolean = super.onKeyDown(keyCode, event);
        }
        return returnBoolean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including a cancel, is sent as null so the web page is
        // not left waiting.
        if (resultCode == RESULT_OK) {
            imageChooser.handleActivityResult(requestCode, resultCode, intent, new ImageChooser.ResultListener() {
                @Override
                public void onResult(Uri uri) {
                    setFileResult(uri);
                }
            });
        } else {
            setFileResult((Uri) null);
        }
    }

    private void setFileResult(Uri uri) {
        // The callback is chosen by SDK level. On API 21 and above a Uri is wrapped as a
        // one-element array for filePathCallbacks, and below that it goes to filePathCallback.
        // Each callback is cleared after its single answer.
        if (Build.VERSION.SDK_INT >= 21) {
            if (filePathCallbacks != null) {
                if (uri != null) {
                    filePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = null;
            }
        } else {
            if (filePathCallback != null) {
                if (uri != null) {
                    filePathCallback.onReceiveValue(uri);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            }
        }
    }
}
