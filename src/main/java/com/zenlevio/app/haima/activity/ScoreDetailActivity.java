/*
 * Shows the signed-in user's point balance and point history. onCreate builds the views and queues
 * one request, with this activity as its callback. onResult writes the balance into the oval label
 * and refills the shared scoreList, then tells the anonymous adapter to redraw. The adapter reads
 * scoreList by position, so any change to that list needs a following notifyDataSetChanged. The
 * back button finishes, and the notice label opens NoticeActivity with notice id 4.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.JsonUtil;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * 积分详情
 */
public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener,ResponseCallback<ApiRequest2>{
	
	/**
	 * History rows from the reply's "list" array, in server order; the adapter indexes into this
	 * list directly and never keeps its own copy.
	 */
	private List<JSONObject> scoreList = new ArrayList<JSONObject>();
	private TextView noticeTv,ovalDownDescTv;
	private ListView listView;
	
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ScoreItemHolder holder;
			
			// Recycled rows carry their holder in the view tag, so the three findViewById lookups
			// run only once per inflated row.
			if (convertView == null) {
				holder = new ScoreItemHolder();
				convertView = View.inflate(ScoreDetailActivity.this, R.layout.item_score,null);
				holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
				holder.scoreTv = (TextView) convertView.findViewById(R.id.score_tv);
				holder.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
				convertView.setTag(holder);
				
			} else {
				holder = (ScoreItemHolder) convertView.getTag();
			}
			
			JSONObject json = getScoreJson(position);
			try {
				holder.descTv.setText(json.getString("desc"));
				// add_time is read as seconds, and the date below multiplies it by 1000 for
				// milliseconds; for example 1500000000 becomes 1500000000000 ms.
				long time = json.getInt("add_time");
				int type = json.getInt("type");
				int score = json.getInt("score");
				// Type 1 is shown as a deduction and every other type as a gain; for example score
				// 20 shows "-20" for type 1 and "+20" for type 2.
				if(type == 1){
					holder.scoreTv.setText("-" + score);
				}else {
					holder.scoreTv.setText("+" + score);
				}
			
				// The pattern is formatted with the device's default locale and time zone, so the
				// same add_time can read differently on other devices.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = format.format(new Date(time * 1000)).toString();
				holder.dateTv.setText(date);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return getScoreJson(position);
		}
		
		@Override
		public int getCount() {
			return  scoreList.size();
		}
		
		public JSONObject getScoreJson(int position){
			return scoreList.get(position);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		
		initViews();
		loadScoreDetail();
	}
	
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		noticeTv = (TextView) findViewById(R.id.notice_tv);
		ovalDownDescTv = (TextView) findViewById(R.id.oval_down_desc_tv);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		noticeTv.setOnClickListener(this);
	}
	
	/**
	 * The authcode comes from SpCache, or is an empty string when none is stored; the reply
	 * reaches onResult because this activity is the task's callback.
	 */
	private void loadScoreDetail(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "user");
		params.put("d", "api");
		params.put("m", "my_score_detail");
		params.put("authcode",SpCache.getString(this, "authcode",""));
		
		ApiRequest2 request = new ApiRequest2(params);
		RequestTask task = new RequestTask(this, request);
		RequestManager.getInstance().addToRequestQueue(task);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
			
		case R.id.notice_tv:
			Intent intent = new Intent(this, NoticeActivity.class);
			intent.putExtra("notice_id", 4);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		// Only the FINISH state is acted on, and the loading indicator is dismissed there whether
		// or not the request succeeded.
		if(RequestState.FINISH == state){
			dismissLoading();
			if(request.error.isSuccess()){
				JSONObject json = request.data;
				try {
					JSONArray jArray = JsonUtil.getJSONArray(json, "list");
					String userScore = JsonUtil.getString(json, "user_score");
					ovalDownDescTv.setText(userScore +"");
					// The list is cleared before refilling, so a repeated reply replaces rows
					// instead of appending them; an absent or empty "list" leaves the history
					// empty.
					scoreList.clear();
					if(jArray != null && jArray.length() > 0){
						for(int i = 0; i < jArray.length(); i++){
							scoreList.add(jArray.getJSONObject(i));
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * Caches one row's three text views so getView can reuse them from the row's tag.
	 */
	class ScoreItemHolder{
		TextView dateTv;
		TextView scoreTv;
		TextView descTv;
	}
}
