/*
 * Settings screen whose rows come from a string-array resource, with row 1 relabelled when the
 * stored no_password flag is "1". Row taps open password, about or suggestion screens, or start a
 * version check; the logout button sends a login_out request and, on success, clears local user
 * info and closes. The version check compares the server's ver_code with the installed version and
 * shows an update dialog, whose confirm button opens the stored apkUrl.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.HashMap;

import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.AppVersionUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;
import unnamed.VersionUpdateDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2>, VersionUpdateDialog.VersionUpdateListener {
	private VersionUpdateDialog dialog;
	private String[] items;
	private ListView listView;
	private String apkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	private void initViews() {
		items = getResources().getStringArray(R.array.personal_setting);
		// onItemClick reads this flag again at tap time to choose between FindPasswordActivity
		// (type 1) and ChangePasswordActivity.
		if (SpCache.getString(this, "no_password", "0").equals("1")) {
			items[1] = "设置登录密码";
		}
		Button loginOutBt = (Button) findViewById(R.id.login_out_bt);
		findViewById(R.id.back_ib).setOnClickListener(this);
		loginOutBt.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.setting_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			// Row 0 only displays the stored mobile number and has no action.
			break;
		case 1:
			if (SpCache.getString(this, "no_password", "0").equals("1")) {
				Intent intent = new Intent(this, FindPasswordActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				startActivity(new Intent(SettingActivity.this,
						ChangePasswordActivity.class));
			}
			break;
		case 2:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case 3:
			startActivity(new Intent(SettingActivity.this,
					SuggestActivity.class));
			break;
		case 4:
			// The reply goes to versionCallback, not to this class's onResult, which handles only
			// logout.
			ApiRequests.getAndroidVersion(versionCallback);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.login_out_bt:
			logout();
			break;
		}
	}

	private void logout() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "login_out");
		params.put("authcode", SpCache.getString(getApplicationContext(), "authcode", ""));
		ApiRequest2 request = new ApiRequest2(params);
		RequestTask task = new RequestTask(this, request);
		RequestManager.getInstance().addToRequestQueue(task);
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (state == RequestState.FINISH) {
			dismissLoading();
			// On failure the user stays on this screen with the loading indicator dismissed.
			if (request.error.isSuccess()) {
				LoginChecker.clearUserInfo(getApplicationContext());
				finish();
			}
		}
		return false;
	}
	
	public void showUpdateDialog(String title, String... contents) {
		// Each call replaces the stored dialog.
		dialog = new VersionUpdateDialog(this, title, contents);
		dialog.setUpdateListener(this);
		dialog.show();
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(SettingActivity.this, R.layout.item_setting, null);
				viewHolder.detailTv = (TextView) convertView.findViewById(R.id.setting_detail_tv);
				viewHolder.arrowIv = (ImageView) convertView.findViewById(R.id.jiantou_iv);
				viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows other than 0 clear phoneTv because a recycled view may still show row 0's
			// number.
			if (position == 0) {
				viewHolder.phoneTv.setText(SpCache.getString(getApplicationContext(), "mobile", ""));
				viewHolder.arrowIv.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.phoneTv.setText("");
				viewHolder.arrowIv.setVisibility(View.VISIBLE);
			}
			viewHolder.detailTv.setText(items[position]);
			return convertView;
		}};
		
		class ViewHolder {
			TextView detailTv;
			TextView phoneTv;
			ImageView arrowIv;
		}

	private ResponseCallback<ApiRequest2> versionCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			// Failed or unfinished requests are ignored without any message.
			if (RequestState.FINISH == state && request.error.isSuccess()) {
				if (request.response != null) {
					try {
						int verCode = request.data.getInt("ver_code");
						String verName = request.data.getString("ver_name");
						String info = request.data.getString("info");
						// Stored before the comparison so onConfirm can open it. Example:
						// installed code 12 and ver_code 13 shows the dialog; 13 or higher shows
						// the up-to-date toast.
						apkUrl = request.data.getString("url");
						if (AppVersionUtil.getVersionCode(SettingActivity.this) >= verCode) {
							showToast("当前已是最新版本");
						} else {
							showUpdateDialog(verName, info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it.
	 */
	@Override
	public void onConfirm() {
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(apkUrl));
		startActivity(intent);
	}

	@Override
	public void onCancel() {
		
	}
}
