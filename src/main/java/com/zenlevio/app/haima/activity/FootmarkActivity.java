/*
 * Shows the user's track list grouped by calendar day in a pull-to-refresh list, with a drop-down
 * tool popup. Refresh and load-more both call loadPage, whose response callback groups the
 * returned items with addFootDates into the shared footDates list and pushes it to the adapter;
 * getDayGap gives each group a day distance from 0 to 3 that picks its label. The page counter is
 * set to 1 on refresh and advanced only after a non-empty response, so load-more asks for the page
 * after the last one that returned data. The popup shows a background layout and plays an exit
 * animation before it really closes.
 */
package com.zenlevio.app.haima.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.FootDate;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.FootMarkAdapter;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.LoginChecker;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;

@SuppressLint("NewApi")
public class FootmarkActivity extends BaseActivity
	implements View.OnClickListener,XListView.Callback{

	private PopupWindow toolPopup;

	private LinearLayout toolLayout;

	private RelativeLayout backBgLayout;
	private ImageButton toolButton;
	private RelativeLayout  topTabLayout;
	private RelativeLayout noDataLayout;

	private XListView listView;
	private FootMarkAdapter adapter;

	private ImageButton backButton;

	/**
	 * Next page to request. Refresh sets it to 1 and the callback increments it after each
	 * non-empty page; for example, refresh loads page 1 with items, page becomes 2, and load-more
	 * then asks for page 2.
	 */
	private int page = 0;

	/**
	 * Two-phase dismiss flag: false means dismiss first plays the exit animation; the animation's
	 * end sets it true and calls dismiss again to close for real.
	 */
	private boolean dismissReady=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_mark_layout);

		backBgLayout=(RelativeLayout)findViewById(R.id.backBgLayout);
		topTabLayout=(RelativeLayout)findViewById(R.id.topTabLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.noDataLayout);
		listView=(XListView) findViewById(R.id.listView);
		toolButton=(ImageButton) findViewById(R.id.detailToolIb);
		toolButton.setOnClickListener(this);
		backButton=(ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);

		adapter =new FootMarkAdapter(this);
		listView.setAdapter(adapter);

		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		listView.setAutoRefreshing();
		listView.stopRefresh();
		listView.stopLoadMore();

	}


	@Override
	public void onRefresh() {
		// Page 1 makes the callback clear footDates before adding, so a refresh replaces the list
		// instead of appending.
		page=1;
		listView.setIsAutoLoadMore(false);
		loadPage(page);
	}

	@Override
	public void onLoadMore() {
		listView.setIsAutoLoadMore(false);
		// No increment here because the callback already advanced page after the previous
		// non-empty result.
		loadPage(page);
	}

	private void loadPage(int page) {
		HashMap<String,String> params=new HashMap<String, String>();

		params.put("d", "api");
		params.put("c", "track");
		params.put("m", "get_tracks");

		// A missing authcode is sent as an empty string.
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		//分页
		params.put("page", String.valueOf(page));
		params.put("per_page", String.valueOf(20));
		ApiRequest2 requestParams=new ApiRequest2(params);

		RequestManager.getInstance().addToRequestQueue(new RequestTask(callback,requestParams));
	}
	private List<FootDate> footDates = new ArrayList<FootDate>();
	private ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState rs, ApiRequest2 params) {
			if(RequestState.FINISH==rs && params.error.isSuccess() && params.data != null){
				try {
					JSONArray list = JsonUtil.getJSONArray(params.data, "list");
					// On the first response of a refresh page is still 1, because it only
					// increments further down.
					if(page<=1){
						footDates.clear();
					}

					if(null != list && list.length() > 0){
						addFootDates(list);
						listView.invalidate();
						listView.setPullLoadEnable(true);
						listView.setIsAutoLoadMore(true);
						listView.stopRefresh();
						listView.stopLoadMore();
						// Only a non-empty page advances the counter; an empty one sets the footer
						// to no-more and keeps page, so another load-more repeats the same page.
						page++;
					}else{
						listView.stopRefresh();
						listView.stopLoadMore();
						listView.setPullLoadEnable(true);
						listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
					}
					adapter.setFootDates(footDates);
					adapter.notifyDataSetChanged();

					// Checked after the adapter update so the empty layout reflects the whole
					// list, including pages loaded earlier.
					if (footDates.size() <= 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}else {
						noDataLayout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return false;
		}
	};
	/**
	 * Day-level format shared by addFootDates and getDayGap; getDayGap depends on its fixed
	 * character positions for year, month and day.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Groups one page of items by calendar day. Each item not yet marked isSame "1" starts a group
	 * and is compared with every later item; later items from the same day are marked "1", so the
	 * outer loop skips them, and are added to the group. Example: three items from today, today
	 * and yesterday give a today group holding the second then the first item, and a yesterday
	 * group holding the third.
	 */
	private void addFootDates(JSONArray list) {
		if (null != list && list.length() >0) {
			for (int i = 0; i < list.length(); i++) {
				try {
					if (!JsonUtil.getString(list.getJSONObject(i), "isSame").equals("1")) {
						String main_TrackTime = JsonUtil.getString(list.getJSONObject(i), "track_time");
						// track_time is in seconds; multiplying by 1000 gives the milliseconds
						// Date expects, so 86400 becomes 86400000. Formatting to yyyy-MM-dd drops
						// the time of day.
						String main_DateString = dateFormat.format(new Date(Long.parseLong(main_TrackTime) * 1000L));

						List<ProductBean> products = new ArrayList<ProductBean>();

						for (int j = i + 1; j < list.length(); j++) {
							//双重循环遍历
							String secondary_TrackTime = JsonUtil.getString(list.getJSONObject(j), "track_time");
							String secondary_DateString = dateFormat.format(new Date(Long.parseLong(secondary_TrackTime) * 1000L));

							Calendar gcStartTime = Calendar.getInstance();
							Calendar gcEndTime = Calendar.getInstance();
							try {
								// Parsing the day strings back gives calendars at the start of
								// each day, so compareTo returning 0 means the same calendar day.
								// On a ParseException both calendars keep the current time.
								gcStartTime.setTime(dateFormat.parse(main_DateString));
								gcEndTime.setTime(dateFormat.parse(secondary_DateString));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							//比较两个日期是否相等
							if (gcStartTime.compareTo(gcEndTime) == 0) {
								list.getJSONObject(i).put("isSame","1");
								list.getJSONObject(j).put("isSame","1");
								products.add((ProductBean) GsonUtil.fromJson2(list.getJSONObject(j).toString(), ProductBean.class));
							}else{
								// A later item from another day resets the main item's flag to
								// "0", so after the inner loop the flag reflects only the last
								// comparison; both branches below add the main item the same way.
								list.getJSONObject(i).put("isSame","0");
								// Items already claimed by an earlier group keep "1" so the outer
								// loop does not start a group for them.
								if (!JsonUtil.getString(list.getJSONObject(j), "isSame").equals("1")) list.getJSONObject(j).put("isSame","0");
							}
						}
						FootDate footDate = new FootDate();
						// getDayGap returns only 0 to 3, so exactly one of these branches sets the
						// label.
						if(getDayGap(main_DateString) == 0){
							footDate.date = "\u4eca\u5929";
						}else if(getDayGap(main_DateString) == 1){
							footDate.date = "\u6628\u5929";
						}else if(getDayGap(main_DateString) == 2){
							footDate.date = "\u524d\u5929";
						}else if(getDayGap(main_DateString) == 3){
							footDate.date = main_DateString;
						}

						// Either way the main item is appended last, after its same-day followers,
						// and the group is added to footDates.
						if (JsonUtil.getString(list.getJSONObject(i), "isSame").equals("1")) {
							products.add((ProductBean) GsonUtil.fromJson2(list.getJSONObject(i).toString(), ProductBean.class));
							footDate.list = products;
							footDates.add(footDate);
						}else {
							// 没有同一天的其他足迹 (最后一条或只有一条时未比较过)
							products.add((ProductBean) GsonUtil.fromJson2(list.getJSONObject(i).toString(), ProductBean.class));
							footDate.list = products;
							footDates.add(footDate);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 时间离今天相差天数 0：今天  1：昨天  2: 前天  3：早先
	 */
	private int getDayGap(String date){
		// Returns how many days before today the given date is, capped at 3. A calendar starts on
		// the given day and steps forward one day at a time, at most three times, stopping when it
		// lands on today. Example: a date two days back matches after two steps and returns 2; a
		// date a week back, or a future date, never matches and keeps 3.
		int flag = 0;
		String today = dateFormat.format(new Date());
		// Substring positions follow yyyy-MM-dd: characters 0 to 4 are the year, 5 to 7 the month,
		// 8 to 10 the day.
		int today_year = Integer.parseInt(today.substring(0, 4));
		int today_month = Integer.parseInt(today.substring(5, 7));
		int today_day = Integer.parseInt(today.substring(8, 10));

		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));

		flag = 3;
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so the parsed month is lowered by one here and raised by
		// one in the comparison below.
		cal.set(year, month - 1, day);
		for (int gap = 0; gap < 3; gap++) {
			if (cal.get(Calendar.YEAR) == today_year && cal.get(Calendar.MONTH) + 1 == today_month
					&& cal.get(Calendar.DAY_OF_MONTH) == today_day) {
				flag = gap;
				break;
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		return flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.action_back:
				onBackPressed();
				break;
			case R.id.detailToolIb:
				// Logged-out users are sent to login instead of opening the popup.
				if (LoginChecker.isLoggedIn(this)) {
					toolPopup =new ToolPopupWindow(this,topTabLayout);
				}else {
					LoginChecker.startLoginActivity(this,0);
				}
				break;
		}
	}

	/**
	 * Popup with search and home shortcuts that shows itself from its constructor, anchored below
	 * the given view. Its dismiss runs twice: the first pass plays the exit animation, and the
	 * animation end triggers the second pass that closes it.
	 */
	public class ToolPopupWindow extends PopupWindow {

		@SuppressLint("NewApi")
		public ToolPopupWindow(Context context,View parent){

			View view = View.inflate(context,R.layout.product_detail_tool,null);
			TextView footMarkTv=(TextView) view.findViewById(R.id.footMarkTv);
			footMarkTv.setVisibility(View.GONE);
			// Kept in the activity field so dismiss animates the same layout.
			toolLayout=(LinearLayout) view.findViewById(R.id.toolLayout);

			Animation animation= AnimationUtils.loadAnimation(context, R.anim.popup_window_up_dwon);
			toolLayout.startAnimation(animation);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setTouchable(true);
			setOutsideTouchable(false);
			setContentView(view);

			showAsDropDown(parent,0,0);
			update();

			// The background layout stays visible until dismiss hides it.
			backBgLayout.setVisibility(View.VISIBLE);

			TextView searchTv=(TextView) view.findViewById(R.id.searchTv);
			searchTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FootmarkActivity.this,SearchProductActivity.class);
					FootmarkActivity.this.startActivity(intent);
				}
			});

			TextView homePageTv=(TextView) view.findViewById(R.id.homePageTv);
			homePageTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FootmarkActivity.this,MainActivity.class);
					FootmarkActivity.this.startActivity(intent);
				}
			});

		}

		@Override
		public void dismiss() {
			// Second pass: reset the flag for the next popup and close for real.
			if(dismissReady){
				dismissReady=false;
				super.dismiss();
			}else{
				Animation animation= AnimationUtils.loadAnimation(FootmarkActivity.this,R.anim.popup_window_dwon_up);
				toolLayout.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismissReady=true;
						dismiss();
					}
				});

			}
			// Runs on both passes, so the background disappears as soon as the exit animation
			// starts.
			backBgLayout.setVisibility(View.GONE);
		}
	}
}
