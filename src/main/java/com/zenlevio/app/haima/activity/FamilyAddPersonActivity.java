/*
 * Shows a form for one family member's name, appellation, ID card number, age, phone and sex, used
 * either to add a new member or to view and then edit an existing one, as chosen by the from-type
 * extra. In edit mode the form starts read-only and is filled from a FamilyInfoBean passed in the
 * intent, or from a server copy fetched when a family uid extra is given. Toggling the alter check
 * box switches between viewing and editing. submit validates the fields, then queues an add or
 * edit request, and either callback closes the screen once the server reports success. A valid ID
 * number typed into the form also sets the sex box and the age.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.FamilyInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AddFamilyTask;
import unnamed.EditFamilyRequest;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class FamilyAddPersonActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback<ApiRequest2> {
	// 添加家人
	public static final String EXTRA_FROM_TYPE = "from_type";
	/**
	 * Values for EXTRA_FROM_TYPE. Any other value, including the default 0 when the extra is
	 * absent, skips the mode-specific setup, and submit then builds no request.
	 */
	public static final int FROM_EDIT = 1;
	public static final int FROM_ADD = 2;
	public static final String EXTRA_FAMILY_UID = "familyUid";

	private static final String TAG = FamilyAddPersonActivity.class
			.getSimpleName();

	private int fromType;
	private CheckBox sexCheck;
	private TextView sexView;
	private EditText nameEdit;
	private EditText callEdit;
	private EditText ageEdit;
	private EditText phoneEdit;
	private EditText cardIdEdit;
	private CheckBox alterCheck;

	private RelativeLayout sexLayout;
	private TextView titleView;
	/**
	 * Holds "1" when sexCheck is checked and "2" otherwise. It is set only in submit, just before
	 * the request is built.
	 */
	private String sex;
	private String familyUid;

	private Button completeButton;

	/**
	 * The member shown in edit mode. fillForm reads it, and the edit request takes its family_uid,
	 * so it must be non-null by the time an edit is submitted.
	 */
	private FamilyInfoBean familyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_add_person);

		// Falls back to 0 when the caller put no from-type extra.
		fromType = getIntent().getIntExtra(
				FamilyAddPersonActivity.EXTRA_FROM_TYPE, 0);
		familyUid = getIntent()
				.getStringExtra(FamilyAddPersonActivity.EXTRA_FAMILY_UID);

		// The key "FamilyInfoBean" matches the one FamilyManageActivity puts in its bundle.
		familyInfo = (FamilyInfoBean) getIntent().getSerializableExtra(
				"FamilyInfoBean");

		// Views must exist before loadFamilyInfo, because its callback writes into them through
		// fillForm.
		initViews();

		// When a uid is given, the server copy replaces any bean taken from the intent once it
		// arrives.
		if (familyUid != null) {
			loadFamilyInfo();
		}

	}

	private void loadFamilyInfo() {
		showLoading();
		ApiRequests.getFamilyInfo(familyInfoCallback, familyUid,
				SpCache.getString(this, "authcode", ""));
	}

	private void initViews() {
		completeButton = (Button) findViewById(R.id.family_complete_bt);
		completeButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_tv);

		sexView = (TextView) findViewById(R.id.sex_tv);
		sexLayout = (RelativeLayout) findViewById(R.id.sex_rl);
		findViewById(R.id.back_ib).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.family_name_et);
		callEdit = (EditText) findViewById(R.id.family_call_et);
		cardIdEdit = (EditText) findViewById(R.id.family_cardid_et);
		ageEdit = (EditText) findViewById(R.id.family_age_et);
		phoneEdit = (EditText) findViewById(R.id.family_phone_et);
		sexCheck = (CheckBox) findViewById(R.id.family_sex_iv);
		alterCheck = (CheckBox) findViewById(R.id.family_alter_cb);
		// Edit mode opens read-only: the fields are locked, the sex picker is swapped for a plain
		// label, and the complete button is hidden until the user taps the alter box.
		if (FROM_EDIT == fromType) {
			alterCheck.setVisibility(View.VISIBLE);
			sexLayout.setVisibility(View.GONE);
			sexView.setVisibility(View.VISIBLE);
			titleView.setText("家人详情");
			completeButton.setVisibility(View.INVISIBLE);
			fillForm();
			// TYPE_NULL locks the text fields while viewing, and TYPE_CLASS_TEXT unlocks them
			// again when editing starts.
			setInputType(InputType.TYPE_NULL);
			alterCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setInputType(InputType.TYPE_CLASS_TEXT);
								completeButton.setVisibility(View.VISIBLE);
								alterCheck.setText("取消");
								nameEdit.setFocusable(true);
								nameEdit.requestFocus();
								sexView.setVisibility(View.GONE);
								sexLayout.setVisibility(View.VISIBLE);
								nameEdit.setSelection(nameEdit.length());
							} else {
								sexView.setVisibility(View.VISIBLE);
								sexLayout.setVisibility(View.GONE);
								alterCheck.setText("修改");
								setInputType(InputType.TYPE_NULL);
								completeButton.setVisibility(View.INVISIBLE);
								// Cancelling discards unsaved edits by refilling every field from
								// familyInfo.
								fillForm();
							}
						}
					});
		} else if (FROM_ADD == fromType) {

		}
		cardIdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a complete, valid ID number drives the auto-fill; partial input leaves sex
				// and age alone. A gender code of "1" checks sexCheck, the same convention
				// fillForm and submit use.
				if (LoginChecker.isValidIdCard(s.toString().trim())) {
					if (StringUtils.getGender(s.toString()).equals(
							"1")) {
						sexCheck.setChecked(true);
					} else {
						sexCheck.setChecked(false);
					}
					ageEdit.setText(StringUtils.getAge(s.toString())
							+ "");
				}

			}
		});

	}

	/**
	 * Only the five text fields are switched. Sex is handled separately by showing either the
	 * label or the check-box layout.
	 */
	private void setInputType(int inputType) {
		nameEdit.setInputType(inputType);
		callEdit.setInputType(inputType);
		cardIdEdit.setInputType(inputType);
		ageEdit.setInputType(inputType);
		phoneEdit.setInputType(inputType);
	}

	/**
	 * Does nothing while familyInfo is null. A gender of "1" shows 男 and checks the box, and any
	 * other value shows 女.
	 */
	private void fillForm() {
		if (null != familyInfo) {
			nameEdit.setText(familyInfo.family_user_name);
			callEdit.setText(familyInfo.appellation);
			cardIdEdit.setText(familyInfo.id_card);
			phoneEdit.setText(familyInfo.mobile);
			// Age is written after the ID number on purpose. Setting the ID text fires the
			// watcher, which may put a computed age into ageEdit, and this line then restores the
			// stored age.
			ageEdit.setText(familyInfo.age);
			if (familyInfo.gender.equals("1")) {
				sexView.setText("男");
				sexCheck.setChecked(true);
			} else {
				sexView.setText("女");
				sexCheck.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			this.finish();
			break;
		case R.id.family_complete_bt:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order: the five empty-field checks, then ID validity, phone validity
	 * and age range. The first failure focuses its field, shows a toast and sends nothing.
	 */
	private void submit() {
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			nameEdit.setFocusable(true);
			nameEdit.requestFocus();
			showToast("请输入姓名");
		} else if (TextUtils.isEmpty(callEdit.getText().toString().trim())) {
			callEdit.setFocusable(true);
			callEdit.requestFocus();
			showToast("请输入称谓");
		} else if (TextUtils.isEmpty(cardIdEdit.getText().toString().trim())) {
			cardIdEdit.setFocusable(true);
			cardIdEdit.requestFocus();
			showToast("请输入身份证号");
		} else if (TextUtils.isEmpty(ageEdit.getText().toString().trim())) {
			ageEdit.setFocusable(true);
			ageEdit.requestFocus();
			showToast("请输入年龄");
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			phoneEdit.setFocusable(true);
			phoneEdit.requestFocus();
			showToast("请输入手机号");
		} else if (!LoginChecker.isValidIdCard(cardIdEdit.getText().toString().trim())) {
			cardIdEdit.setFocusable(true);
			cardIdEdit.requestFocus();
			showToast("请填写正确身份证号码,以免影响体检预约");
		} else if (!LoginChecker.isValidPhone(phoneEdit.getText().toString().trim())) {
			phoneEdit.setFocusable(true);
			phoneEdit.requestFocus();
			showToast("请填写正确的手机号");
		} else if (isAgeOutOfRange(ageEdit.getText().toString().trim())) {
			ageEdit.setFocusable(true);
			ageEdit.requestFocus();
			showToast("请填写合适的年龄");
		} else {

			// For example, a checked box sends sex "1" and an unchecked box sends "2".
			if (sexCheck.isChecked()) {
				sex = "1";
			} else {
				sex = "2";
			}
			String authCode = SpCache.getString(getApplicationContext(),
					"authcode", "");
			String name = nameEdit.getText().toString().trim();
			String call = callEdit.getText().toString().trim();
			String age = ageEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			String cardId = cardIdEdit.getText().toString().trim();

			showLoading();
			// An add request reports to this activity's own onResult, and an edit request reports
			// to editCallback. Both close the screen on success.
			if (FROM_ADD == fromType) {
				RequestManager.getInstance().addToRequestQueue(
						new AddFamilyTask(this, authCode, name, call, cardId,
								sex, age, phone));
			} else if (FROM_EDIT == fromType) {
				String family_uid = familyInfo.family_uid;
				RequestManager.getInstance().addToRequestQueue(
						new EditFamilyRequest(this.editCallback, authCode,
								name, call, cardId, sex, age, phone, family_uid));
			}
		}
	}

	/**
	 * Returns true for text that is not an integer or for an integer above 120. For example, "121"
	 * gives true, "abc" gives true, and "120" gives false.
	 */
	private static boolean isAgeOutOfRange(String age) {
		try {
			return Integer.parseInt(age) > 120;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * On FINISH it hides the loading indicator and closes the screen only on success, so a failed
	 * edit leaves the form open for another try.
	 */
	private ResponseCallback<ApiRequest2> editCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 response) {
			if (state == RequestState.FINISH) {
				dismissLoading();
				if (response.error.isSuccess()) {
					FamilyAddPersonActivity.this.finish();
				}
			}
			return false;
		}
	};

	/**
	 * Receives the add request's result and handles it the same way as editCallback.
	 */
	@Override
	public boolean onResult(RequestState state, ApiRequest2 response) {
		if (state == RequestState.FINISH) {
			dismissLoading();
			if (response.error.isSuccess()) {
				FamilyAddPersonActivity.this.finish();
			}
		}

		return false;
	}

	/**
	 * Takes the family_info object out of the response data and converts it with Gson. It then
	 * replaces familyInfo and refills the form. If parsing fails, the stack trace is printed and
	 * the form is left as it was.
	 */
	private ResponseCallback<ApiRequest2> familyInfoCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (state == RequestState.FINISH) {
				dismissLoading();
				if (request.error.isSuccess() && request.data != null) {
					try {
						JSONObject familyInfoJson = JsonUtil.getJSONObject(
								request.data, "family_info");
						FamilyInfoBean familyInfoBean = GsonUtil.fromJson2(
								familyInfoJson.toString(),
								FamilyInfoBean.class);
						familyInfo = familyInfoBean;
						fillForm();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return false;
		}
	};
}
