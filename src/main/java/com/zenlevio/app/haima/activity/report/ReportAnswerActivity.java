/*
 * Shows one health-check report answer, loaded by the report_id and msg_id intent extras. It fills
 * in the family member's name, relation and check-up date. It loads the report URL in a WebView
 * when the report is marked read, and lists attached images in a grid. Tapping an image opens a
 * viewer at that index. Deleting asks for confirmation, calls the delete endpoint, and on success
 * returns result code 9999 and closes.
 */
package com.zenlevio.app.haima.activity.report;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ActionSheetDialog;
import unnamed.ImageScanDialog;

public class ReportAnswerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {

    public static final String REPORT_ID = "report_id";

    private ImageAdapter imageAdapter;
    /**
     * Filled only by fillReport and never cleared; the adapter reads it directly for count and
     * items.
     */
    private List<String> imageUrls = new ArrayList<>();
    private List<Bitmap> bitmapList = new ArrayList<>();

    private String answerKey;
    private String answerValue;

    private WebView webView;
    private TextView usernameText;
    private TextView noReadText;
    private TextView dateText;
    private TextView relationText;

    private String reportId;
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_answer);
        reportId = getIntent().getStringExtra(REPORT_ID);
        msgId = getIntent().getStringExtra("msg_id");
        // The request is queued before initViews; fillReport uses the views and imageAdapter, so
        // it relies on the reply being handled after initViews has run.
        loadReportDetail();

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.delete_ib).setOnClickListener(this);

        noReadText = (TextView) findViewById(R.id.report_no_read_tv);
        dateText = (TextView) findViewById(R.id.date_tv);
        usernameText = (TextView) findViewById(R.id.username_tv);
        relationText = (TextView) findViewById(R.id.relation_tv);
        MyGridView gridView = (MyGridView) findViewById(R.id.noScrollgridview);
        webView = (WebView) findViewById(R.id.webView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new ImageAdapter();
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void loadReportDetail() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The d, c and m values route the call to the report_detail method. msg_id is sent even
        // when the extra is absent, as a null map value.
        params.put("d", "api");
        params.put("c", "report");
        params.put("m", "report_detail");
        params.put("authcode", SpCache.getString(this, "authcode", ""));
        params.put("report_id", reportId);
        params.put("msg_id", msgId);

        ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, requestParams));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.delete_ib:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
        if (requestState == RequestState.FINISH) {
            dismissLoading();
            if (requestParams.error.isSuccess()) {
                if (requestParams.response != null) {
                    try {
                        // Reads "info" from the parsed data; if it is missing the JSONException is
                        // only logged and the screen stays empty.
                        JSONObject object = requestParams.data.getJSONObject("info");
                        fillReport(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return false;
    }

    private void fillReport(JSONObject object) {
        try {
            String url = JsonUtil.getString(object, "url");
            String username = JsonUtil.getString(object, "family_user_name");
            String relation = JsonUtil.getString(object, "appellation");
            String date = JsonUtil.getString(object, "checkup_time");
            usernameText.setText(username);
            dateText.setText(date);
            relationText.setText(relation);
            String read = JsonUtil.getString(object, "is_read");
            // Only the value "1" counts as read. Anything else, including a missing field, shows
            // the not-read notice and leaves the WebView hidden.
            if ("1".equals(read)) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                noReadText.setVisibility(View.VISIBLE);
            }
            JSONArray array = JsonUtil.getJSONArray(object, "img");
            if (array != null) {
                // Each array entry must be an object with an "img" string, e.g.
                // [{"img":"a"},{"img":"b"}] gives two grid cells.
                for (int i = 0; i < array.length(); i++) {
                    imageUrls.add(array.getJSONObject(i).getString("img"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try so any URLs gathered before a parse failure are still shown.
        imageAdapter.notifyDataSetChanged();
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemUrl(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view keeps its holder in its tag, so a recycled row skips inflating and the
            // findViewById lookup.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ReportAnswerActivity.this, R.layout.item_report_answer, null);
                holder.imageView = (NetworkImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url = getItemUrl(position);

            holder.imageView.setImageUrl(url, RequestManager.getInstance().getImageLoader());
            return convertView;
        }

        public String getItemUrl(int position) {
            return imageUrls.get(position);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole URL list and the tapped index so the viewer opens on that image and can
        // page through the rest.
        new ImageScanDialog(this, imageUrls, position).show();
    }

    private void showDeleteConfirm() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setTitle("删除后不能恢复，确定要删除吗？")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Delete is the only sheet item; cancelling is done with back or a touch outside the
        // sheet.
        dialog.addSheetItem("删除", ActionSheetDialog.SheetColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int item) {
                deleteReport();
            }
        }).show();
    }

    private void deleteReport() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "report");
        params.put("m", "del_report");
        params.put("authcode", SpCache.getString(this, "authcode", ""));
        params.put("report_id", reportId);

        ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
                if (requestState == RequestState.FINISH) {
                    dismissLoading();
                    // On failure the loading indicator is hidden and the screen stays open. On
                    // success the result code 9999 tells the caller the report is gone.
                    if (requestParams.error.isSuccess()) {
                        setResult(9999);
                        finish();
                    }
                }
                return false;
            }
        }, requestParams));
    }

    class ViewHolder {
        NetworkImageView imageView;
    }
}
