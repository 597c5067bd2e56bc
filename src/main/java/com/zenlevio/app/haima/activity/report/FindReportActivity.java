/*
 * Lets the user look up a health-check report by choosing a check-up brand, entering credentials
 * and, for some brands, an image verification code. On a successful search it opens the returned
 * report URL in a web page. The brand list is fetched lazily the first time the brand field is
 * tapped. The chosen brand drives both the field labels and whether the verification code row is
 * shown. The last brand, account and password are kept in shared preferences and filled back in on
 * the next visit. The code image response supplies randCode, which is later sent along with the
 * search.
 */
package com.zenlevio.app.haima.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.NoticeActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequests;
import unnamed.AddReportRequest;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.BrandSelectDialog2;

/**
 * 查找体检报告页面
 */
public class FindReportActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2>, BrandSelectDialog2.OnBrandSelectedListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private TextView brandText;

    private BrandSelectDialog2 brandDialog;

    private TextView nameLabel;
    private TextView passwordLabel;
    /**
     * Raw saved history string. It is loaded in onCreate before initViews, which parses it.
     */
    private String historyValue;

    private NetworkImageView codeImage;
    private LinearLayout codeLayout;

    /**
     * Null until a brand is picked or restored from history; the confirm handler refuses to search
     * while it is null.
     */
    private String brandId;
    /**
     * Filled once from the report-center response. A non-empty list means later taps reuse the
     * dialog instead of fetching again.
     */
    private List<Brand> brands = new ArrayList<>();

    /**
     * Token returned with the current verification image; it stays null until a code response
     * arrives and is passed with the search so the server can match the typed code.
     */
    private String randCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_report);

        historyValue = SpCache.getString(this, "find_report_history", "");
        initViews();
    }

    public void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.notice_tv).setOnClickListener(this);

        usernameEdit = (EditText) findViewById(R.id.username_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        nameLabel = (TextView) findViewById(R.id.name_tv);
        passwordLabel = (TextView) findViewById(R.id.password_tv);
        brandText = ((TextView) findViewById(R.id.brand_tv));

        codeImage = (NetworkImageView) findViewById(R.id.imageview);
        codeImage.setErrorImageResId(R.drawable.code_error_icon);
        codeImage.setDefaultImageResId(R.drawable.code_error_icon);
        codeLayout = (LinearLayout) findViewById(R.id.code_ll);
        codeEdit = (EditText) findViewById(R.id.code_et);

        codeImage.setOnClickListener(this);
        brandText.setOnClickListener(this);

        // 历史记录格式：品牌ID|品牌名|帐号|密码
        if (!TextUtils.isEmpty(historyValue)) {
            // The separator is escaped because split takes a regex. The string must hold at least
            // four fields, indexed 0 to 3.
            String[] str = historyValue.split("\\|");
            brandId = str[0];
            brandText.setText(str[1]);
            usernameEdit.setText(str[2]);
            passwordEdit.setText(str[3]);
        }

        // Runs even with no history; a null brandId then gives the account/password labels and
        // hides the code row.
        updateFieldLabels(brandId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.notice_tv:
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("notice_id", 6);
                startActivity(intent);

                break;
            case R.id.confirm_tv:

                String userStr = usernameEdit.getText().toString().trim();
                String passwordStr = passwordEdit.getText().toString().trim();
                String codeStr = codeEdit.getText().toString().trim();

                // Checks run in order brand, account, password, then verification code, and only
                // the first failure is reported.
                if (brandId == null) {
                    showToast("请选择体检品牌");
                    return;
                }

                if (TextUtils.isEmpty(userStr)) {
                    showToast("请完善查询条件");
                    return;
                }

                if (TextUtils.isEmpty(passwordStr)) {
                    showToast("请完善查询条件");
                    return;
                }

                // Only brands "2" and "3" show the code row, so only they require a code.
                if ("2".equalsIgnoreCase(brandId) || "3".equalsIgnoreCase(brandId)) {
                    if (TextUtils.isEmpty(codeStr)) {
                        showToast("请输入验证码");
                        return;
                    }
                }
                showLoading();
                // History is written before the request is sent, so the entered values come back
                // on the next visit even if the search fails.
                SpCache.putString2(this, "find_report_history", brandId + "|" + brandText.getText().toString().trim() +
                        "|" + usernameEdit.getText().toString().trim() + "|" + passwordStr);
                // Sends the stored authcode, the fixed type "2", the brand, credentials, typed
                // code and randCode; reportListener handles the reply.
                AddReportRequest searchRequest = new AddReportRequest(reportListener, SpCache.getString(this, "authcode", ""), "", "", "", null, "2",
                        brandId, userStr, passwordStr, codeStr, randCode);
                RequestManager.getInstance().addToRequestQueue(searchRequest);

                break;
            case R.id.brand_tv:
                // With brands already loaded this just reshows the dialog. Otherwise the listener
                // is removed so repeated taps can't queue duplicate fetches, and onResult puts it
                // back.
                if (brands.size() > 0) {
                    if (brandDialog != null) {
                        brandDialog.show();
                    }
                } else {
                    brandText.setOnClickListener(null);
                    ApiRequests.getReportCenter(this);
                }
                break;
            case R.id.imageview:
                // Tapping the image asks for a fresh code for the current brand; codeListener
                // swaps the picture and randCode.
                ApiRequests.getReportCode(codeListener, brandId, SpCache.getString(this, "authcode", ""));

                break;
            default:
                break;
        }
    }

    /**
     * Handles the search reply: on success it reads "url" from the data object and shows it in
     * WebViewActivity under a fixed title. On failure it only hides the loading indicator.
     */
    ResponseCallback<ApiRequest2> reportListener = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 apiRequest) {
            if (RequestState.FINISH == requestState) {
                dismissLoading();
                if (apiRequest.error.isSuccess()) {
                    try {
                        String loadUrl = JsonUtil.getString(apiRequest.data, "url");

                        Intent intent = new Intent(FindReportActivity.this, WebViewActivity.class);
                        intent.putExtra("prize_url", loadUrl);
                        intent.putExtra("title", "我的报告");
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }
    };

    /**
     * Handles a verification-code reply. It reads the "data" object from the raw response, shows
     * its code_pic URL and keeps its rand value for the next search.
     */
    ResponseCallback<ApiRequest2> codeListener = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
            if (RequestState.FINISH == requestState) {
                dismissLoading();
                if (requestParams.error.isSuccess()) {
                    try {
                        JSONObject object = JsonUtil.getJSONObject(requestParams.response, "data");
                        String urlStr = JsonUtil.getString(object, "code_pic");
                        randCode = JsonUtil.getString(object, "rand");
                        codeImage.setImageUrl(urlStr, RequestManager.getInstance().getImageLoader());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Handles the brand-list reply for the getReportCenter call made with this activity as
     * callback. Every finished outcome, whether success, parse error or server failure, re-enables
     * the brand field click.
     */
    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
        if (RequestState.FINISH == requestState) {
            if (requestParams.error.isSuccess()) {
                try {
                    JSONArray array = JsonUtil.getJSONArray(requestParams.data, "list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Brand brand = GsonUtil.fromJson2(object.toString(), Brand.class);
                            brands.add(brand);
                        }
                    }

                    // The dialog is only built when at least one brand was parsed; an empty list
                    // leaves the field tappable so the user can retry.
                    if (brands.size() > 0) {

                        brandDialog = new BrandSelectDialog2(this);
                        brandDialog.setOnBrandSelectedListener(this);
                        brandDialog.setBrands(brands);
                        brandDialog.show();
                    }

                    brandText.setOnClickListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    brandText.setOnClickListener(this);
                }
            } else {
                brandText.setOnClickListener(this);
            }
        }
        return false;
    }


    @Override
    public void onBrandSelected(Brand brand) {
        brandText.setText(brand.brand_name);
        brandId = brand.brand_id;
        // Refreshing the labels here also fetches a new code whenever the newly picked brand is
        // "2" or "3".
        updateFieldLabels(brandId);
    }

    private void updateFieldLabels(String brandId) {
        // Brand "4" is looked up by name and ID-card number instead of account and password.
        if (!TextUtils.isEmpty(brandId) && brandId.equals("4")) {
            nameLabel.setText("姓名");
            passwordLabel.setText("身份证号");

            usernameEdit.setHint("请输入姓名");
            passwordEdit.setHint("请输入身份证号");

        } else {
            nameLabel.setText("帐号");
            passwordLabel.setText("密码");

            usernameEdit.setHint("请输入体检中心提供的帐号");
            passwordEdit.setHint("请输入体检中心提供的密码");
        }

        if ("2".equalsIgnoreCase(brandId) || "3".equalsIgnoreCase(brandId)) {
            // Each switch to brand "2" or "3" requests a new code image straight away, so one is
            // ready before the user submits.
            ApiRequests.getReportCode(codeListener, brandId, SpCache.getString(this, "authcode", ""));
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            codeLayout.setVisibility(View.GONE);
        }
    }
}
