/*
 * Lets the user choose who will take a checkup: themself (the "me" row, whose selected state is
 * simply checkIv being VISIBLE) and family members fetched from the server into familyList, each
 * with its own isChecked flag. Intent extras read in onCreate fix appointType and personNum, the
 * cap on how many people may be picked. Every onResume refetches the family list; onResult
 * rebuilds familyList and then refreshView restores earlier choices recorded in brandList. On
 * confirm the choice is submitted as an appointment after a dialog (type 1), returned with
 * setResult (type 2), or written into brandList and passed on (type 3).
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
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
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.activity.appoint.AppointSelectActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.net.App;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.AppointRequest;
import unnamed.CommonDialog;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class SelectPersonActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {
	private ImageView checkIv;
	private TextView familyNumTv;
	private TextView usernameTv;
	private TextView nameTv;
	private ImageView arrowIv;
	private ListView listView;
	private String authCode;
	private String orderId; // 订单ID
	private String productId; // 套餐ID
	private String gender; // 套餐适合的性别
	private int personNum; // 套餐包含的人数
	private String examCenterId; // 体检机构ID
	private String appointDate; // 体检时间
	/**
	 * Holds family uids only, never the user; whether the user is chosen travels separately as the
	 * "1"/"0" flag sent with the appointment.
	 */
	private String selectedUids = ""; // 当前选中的家人uid,多个用逗号隔开
	private List<FamilyInfoBean> familyList = new ArrayList<FamilyInfoBean>();
	private CommonDialog dialog;
	private int appointType; // 1套餐订单预约，2套餐选择，3直接预约
	private int fromOrder; // 1我的订单跳转过来的,0直接跳转过来的
	private String extraText;
	private int directAppointType; // 1按人数预约，2按产品预约
	private List<Brand> brandList;
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_person);
		// Read once here; loadFamilyList and submitAppoint both use this copy.
		authCode = SpCache.getString(getApplicationContext(), "authcode", "");
		initIntentData();
		initViews();
	}

	private void initIntentData() {
		appointType = getIntent().getIntExtra("appoint_type", 0);
		if (appointType == 1) {
			AppointListBean bean = (AppointListBean) getIntent()
					.getSerializableExtra("appointListBean");
			orderId = bean.order_id;
			productId = bean.product_id;
			gender = bean.gender; // 适合性别
			// Remaining unbooked people on the order become the selection cap; a non-numeric value
			// throws NumberFormatException.
			personNum = Integer.parseInt(bean.no_appointed_num); // 剩余人数
			examCenterId = getIntent().getStringExtra("exam_center_id");
			appointDate = getIntent().getStringExtra("date");
			fromOrder = getIntent().getIntExtra("fromOrder", 0);
		} else if (appointType == 2) { // 家人套餐选择处直接按个人预约
			personNum = 1;
			gender = getIntent().getStringExtra("gender");
		} else if (appointType == 3) {
			gender = getIntent().getStringExtra("gender");
			brandList = (List<Brand>) getIntent().getSerializableExtra("list_brand");
			productId = getIntent().getStringExtra("productid");
			examCenterId = getIntent().getStringExtra("exam_center_id");
			appointDate = getIntent().getStringExtra("date");
			directAppointType = getIntent().getIntExtra("direct_appoint_type", 0);
			if (directAppointType == 1) {
				// Must run after brandList, productId, examCenterId and appointDate are set above,
				// because getAvailableNum reads all four.
				personNum = getAvailableNum();
			} else if (directAppointType == 2) {
				// 99 works as an effectively unlimited cap; confirmSelection later replaces
				// product_num with the real number chosen.
				personNum = 99;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume makes a person added in FamilyAddPersonActivity show up on
		// return; refreshView also resets the self mark, so only choices stored in brandList
		// survive.
		loadFamilyList();
	}

	/**
	 * The request goes out with this activity as its callback, so the reply lands in onResult.
	 */
	private void loadFamilyList() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_family");
		params.put("authcode", authCode);
		ApiRequest2 request = new ApiRequest2(params);
		RequestTask task = new RequestTask(this, request);
		RequestManager.getInstance().addToRequestQueue(task);
	}

	private void initViews() {
		findViewById(R.id.family_add_person).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
		arrowIv = (ImageView) findViewById(R.id.jiantou_iv);
		checkIv = (ImageView) findViewById(R.id.duihao_iv);
		familyNumTv = (TextView) findViewById(R.id.family_num_tv);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		listView = (ListView) findViewById(R.id.family_lv);
		// The adapter field is initialised at construction, before onCreate, so it is already
		// non-null here.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Button confirmBt = (Button) findViewById(R.id.confirm_bt);
		if (appointType == 1) {
			confirmBt.setText("确认预约");
		} else if (appointType == 2 || appointType == 3) {
			confirmBt.setText("确定");
		}
		confirmBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_add_person: // 添加家人
			Intent intent = new Intent(SelectPersonActivity.this, FamilyAddPersonActivity.class);
			intent.putExtra("from_type", 2);
			startActivity(intent);
			break;
		// This row's listener is attached only in refreshView, so the case can fire only after a
		// family list has loaded successfully.
		case R.id.me_rl: // 本人
			if (!LoginChecker.hasRealNameInfo(this)) { // 个人信息未完善
				startActivity(new Intent(SelectPersonActivity.this, EditUserInfoActivity.class));
			} else {
				String sex = SpCache.getString(SelectPersonActivity.this, "gender", "");
				if (!isGenderMatch(sex, gender)) {
					// gender is non-null here, since isGenderMatch returns true for a null product
					// gender.
					showToast("本套餐只适合"
							+ (gender.equals("1") ? "男" : "女") + "性");
				} else { // 体检人即用户本人
					// In single mode the self row works like a radio choice: toggling it clears
					// every family mark, so self and family are never both chosen.
					if (personNum == 1) {
						checkIv.setVisibility(checkIv.getVisibility() == View.VISIBLE ? View.INVISIBLE
								: View.VISIBLE);
						for (int i = 0; i < familyList.size(); i++) {
							familyList.get(i).isChecked = false;
						}
						adapter.notifyDataSetChanged();
					} else {
						// 判断选择的体检人是否满足一人一份套餐原则
						if (checkIv.getVisibility() != View.VISIBLE) { // 准备选中
							int count = countChecked();
							if (count == personNum) { // 已满
								showToast("一共" + personNum + "份套餐,您已选择" + personNum + "位体检人");
								return;
							} 
						}
						checkIv.setVisibility(checkIv.getVisibility() == View.VISIBLE ? View.INVISIBLE
								: View.VISIBLE);
					}
				}
			}
			break;
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			confirmSelection();
			break;
		default:
			break;
		}
	}

	/** 执行确定按钮 */
	private void confirmSelection() {
		// The count includes the self row when checkIv is VISIBLE.
		int count = countChecked();
		if (count == 0) {
			showToast("请选择体检人");
		} else {
			if (personNum == 1) { // 只能选择一个体检人
				// When the user is the one chosen, selectedUids is left empty here; the self
				// flag carries that choice.
				selectedUids = "";
				// Takes the first checked member; onItemClick keeps at most one checked in single
				// mode.
				if (checkIv.getVisibility() != View.VISIBLE) { // 家人并非本人选中
					for (int i = 0; i < familyList.size(); i++) {
						FamilyInfoBean bean = familyList.get(i);
						if (bean.isChecked == true) {
							selectedUids = bean.family_uid;
							break;
						}
					}
				}
			} else {
				selectedUids = joinCheckedUids();
			}
			if (appointType == 1) { // 套餐订单选择
				showConfirmDialog();
			} else if (appointType == 2) { // 家人套餐选择
				setResultData();
				finish();
			} else if (appointType == 3) {
				List<FamilyInfoBean> tempList = new ArrayList<FamilyInfoBean>();
				// 得到所有选中的体检人
				if (checkIv.getVisibility() == View.VISIBLE) {
					FamilyInfoBean mus = new FamilyInfoBean();
					mus.family_uid = "0";
					mus.appellation = "本人";
					mus.family_user_name = SpCache.getString(this, "real_name", "");
					mus.id_card = SpCache.getString(this, "id_card", "");
					tempList.add(mus);
				}
				for (int i = 0; i < familyList.size(); i++) {
					if (familyList.get(i).isChecked) {
						tempList.add(familyList.get(i));
					}
				}
				// Finds the product by productId, then its exam-center entry matching both
				// examCenterId and appointDate, and attaches the selection there; with no match
				// nothing is stored.
				outer:
				for (int i = 0; i < brandList.size(); i++) {
					for (int j = 0; j < brandList.get(i).productList.size(); j++) {
						if (brandList.get(i).productList.get(j).product_id.equals(productId)) {
							// 把选中人数作为套餐总人数
							if (directAppointType == 2) {
								brandList.get(i).productList.get(j).product_num = tempList.size();
							}
							for (int k = 0; k < brandList.get(i).productList.get(j).examCenterDetailList.size(); k++) {
								if (brandList.get(i).productList.get(j).examCenterDetailList.get(k).exam_center_id.equals(examCenterId)
										&& brandList.get(i).productList.get(j).examCenterDetailList.get(k).date.equals(appointDate)) {
									brandList.get(i).productList.get(j).examCenterDetailList.get(k).familyInfoList = tempList;
									break outer;
								}
							}
						}
					}
				}
				// Product-based booking opens the order page with the whole updated list and keeps
				// this screen open; person-based booking closes this screen and
				// AppointSelectActivity, then posts brandList on the event bus for a subscriber to
				// pick up.
				if (directAppointType == 2) { // 按产品预约，跳转到订单提交页面
					Intent intentt = new Intent(this, ConfirmOrderActivity.class);
					intentt.putExtra("list_brand", (Serializable) brandList);
					startActivity(intentt);
				} else if (directAppointType == 1) {
					App.getInstance().finishActivities(new String[]{AppointSelectActivity.class.getSimpleName()});
					finish();
					EventBus.getDefault().post(brandList);
				}
			}
		}
	}

	/**
	 * Returns result code 9999 with "myself" set to "1" or "0"; family details are added only when
	 * a family member was chosen, with sex mapped from gender "1" to 男 and anything else to 女.
	 */
	private void setResultData() {
		Intent intent = new Intent();
		if (checkIv.getVisibility() != View.VISIBLE) { // 家人并非本人选中
			intent.putExtra("myself", "0");
			for (int i = 0; i < familyList.size(); i++) {
				FamilyInfoBean bean = familyList.get(i);
				if (bean.isChecked == true) {
					intent.putExtra("family_uid", bean.family_uid);
					intent.putExtra("id_card", bean.id_card);
					intent.putExtra("age", bean.age);
					intent.putExtra("mobile", bean.mobile);
					intent.putExtra("family_user_name", bean.family_user_name);
					intent.putExtra("appellation", bean.appellation);
					intent.putExtra("sex", bean.gender.equals("1") ? "男" : "女");
					break;
				}
			}
		} else {
			intent.putExtra("myself", "1");
		}
		setResult(9999, intent);
	}

	/**
	 * Builds the self row, attaches its listener, then marks people already chosen for the current
	 * product, center and date.
	 */
	private void refreshView() {
		findViewById(R.id.me_rl).setOnClickListener(this);
		// Defaults to "1" here, so with no stored gender the label reads 男 even though onClick
		// compares against "".
		String sex = SpCache.getString(SelectPersonActivity.this, "gender", "1");
		nameTv.setText("本人" + " (" + (sex.equals("1") ? "男" : "女") + ")");
		if (!LoginChecker.hasRealNameInfo(this)) { // 个人信息未完善
			usernameTv.setText("完善个人信息");
			arrowIv.setVisibility(View.INVISIBLE);
			// GONE means the self row cannot be chosen; INVISIBLE means it can be but currently is
			// not, and countChecked treats both as unselected.
			checkIv.setVisibility(View.GONE);
		} else {
			usernameTv.setText(SpCache.getString(SelectPersonActivity.this, "real_name", ""));
			arrowIv.setVisibility(View.GONE);
			checkIv.setVisibility(View.INVISIBLE);
		}
		// 查找当前套餐已选中的体检人,并做标记
		List<FamilyInfoBean> selectedInfoList = null;
		// brandList is only read from the intent for type 3, so the other types skip restoring.
		if (brandList != null) {
			outer:
			for (int i = 0; i < brandList.size(); i++) {
				for (int j = 0; j < brandList.get(i).productList.size(); j++) {
					if (brandList.get(i).productList.get(j).product_id
							.equals(productId)) {
						for (int k = 0; k < brandList.get(i).productList.get(j).examCenterDetailList.size(); k++) {
							if (brandList.get(i).productList.get(j).examCenterDetailList.get(k).exam_center_id.equals(examCenterId)
									&& brandList.get(i).productList.get(j).examCenterDetailList.get(k).date.equals(appointDate)) {
								selectedInfoList = brandList.get(i).productList.get(j).examCenterDetailList.get(k).familyInfoList;
								break outer;
							}
						}
					}
				}
			}
		}
		if (selectedInfoList != null) {
			for (int i = 0; i < selectedInfoList.size(); i++) {
				FamilyInfoBean bean = selectedInfoList.get(i);
				// uid "0" is the self entry built in confirmSelection.
				if (bean.family_uid.equals("0")) {
					checkIv.setVisibility(View.VISIBLE);
				} else {
					for (int j = 0; j < familyList.size(); j++) {
						FamilyInfoBean tempBean = familyList.get(j);
						if (tempBean.family_uid.equals(bean.family_uid)) {
							familyList.get(j).isChecked = true;
						}
					}
				}
			}
		}
		// The count covers family members only, not the user.
		familyNumTv.setText(familyList.size() + "位");
		adapter.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView callTv;
		TextView nameTv;
		ImageView avatarIv;
	}

	/**
	 * The adapter reads familyList directly, so every change to isChecked needs
	 * notifyDataSetChanged to appear on screen.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			return getFamilyBean(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return familyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(SelectPersonActivity.this,
						R.layout.item_select_person, null);
				viewHolder.callTv = (TextView) convertView
						.findViewById(R.id.call_tv);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.avatarIv = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FamilyInfoBean bean = getFamilyBean(position);
			// Gender "1" shows 男; any other value shows 女.
			if (bean.gender.equals("1")) {
				viewHolder.callTv.setText(bean.appellation + " (男)");
			} else {
				viewHolder.callTv.setText(bean.appellation + " (女)");
			}
			viewHolder.nameTv.setText(bean.family_user_name);
			// avatarIv serves as the row's tick mark.
			if (bean.isChecked) {
				viewHolder.avatarIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.avatarIv.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public FamilyInfoBean getFamilyBean(int position) {
			return familyList.get(position);
		}
	};

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		// Loading is dismissed whatever the outcome; on failure familyList and the screen stay as
		// they were.
		if (state == RequestState.FINISH) {
			dismissLoading();
			if (request.error.isSuccess()) {
				JSONObject json = request.data;
				JSONArray array;
				try {
					array = json.getJSONArray("family_list");
					// Cleared first so repeated resumes do not duplicate entries; a JSONException
					// part way through leaves a partial list and skips refreshView.
					familyList.clear();
					for (int i = 0; i < array.length(); i++) {
						FamilyInfoBean bean = (FamilyInfoBean) GsonUtil.fromJson2(
								array.getJSONObject(i).toString(),
								FamilyInfoBean.class);
						familyList.add(bean);
					}
					refreshView();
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
		String sex = familyList.get(position).gender; // 家人性别
		if (!isGenderMatch(sex, gender)) {
			showToast("本套餐只适合"
					+ (gender.equals("1") ? "男" : "女") + "性");
		} else { // 体检人为家人
			// Radio behaviour: the tapped row becomes the only choice and the self mark is
			// cleared; tapping a checked row leaves it checked.
			if (personNum == 1) {
				checkIv.setVisibility(View.INVISIBLE);
				for (int i = 0; i < familyList.size(); i++) {
					if (i == position) {
						familyList.get(i).isChecked = true;
					} else {
						familyList.get(i).isChecked = false;
					}
				}
			} else {
				// 判断选择的体检人是否满足一人一份套餐原则
				if (countChecked() == personNum
						&& !familyList.get(position).isChecked) { // 已满且准备选中
					showToast("一共" + personNum + "份套餐,您已选择"
							+ personNum + "位体检人");
					return;
				}
				familyList.get(position).isChecked = !familyList.get(position).isChecked;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取可选人数，即当前套餐的总人数-其他列表中已选中的人数
	 */
	private int getAvailableNum() {
		// Starts from product_num of the first product matching productId, then subtracts people
		// chosen in that product's other center/date entries. Example: product_num 5, another
		// entry holding 2, current entry holding 1 gives 3. Returns 0 when brandList is null.
		int num = 0;
		if (brandList != null) {
			outer:
			for (int i = 0; i < brandList.size(); i++) {
				for (int j = 0; j < brandList.get(i).productList
						.size(); j++) {
					if (brandList.get(i).productList.get(j).product_id
							.equals(productId)) {
						num += brandList.get(i).productList.get(j).product_num;
						break outer;
					}
				}
			}
		}
		// 减去当前套餐其他预约详单中所选的人数
		if (brandList != null) {
			for (int i = 0; i < brandList.size(); i++) {
				for (int j = 0; j < brandList.get(i).productList.size(); j++) {
					if (brandList.get(i).productList.get(j).product_id.equals(productId)) {
						for (int k = 0; k < brandList.get(i).productList.get(j).examCenterDetailList.size(); k++) {
							if (brandList.get(i).productList.get(j).examCenterDetailList.get(k).familyInfoList != null) {
								// The current center/date entry is skipped so its own people can
								// be chosen again.
								if (brandList.get(i).productList.get(j).examCenterDetailList.get(k).exam_center_id.equals(examCenterId)
										&& brandList.get(i).productList.get(j).examCenterDetailList.get(k).date.equals(appointDate)) {
								} else {
									num -= brandList.get(i).productList.get(j).examCenterDetailList.get(k).familyInfoList.size();
								}
							}
						}
					}
				}
			}
		}
		return num;
	}

	/**
	 * Joins checked uids in list order: "12" and "15" give "12,15"; none checked gives "".
	 */
	private String joinCheckedUids() {
		boolean first = true;
		StringBuffer selectedIds = new StringBuffer();
		for (int i = 0; i < familyList.size(); i++) {
			if (familyList.get(i).isChecked) {
				if (first) {
					selectedIds.append(familyList.get(i).family_uid);
					first = false;
				} else {
					selectedIds.append(",").append(familyList.get(i).family_uid);
				}
			}
		}
		return selectedIds.toString();
	}

	/**
	 * Only VISIBLE counts for self; both INVISIBLE and GONE leave it out.
	 */
	private int countChecked() {
		int count = 0;
		for (int i = 0; i < familyList.size(); i++) {
			if (familyList.get(i).isChecked)
				count++;
		}
		if (checkIv.getVisibility() == View.VISIBLE)
			count++;
		return count;
	}

	/**
	 * Any earlier dialog is dismissed first so only one is ever shown.
	 */
	private void showConfirmDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new CommonDialog(this, "", "确定预约?");
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int which) {
				// Only button 1 submits; any other value does nothing here.
				if (1 == which) {
					submitAppoint();
				}
			}
		});
		dialog.show();
	}

	private void submitAppoint() {
		// 请求网络数据，并刷新本地数据
		showLoading("正在预约");
		if (appointType == 1) { // 套餐订单选择
			// The final argument tells the server whether the user themself is booked;
			// selectedUids carries the family members.
			RequestManager.getInstance().addToRequestQueue(new AppointRequest(
					new ResponseCallback<ApiRequest2>() {
						@Override
						public boolean onResult(RequestState state,
								ApiRequest2 request) {
							if (state == RequestState.FINISH) {
								dismissLoading();
								if (request.error.isSuccess()) { // 预约成功
									// On success both the order and appointment lists are told to
									// refresh over the event bus, then the server's msg is shown.
									if (request.response != null) {
										EventBus.getDefault().post("update_order");
										EventBus.getDefault().post("update_appoint");
										try {
											String msg = JsonUtil
													.getString(request.response, "msg");
											showToast(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Coming from an order, this screen and
										// AppointSelectActivity close; otherwise AppointActivity
										// opens on top without finishing this one.
										if (fromOrder == 1 ) { // 从订单选择过来的
											finish();
											App.getInstance().finishActivities(new String[]{AppointSelectActivity.class.getSimpleName()});
										} else {
											startActivity(new Intent(SelectPersonActivity.this,
													AppointActivity.class));
										}
									}
								}
							}
							return false;
						}
					}, authCode, orderId, productId, examCenterId, appointDate,
					"", "", selectedUids, checkIv.getVisibility() == View.VISIBLE ? "1" : "0"));
		}
	}

	/**
	 * A null or "99" product gender accepts anyone; otherwise sexes must be equal strings.
	 * Example: product "2", sex "1" gives false.
	 */
	private boolean isGenderMatch(String sex, String productGender) {
		return productGender == null || productGender.equals("99") || sex.equals(productGender);
	}
}
