/*
 * Shows an appointment's details, passed in as intent extras, and lets the user pick another
 * person or another date and center before sending a revision. onCreate copies the extras into
 * fields and initViews fills the views and wires the clicks. The two pickers return through
 * onActivityResult, which updates the views and the fields that submitRevise sends: selfFlag,
 * familyUid, date and examCenterId. The confirm button opens a ConfirmDialog. performRevise lets
 * code holding the activity start submitRevise, and onTaskUpdate opens AppointActivity when the
 * server reports success.
 */
package com.obnoto.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.activity.SelectPersonActivity;
import com.obnoto.net.network.ui.NetworkImageView;

import unnamed.ReviseConfirmListener;
import unnamed.ResponseStatus;
import unnamed.RequestManager;
import unnamed.TaskResult;
import unnamed.TaskListener;
import unnamed.TaskState;
import unnamed.PreferenceUtil;
import unnamed.ReviseAppointTask;
import unnamed.DateFormatUtil;
import unnamed.ConfirmDialog;

//重新预约和修改预约
public class ReviseAppointActivity extends BaseActivity implements View.OnClickListener, TaskListener<TaskResult>{

	private TextView titleTv,userNameTv, ageTv, idCardTv, dateTv, centerNameTv, phoneTv, sexTv,setmealNameTv;
	private RelativeLayout userRl,dateCenterRl;
	private ImageView arrowIv;
	private Button confirmButton;//确认修改按钮

	/**
	 * Copied from the launching intent in loadIntentExtras; date and examCenterId are later
	 * replaced by the date/center picker result.
	 */
	private String appointId,userName,sex,age,idCard,phone,centerName,setmealName,coverPic,date;
	private String companyId,companyName,productId,examCenterId;
	/**
	 * Both stay null until a person is picked in onActivityResult, and submitRevise sends them as
	 * they are.
	 */
	private String selfFlag,familyUid;//本人还是亲属，亲属id
	private String setmealGender;
	/**
	 * Read with default 0; only 1 gives the 修改预约 title and lets a person pick reveal the confirm
	 * button, any other value titles the screen 重新预约.
	 */
	private int reviseType;//修改类型

