/*
 * Form for adding a delivery address or editing one. Launch extras fill the fields. When form is
 * "edit", the views are prefilled and saving sends an EditAddressRequest that carries addressId;
 * otherwise saving sends an AddAddressRequest. The area comes from SelectDistrictActivity under
 * request code 9000, and onActivityResult overwrites the province and city ids and names. Saving
 * runs validateForm before any request is queued. Results go to an AddressResponseHandler2 built
 * with this activity. Static helpers check phone numbers and expose the address field and the
 * delete icons to outside code.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AddAddressRequest;
import unnamed.AddressResponse;
import unnamed.AddressResponseHandler2;
import unnamed.AddressTextWatcher;
import unnamed.EditAddressRequest;
import unnamed.PhoneTextWatcher;
import unnamed.PrefsUtil;
import unnamed.ReceiverTextWatcher;
import unnamed.RequestManager;
import unnamed.ResponseListener;

public class EditAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView areaText, titleText;
	private EditText addressEdit, receiverEdit, phoneEdit;
	private ImageView receiverDeleteIcon, phoneDeleteIcon, addressDeleteIcon;
	private ImageButton backButton;
	/**
	 * Seeded from the intent and replaced by the district picker's result. These values are what
	 * submitAddress sends.
	 */
	private String proId, cityId, proName, cityName, street, receiverName,
			mobile, addressId;
	/**
	 * Read from preferences under "authcode", with "" when nothing is stored, before any request
	 * can be built.
	 */
	private String authCode;
	private boolean isDefault;
	private CheckBox defaultCheckBox;
	/**
	 * Only the exact value "edit" selects edit mode. Null or any other value means add mode.
	 */
	private String form;

	private ResponseListener<AddressResponse> responseListener = new AddressResponseHandler2(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authCode = PrefsUtil.getString(this, "authcode", "");
		setContentView(R.layout.activity_address_edit);
		Intent intent = getIntent();
		if (intent != null) {
			form = intent.getStringExtra("form");
			addressId = intent.getStringExtra("addressId");
			proId = intent.getStringExtra("pro_id");
			cityId = intent.getStringExtra("city_id");
			proName = intent.getStringExtra("proName");
			cityName = intent.getStringExtra("cityName");
			street = intent.getStringExtra("street");
			// Falls back to false when the extra is absent.
			isDefault = intent.getBooleanExtra("defaultAddress", false);
			mobile = intent.getStringExtra("mobile");
			receiverName = intent.getStringExtra("receiverUserName");
		}
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		areaText = (TextView) findViewById(R.id.choice_xq_btn);
		areaText.setOnClickListener(this);
		findViewById(R.id.arraw_iv).setOnClickListener(this);
		addressEdit = (EditText) findViewById(R.id.choice_address_btn);
		receiverEdit = (EditText) findViewById(R.id.choice_receiver_btn);
		phoneEdit = (EditText) findViewById(R.id.choice_phone_btn);
		receiverDeleteIcon = (ImageView) findViewById(R.id.choice_receiver_delete_icon);
		receiverDeleteIcon.setOnClickListener(this);
		phoneDeleteIcon = (ImageView) findViewById(R.id.choice_phone_delete_icon);
		phoneDeleteIcon.setOnClickListener(this);
		addressDeleteIcon = (ImageView) findViewById(R.id.choice_address_delete_icon);
		addressDeleteIcon.setOnClickListener(this);
		findViewById(R.id.save_address_btn).setOnClickListener(this);
		defaultCheckBox = (CheckBox) findViewById(R.id.default_address_cb);

		// 编辑
		if (form != null && form.equals("edit")) {
			titleText.setText("编辑地址");
			// Province and city names are joined with no separator, for example "A" + "B" shows
			// "AB".
			areaText.setText(proName + cityName);
			// Gives shown area text the same #333333 color that onActivityResult applies after a
			// pick.
			areaText.setTextColor(Color.parseColor("#333333"));
			receiverEdit.setText(receiverName);
			phoneEdit.setText(mobile);
			addressEdit.setText(street);
			defaultCheckBox.setChecked(isDefault);
		}
		// Watchers are attached after the prefill above, so those setText calls do not reach them.
		bindTextWatchers();

	}

	private void bindTextWatchers() {
		receiverEdit.addTextChangedListener(new ReceiverTextWatcher(this));
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		addressEdit.addTextChangedListener(new AddressTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.choice_xq_btn:
		case R.id.arraw_iv:
			// Request code 9000 must match the check in onActivityResult, or the picked area is
			// ignored.
			Intent intent = new Intent(this, SelectDistrictActivity.class);
			startActivityForResult(intent, 9000);
			break;
		case R.id.choice_receiver_delete_icon:
			// Clearing through setText("") notifies the watcher bound to this field.
			receiverEdit.setText("");
			break;
		case R.id.choice_phone_delete_icon:
			phoneEdit.setText("");
			break;
		case R.id.choice_address_delete_icon:
			addressEdit.setText("");
			break;
		case R.id.save_address_btn:
			// On failure, validateForm has already shown its toast, so nothing else is done here.
			if (validateForm()) {
				submitAddress();
			}
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, so only one toast appears. Lengths
	 * are String.length counts of the untrimmed text: a 31-character address or a 9-character name
	 * is rejected.
	 */
	private boolean validateForm() {
		boolean isAddress = false;
		if (TextUtils.isEmpty(areaText.getText().toString())) {
			showToast("请选择地区");
		} else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
			showToast("收货人地址不能为空");
		} else if (!TextUtils.isEmpty(addressEdit.getText().toString())
				&& addressEdit.getText().toString().length() > 30) {
			showToast("收货人地址长度不能超过30个汉字");
		} else if (TextUtils.isEmpty(receiverEdit.getText().toString())) {
			showToast("收货人姓名不能为空");
		} else if (!TextUtils.isEmpty(receiverEdit.getText().toString())
				&& receiverEdit.getText().toString().length() > 8) {
			showToast("收货人姓名长度不能超过8个汉字");
		} else if (resolvePhoneCheck(phoneEdit.getText().toString(),
				R.string.address_manage_phone_hint,
				R.string.address_manage_phone_error) != -1) {
			// Calls resolvePhoneCheck a second time with the same input, which returns the same
			// resource id as the check above.
			showToast(getString(resolvePhoneCheck(phoneEdit.getText().toString(),
					R.string.address_manage_phone_hint,
					R.string.address_manage_phone_error)));
		} else {
			isAddress = true;
		}
		return isAddress;
	}

	/**
	 * 返回需提示的字符串资源：为空时返回 al，格式错误时返回 er，合法时返回 -1
	 */
	public static int resolvePhoneCheck(String xx, int al, int er) {
		// Starting from al makes empty or null input return the "empty" resource. For example,
		// "12345" gives er and "13912345678" gives -1.
		int result = al;
		if (!TextUtils.isEmpty(xx)) {
			if (!isValidPhone(xx)) {
				result = er;
			} else {
				result = -1;
			}
		}
		return result;
	}

	private void submitAddress() {
		// The progress message is shown before the request is queued.
		showProgressMessage("提交中");
		// Values are trimmed here, while validateForm measured them untrimmed.
		String addressStr = addressEdit.getText().toString().trim();
		String receiverStr = receiverEdit.getText().toString().trim();
		String phoneStr = phoneEdit.getText().toString().trim();
		// The server receives the default flag as "1" or "0".
		String isDefaultStr = defaultCheckBox.isChecked() ? "1" : "0";
		// 编辑地址
		if (form != null && form.equals("edit")) {
			// Edit mode sends addressId so the existing record is targeted. The add request below
			// has no id.
			RequestManager.getInstance().addTask(
					new EditAddressRequest(responseListener, authCode,
							addressId, proId, cityId, addressStr, receiverStr,
							phoneStr, isDefaultStr));
		} else {
			RequestManager.getInstance().addTask(
					new AddAddressRequest(responseListener, authCode, proId,
							cityId, addressStr, receiverStr, phoneStr,
							isDefaultStr));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for 9000 that carries data is accepted, whatever resultCode is. The picked
		// ids replace the launch values and are used by the next save.
		if (requestCode == 9000 && data != null) {
			cityId = data.getStringExtra("city_id");
			cityName = data.getStringExtra("cityName");
			proId = data.getStringExtra("pro_id");
			proName = data.getStringExtra("proName");
			showToast(proName + cityName);
			areaText.setText(proName + cityName);
			areaText.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * 验证手机合法性
	 */
	public static boolean isValidPhone(String phs) {
		// Null and empty input are rejected before the pattern runs.
		if (TextUtils.isEmpty(phs)) {
			return false;
		} else {
			// Needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
			// "13912345678" matches, and "12912345678" fails on its second digit. The pattern is
			// compiled again on every call.
			Pattern p = Pattern
					.compile("^1(3[\\d]|4[\\d]|5[\\d]|6[\\d]|7[\\d]|8[\\d]|9[\\d])\\d{8}$");
			Matcher m = p.matcher(phs);
			return m.matches();
		}
	}

	/**
	 * These static accessors give code outside the class the private views.
	 */
	public static EditText getAddressEdit(EditAddressActivity activity) {
		return activity.addressEdit;
	}

	public static ImageView getReceiverDeleteIcon(EditAddressActivity activity) {
		return activity.receiverDeleteIcon;
	}

	public static ImageView getPhoneDeleteIcon(EditAddressActivity activity) {
		return activity.phoneDeleteIcon;
	}

	public static ImageView getAddressDeleteIcon(EditAddressActivity activity) {
		return activity.addressDeleteIcon;
	}
}
