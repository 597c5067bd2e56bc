/*
 * Shows the user's point total and a list of point records. onCreate binds the views and attaches
 * ScoreAdapter to the list. loadScoreDetail then queues a my_score_detail request whose reply
 * comes back to onResult. onResult sets the total text and refills the scores list, which outside
 * code reaches through getScores.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.PrefsUtil;
import unnamed.JsonUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.ScoreAdapter;

/**
 * @Description:积分
 */
public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener<RequestParams>{
	private TextView scoreText, noticeText;
	private ListView listView;
	private List<JSONObject> scores = new ArrayList<JSONObject>();
	/**
	 * Created during field initialisation, before onCreate, with this activity; initViews attaches
	 * it to the list.
	 */
	private BaseAdapter adapter = new ScoreAdapter(this);

	/**
	 * Holds the three text views of one score row; nothing in this class fills it.
	 */
	public class ScoreViewHolder{
		public TextView titleText, valueText, remarkText;
	}

	/**
	 * Returns the live list rather than a copy, so callers see every refill.
	 */
	public static List getScores(ScoreDetailActivity target) {
		return target.scores;
	}

	private void initViews(){
		View backButton = findViewById(R.id.back_ib);
		backButton.setOnClickListener(this);

		noticeText = (TextView) findViewById(R.id.notice_tv);
		scoreText = (TextView) findViewById(R.id.oval_down_desc_tv);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		noticeText.setOnClickListener(this);
	}

	private void loadScoreDetail(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "user");
		params.put("d","api");
		params.put("m", "my_score_detail");
		// The saved authcode goes with the request, and an empty string is sent when none is
		// saved.
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));

		RequestParams requestParams = new RequestParams(params);
		RequestTask requestTask = new RequestTask(this, requestParams);
		RequestManager.getInstance().addTask(requestTask);
	}

	@Override
	public boolean onResult(ResultState resultState, RequestParams params) {
		if (ResultState.FINISH == resultState) {
			hideLoading();
			ApiResponse response = (ApiResponse) params.response;
			if(response.isSuccess()){
				JSONObject data = params.json;
				try{
					JSONArray array = JsonUtil.getJSONArray(data, "list");
					String totalScore = JsonUtil.getString(data, "user_score");
					// Prefixing an empty string turns the value into text before it is shown.
					scoreText.setText("" + totalScore);

					// The list is cleared even when the reply has no records, so an empty or
					// missing "list" leaves the screen empty. A JSONException while copying keeps
					// the records read so far and skips notifying the adapter.
					scores.clear();
					if(array != null && array.length() > 0){
						for(int i = 0; i < array.length(); i++){
							scores.add(array.getJSONObject(i));
						}
					}
					adapter.notifyDataSetChanged();
				}catch(JSONException e){
					e.printStackTrace();
				}

			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_ib:
				finish();
				break;
			case R.id.notice_tv:
				//跳转到，积分详情说明页面
				Intent intent = new Intent(this, NoticeActivity.class);
				// The notice page receives the fixed id 4 as an int extra.
				intent.putExtra("notice_id", 4);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		initViews();
		loadScoreDetail();
	}
}
