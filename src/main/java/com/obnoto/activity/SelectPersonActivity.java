/*
 * Lets the user pick who a health check is for, either themselves or people from their family
 * list, and then either books an appointment or returns the choice to the caller. appointType from
 * the intent selects the mode: 1 books an order's product for up to no_appointed_num people, and 2
 * picks exactly one person and returns that person with setResult. The family list is fetched
 * again on every onResume, and each response clears all selections. In single-choice mode
 * selectedPosition holds the choice, and in multi-choice mode checkedMap does. The user's own
 * selection exists only as the visibility of selfCheckImage.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppointConfirmListener;
import unnamed.AppointRequest;
import unnamed.AppointResponseListener;
import unnamed.CallConfirmDialog;
import unnamed.FamilyAdapter;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;

public class SelectPersonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener<RequestParams>{
	private ListView familyListView;
	private ImageView selfCheckImage;
	private TextView familyCountText;
	private TextView usernameText;
	private TextView selfNameText;
	private ImageView arrowImage;
	private boolean selfChecked = false;
	private List<JSONObject> familyList = new ArrayList<JSONObject>();
	/**
	 * Set to -1 when no family member is selected in single-choice mode.
	 */
	private int selectedPosition = -1;
	private BaseAdapter familyAdapter = new FamilyAdapter(this);
	/**
	 * Maps a list position to its checked state in multi-choice mode; rebuilt with every position
	 * set to false whenever the list reloads.
	 */
	private HashMap<Integer,Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private String authCode;
	private int maxAppointed;
	/**
	 * Set to 1 to book an appointment and 2 to return one chosen person; it decides the button
	 * label, the confirm path and whether submitAppointment sends anything.
	 */
	private int appointType;
	private String orderId;
	/**
	 * Comma-separated family uids sent with the appointment; left empty when only the user is
	 * chosen.
	 */
	private String selectedUids = "";
	private int fromOrder;
	/**
	 * Required gender code: null or "99" accepts everyone, and any other value must equal the
	 * person's gender string.
	 */
	private String gender;
	
	//预约申请	
	private String productId;//项目id
	
	private CallConfirmDialog confirmDialog;
	private String examCenterId;
	private String appointDate;
	
	public class PersonViewHolder{
		public TextView primaryText;
		public TextView secondaryText;
		public ImageView checkImage;
	}
	
	private void readIntentExtras() {
		try {
			appointType = getIntent().getIntExtra("appoint_type", 0);
			// If the json extra is not valid JSON, the catch leaves every booking field at its
			// default, including maxAppointed 0.
			if (appointType == 1) {
				String json = getIntent().getStringExtra("json");
				JSONObject jb = new JSONObject(json);
				// 初始化项目id...
				orderId = JsonUtil.getString(jb, "order_id");
				productId = JsonUtil.getString(jb, "product_id");
				gender = JsonUtil.getString(jb, "gender", "99");
				// Defaults to 1 when no_appointed_num is missing, which puts the screen into
				// single-choice mode.
				maxAppointed = JsonUtil.getInt(jb, "no_appointed_num", 1);
				examCenterId = getIntent().getStringExtra("exam_center_id");
				appointDate = getIntent().getStringExtra("date");
				fromOrder = getIntent().getIntExtra("fromOrder", 0);
			}else if(appointType == 2){//选择体检人
				maxAppointed = 1;
				// A null extra here means no gender restriction, because matchesGender accepts
				// null.
				gender = getIntent().getStringExtra("gender");//传过来的性别要求
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private boolean matchesGender(String personGender, String gen){
		// Example: gen "1" with personGender "2" gives false, and gen "99" gives true for anyone;
		// personGender is only compared when gen is a real code.
		if (gen == null || gen.equals("99") || personGender.equals(gen)) {
			return true;
		}
		return false;
	}

	private void requestFamilyList(){
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_family");
		params.put("authcode", authCode);
		
		// This activity is the listener, and its onResponse refills familyList.
		RequestTask requestTask = new RequestTask(this, new RequestParams(params));
		RequestManager.getInstance().addTask(requestTask);
	}
	
	private void initViews(){
		findViewById(R.id.family_add_person).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
		arrowImage = (ImageView)findViewById(R.id.jiantou_iv);
		selfCheckImage = (ImageView)findViewById(R.id.duihao_iv);
		familyCountText = (TextView)findViewById(R.id.family_num_tv);
		usernameText = (TextView)findViewById(R.id.username_tv);
		selfNameText = (TextView)findViewById(R.id.name_tv);
		familyListView = (ListView)findViewById(R.id.family_lv);
		familyListView.setAdapter(familyAdapter);
		familyListView.setOnItemClickListener(this);
		Button confirmBtn = (Button)findViewById(R.id.confirm_bt);
		
		if (appointType == 1) {
			confirmBtn.setText("确认预约");
		}else if(appointType == 2){
			confirmBtn.setText("确定");
		}
		confirmBtn.setOnClickListener(this);
	}
	
	private void refreshFamilyView(){
		findViewById(R.id.me_rl).setOnClickListener(this);
		
		// Defaults to "1" (male) when no gender is stored; any other value is shown as 女.
		String selfGender = PrefsUtil.getString(this, "gender","1");//1为男
		String genderString = selfGender.equals("1") ? "男" : "女";
		selfNameText.setText("本人 (" + genderString + ")");
		// Logged out, the check mark is GONE, so the user can never be counted as selected. Logged
		// in, it starts INVISIBLE, so every refresh also clears the user's own selection.
		if (!LoginChecker.isLoggedIn(this)) {
			usernameText.setText("完善个人信息");
			arrowImage.setVisibility(View.INVISIBLE);
			selfCheckImage.setVisibility(View.GONE);
		}else{
			usernameText.setText(PrefsUtil.getString(this, "real_name",""));
			arrowImage.setVisibility(View.GONE);
			selfCheckImage.setVisibility(View.INVISIBLE);
		}
		
		// Every reload drops earlier checks and the single selection, so choices made before
		// leaving the screen are lost.
		checkedMap.clear();
		for (int i = 0; i < familyList.size(); i++) {
			checkedMap.put(i, false);
		}
		selectedPosition = -1;//刷新体检人列表清空选中体检人
		familyCountText.setText(familyList.size()+"位");
		
		familyAdapter.notifyDataSetChanged();
	}
	
	public static List getFamilyList(SelectPersonActivity obj) {
		return obj.familyList;
	}
	public static HashMap getCheckedMap(SelectPersonActivity obj) {
		return obj.checkedMap;
	}
	public static int getSelectedPosition(SelectPersonActivity obj) {
		return obj.selectedPosition;
	}
	public static int getMaxAppointed(SelectPersonActivity obj) {
		return obj.maxAppointed;
	}
	/**
	 * 获取所有选中体检人的uid
	 */
	private String getSelectedUidsString(){
		// Example: positions 0 and 2 checked with uids "11" and "15" give "11,15", in the map's
		// iteration order. An entry without family_uid is skipped with a stack trace.
		StringBuffer uids = new StringBuffer();
		boolean first = true;
		for (Map.Entry<Integer,Boolean> item : checkedMap.entrySet()) {
			int position = item.getKey();
			boolean value = item.getValue();
			if (value) {
				try {
					String uid = familyList.get(position).getString("family_uid");
					if (first) {
						uids.append(uid);
						first = false;
					}else{
						uids.append(",").append(uid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return uids.toString();
	}
	/**
	 * 记录选中个数
	 */
	private int countSelected(){
		int count = 0;
		for (Map.Entry<Integer,Boolean> item : checkedMap.entrySet()) {
			item.getKey();
			boolean value = item.getValue();
			if (value) {
				count++;
			}
		}
		
		//本人
		if (selfCheckImage.getVisibility() == View.VISIBLE) {
			count++;
		}
		
		return count;
	}
	
	
	private void confirmSelection(){
		//检查是否选择体检人
		if (maxAppointed == 1) {
			// The click handlers keep the user's check and selectedPosition mutually exclusive in
			// this mode, so exactly one of them names the chosen person.
			if (selectedPosition == -1 && selfCheckImage.getVisibility() != View.VISIBLE) {
				showToast("请选择体检人");
				return;
			}else{
				// When the user is chosen, selectedUids stays empty and the self flag passed to
				// the appointment request carries the choice instead.
				selectedUids = "";
				if (selfCheckImage.getVisibility() != View.VISIBLE) {
					try {
						selectedUids = familyList.get(selectedPosition).getString("family_uid");
						System.out.println(selectedUids);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			// In multi-choice mode at least one person, the user or a family member, must be
			// checked.
			if (countSelected() == 0) {
				showToast("请选择体检人");
				return;
			}
			selectedUids = getSelectedUidsString();
		}
		
		// Mode 1 asks for confirmation before booking; mode 2 returns the result at once and
		// closes.
		if (appointType == 1) {
			showAppointDialog();
		}else if(appointType == 2){
			returnSelectedPerson();
			finish();
		}
		
	};
	private void returnSelectedPerson(){
		
		try {
			Intent intent = new Intent();
			// When the user is chosen, only myself=1 is returned and no person fields are added.
			if (selfCheckImage.getVisibility() == View.VISIBLE) {
				intent.putExtra("myself", "1");
			}else{
				intent.putExtra("myself", "0");
				intent.putExtra("family_uid", familyList.get(selectedPosition).getString("family_uid"));
				intent.putExtra("id_card", familyList.get(selectedPosition).getString("id_card"));
				intent.putExtra("age", familyList.get(selectedPosition).getString("age"));
				intent.putExtra("mobile", familyList.get(selectedPosition).getString("mobile"));
				intent.putExtra("family_user_name", familyList.get(selectedPosition).getString("family_user_name"));
				intent.putExtra("appellation", familyList.get(selectedPosition).getString("appellation"));
				// A gender of "1" maps to 男 and any other value to 女.
				intent.putExtra("sex", familyList.get(selectedPosition).getString("gender").equals("1") ? "男":"女");
			}
			// If any of these fields is missing, the exception skips setResult, but
			// confirmSelection still calls finish.
			setResult(9999, intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public static int getFromOrder(SelectPersonActivity obj) {
		return obj.fromOrder;
	}
	
	private void showAppointDialog(){
		// Any earlier dialog is dismissed and dropped, so repeated confirm taps leave only one
		// dialog on screen.
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		confirmDialog = new CallConfirmDialog(this, "", "确定预约?");
		confirmDialog.setOnConfirmListener(new AppointConfirmListener(this));
		confirmDialog.show();
	}
	/**
	 * Static entry point that runs submitAppointment from outside the class.
	 */
	public static void triggerAppointment(SelectPersonActivity obj) {
		obj.submitAppointment();
	}
	private void submitAppointment(){
		showProgressMessage("正在预约");
		// Only mode 1 sends a request.
		if (appointType == 1) {
			// 立即预约
			AppointRequest request = new AppointRequest(new AppointResponseListener(this), authCode, orderId, productId, examCenterId, appointDate, "", "", selectedUids, selfCheckImage.getVisibility() == View.VISIBLE ? "1" : "0");
			RequestManager.getInstance().addTask(request);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_person);
		//保存登录认证码
		authCode = PrefsUtil.getString(getApplicationContext(), "authcode", "");
		readIntentExtras();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is requested on every resume, so it reflects changes made on the add-person or
		// profile screens opened from here.
		requestFamilyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_add_person:
			Intent intent = new Intent(this,FamilyAddPersonActivity.class);
			intent.putExtra("from", "family_add");
			startActivity(intent);
			break;
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			confirmSelection();
			break;
		case R.id.me_rl:
			//包含“本人”的“体检人”点击事件
			//只有登录用户且性别符合要求才可以选择
			if (!LoginChecker.isLoggedIn(this)) {
				startActivity(new Intent(this,EditUserInfoActivity.class));
				return;
			}else{
				// The stored gender defaults to "", which matches only when no gender is required.
				if (matchesGender(PrefsUtil.getString(this, "gender",""), gender)) {

				}else{
					showToast("本套餐只适合" + (gender.equals("1") ? "男" : "女") + "性");
					return;
				}
			}
			
			// In single-choice mode, tapping toggles the user and clears any family selection.
			if (maxAppointed == 1) {//最多选择一位，可以显示每一项前的radio
				selfCheckImage.setVisibility(selfCheckImage.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
				selectedPosition = -1;//清空家人选择
				familyAdapter.notifyDataSetChanged();
				return;
			}
			
			if (selfCheckImage.getVisibility() == View.VISIBLE) {
				//取消选择
				selfCheckImage.setVisibility(View.INVISIBLE);
			}else{
				// Example: with maxAppointed 3 and three people already checked, the tap is
				// refused; with two checked, the user is added.
				if (countSelected() == maxAppointed) {
					showToast("一共" + maxAppointed + "份套餐,您已选择" + maxAppointed + "位体检人");
					return;
				}
				//尝试增加一个体检人
				selfCheckImage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			//点击家人列表
			//性别符合要求才可以选择
			if (!matchesGender(familyList.get(position).getString("gender"),gender)) {
				showToast("本套餐只适合" + (gender.equals("1") ? "男" : "女") + "性");
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Tapping the same row again keeps it selected rather than toggling it, unlike the user's
		// own row.
		if (maxAppointed == 1) {//最多选择一位，可以显示每一项前的radio
			selfCheckImage.setVisibility(View.INVISIBLE);
			selectedPosition = position;

		}else{
			// At the limit only unchecking is allowed, so a checked row can still be tapped to
			// clear it.
			if (countSelected() == maxAppointed && !checkedMap.get(position)) {
				showToast("一共" + maxAppointed + "份套餐,您已选择" + maxAppointed + "位体检人");
				return;
			}
			checkedMap.put(position, !checkedMap.get(position));
		}
		familyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 请求体检人列表回调
	 */
	@Override
	public boolean onResponse(ResultState resultState, RequestParams requestParams) {
		if (resultState == ResultState.FINISH) {
			hideLoading();
			ApiResponse apiResponse = (ApiResponse) requestParams.response;
			// A failed API result leaves the previous list and selections unchanged.
			if (apiResponse.isSuccess()) {
				JSONObject jb = requestParams.data;
				try {
					JSONArray ja = jb.getJSONArray("family_list");
					familyList.clear();
					for (int i = 0; i < ja.length(); i++) {
						familyList.add((JSONObject)ja.get(i));
					}
					refreshFamilyView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
