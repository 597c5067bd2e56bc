/*
 * Shows a form for one family member in one of two modes, chosen by the "from" intent extra:
 * adding a new member, or viewing an existing one whose data comes from the "json" extra. In view
 * mode fillDetails fills the fields and they are made non-editable, and FamilyAlterListener
 * receives changes to the alter checkbox through the static accessors at the end. submitForm
 * checks every field in a fixed order. If all pass, it sends either an AddFamilyTask, answered by
 * this activity's onResponse, or an UpdateFamilyTask, answered by FamilyUpdateListener.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddFamilyTask;
import unnamed.AddressResponse;
import unnamed.ApiResponse;
import unnamed.FamilyAlterListener;
import unnamed.FamilyUpdateListener;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.UpdateFamilyTask;

/**
 * 家庭成员
 * 添加/详情
 * 
 */
public class FamilyAddPersonActivity extends BaseActivity implements View.OnClickListener,ResponseListener<AddressResponse>{
	private static final String TAG = FamilyAddPersonActivity.class.getSimpleName();
	private EditText nameEt,callEt,cardIdEt,ageEt,phoneEt;
	private CheckBox sexCb,alterCb;
	private TextView sexTv,titleTv;
	private RelativeLayout sexLayout;
	/** 业务要发送的性别值  男1   女2**/
	private String sexValue;
	private String source;
	private Button completeBtn;
	/**
	 * Parsed copy of the json extra, set only by fillDetails. submitForm reads family_uid from it
	 * when updating, so fillDetails must have run first.
	 */
	private JSONObject detailJson;
    private String json;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_add_person);
		
		/** from 参数值定义
		 * <p>family_add 为手动添加</p>
		 * <p>family_details 为点击详情</p>
		 */
		source = this.getIntent().getStringExtra("from");
		// Serialized member record, read only in details mode, where fillDetails parses it.
		json = this.getIntent().getStringExtra("json");
		initViews();
	}

	
	private void initViews() {
		completeBtn = (Button)findViewById(R.id.family_complete_bt);
		completeBtn.setOnClickListener(this);
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		sexTv = (TextView)findViewById(R.id.sex_tv);
		sexLayout = (RelativeLayout)findViewById(R.id.sex_rl);
		findViewById(R.id.back_ib).setOnClickListener(this);
		nameEt = (EditText)findViewById(R.id.family_name_et);
		callEt = (EditText)findViewById(R.id.family_call_et);
		cardIdEt = (EditText)findViewById(R.id.family_cardid_et);
		ageEt = (EditText)findViewById(R.id.family_age_et);
		phoneEt = (EditText)findViewById(R.id.family_phone_et);
		sexCb = (CheckBox)findViewById(R.id.family_sex_iv);
		alterCb = (CheckBox)findViewById(R.id.family_alter_cb);
		
		// Details mode swaps the sex picker for a read-only label and hides the complete button
		// while keeping its space (INVISIBLE, not GONE). Passing 0 (InputType.TYPE_NULL) stops the
		// text fields from taking keyboard input.
		if("family_details".equals(source)){
			alterCb.setVisibility(View.VISIBLE);
			sexLayout.setVisibility(View.GONE);
			sexTv.setVisibility(View.VISIBLE);
			titleTv.setText("详情");
			completeBtn.setVisibility(View.INVISIBLE);
			fillDetails();
			setInputType(0);
			// 绑定修改事件
			alterCb.setOnCheckedChangeListener(new FamilyAlterListener(this));
		} else if("family_add".equals(source)){
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.family_complete_bt:
			submitForm();
			break;
		default:
			break;
		}
	}
	private void fillDetails(){
		try {
			// Each getString throws JSONException when its key is missing, so fields set before
			// that key keep the new values and the later ones are left unchanged.
			detailJson = new JSONObject(json);
			nameEt.setText(detailJson.getString("family_user_name"));
			callEt.setText(detailJson.getString("appellation"));
			cardIdEt.setText(detailJson.getString("id_card"));
			phoneEt.setText(detailJson.getString("mobile"));
			ageEt.setText(detailJson.getString("age"));
			// Only the string "1" maps to 男 with the box checked; any other value, such as "2",
			// shows 女 unchecked. This keeps sexCb matching the value submitForm will send.
			if(detailJson.getString("gender").equals("1")){
				sexTv.setText("男");
				sexCb.setChecked(true);
			}else{
				sexTv.setText("女");
				sexCb.setChecked(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setInputType(int type){
		nameEt.setInputType(type);
		callEt.setInputType(type);
		cardIdEt.setInputType(type);
		ageEt.setInputType(type);
		phoneEt.setInputType(type);
	}
	
	/**
	 * Turns the age text into a number for the upper-bound check. Text that is not an integer,
	 * such as "abc" or "12.5", becomes Integer.MAX_VALUE, so it fails the >120 test just as "130"
	 * does.
	 */
	private static int parseAge(String text){
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Checks stop at the first failure, which gets focus and a toast, so one click reports one
	 * problem. The emptiness checks come first, so the ID card and phone validators and parseAge
	 * only see non-empty text.
	 */
	private void submitForm(){
		if(TextUtils.isEmpty(nameEt.getText().toString().trim())){
			nameEt.setFocusable(true);
			nameEt.requestFocus();
			showToast("请输入姓名");
		}else if(TextUtils.isEmpty(callEt.getText().toString().trim())){
			callEt.setFocusable(true);
			callEt.requestFocus();
			showToast("请输入称谓");
		}else if(TextUtils.isEmpty(cardIdEt.getText().toString().trim())){
			cardIdEt.setFocusable(true);
			cardIdEt.requestFocus();
			showToast("请输入身份证号");
		}else if(TextUtils.isEmpty(ageEt.getText().toString().trim())){
			ageEt.setFocusable(true);
			ageEt.requestFocus();
			showToast("请输入年龄");
		}else if(TextUtils.isEmpty(phoneEt.getText().toString().trim())){
			phoneEt.setFocusable(true);
			phoneEt.requestFocus();
			showToast("请输入手机号");
		}else if(!LoginChecker.isValidIdCard(cardIdEt.getText().toString().trim())){
			cardIdEt.setFocusable(true);
			cardIdEt.requestFocus();
			showToast("请填写正确身份证号码,以免影响体检预约");
		}else if(!LoginChecker.isValidPhone(phoneEt.getText().toString().trim())){
			phoneEt.setFocusable(true);
			phoneEt.requestFocus();
			showToast("请填写正确的手机号");
		}else if(parseAge(ageEt.getText().toString().trim())>120){
			ageEt.setFocusable(true);
			ageEt.requestFocus();
			showToast("请填写合适的年龄");
		}else{
			//执行添加或修改家庭成员请求
			if(sexCb.isChecked()){
				sexValue = "1";  //男1   女2
			}else{
				sexValue = "2";
			}
			
			// Falls back to an empty authcode when none is stored; the request is still sent.
			final String authcode = PrefsUtil.getString(
					this.getApplicationContext(), "authcode", "");
			String username = nameEt.getText().toString().trim();
			String appellation = callEt.getText().toString().trim();
			String age = ageEt.getText().toString().trim();
			String mobile = phoneEt.getText().toString().trim();
			String idCard = cardIdEt.getText().toString().trim();
			//发送请求
			showProgress();
			if("family_add".equals(source)){
				RequestManager.getInstance().execute(
						new AddFamilyTask(FamilyAddPersonActivity.this, authcode,
								username, appellation, idCard, sexValue,
								age, mobile));
			}else if("family_details".equals(source)){
				// Stays empty if the record lacks family_uid, and the update is then sent with an
				// empty id.
				String familyUid = "";
				try {
					familyUid = detailJson.getString("family_uid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestManager.getInstance().execute(new UpdateFamilyTask(
						new FamilyUpdateListener(FamilyAddPersonActivity.this),
								authcode, username, appellation, idCard,
								sexValue, age, mobile,familyUid));
			}
		}
	}


	@Override
	public boolean onResponse(ResultState resultState,
			AddressResponse response) {
		// Only the FINISH state is handled. On success the screen closes; on failure the loading
		// is hidden and the form stays open for another try.
		if (resultState == ResultState.FINISH) {
			hideLoading();
			if(((ApiResponse) response.result).isSuccess()){
				finish();
			}
		}
		return false;
	}

	// 供外部监听器访问界面元素
	public static Button getCompleteBtn(FamilyAddPersonActivity activity) {
		return activity.completeBtn;
	}

	/**
	 * Lets code outside the class set the input type of all five text fields at once.
	 */
	public static void applyInputType(FamilyAddPersonActivity activity, int type) {
		activity.setInputType(type);
	}

	public static CheckBox getAlterCb(FamilyAddPersonActivity activity) {
		return activity.alterCb;
	}

	public static EditText getNameEt(FamilyAddPersonActivity activity) {
		return activity.nameEt;
	}

	public static TextView getSexTv(FamilyAddPersonActivity activity) {
		return activity.sexTv;
	}

	public static RelativeLayout getSexLayout(FamilyAddPersonActivity activity) {
		return activity.sexLayout;
	}

	/**
	 * Re-parses the json extra and refills the fields and sex views, replacing whatever they
	 * currently hold.
	 */
	public static void showDetails(FamilyAddPersonActivity activity) {
		activity.fillDetails();
	}
}
