/*
 * Profile editing screen. onCreate hides the soft keyboard, binds the views and queues a
 * get_user_info request with this activity as listener; onResponse then fills the fields. The
 * birthday button opens a DatePickerDialog driven by the public calendar and a
 * BirthdayDateSetListener built with this activity. refreshBirthdayText writes that calendar onto
 * the button. Confirm checks the input and then queues an UpdateUserInfoRequest answered by an
 * UpdateUserInfoCallback.
 */
package com.obnoto.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenlevio.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BirthdayDateSetListener;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.UpdateUserInfoCallback;
import unnamed.UpdateUserInfoRequest;

/**
 * 完善个人信息
 */
public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener<RequestParams> {
	private EditText realNameEdit, idCardEdit, ageEdit, userNameEdit;
	private CheckBox sexCheck;
	private Button birthdayButton;
	private String gender;
	/**
	 * Public and shared: the date picker opens at its date and updateBirthdayText formats it. It
	 * starts at the current time.
	 */
	public Calendar calendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * Package-private and built with this activity at field initialization.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new BirthdayDateSetListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_info);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views are bound before loadUserInfo so the fields exist when its response is applied.
		initViews();
		loadUserInfo();
	}

	/**
	 * Formats the calendar as yyyy-MM-dd, for example "1990-05-01".
	 */
	private void updateBirthdayText() {
		// 将选中的日期显示到按钮上
		birthdayButton.setText(new SimpleDateFormat("yyyy-MM-dd")
				.format(calendar.getTime()));
	}

	private void loadUserInfo() {
		// The progress shown here is hidden in onResponse once the request reaches FINISH.
		showProgress();
		HashMap<String, String> uriParams = new HashMap<String, String>();
		uriParams.put("d", "api");
		uriParams.put("c", "user");
		uriParams.put("m", "get_user_info");
		uriParams.put("authcode",
				PrefsUtil.getString(this.getApplicationContext(), "authcode", ""));
		RequestParams params = new RequestParams(uriParams);
		RequestManager.getInstance().addTask(
				new RequestTask(this, params));
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.confirm_bt).setOnClickListener(this);
		userNameEdit = (EditText) findViewById(R.id.user_name_et);
		realNameEdit = (EditText) findViewById(R.id.real_name_et);
		idCardEdit = (EditText) findViewById(R.id.id_cart_et);
		ageEdit = (EditText) findViewById(R.id.age_et);
		sexCheck = (CheckBox) findViewById(R.id.sex_cb);
		birthdayButton = (Button) findViewById(R.id.birthday_bt);
		birthdayButton.setOnClickListener(this);
		findViewById(R.id.address_rl).setOnClickListener(this);
	}

	/**
	 * The checks stop at the first failure. Each failure focuses its field and shows one toast.
	 */
	private void submitUserInfo() {
		if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
			userNameEdit.setFocusable(true);
			userNameEdit.requestFocus();
			showToast("请输入用户名");
		} else if (TextUtils.isEmpty(ageEdit.getText().toString().trim())) {
			ageEdit.setFocusable(true);
			ageEdit.requestFocus();
			showToast("请填写年龄");
		} else if (!TextUtils.isEmpty(idCardEdit.getText().toString().trim())
				&& !LoginChecker.isIdCard(idCardEdit.getText().toString().trim())) {
			idCardEdit.setFocusable(true);
			idCardEdit.requestFocus();
			showToast("请填写正确身份证号码\n以免影响体检预约");
		} else if (Integer.parseInt(ageEdit.getText().toString().trim()) > 120
				|| Integer.parseInt(ageEdit.getText().toString().trim()) < 1) {
			ageEdit.setFocusable(true);
			ageEdit.requestFocus();
			showToast("请填写合适的年龄");

		} else {
			showProgressMessage("正在提交");
			// A checked box sends "1" and an unchecked one sends "2". onResponse checks the box
			// only for "1", so the value round-trips.
			if (sexCheck.isChecked()) {
				gender = "1";
			} else {
				gender = "2";
			}
			String authcode = PrefsUtil
					.getString(this.getApplicationContext(), "authcode", "");
			String user_name = userNameEdit.getText().toString().trim();
			String real_name = realNameEdit.getText().toString().trim();
			String age = ageEdit.getText().toString().trim();
			String id_card = idCardEdit.getText().toString().trim();
			// Sends whatever the button shows: the loaded birthday or a picked date.
			String birthday = birthdayButton.getText().toString().trim();
			RequestManager.getInstance().addTask(
					new UpdateUserInfoRequest(new UpdateUserInfoCallback(this),
							authcode, user_name, real_name, id_card, gender,
							age, birthday));
		}
	}

	@Override
	public boolean onResponse(ResultState result, RequestParams params) {
		// Only FINISH is handled. Any other state leaves the progress showing and the fields
		// untouched.
		if (result == ResultState.FINISH) {
			hideLoading();
			ApiResponse response = (ApiResponse) params.result;
			if (response.isSuccess()) {
				try {
					// A missing user_info object throws JSONException, which is caught below and
					// leaves every field unchanged.
					JSONObject userInfo = params.jsonData
							.getJSONObject("user_info");
					String user_name = JsonUtil.optString(userInfo, "user_name", "");
					String real_name = JsonUtil.optString(userInfo, "real_name", "");
					String gender = JsonUtil.optString(userInfo, "gender", "");
					String birthday = JsonUtil.optString(userInfo, "birthday", "");
					String id_card = JsonUtil.optString(userInfo, "id_card", "");
					String mobile = JsonUtil.optString(userInfo, "mobile", "");
					String age = JsonUtil.optString(userInfo, "age", "");
					userNameEdit.setText(user_name);
					realNameEdit.setText(real_name);
					idCardEdit.setText(id_card);
					ageEdit.setText(age);
					sexCheck.setChecked(gender.equals("1"));
					birthdayButton.setText(birthday);
					// Moves the cursor to the end of the loaded user name.
					userNameEdit.setSelection(userNameEdit.getText().toString()
							.length());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			submitUserInfo();
			break;
		case R.id.birthday_bt:
			// Opens at the calendar's date. The max date is set to now, so future birthdays cannot
			// be picked.
			DatePickerDialog birthdayDialog = new DatePickerDialog(this, dateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			birthdayDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			birthdayDialog.show();
			break;
		case R.id.address_rl:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		}
	}

	/**
	 * Lets code outside the class run the private updateBirthdayText.
	 */
	public static void refreshBirthdayText(EditUserInfoActivity activity) {
		activity.updateBirthdayText();
	}
}
