/*
 * Shows one report loaded from the report_detail API for the report_id and msg_id extras. onCreate
 * sends the request and builds the views, and onResponse passes the "info" object to showReport.
 * showReport fills in the name, relation and date, shows either the answer web page or the
 * not-read notice, and collects image URLs for the grid. Tapping a grid image opens
 * PhotoPreviewDialog at that index. The delete button opens a confirmation dialog, and runDelete
 * is the static entry that sends del_report, whose result goes to AnswerDeleteListener.
 */
package com.obnoto.activity.report;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnswerDeleteListener;
import unnamed.ApiResponse;
import unnamed.DeleteConfirmListener;
import unnamed.DialogBuilder;
import unnamed.JsonUtil;
import unnamed.PhotoPreviewDialog;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;

public class ReportAnswerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener<RequestParams> {

	private TextView noReadText;
	private TextView dateText;
	private TextView usernameText;
	private TextView relationText;
	private WebView webView;
	private UrlAdapter adapter;
	private String reportId;
	private String msgId;
	/**
	 * Backs both UrlAdapter and PhotoPreviewDialog; showReport appends to it and nothing in this
	 * class clears it.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.delete_ib).setOnClickListener(this);
		noReadText = (TextView) findViewById(R.id.report_no_read_tv);
		dateText = (TextView) findViewById(R.id.date_tv);
		usernameText = (TextView) findViewById(R.id.username_tv);
		relationText = (TextView) findViewById(R.id.relation_tv);
		MyGridView gridView = (MyGridView) findViewById(R.id.noScrollgridview);
		webView = (WebView) findViewById(R.id.webView);
		// A fully transparent selector, so tapping a cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new UrlAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

	}

	/**
	 * Any exception while reading the JSON is printed and ends the reading, so the screen keeps
	 * whatever fields were set before it.
	 */
	private void showReport(JSONObject reportInfo) {
		try {
			String url = JsonUtil.getString(reportInfo, "url");
			String patientName = JsonUtil.getString(reportInfo, "family_user_name");
			String relation = JsonUtil.getString(reportInfo, "appellation");
			String date = JsonUtil.getString(reportInfo, "checkup_time");
			usernameText.setText(patientName);
			dateText.setText(date);
			relationText.setText(relation);
			String isRead = JsonUtil.getString(reportInfo, "is_read");
			// the answer page is shown only once the report has been read
			if ("1".equals(isRead)) {
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
			} else {
				noReadText.setVisibility(View.VISIBLE);
			}
			// Each element of "img" is an object whose own "img" key holds a URL; without the
			// array the grid stays empty, and a failure partway keeps the URLs read before it.
			JSONArray array = JsonUtil.getArray(reportInfo, "img");
			if (array != null) {
				for(int i = 0; i < array.length(); i++) {
					imageUrls.add(array.getJSONObject(i).getString("img"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs outside the try block, so the grid shows whatever URLs were collected even when
		// reading stopped early.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The progress indicator shown here is hidden in onResponse once the request finishes.
	 */
	private void loadReport() {
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "report");
		params.put("m", "report_detail");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		params.put("report_id", reportId);
		params.put("msg_id", msgId);
		RequestParams p = new RequestParams(params);
		RequestManager.getInstance().add(new RequestTask(this, p));
	}

	/**
	 * Static so that a collaborator, such as the delete dialog's listener, can start the deletion
	 * after the user confirms.
	 */
	public static void runDelete(ReportAnswerActivity activity) {
		activity.requestDelete();
	}

	private void confirmDelete() {
		new DialogBuilder(this)
		.withDefaults()
		.setMessage("删除后不能恢复，确定要删除吗？")
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addButton("删除", DialogBuilder.ButtonStyle.Red, new DeleteConfirmListener(this))
		.show();
	}

	/**
	 * Unlike loadReport this sends no msg_id, and its result goes to AnswerDeleteListener rather
	 * than to this activity's onResponse.
	 */
	private void requestDelete() {
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "report");
		params.put("m", "del_report");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		params.put("report_id", reportId);
		RequestParams p = new RequestParams(params);
		RequestManager.getInstance().add(new RequestTask(new AnswerDeleteListener(this), p));
	}

	@Override
	public boolean onResponse(ResultState state, RequestParams request) {
		// Only the finished state is handled; for any other state the loading indicator stays
		// visible.
		if (state == ResultState.FINISH) {
			hideLoading();
			ApiResponse apiResponse = (ApiResponse) (request.response);
			if (apiResponse.isSuccess()) {
				// A successful response without a JSON body leaves the screen unfilled.
				if (request.json == null) {
					return false;
				}
				try {
					showReport(request.json.getJSONObject("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 

			return false;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.delete_ib:
			confirmDelete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_answer);
		reportId = getIntent().getStringExtra("report_id");
		msgId = getIntent().getStringExtra("msg_id");
		// loadReport runs before initViews, and showReport uses the views and adapter that
		// initViews sets, so the response must arrive after onCreate returns.
		loadReport();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long id) {
		// The dialog gets the whole URL list and the tapped index, so it can open on that image.
		new PhotoPreviewDialog(this, imageUrls, position).show();

	}

	/**
	 * Reads imageUrls live, so notifyDataSetChanged is enough to show new URLs.
	 */
	class UrlAdapter extends BaseAdapter {

		private UrlAdapter() {
		}

		public String getUrl(int position) {
			return imageUrls.get(position);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return getUrl(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			// Each inflated cell keeps its NetworkImageView in a tag, so recycled cells skip
			// findViewById.
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = View.inflate(ReportAnswerActivity.this,
						R.layout.item_report_answer, null);
				holder.image = (NetworkImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			String url = getUrl(position);
			// Every cell loads its URL through the one image loader held by RequestManager.
			holder.image.setImageUrl(url,
					RequestManager.getInstance().getImageLoader());
			return convertView;
		}
	}

	class ImageHolder {
		NetworkImageView image;
	}

}
