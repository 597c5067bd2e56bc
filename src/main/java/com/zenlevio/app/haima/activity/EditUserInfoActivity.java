/*
 * Profile screen that loads the user's details from the server, lets the user edit them, and
 * submits the changes. onCreate builds the views and then calls loadUserInfo, which queues a
 * get_user_info request with the activity itself as the callback. onResult fills the fields and
 * only then attaches the ID-card watcher, so a valid number typed later fills in gender, age and
 * birthday. Confirm validates the form and queues UpdateUserInfoRequest, whose own callback caches
 * the returned data under "userinfo" and closes the screen. The birthday picker and its listener
 * share the calendar field.
 */
package com.zenlevio.app.haima.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zenlevio.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.UpdateUserInfoRequest;

public class EditUserInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        ResponseCallback<ApiRequest2>
{
    /**
     * Set only at submit time: "1" when the gender box is checked, "2" otherwise.
     */
    private String gender;

    private EditText userNameEdit,
                     realNameEdit,
                     idCardEdit,
                     ageEdit;
    private Button  birthdayButton;
    private CheckBox genderBox;

    /**
     * Starts at the current time, seeds the date picker, and is updated on each pick. A birthday
     * loaded from the server or derived from the ID card changes only the button text, not this
     * calendar.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
        {
            datePicker.setMaxDate(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            // monthOfYear is zero-based like Calendar.MONTH, and Calendar.DATE is the day of
            // month.
            calendar.set(Calendar.DATE, dayOfMonth);
            updateBirthdayText();
        }
    };

    private void updateBirthdayText()
    {
        // For example, year 1990, monthOfYear 4 and day 9 produce "1990-05-09", because the format
        // shifts the zero-based month. The formatter uses the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        birthdayButton.setText(df.format(calendar.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        // Keeps the keyboard hidden when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        // Must come after initViews, because onResult writes into the views it looks up.
        loadUserInfo();
    }

    private void loadUserInfo()
    {
        showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        // The d, c and m keys together select the server endpoint; the auth code falls back to an
        // empty string.
        params.put("d", "api");
        params.put("c", "user");
        params.put("m", "get_user_info");
        params.put("authcode", SpCache.getString(getApplicationContext(), "authcode", ""));

        ApiRequest2 requestParams = new ApiRequest2(params);
        // Passing this routes the response to the activity's own onResult, which is used only for
        // this load.
        RequestTask requestTask = new RequestTask(this, requestParams);
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    private void initViews()
    {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.confirm_bt).setOnClickListener(this);

        userNameEdit = (EditText) findViewById(R.id.user_name_et);
        realNameEdit = (EditText) findViewById(R.id.real_name_et);
        idCardEdit   = (EditText) findViewById(R.id.id_cart_et);
        ageEdit      = (EditText) findViewById(R.id.age_et);
        genderBox    = (CheckBox) findViewById(R.id.sex_cb);
        birthdayButton = (Button) findViewById(R.id.birthday_bt);
        birthdayButton.setOnClickListener(this);

        // Opens the address list without waiting for a result; nothing on this screen is refreshed
        // afterwards.
        findViewById(R.id.address_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
           case R.id.back_ib:
               // Closes the screen without saving any edits.
               finish();
               break;
            case R.id.confirm_bt:
                submitUserInfo();
                break;
            case R.id.birthday_bt:
                DatePickerDialog birthdayDialog = new DatePickerDialog(EditUserInfoActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                // Caps the picker at today, so no future birthday can be chosen.
                birthdayDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                birthdayDialog.show();
                break;
            case R.id.address_rl:
                startActivity(new Intent(EditUserInfoActivity.this, AddressActivity.class));
                break;
        }
    }

    /**
     * Checks run in order, and the first failure focuses its field and shows a toast. The ID card
     * is optional and is validated only when filled in. Age must lie in 1..120 inclusive: "0" and
     * "121" are rejected, while "1" and "120" pass.
     */
    private void submitUserInfo()
    {
        if (TextUtils.isEmpty(userNameEdit.getText().toString().trim()))
        {
            userNameEdit.setFocusable(true);
            userNameEdit.requestFocus();
            showToast("请输入用户名");
        }
        else if (TextUtils.isEmpty(ageEdit.getText().toString().trim()))
        {
            ageEdit.setFocusable(true);
            ageEdit.requestFocus();
            showToast("请填写年龄");
        }
        else if (!TextUtils.isEmpty(idCardEdit.getText().toString().trim()) && !LoginChecker.isValidIdCard(idCardEdit.getText().toString().trim()))
        {
            idCardEdit.setFocusable(true);
            idCardEdit.requestFocus();
            showToast("请填写正确身份证号码\n以免影响体检预约");
        }
        else if (Integer.parseInt(ageEdit.getText().toString().trim()) > 120 || Integer.parseInt(ageEdit.getText().toString().trim()) < 1)
        {
            ageEdit.setFocusable(true);
            ageEdit.requestFocus();
            showToast("请填写合适的年龄");
        }
        else
        {
            showLoading("正在提交");
            if (genderBox.isChecked()) gender="1"; else gender="2";

            String authCode = SpCache.getString(getApplicationContext(), "authcode", "");
            String userName = userNameEdit.getText().toString().trim();
            String realName = realNameEdit.getText().toString().trim();
            String age = ageEdit.getText().toString().trim();
            String idCard = idCardEdit.getText().toString().trim();

            // Sent as displayed, whether it came from the picker, the server or the ID card.
            String birthday = birthdayButton.getText().toString().trim();

            RequestManager.getInstance().addToRequestQueue(new UpdateUserInfoRequest(new ResponseCallback<ApiRequest2>()
            {
                @Override
                public boolean onResult(RequestState requestState, ApiRequest2 requestParams)
                {
                    if (requestState == RequestState.FINISH)
                    {
                        dismissLoading();
                        // A failed update only hides the loading indicator; the screen stays open
                        // with no message.
                        if (requestParams.error.isSuccess())
                        {
                            // The response data is cached as JSON text under "userinfo" before
                            // LoginChecker.saveUserInfo is called.
                            SpCache.putString2(getApplicationContext(), "userinfo", requestParams.data.toString( ));
                            LoginChecker.saveUserInfo(getApplicationContext());
                            finish();
                        }
                    }
                    return false;
                }
            }, authCode, userName, realName, idCard, gender, age, birthday));
        }
    }

