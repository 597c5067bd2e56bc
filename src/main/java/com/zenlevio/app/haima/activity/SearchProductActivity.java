/*
 * Search screen with three inputs: a header of hot-search tags loaded from the server, a list of
 * past searches, and a text box. History is reread from HistoryDao in every onResume. The search
 * button, the keyboard search action and a tap on a history row all go through search(). search()
 * saves the keyword, then either returns it to a calling SuitProductActivity or opens a new one.
 * Tapping a hot tag saves its text and always opens a new SuitProductActivity. The footer's clear
 * button asks for confirmation before wiping both the stored table and the in-memory list.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.CommonDialog;
import unnamed.CommonUtil;
import unnamed.HistoryDao;
import unnamed.JsonUtil;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SearchHistoryAdapter;

/**
 * 搜索 界面
 */
public class SearchProductActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{
	
	private EditText searchInput;
	private Button searchBtn;
	private ImageButton backBtn;
	private TextView clearHistoryBtn;
	private ListView searchListView;
	/**
	 * Optional "keywords" extra; when present it is put into the input with the cursor at its end.
	 */
	private String keywords;
	private ArrayList<String> historyList = new ArrayList<String>();
	private SearchHistoryAdapter historyAdapter;
	private CommonDialog dialog;
	/**
	 * Last keyword chosen from a hot tag or a history row; the tag check listener, the tag click
	 * handler and the row click handler all overwrite it.
	 */
	private String selectedKeyword = "";
	private RadioGroup hotSearchGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_product);
		keywords = getIntent().getStringExtra("keywords");
		initViews();
		loadHotSearch();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The header and footer are inflated detached and added to the list, which shifts adapter
		// positions by one: position 0 is the header.
		View footView = View.inflate(this, R.layout.search_product_foot, null);
		View headView = View.inflate(this, R.layout.search_product_head, null);

		clearHistoryBtn = (TextView) footView.findViewById(R.id.clearSearchBt);
		clearHistoryBtn.setOnClickListener(SearchProductActivity.this);

		hotSearchGroup = (RadioGroup) headView.findViewById(R.id.hotSearchRg);
		
		searchListView = (ListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.inputRecordEt);
		if(keywords != null){
			searchInput.setText(keywords);
			searchInput.setSelection(searchInput.getText().toString()
					.length());
		}
		searchInput.setOnEditorActionListener(this);
		historyAdapter = new SearchHistoryAdapter(SearchProductActivity.this,
				historyList);
		searchListView.addHeaderView(headView);
		searchListView.addFooterView(footView);
		searchListView.setAdapter(historyAdapter);
		
		hotSearchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the group's check is cleared, and there is then no button
				// to read.
				if (checkedId != -1) {
					RadioButton button = (RadioButton) group.findViewById(checkedId);
					selectedKeyword = button.getText().toString().trim();
				}
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History index is position - 1, and the upper check skips the footer. For
				// example, with 3 entries, positions 1 to 3 map to indices 0 to 2, and position 4
				// (the footer) does nothing.
				if(position != 0 && position - 1 < historyList.size()){
					selectedKeyword = "";
					selectedKeyword= historyList.get(position - 1);
					search(selectedKeyword);
				}
			}
		});
		
	}
	
	/**
	 * No authcode is sent, and the reply goes to hotSearchCallback instead of this activity.
	 */
	private void loadHotSearch(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "hot_search");
		ApiRequest2 request = new ApiRequest2(params);
		RequestTask task = new RequestTask(hotSearchCallback,request);
		RequestManager.getInstance().addToRequestQueue(task);
	}
	
	private ResponseCallback<ApiRequest2> hotSearchCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if(RequestState.FINISH == state){
				if(request.error.isSuccess()){
					if(request.response != null){
						try {
							JSONArray jArrayList = JsonUtil.getJSONArray(request.data, "list");
							// Only a non-empty list adds tags; each successful reply appends
							// buttons without removing earlier ones.
							if(jArrayList != null && jArrayList.length() > 0){
								addHotSearchButtons(jArrayList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return false;
		}
	};
	
	private void addHotSearchButtons(JSONArray jArray){
		for (int i = 0; i < jArray.length(); i++) {
			try {
				// This local variable shadows the keywords field; it holds only this tag's text.
				String keywords = jArray.getString(i);
				RadioButton button = new RadioButton(this,null);
				// This sets selectedKeyword from this button's own text before using it, so a
				// tag that is already checked still searches for its own keyword.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedKeyword = ((RadioButton) v).getText().toString().trim();
						if(selectedKeyword != null &&!selectedKeyword.equals("")){
							// 保存到历史记录
							HistoryDao.getInstance(SearchProductActivity.this).saveRecord(
									"search_history", selectedKeyword);
						}

						// 进入推荐的商品列表
						Intent intent = new Intent(SearchProductActivity.this, SuitProductActivity.class);
						intent.putExtra("keywords", selectedKeyword);
						intent.putExtra("show_type", "1");
						startActivity(intent);
					}
				});
				
				// Ids start at 100 so the RadioGroup can track the checked button and
				// onCheckedChanged can find it by id; for example the third tag gets id 102.
				button.setId(i + 100);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = CommonUtil.dpToPx(this, 10);
				button.setLayoutParams(params);
				button.setGravity(Gravity.CENTER);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
				button.setBackgroundResource(R.drawable.search_hot_border);
				button.setTextColor(getResources().getColorStateList(
						R.color.c_666666));
				// A transparent button drawable hides the radio circle, so the button looks like a
				// bordered text tag.
				button.setButtonDrawable(android.R.color
						.transparent);
				button.setText(keywords);
				hotSearchGroup.addView(button);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The history is reread each time the screen returns, so searches saved elsewhere appear.
		// The field now points to this new list and adapter, which the row listener and the clear
		// dialog then use.
		historyList = HistoryDao.getInstance(SearchProductActivity.this).getRecords(
				"search_history");
		historyAdapter = new SearchHistoryAdapter(SearchProductActivity.this,
				historyList);
		searchListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.btn_search:
			// The text is trimmed here, and search() then ignores an empty or whitespace-only
			// entry.
			String content =searchInput.getText().toString().trim();
			search(content);
			break;
		case R.id.clearSearchBt:
			showClearHistoryDialog("确认要清空历史记录吗?");
			break;

		default:
			break;
		}
	}

	/**
	 * 根据输入的内容搜索商品
	 * 
	 * @param content
	 */
	private void search(String content) {
		// Empty content returns without saving or navigating.
		if (!TextUtils.isEmpty(content)) {
			// 保存到历史记录
			HistoryDao.getInstance(SearchProductActivity.this).saveRecord(
					"search_history", content);

			// 进入商品列表
			String from = getIntent().getStringExtra("from");
			// When started from SuitProductActivity (the "from" extra equals its simple name), the
			// keyword goes back as result code 111 instead of starting another list screen.
			if(from != null && from.equals(SuitProductActivity.class.getSimpleName())){
				// 返回商品列表，将搜索出来的关键字传给商品列表刷新数据
				Intent data = new Intent();
				data.putExtra("keywords", content);
				setResult(111,data);
				finish();
			}else {
				Intent intent = new Intent(SearchProductActivity.this,SuitProductActivity.class);
				intent.putExtra("keywords", content);
				intent.putExtra("show_type", "1");
				// 套餐赛选筛选保留字段
				intent.putExtra("gender", getIntent().getStringExtra("gender"));
				intent.putExtra("category_id", getIntent().getStringExtra("category_id"));
				intent.putExtra("brand_id", getIntent().getStringExtra("brand_id"));
				intent.putExtra("has_sex_demand", getIntent().getBooleanExtra("has_sex_demand", false));
				intent.putExtra("has_brand_demand", getIntent().getBooleanExtra("has_brand_demand", false));
				startActivity(intent);
			}
		}
	}

	/**
	 * 清空历史记录提示
	 * 
	 * @param content
	 *            提示显示内容
	 */
	private void showClearHistoryDialog(String content) {
		// Any previous dialog is dismissed and dropped first, so at most one confirmation is on
		// screen.
		if (dialog != null) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new CommonDialog(SearchProductActivity.this, "", content);
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int which) {
				// Only button value 1 clears the stored table and the in-memory list; any other
				// value leaves history untouched.
				if (1 == which) {
					// 清空历史记录
					HistoryDao.getInstance(SearchProductActivity.this).clearTable(
							"search_history");
					historyList.clear();
					historyAdapter.notifyDataSetChanged();
				}
			}});
		dialog.show();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action starts a search; returning false leaves the event unconsumed
		// for the default editor handling.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			String content =searchInput.getText().toString().trim();
			search(content);
		}
		return false;
	}

}
