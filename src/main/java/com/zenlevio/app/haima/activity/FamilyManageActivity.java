/*
 * Lists the user's family members and reloads them from the server on every resume, so adds and
 * edits made in FamilyAddPersonActivity show up on return. Tapping a row opens that member in edit
 * mode, and the add button opens an empty add form. The delete check box sets deleteMode, which
 * the adapter reads to show delete buttons in place of arrows, and back leaves delete mode before
 * leaving the screen. The families list backs the adapter: onResult replaces it and a delete
 * callback shrinks it, each followed by notifyDataSetChanged.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenlevio.app.haima.bean.FamilyInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.DeleteFamilyRequest;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

public class FamilyManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		ResponseCallback<ApiRequest2> {
	private RelativeLayout emptyView;
	private CheckBox deleteCheck;
	private CheckBox listCheck;
	private TextView familyCountView;
	private TextView usernameView;

	private ListView familyListView;
	/**
	 * Kept in step with deleteCheck by onCheckedChanged and onBackPressed, and read by getView
	 * when rows are bound.
	 */
	private boolean deleteMode = false;

	/**
	 * The adapter's backing data, changed only on the main thread by the request callbacks.
	 */
	private List<FamilyInfoBean> families = new ArrayList<FamilyInfoBean>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return families.size();
		}

		@Override
		public Object getItem(int position) {
			return getFamily(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public FamilyInfoBean getFamily(int position) {
			return families.get(position);
		}

		// Reuses recycled rows through FamilyViewHolder, so the delete or arrow visibility must be
		// set on every bind. Otherwise a recycled row would keep the previous mode.
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FamilyViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new FamilyViewHolder();
				convertView = View.inflate(FamilyManageActivity.this,
						R.layout.item_family, null);
				viewHolder.callView = (TextView) convertView
						.findViewById(R.id.call_tv);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.arrowView = ((ImageView) convertView
						.findViewById(R.id.jiantou_iv));
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.delete_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FamilyViewHolder) convertView.getTag();
			}

			FamilyInfoBean family = getFamily(position);
			viewHolder.callView.setText(family.appellation);
			viewHolder.nameView.setText(family.family_user_name);
			if (!deleteMode) {
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.arrowView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.arrowView.setVisibility(View.GONE);
			}

			// A fresh listener is attached on each bind, so the captured position always matches
			// the row currently shown.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFamily(position);
				}
			});

			return convertView;
		}
	};

	/**
	 * Caches one row's child views in the row's tag, so rebinding skips findViewById.
	 */
	class FamilyViewHolder {
		TextView callView;
		TextView nameView;
		ImageView arrowView;
		Button deleteButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manage);
		initViews();
	}

	/**
	 * The header shows a prompt to complete personal info when no real-name data exists, and the
	 * stored real_name otherwise. Reloading here also refreshes the list after returning from the
	 * add or edit screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!LoginChecker.hasRealNameInfo(this)) {
			usernameView.setText("完善个人信息");
		} else {
			usernameView.setText(SpCache.getString(this, "real_name",
					""));
		}
		loadFamilies();
	}

	/**
	 * Builds the get_family call from its d/c/m parameters plus the stored authcode. The response
	 * arrives in this activity's onResult.
	 */
	private void loadFamilies() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_family");
		params.put("authcode", SpCache.getString(getApplicationContext(),
				"authcode", ""));
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(this, new ApiRequest2(params)));
	}

	private void initViews() {
		findViewById(R.id.family_add_person).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
		deleteCheck = (CheckBox) findViewById(R.id.family_delete_cb);
		listCheck = (CheckBox) findViewById(R.id.family_lv_cb);
		familyCountView = (TextView) findViewById(R.id.family_num_tv);
		usernameView = ((TextView) findViewById(R.id.username_tv));
		findViewById(R.id.me_ll).setOnClickListener(this);
		deleteCheck.setOnCheckedChangeListener(this);

		familyListView = (ListView) findViewById(R.id.family_lv);
		familyListView.setAdapter(adapter);
		familyListView.setOnItemClickListener(this);

		findViewById(R.id.family_num_rl).setOnClickListener(this);

		listCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							familyListView.setVisibility(View.GONE);
						} else {
							familyListView.setVisibility(View.VISIBLE);
						}
					}
				});

		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			this.finish();
			break;
		case R.id.family_add_person:
			Intent intent = new Intent(FamilyManageActivity.this,
					FamilyAddPersonActivity.class);
			intent.putExtra(FamilyAddPersonActivity.EXTRA_FROM_TYPE,
					FamilyAddPersonActivity.FROM_ADD);
			startActivity(intent);
			break;
		case R.id.me_ll:
			startActivity(new Intent(this, EditUserInfoActivity.class));
			break;
		case R.id.family_num_rl:
			// Flips listCheck, whose listener then shows or hides the list, so the count row acts
			// as a collapse toggle.
			listCheck.setChecked(!listCheck.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * The row's entry is captured at click time. That entry is removed from the list only
	 * after the server reports success.
	 */
	private void deleteFamily(final int position) {
		showLoading();
		final FamilyInfoBean family = families.get(position);
		String family_uid = family.family_uid;
		String authcode = SpCache.getString(getApplicationContext(),
						"authcode", "");
		RequestManager.getInstance().addToRequestQueue(
				new DeleteFamilyRequest(new ResponseCallback<ApiRequest2>() {
					@Override
					public boolean onResult(RequestState state, ApiRequest2 response) {
						if (state == RequestState.FINISH) {
							dismissLoading();
							if (response.error
									.isSuccess()) {
								families.remove(family);
								adapter.notifyDataSetChanged();
								// For example, deleting one of three members leaves the label
								// reading "2位". When the last one goes, the list is hidden and the
								// empty view shown, as onResult does.
								familyCountView.setText(families.size() + "位");
								if (families.size() == 0) {
									familyListView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}
						return false;
					}
				}, authcode, family_uid));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Rebinding every visible row applies the new mode at once.
		deleteMode = isChecked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// In delete mode, back only leaves that mode and unchecks the box, and a second press
		// closes the screen.
		if (deleteMode) {
			deleteMode = false;
			deleteCheck.setChecked(false);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * If family_list is missing, getJSONArray throws before clear, so the old list stays on
	 * screen. Otherwise the list is rebuilt with one Gson-parsed bean per array element, the count
	 * label is set (for example, 4 entries give "4位"), and the empty view and list swap
	 * visibility.
	 */
	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (state == RequestState.FINISH) {
			dismissLoading();
			if (request.error.isSuccess()) {
				JSONObject jsonObject = request.data;
				try {
					JSONArray familyArray = jsonObject
							.getJSONArray("family_list");
					families.clear();
					for (int i = 0; i < familyArray.length(); i++) {
						JSONObject familyInfo = familyArray.getJSONObject(i);
						FamilyInfoBean familyInfoBean = GsonUtil.fromJson2(
								familyInfo.toString(), FamilyInfoBean.class);
						families.add(familyInfoBean);
					}
					familyCountView.setText(families.size() + "位");
					adapter.notifyDataSetChanged();
					if (families.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						familyListView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						familyListView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored in delete mode. Only the bean and FROM_EDIT are passed, with no uid
		// extra, so the edit screen shows this bean without fetching it again.
		if (!deleteCheck.isChecked()) {
			Intent intent = new Intent(this, FamilyAddPersonActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("FamilyInfoBean",
					families.get(position));
			intent.putExtras(bundle);
			intent.putExtra(FamilyAddPersonActivity.EXTRA_FROM_TYPE,
					FamilyAddPersonActivity.FROM_EDIT);
			startActivity(intent);
		}
	}
}
