/*
 * Lists the user's family members from the get_family request and lets the user open, add or
 * delete them. onResponse refills familyList in place. The static accessors share that list with
 * FamilyListAdapter and with the select-all and delete listeners, and this class never reassigns
 * the list itself. The delete checkbox drives deleteMode, which the back key clears before it is
 * allowed to leave the screen. The list reloads on every onResume, so changes made in
 * FamilyAddPersonActivity show when the user returns.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.DeleteFamilyTask;
import unnamed.FamilyDeleteListener;
import unnamed.FamilyListAdapter;
import unnamed.FamilySelectAllListener;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;

/**
 * 家庭列表
 * 
 */
public class FamilyManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener, ResponseListener<RequestParams>{
	private ListView listView;
	/**
	 * Mirrors deleteCb's checked state: onCheckedChanged sets it and onBackPressed clears it.
	 */
	private boolean deleteMode = false;
	private CheckBox deleteCb;
	private TextView usernameTv;
	private List<JSONObject> familyList = new ArrayList<JSONObject>();
	/**
	 * Created in a field initializer, so FamilyListAdapter receives the activity before onCreate
	 * has found any views.
	 */
	private BaseAdapter adapter = new FamilyListAdapter(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manage);
		initViews();
	}

	
	private CheckBox selectAllCb;
	private TextView numTv;
	private RelativeLayout emptyView;
	private void initViews() {
		findViewById(R.id.family_add_person).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
		deleteCb = (CheckBox) findViewById(R.id.family_delete_cb);
		selectAllCb = (CheckBox)findViewById(R.id.family_lv_cb);
		numTv = (TextView)findViewById(R.id.family_num_tv);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		findViewById(R.id.me_ll).setOnClickListener(this);
		deleteCb.setOnCheckedChangeListener(this);
		listView = (ListView) findViewById(R.id.family_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.family_num_rl).setOnClickListener(this);
		selectAllCb.setOnCheckedChangeListener(new FamilySelectAllListener(this));
		emptyView = (RelativeLayout)findViewById(R.id.empty_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows a prompt instead of the stored real_name while the profile is incomplete.
		if(!LoginChecker.isProfileComplete(this)){
			usernameTv.setText("完善个人信息");
		}else{
			usernameTv.setText(PrefsUtil.getString(this, "real_name",""));
		}
		loadFamily();
	}

	// 从网络查询家庭成员并显示
	private void loadFamily() {
		showProgress();
		// d, c and m route the request to the get_family method. The stored authcode, or "" if
		// none is stored, is sent with it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_family");
		params.put("authcode",
				PrefsUtil.getString(this.getApplicationContext(), "authcode", ""));
		RequestManager.getInstance().execute(
				new RequestTask(FamilyManageActivity.this, new RequestParams(
						params)));
	}

	@Override
	public boolean onResponse(ResultState resultState, RequestParams response) {
		if (resultState == ResultState.FINISH) {
			hideLoading();
			if(((ApiResponse) response.result).isSuccess()){
				//加载网络成功
				JSONObject json = response.data;
				try {
					JSONArray jsonArray = json.getJSONArray("family_list");
					// Clearing and refilling the same list, rather than replacing it, keeps the
					// adapter and listeners that hold it in step. If family_list is missing, the
					// JSONException skips all of this and the old rows stay.
					familyList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						familyList.add((JSONObject) jsonArray.get(i));
					}
					// For example, three members show "3位"; zero shows "0位" and the empty view
					// replaces the list.
					numTv.setText(familyList.size()+"位");
					adapter.notifyDataSetChanged();
					if(familyList.size()==0){
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		//如果当前在删除编辑模式中  先退出编辑模式
		if(deleteMode){
			deleteMode = false;
			deleteCb.setChecked(false);
			adapter.notifyDataSetChanged();
		}else{
			super.onBackPressed();
		}
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Refreshing makes the adapter redraw every row for the new mode.
		deleteMode = isChecked;
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.family_add_person:
			Intent addPersionIntent = new Intent(FamilyManageActivity.this, FamilyAddPersonActivity.class);
			addPersionIntent.putExtra("from", "family_add");
			startActivity(addPersionIntent);
			break;
		case R.id.me_ll:
			Intent meIntent = new Intent(FamilyManageActivity.this,EditUserInfoActivity.class);
			startActivity(meIntent);
			break;
		case R.id.family_num_rl:
			// Tapping the count row flips select-all, which triggers FamilySelectAllListener.
			selectAllCb.setChecked(!selectAllCb.isChecked());
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 如果不是编辑状态下  进入详情页面
		if(!deleteCb.isChecked()){
			Intent intent = new Intent(FamilyManageActivity.this,FamilyAddPersonActivity.class);
			intent.putExtra("json", familyList.get(position).toString());
			intent.putExtra("from", "family_details");
			startActivity(intent);
		}
	}

	/**
	 * position indexes familyList. If the record lacks family_uid, the request is sent with a null
	 * id. The response goes to FamilyDeleteListener with the same position, not to this activity's
	 * onResponse.
	 */
	private void deleteMember(int position) {
		showProgress();
		String familyuid = null;
		try {
			familyuid = familyList.get(position).getString("family_uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.getInstance().execute(new DeleteFamilyTask(new FamilyDeleteListener(this,position),
				PrefsUtil.getString(getApplicationContext(), "authcode", ""),familyuid));
	}

	// 供适配器和监听器访问界面元素
	public static void removeMember(FamilyManageActivity activity, int position) {
		// Public entry for deleting the row at position; see deleteMember.
		activity.deleteMember(position);
	}

	public static boolean isDeleteMode(FamilyManageActivity activity) {
		return activity.deleteMode;
	}

	public static List getFamilyList(FamilyManageActivity activity) {
		return activity.familyList;
	}

	public static ListView getFamilyListView(FamilyManageActivity activity) {
		return activity.listView;
	}

	public static BaseAdapter getAdapter(FamilyManageActivity activity) {
		return activity.adapter;
	}

	public static TextView getNumTv(FamilyManageActivity activity) {
		return activity.numTv;
	}

	public static RelativeLayout getEmptyView(FamilyManageActivity activity) {
		return activity.emptyView;
	}

	/**
	 * Groups references to one row's avatar, two text views and action button.
	 */
	public class ViewHolder {
		public ImageView avatarIv;
		public TextView titleTv;
		public TextView subtitleTv;
		public Button actionBtn;
	}
}
