/*
 * Shows the user's browsing footprints as a paged list grouped by day, with a bottom tool popup.
 * onCreate, onRefresh and onLoadMore each call requestTracks, which queues a request whose reply
 * goes to the FootmarkResponseListener built with this activity. The static accessors expose page,
 * footDates, the list, the adapter, the no-data layout and the grouping step to classes outside
 * the activity. groupTracksByDate appends one FootDate per day to footDates, labelled today,
 * yesterday, the day before, or the plain date. How the popup closes depends on the shared
 * dismissable flag.
 */
package com.obnoto.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
import com.obnoto.bean.FootDate;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FootmarkAdapter;
import unnamed.FootmarkResponseListener;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.PopupAnimationListener;
import unnamed.PopupHomeListener;
import unnamed.PopupSearchListener;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

/**
 * 足迹 对应foot_mark_layout.xml
 */
public class FootmarkActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewLoadMore {
	private LinearLayout toolLayout;									// 底部菜单布局
	private PopupWindow popupWindow;									// 底部菜单内容
	private RelativeLayout backBgLayout;									// 背景
	private RelativeLayout topTabLayout;									// 顶部tab布局
	private RelativeLayout noDataLayout;									// 没有数据提示
	private XListView listView;											// 列表
	private FootmarkAdapter adapter;									// 适配器
	private ImageButton backButton, detailToolButton;								// 后退，菜单按钮
	/**
	 * Set to 1 by onCreate and onRefresh. onLoadMore sends it unchanged, so any move to another
	 * page goes through setPage.
	 */
	private int page = 0;												// 页数
	/**
	 * Day-key format. getDayOffset cuts year, month and day from fixed character positions of this
	 * pattern, so the two must change together.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 日期转换
	private ResponseListener<RequestParams> requestListener = new FootmarkResponseListener(this);
	/**
	 * Every groupTracksByDate call appends to this list, and nothing in this class clears it.
	 */
	private List<FootDate> footDates = new ArrayList<FootDate>();		// 用做显示数据
	/**
	 * When true, the popup's next dismiss() closes it at once without the slide-out animation. It
	 * is set from outside through setDismissable and reset inside dismiss.
	 */
	private boolean dismissable = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_mark_layout);
		backBgLayout = (RelativeLayout) findViewById(R.id.backBgLayout);
		topTabLayout = (RelativeLayout) findViewById(R.id.topTabLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
		listView = (XListView) findViewById(R.id.listView);
		detailToolButton = (ImageButton) findViewById(R.id.detailToolIb);
		detailToolButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		adapter = new FootmarkAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		// The first request asks for page 1 with 20 records per page.
		page = 1;
		requestTracks(page);
	}

	/**
	 * 获取浏览足迹
	 * 
	 * @param page
	 *            页数
	 */
	private void requestTracks(int page) {
		// The d, c and m keys select the API route. authcode comes from preferences and is sent
		// empty when none is stored.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("d", "api");
		requestMap.put("c", "track");
		requestMap.put("m", "get_tracks");
		requestMap.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		requestMap.put("page", String.valueOf(page));
		requestMap.put("per_page", String.valueOf(20));
		RequestParams requestParams = new RequestParams(requestMap);
		// Queued on the shared RequestManager. The reply arrives later at requestListener, not in
		// this method.
		RequestManager.getInstance().add(
				new RequestTask(this.requestListener, requestParams));
	}

	/**
	 * 处理数据 将取到的数据放到footdates
	 * 
	 * @param tracks
	 *            足迹列表
	 */
	private void groupTracksByDate(JSONArray tracks) {
		// Null or empty input leaves footDates unchanged.
		if (tracks == null || tracks.length() <= 0) {
			return;
		}
		// Each record not yet marked isSame "1" opens a new day group. Later records with the same
		// day are collected and marked "1" so this loop skips them, and the opening record is
		// appended last. For example, days [A:d1, B:d2, C:d1] give the group d1=[C, A] and then
		// d2=[B]. The marks are written into the tracks objects themselves.
		for (int i = 0; i < tracks.length(); i++) {
			try {
				// 判断是否已经比较过日期
				if (!JsonUtil.getString(tracks.getJSONObject(i), "isSame").equals("1")) {
					// 获取日期，并转换
					String tracktimesta = JsonUtil.getString(tracks.getJSONObject(i), "track_time");
					// track_time is in seconds, so it is multiplied by 1000 to get milliseconds.
					// Formatting then drops the time of day.
					String trackdate = dateFormat.format(new Date(Long.parseLong(tracktimesta) * 1000));
					List<JSONObject> dates = new ArrayList<JSONObject>();// 用于存放相同日期的记录
					tracks.getJSONObject(i).put("isSame", "0");
					for (int j = i + 1; j < tracks.length(); j++) {
						String tracktimestamp = JsonUtil.getString(tracks.getJSONObject(j), "track_time");// 获取日期，并转换
						String _trackdate = dateFormat.format(new Date(
								Long.parseLong(tracktimestamp) * 1000));
						// 比较两个日期
						Calendar c0 = Calendar.getInstance();
						Calendar c1 = Calendar.getInstance();
						// Parsing the formatted strings back gives midnight of each day, so
						// compareTo below returns zero only for the same calendar day.
						try {
							c0.setTime(dateFormat.parse(trackdate));
							c1.setTime(dateFormat.parse(_trackdate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (c0.compareTo(c1) == 0) {
							tracks.getJSONObject(i).put("isSame", "1");
							tracks.getJSONObject(j).put("isSame", "1"); 
							// 将有相同日期的放进dates
							dates.add(tracks.getJSONObject(j));
						} else {
							// A mismatch resets the opening record to "0". A later record already
							// marked "1" keeps its mark, so it is not grouped again.
							tracks.getJSONObject(i).put("isSame", "0");	
							if (!JsonUtil.getString(tracks.getJSONObject(j), "isSame").equals("1")) tracks.getJSONObject(j).put("isSame", "0");
						} // end if
					} // end for
					FootDate foodate = new FootDate();
					// getDayOffset returns only 0 to 3, so every record gets a label: today,
					// yesterday, the day before, or the yyyy-MM-dd string.
					if (this.getDayOffset(trackdate) == 0) {
						foodate.setDate("今天");
					} else if (this.getDayOffset(trackdate) == 1) {
						foodate.setDate("昨天");
					} else if (this.getDayOffset(trackdate) == 2) {
						foodate.setDate("前天");
					} else if (this.getDayOffset(trackdate) == 3) {
						foodate.setDate(trackdate);
					}
					// 与前面相同日期的记录放一起，放进foodate
					if (JsonUtil.getString(tracks.getJSONObject(i), "isSame").equals("1")) {
						dates.add(tracks.getJSONObject(i));
						foodate.setList(dates);
						this.footDates.add(foodate);
					// 与前面日期都不同，则单独显示
					} else if (i != tracks.length() - 1 && JsonUtil.getString(tracks.getJSONObject(i), "isSame").equals("0")) {
						dates.add(tracks.getJSONObject(i));
						foodate.setList(dates);
						this.footDates.add(foodate);
					}
					// 处理list最后一条记录
					if (i == tracks.length() - 1
							&& JsonUtil.getString(tracks.getJSONObject(i), "isSame").equals("0")) {
						// Handles the final record, which the branch above excludes. At that index
						// there are no later records, so isSame is still the "0" set above and the
						// group holds only this record.
						dates.add(tracks.getJSONObject(i));
						foodate.setList(dates);
						this.footDates.add(foodate);
					}
				}
			} catch (JSONException e) {
				// A malformed record is logged and skipped, and the loop moves on to the next
				// index.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取与今天相比较的天数
	 *@param trackdate 记录的日期
	 */
	private int getDayOffset(String trackdate) {
		// Returns 0, 1 or 2 when the record is that many days before today, also across the end
		// of a month or year. Any other case gives 3, including future dates.
		int toDays = 3;
		// Today's year, month and day are cut from the formatted string by position, which depends
		// on the yyyy-MM-dd pattern.
		String currentDate = dateFormat.format(new Date());
		int year0 = Integer.parseInt(currentDate.substring(0, 4));
		int month0= Integer.parseInt(currentDate.substring(5, 7));
		int day0 = Integer.parseInt(currentDate.substring(8, 10));
		int year1 = Integer.parseInt(trackdate.substring(0, 4));
		int month1= Integer.parseInt(trackdate.substring(5, 7));
		int day1 = Integer.parseInt(trackdate.substring(8, 10));
		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based. The time of day stays at the current time but plays no
		// part, because only the date fields are compared.
		calendar.set(year1, month1 - 1, day1);
		// Moves the record's day forward at most twice. The pass on which it equals today gives
		// the offset; for example, a record from two days back matches on the third pass, with gap
		// 2.
		for (int gap = 0; gap < 3; gap++) {
			if (calendar.get(Calendar.YEAR) == year0 && calendar.get(Calendar.MONTH) + 1 == month0
					&& calendar.get(Calendar.DAY_OF_MONTH) == day0) {
				toDays = gap;
				break;
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return toDays;
	}
	@Override
	public void onRefresh() {
		// Starts again from page 1. footDates is not cleared in this method.
		page = 1;
		listView.setIsAutoLoadMore(false);
		requestTracks(page);
	}

	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this leaves page as it is, so the request uses whatever value
		// onCreate, onRefresh or setPage last stored.
		listView.setIsAutoLoadMore(false);
		requestTracks(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.detailToolIb:
			// The popup requires a logged-in user. Otherwise LoginChecker opens the login flow
			// with the argument 0.
			if (LoginChecker.isLogin(this)) {
				// The constructor shows the window itself, so only the reference needs to be kept.
				this.popupWindow = new PopupToolWindow(this, topTabLayout);
			} else {
				LoginChecker.toLogin(this, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These static accessors let outside classes, such as the listeners created with this activity
	 * or its popup, read and change its private state.
	 */
	public static int getPage(FootmarkActivity activity) {
		return activity.page;
	}

	public static void setPage(FootmarkActivity activity, int page) {
		activity.page = page;
	}

	public static void groupTracks(FootmarkActivity activity, JSONArray tracks) {
		activity.groupTracksByDate(tracks);
	}

	public static void setDismissable(FootmarkActivity activity, boolean dismissable) {
		activity.dismissable = dismissable;
	}

	public static List getFootDates(FootmarkActivity activity) {
		return activity.footDates;
	}

	public static XListView getListView(FootmarkActivity activity) {
		return activity.listView;
	}

	public static FootmarkAdapter getAdapter(FootmarkActivity activity) {
		return activity.adapter;
	}

	public static RelativeLayout getNoDataLayout(FootmarkActivity activity) {
		return activity.noDataLayout;
	}

	/**
	 * 底部菜单
	 */
	public class PopupToolWindow extends PopupWindow {

		/**
		 * Builds the tool menu and shows it at once under the given view. It hides the footMarkTv
		 * entry of the shared layout, plays the slide-in animation and reveals the dim background.
		 * The search and home entries get listeners that receive this window.
		 */
		@SuppressWarnings("deprecation")
		public PopupToolWindow(final Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.product_detail_tool,
					null);
			TextView textView = (TextView) view.findViewById(R.id.footMarkTv);
			textView.setVisibility(View.GONE);
			// Kept on the activity so that dismiss() can animate the same layout out.
			toolLayout = (LinearLayout) view.findViewById(R.id.toolLayout);
			toolLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_window_up_dwon));
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setTouchable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			this.showAsDropDown(parent, 0, 0, Gravity.TOP);
			this.update();
			backBgLayout.setVisibility(View.VISIBLE);
			// 搜索
			TextView searchTv = (TextView) view.findViewById(R.id.searchTv);
			searchTv.setOnClickListener(new PopupSearchListener(this));
			// 返回首页
			TextView mainTv = (TextView) view.findViewById(R.id.homePageTv);
			mainTv.setOnClickListener(new PopupHomeListener(this));
		}

		/**
		 * Static bridge that lets listener classes holding only the window reach the enclosing
		 * activity.
		 */
		public static FootmarkActivity getActivity(PopupToolWindow window) {
			return window.getOuterActivity();
		}

		/**
		 * 点击空白处动画消失
		 */
		@Override
		public void dismiss() {
			// 判断是否是由其他控件触发的消失
			if (dismissable) {
				// Reset before super.dismiss(), so the next dismissal starts with the animation
				// again.
				dismissable = false;
				super.dismiss();
			} else {
				// Otherwise the slide-out animation runs, and PopupAnimationListener, given this
				// window, handles its end. super.dismiss() is not called on this path.
				Animation animation = AnimationUtils.loadAnimation(FootmarkActivity.this,R.anim.popup_window_dwon_up);
				toolLayout.startAnimation(animation);
				animation.setAnimationListener(new PopupAnimationListener(this));
			}
			// The dim background is hidden on both paths, on the animated one before the animation
			// finishes.
			backBgLayout.setVisibility(View.GONE);
		}

		private FootmarkActivity getOuterActivity() {
			return FootmarkActivity.this;
		}

	} // end inner class-PopupToolWindow

}