	private ConfirmDialog confirmDialog;//确定修改预约提示
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_appoint);
		loadIntentExtras();
		initViews();
	}
	private void loadIntentExtras() {
		// Must run before initViews, which writes these fields straight into the views.
		reviseType = getIntent().getIntExtra("revisetype", 0);
		appointId = getIntent().getStringExtra("appoint_id");
		userName = getIntent().getStringExtra("user_name");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		idCard = getIntent().getStringExtra("id_card");
		phone = getIntent().getStringExtra("phone");
		centerName = getIntent().getStringExtra("center_name");
		setmealName = getIntent().getStringExtra("setmeal_name");
		coverPic = getIntent().getStringExtra("cover_pic");
		date = getIntent().getStringExtra("date");
		companyId = getIntent().getStringExtra("company_id");
		companyName = getIntent().getStringExtra("company_name");
		productId = getIntent().getStringExtra("product_id");
		examCenterId = getIntent().getStringExtra("exam_center_id");
		setmealGender = getIntent().getStringExtra("setmeal_gender");
	}
	// 供确认弹窗回调提交修改
	public static void performRevise(ReviseAppointActivity activity) {
		activity.submitRevise();
	}
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirm_bt);
		confirmButton.setOnClickListener(this);
		//显示用户公司名称栏
		RelativeLayout companylayout = (RelativeLayout)findViewById(R.id.company_rl);
		TextView companyname = (TextView) findViewById(R.id.company_name_tv);
		View companyView = findViewById(R.id.company_view);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(reviseType == 1 ? "修改预约":"重新预约");
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userNameTv.setText(userName);
		sexTv = (TextView) findViewById(R.id.sex_tv);
		sexTv.setText(sex);
		ageTv = (TextView) findViewById(R.id.age_tv);
		ageTv.setText(age);
		idCardTv = (TextView) findViewById(R.id.idcard_tv);
		idCardTv.setText(idCard);
		dateTv = (TextView) findViewById(R.id.date_tv);
		dateTv.setText(date);
		centerNameTv = (TextView) findViewById(R.id.center_name_tv);
		centerNameTv.setText(centerName);
		setmealNameTv = (TextView) findViewById(R.id.setmeal_name_tv);
		setmealNameTv.setText(setmealName);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		phoneTv.setText(phone);
		NetworkImageView niv = (NetworkImageView) findViewById(R.id.niv);
		niv.setImageUrl(coverPic, RequestManager.getInstance().getImageLoader());
		userRl = (RelativeLayout) findViewById(R.id.user_rl);
		dateCenterRl = (RelativeLayout) findViewById(R.id.date_center_rl);
		dateCenterRl.setOnClickListener(this);
		arrowIv = (ImageView) findViewById(R.id.jiantou_iv);

		// A company id of "0" makes the person row clickable and shows its arrow; any other id
		// shows the company row with its name, hides the arrow and leaves the person row without a
		// listener.
		if(companyId.equals("0")){
			userRl.setOnClickListener(this);
			arrowIv.setVisibility(View.VISIBLE);
		} else {
			companylayout.setVisibility(View.VISIBLE);
			companyView.setVisibility(View.VISIBLE);
			companyname.setText(companyName);
			arrowIv.setVisibility(View.INVISIBLE);
		}
	}
	private void showCancelConfirm(){
		// Any earlier dialog is dismissed and dropped before a new one is built, so repeated taps
		// never leave two dialogs open.
		if(confirmDialog != null){
			if(confirmDialog.isShowing())
				confirmDialog.dismiss();
			confirmDialog = null;
		}
		confirmDialog = new ConfirmDialog(this, "确定修改预约", "修改后原预约将取消?");
		confirmDialog.setOnConfirmListener(new ReviseConfirmListener(this));
		confirmDialog.show();
	}
	private void submitRevise() {
		showProgress();
		// The field holds the display form of the date and is overwritten here with the request
		// form.
		date = DateFormatUtil.toRequestDate(date);
		RequestManager.getInstance().execute(new ReviseAppointTask(this, PreferenceUtil.getString(this, "authcode", ""), appointId, examCenterId,selfFlag, familyUid, date));
	}
	@Override
	public boolean onTaskUpdate(TaskState whichTaskType, TaskResult result) {
		// Only the FINISH state is handled; the method returns false in every case.
		if (TaskState.FINISH == whichTaskType){
			hideLoading();
			ResponseStatus cookie = (ResponseStatus) result.status;
			// 修改或重预约成功
			if (cookie.isSuccess() && result.data != null) {
				showToast("修改预约成功");
				Intent intent = new Intent(this,AppointActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the person picker, and 9999 is the result code it sends on a choice.
		if(requestCode == 0&& resultCode == 9999 && data!=null){
			if(reviseType == 1){
				confirmButton.setVisibility(View.VISIBLE);
			}
			//判断被体检人本人还是亲属
			 if(data.getStringExtra("myself").equals("1")){
			 	sexTv.setText(PreferenceUtil.getString(this, "gender", "1").equals("1") ? "男" : "女");
				idCardTv.setText(PreferenceUtil.getString(this, "id_card", ""));
				ageTv.setText(PreferenceUtil.getString(this, "age", ""));
				phoneTv.setText(PreferenceUtil.getString(this, "mobile", ""));
				userNameTv.setText(PreferenceUtil.getString(this, "real_name", ""));
				selfFlag = "1";
				familyUid = "";
			}else{
				selfFlag = "0";
				familyUid = data.getStringExtra("family_uid");
				sexTv.setText(data.getStringExtra("sex"));
				idCardTv.setText(data.getStringExtra("id_card"));
				ageTv.setText(data.getStringExtra("age"));
				phoneTv.setText(data.getStringExtra("mobile"));
				userNameTv.setText(data.getStringExtra("family_user_name"));
			}
		}else if (requestCode == 1 && resultCode == 9999 && data != null) {
			confirmButton.setVisibility(View.VISIBLE);
			date = data.getStringExtra("date");
			// The date is stored in display form so that submitRevise can convert it back to
			// request form.
			date = DateFormatUtil.toDisplayDate(date);
			dateTv.setText(date);
			centerNameTv.setText(data.getStringExtra("center_name"));
			examCenterId = data.getStringExtra("exam_center_id");
		}
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.user_rl: // 选择体检人
			Intent intent = new Intent(this, SelectPersonActivity.class);
			intent.putExtra("appoint_type",2);
			// The package gender is passed to the person picker.
			intent.putExtra("gender",setmealGender);
			startActivityForResult(intent, 0);
			break;
		case R.id.date_center_rl:
			Intent intent1 = new Intent(this,AppointSelectActivity.class);
			intent1.putExtra("from_type",2);
			intent1.putExtra("appoint_type",2);
			// The product and the current center are passed to the picker.
			intent1.putExtra("productid",productId);
			intent1.putExtra("exam_center_id",examCenterId);
			startActivityForResult(intent1, 1);
			break;
		case R.id.confirm_bt://确认修改
			showCancelConfirm();
			break;
		}

	}
}