    /**
     * Handles only the get_user_info response. Missing keys become empty strings, while a missing
     * "user_info" object throws JSONException, which is caught and leaves the fields unfilled.
     */
    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 requestParams)
    {
        if (requestState == RequestState.FINISH)
        {
            dismissLoading();
            if (requestParams.error.isSuccess())
            {
                try
                {
                    JSONObject data = requestParams.data;
                    JSONObject userInfo = data.getJSONObject("user_info");

                    String userName = JsonUtil.getStringOrDefault(userInfo, "user_name", "");
                    String realName = JsonUtil.getStringOrDefault(userInfo, "real_name", "");
                    String genderStr = JsonUtil.getStringOrDefault(userInfo, "gender", "");
                    String birthday = JsonUtil.getStringOrDefault(userInfo, "birthday", "");
                    String idCard = JsonUtil.getStringOrDefault(userInfo, "id_card", "");
                    // The mobile value is read and then discarded; no field shows it.
                    JsonUtil.getStringOrDefault(userInfo, "mobile", "");
                    String age = JsonUtil.getStringOrDefault(userInfo, "age", "");

                    userNameEdit.setText(userName);
                    realNameEdit.setText(realName);
                    idCardEdit.setText(idCard);
                    ageEdit.setText(age);
                    // Only the exact value "1" checks the box, matching the "1"/"2" encoding used
                    // on submit.
                    genderBox.setChecked(genderStr.equals("1"));
                    birthdayButton.setText(birthday);

                    // Added after the fields are filled, so the loaded ID number does not
                    // overwrite the loaded age and birthday. It is added only when the load
                    // succeeds, so without a successful load there is no auto-fill.
                    idCardEdit.addTextChangedListener(this);
                    // Puts the cursor at the end of the loaded user name.
                    userNameEdit.setSelection(userNameEdit.getText().toString().length());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {

    }

    /**
     * Runs on every change to the ID field but acts only once the trimmed text is a valid ID
     * number, overwriting whatever gender, age and birthday were shown.
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        // Fill gender, age and birthday from a valid ID card number
        if (LoginChecker.isValidIdCard(editable.toString().trim()))
        {
            if (StringUtils.getGender(editable.toString()).equals("1"))
                genderBox.setChecked(true);
            else
                genderBox.setChecked(false);

            // The integer age is turned into text by concatenating it with an empty string.
            ageEdit.setText("" + StringUtils.getAge(editable.toString()));
            birthdayButton.setText(StringUtils.getBirthday(editable.toString()));
        }
    }
}
