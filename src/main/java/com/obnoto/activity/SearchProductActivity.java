/*
 * Search entry screen with a keyword box, a row of hot-search tags from the server and the saved
 * search history. onCreate builds the list with a header holding the tag group and a footer
 * holding the clear button, then requests hot tags. The response listener calls back through
 * showHotTags, which adds one radio button per tag. onResume reloads the history from
 * SearchHistoryDao into a new adapter each time. Outside listeners share state with this activity
 * through the static accessors for the keyword, history list, DAO and adapter.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CallConfirmDialog;
import unnamed.ClearHistoryConfirmListener;
import unnamed.HistoryItemClickListener;
import unnamed.HotSearchCheckedChangeListener;
import unnamed.HotSearchResponseListener;
import unnamed.HotTagClickListener;
import unnamed.PriceFormatter;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchHistoryDao;

public class SearchProductActivity extends BaseActivity implements View.OnClickListener{


	private RadioGroup hotSearchGroup;

	private Button searchBtn;
	private ImageButton backBtn;
	private EditText inputEt;
	private ListView listView;
	/**
	 * Created only in onResume, so it is null until the first resume, and getHistoryDb returns
	 * null before then.
	 */
	private SearchHistoryDao historyDb;

	/**
	 * Replaced by the DAO's result in each onResume; the list given to the adapter in onCreate is
	 * then dropped.
	 */
	private ArrayList<String> historyList = new ArrayList<String>();
	private SearchHistoryAdapter adapter;
	private TextView clearBtn;

	private CallConfirmDialog confirmDialog;
	/**
	 * Starts empty and changes only from outside, through setKeyword.
	 */
	private String keyword = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				onBackPressed();
				break;
			case R.id.btn_search:
				// Non-blank trimmed text is saved to history first. The search page opens even for
				// blank input, with the trimmed text passed as "keywords".
				if (!inputEt.getText().toString().trim().equals(null)&& !inputEt.getText().toString().trim().equals("")) {
					historyDb.insert(inputEt.getText().toString().trim());
				}
				Intent intent = new Intent(SearchProductActivity.this, SuitProductActivity.class);
				intent.putExtra("keywords", inputEt.getText().toString().trim());
				startActivity(intent);
				break;
			case R.id.clearSearchBt:
				showClearDialog("确认要清空历史记录吗?");
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_product);
		// Header and footer are inflated without a parent, so their child views are looked up
		// through them rather than through the activity.
		View footView = View.inflate(this, R.layout.search_product_foot,null);
		View headView = View.inflate(this, R.layout.search_product_head,null);
		clearBtn = (TextView) footView.findViewById(R.id.clearSearchBt);
		clearBtn.setOnClickListener(this);
		hotSearchGroup = (RadioGroup) headView.findViewById(R.id.hotSearchRg);
		listView = (ListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);
		inputEt = (EditText) findViewById(R.id.inputRecordEt);
		adapter = new SearchHistoryAdapter(SearchProductActivity.this, historyList);
		listView.setAdapter(adapter);
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		hotSearchGroup.setOnCheckedChangeListener(new HotSearchCheckedChangeListener(this));
		listView.setOnItemClickListener(new HistoryItemClickListener(this));
		requestHotSearch();
	}



	@Override
	public void onResume() {
		super.onResume();
		// A new DAO, history list and adapter are built on every resume, so a search saved before
		// leaving the screen shows on return.
		historyDb = new SearchHistoryDao(this);
		historyList = historyDb.queryAll();
		adapter = new SearchHistoryAdapter(SearchProductActivity.this, historyList);
			listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void requestHotSearch() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "hot_search");
		RequestParams requestParams = new RequestParams(params);
		RequestTask requestTask = new RequestTask(hotSearchListener, requestParams);
		RequestManager.getInstance().addTask(requestTask);
	}

	/**
	 * Built along with the instance; requestHotSearch hands this listener, not the activity, to
	 * the request task.
	 */
	private ResponseListener<RequestParams> hotSearchListener = new HotSearchResponseListener(this);

	/**
	 * Each array element becomes a styled radio button appended to the tag group, with id equal to
	 * index plus 100; for example, the third tag gets id 102. An element that can't be read as a
	 * string is skipped, and the rest still render.
	 */
	private void renderHotTags(JSONArray datas) {
		for (int i = 0; i < datas.length(); i++) {
			try {
				String tag = datas.getString(i);
				RadioButton radioButton = new RadioButton(this, null);
				radioButton.setOnClickListener(new HotTagClickListener(this));
				radioButton.setId(i + 100);
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = PriceFormatter.dip2px(this, 10);
				radioButton.setLayoutParams(layoutParams);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				radioButton.setBackgroundResource(R.drawable.search_hot_border);
				radioButton.setTextColor(getResources().getColorStateList(R.color.c_666666));
				// A transparent button drawable hides the radio circle, leaving only the bordered
				// text.
				radioButton.setButtonDrawable(android.R.color.transparent);
				radioButton.setText(tag);
				hotSearchGroup.addView(radioButton);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示对话框
	 *
	 * @param message
	 */
	private void showClearDialog(String message) {
		// Any earlier dialog is dismissed and dropped first, so at most one confirm dialog shows;
		// confirming is handled by ClearHistoryConfirmListener.
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		confirmDialog = new CallConfirmDialog(this, "", message);
		confirmDialog.setOnConfirmListener(new ClearHistoryConfirmListener(this));
		confirmDialog.show();
	}

	/**
	 * Returns the current list object rather than a copy; it changes after each onResume.
	 */
	public static ArrayList getHistoryList(SearchProductActivity target) {
		return target.historyList;
	}

	public static void setKeyword(SearchProductActivity target, String keyword) {
		target.keyword = keyword;
	}

	public static void showHotTags(SearchProductActivity target, JSONArray datas) {
		target.renderHotTags(datas);
	}

	public static String getKeyword(SearchProductActivity target) {
		return target.keyword;
	}

	public static SearchHistoryDao getHistoryDb(SearchProductActivity target) {
		return target.historyDb;
	}

	public static SearchHistoryAdapter getAdapter(SearchProductActivity target) {
		return target.adapter;
	}
}
