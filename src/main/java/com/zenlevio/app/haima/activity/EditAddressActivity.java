/*
 * Form screen for adding a delivery address or editing an existing one. onCreate reads the stored
 * auth code and the launch intent's mode and address fields, and initViews prefills the form only
 * when the mode is "edit". The district comes from SelectDistrictActivity under request code 9000,
 * and onActivityResult stores the returned province and city ids and names. Saving runs
 * validateInput and then submitAddress, which queues EditAddressRequest in edit mode or
 * AddAddressTask otherwise. Both report to submitCallback, which sets RESULT_ADDRESS_SAVED and
 * closes the screen on success.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AddAddressTask;
import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.EditAddressRequest;
import unnamed.RequestManager;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private TextView districtView;
    private EditText addressEdit;
    private EditText receiverEdit;
    private EditText phoneEdit;
    private ImageView receiverDeleteIcon;
    private ImageView phoneDeleteIcon;
    private ImageView addressDeleteIcon;
    private CheckBox defaultAddressBox;

    /**
     * "edit" selects both the prefill and the edit request; any other value, null included, is
     * treated as adding a new address.
     */
    private String formMode;
    /**
     * Sent only with the edit request; the add request has no id.
     */
    private String addressId;
    /**
     * These ids are submitted as they stand. They come from the intent in edit mode and are
     * replaced whenever the district picker returns, so in add mode they stay null until a
     * district is picked.
     */
    private String provinceId, provinceName;
    private String cityId, cityName;
    private String street;
    private String receiverName;
    private String mobile;
    private boolean defaultAddress;
    private String authCode;

    public final static int ADDRESS_REQUEST_CODE = 110;
    /**
     * Result code passed to setResult on a successful save, with no data intent attached, so the
     * caller sees only the code.
     */
    public final static int RESULT_ADDRESS_SAVED = 12345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        // Read once here with an empty default and sent unchanged with every submit.
        authCode = SpCache.getString(this, "authcode", "");

        Intent intent = getIntent();
        if (intent != null) {
            formMode = intent.getStringExtra("form");
            addressId = intent.getStringExtra("addressId");
            provinceId = intent.getStringExtra("pro_id");
            cityId = intent.getStringExtra("city_id");
            provinceName = intent.getStringExtra("proName");
            cityName = intent.getStringExtra("cityName");
            street = intent.getStringExtra("street");
            // Falls back to false when the extra is absent, so the checkbox starts unchecked.
            defaultAddress = intent.getBooleanExtra("defaultAddress", false);
            mobile = intent.getStringExtra("mobile");
            receiverName = intent.getStringExtra("receiverUserName");
        }

        // Must run after the extras are read, because the edit-mode prefill in initViews reads
        // these fields.
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);

        districtView = (TextView) findViewById(R.id.choice_xq_btn);
        districtView.setOnClickListener(this);

        View arrawImgView = findViewById(R.id.arraw_iv);
        arrawImgView.setOnClickListener(this);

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

        defaultAddressBox = (CheckBox) findViewById(R.id.default_address_cb);

        if (formMode != null) {
            if (formMode.equals("edit")) {
                titleView.setText("编辑地址");
                // String concatenation turns a null name into the text "null", so a missing extra
                // still shows up in the district label.
                districtView.setText(provinceName + cityName);
                districtView.setTextColor(Color.parseColor("#333333"));
                receiverEdit.setText(receiverName);
                phoneEdit.setText(mobile);
                addressEdit.setText(street);
                defaultAddressBox.setChecked(defaultAddress);
            }
        }

        // Attached after the prefill, so the prefilled text does not fire the watchers and the
        // delete icons keep their layout visibility until the user edits a field.
        setupTextWatchers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.choice_xq_btn:
            // The district label and its arrow both open the picker; the chosen district comes
            // back through onActivityResult under request code 9000.
            case R.id.arraw_iv:
                Intent addressActivity = new Intent(EditAddressActivity.this, SelectDistrictActivity.class);
                startActivityForResult(addressActivity, 9000);
                break;
            case R.id.choice_receiver_delete_icon:
                receiverEdit.setText("");
                break;
            case R.id.choice_phone_delete_icon:
                phoneEdit.setText("");
                break;
            case R.id.choice_address_delete_icon:
                addressEdit.setText("");
                break;
            case R.id.save_address_btn:
                // validateInput shows its own toast on failure, so nothing is sent and nothing
                // more is shown here.
                if (validateInput()) {
                    submitAddress();
                }
                break;
        }
    }

    private void submitAddress() {
        showLoading("提交中");

        // Submitted values are trimmed, while validateInput measures the untrimmed text.
        String streetEdit = addressEdit.getText().toString().trim();
        String receiveUserEdit = receiverEdit.getText().toString().trim();
        String mobileEdit = phoneEdit.getText().toString().trim();
        // The default flag goes to the server as the string "1" or "0".
        String isDefaultAddress = defaultAddressBox.isChecked() ? "1" : "0";

        // Same test as the prefill in initViews, so a screen opened in edit mode always sends the
        // edit request with addressId.
        if (formMode != null && formMode.equals("edit")) {
            EditAddressRequest eadr = new EditAddressRequest(submitCallback, authCode, addressId, provinceId, cityId, streetEdit, receiveUserEdit, mobileEdit, isDefaultAddress);
            RequestManager.getInstance().addToRequestQueue(eadr);
        } else {
            AddAddressTask aar = new AddAddressTask(submitCallback, authCode, provinceId, cityId, streetEdit, receiveUserEdit, mobileEdit, isDefaultAddress);
            RequestManager.getInstance().addToRequestQueue(aar);
        }
    }

    /**
     * Shared by add and edit. Progress is hidden on FINISH, and the screen is closed only with a
     * successful response. It always returns false.
     */
    private ResponseCallback<ApiRequest2> submitCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 request) {
            // States other than FINISH are ignored and the loading indicator stays visible.
            if (requestState == RequestState.FINISH) {
                ApiError responseView = request.error;
                dismissLoading();
                if (responseView.isSuccess()) {
                    // The screen closes only here; on failure it stays open so the user can retry.
                    setResult(RESULT_ADDRESS_SAVED);
                    finish();
                } else {
                    showToast("保存失败");
                }
            }

            return false;
        }
    };

    /**
     * Checks run in order and stop at the first failure, which shows one toast and leaves the
     * result false. The address may be at most 30 characters and the name at most 8, counted with
     * String.length; the phone is checked last through phoneValidationError.
     */
    private boolean validateInput() {
        boolean passed = false;
        if (TextUtils.isEmpty(districtView.getText().toString())) {
            showToast("请选择地区");
        } else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            showToast("收货人地址不能为空");
        } else if (!TextUtils.isEmpty(addressEdit.getText().toString()) && addressEdit.getText().toString().length() > 30) {
            showToast("收货人地址长度不能超过30个汉字");
        } else if (TextUtils.isEmpty(receiverEdit.getText().toString())) {
            showToast("收货人姓名不能为空");
        } else if (!TextUtils.isEmpty(receiverEdit.getText().toString()) && receiverEdit.getText().toString().length() > 8) {
            showToast("收货人姓名长度不能超过8个汉字");
        } else {
            // A return of -1 means valid. Otherwise the value is a string resource id: the hint
            // for an empty phone, the error for a malformed one. The second call repeats the first
            // only to get that id for the toast.
            int phoneErrString = phoneValidationError(phoneEdit.getText().toString(), R.string.address_manage_phone_hint, R.string.address_manage_phone_error);
            if (phoneErrString != -1) {
                showToast(getString(phoneValidationError(phoneEdit.getText().toString(), R.string.address_manage_phone_hint, R.string.address_manage_phone_error)));
            } else
                passed = true;
        }

        return passed;
    }

    /**
     * Returns -1 for a valid number, msg for a non-empty invalid one, and hintMsg when phone is
     * null or empty.
     */
    public static int phoneValidationError(String phone, int hintMsg, int msg) {
        if (!TextUtils.isEmpty(phone)) {
            return isValidPhone(phone) ? -1 : msg;
        }
        return hintMsg;
    }

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more
            // digits. For example, 13800138000 matches, while 12345678901 fails on its second
            // digit and a 10-digit number fails on length. The pattern is compiled again on each
            // call.
            Pattern p = Pattern.compile("^1(3[\\d]|4[\\d]|5[\\d]|6[\\d]|7[\\d]|8[\\d]|9[\\d])\\d{8}$");
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }

    /**
     * Each of the three watchers shows its field's delete icon while the trimmed text is non-empty
     * and sets it to GONE otherwise, so whitespace-only text hides the icon.
     */
    private void setupTextWatchers() {
        receiverEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    receiverDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    receiverDeleteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    phoneDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    addressDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    addressDeleteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Limit the address to 30 characters and keep the cursor at the end
                if (editable.length() > 30) {
                    // Calling setText here fires this watcher again; on that pass the length is
                    // 30, so the truncation does not repeat.
                    addressEdit.setText(editable.subSequence(0, 30));
                }
                // This runs after every edit, not just after truncation, so the cursor jumps to
                // the end even after typing mid-text.
                Selection.setSelection(addressEdit.getText(), addressEdit.getText().length());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the district picker's code is handled. The result code is not checked, so any
        // returned data intent updates the district, and a null intent keeps the previous choice.
        switch (requestCode) {
            case 9000:
                if (data != null) {
                    cityId = data.getStringExtra("city_id");
                    cityName = data.getStringExtra("cityName");
                    provinceId = data.getStringExtra("pro_id");
                    provinceName = data.getStringExtra("proName");
                    // Echoes the chosen region as a toast and writes the same text into the label,
                    // switching it to the filled-in text colour.
                    showToast(provinceName + cityName);
                    districtView.setText(provinceName + cityName);
                    districtView.setTextColor(Color.parseColor("#333333"));
                }

                break;
        }
    }
}
