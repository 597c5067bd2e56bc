/*
 * Collects a precise registration request and submits it in one ReferralDataRequest. The request
 * carries the patient, a primary hospital and department, an optional alternative hospital, a
 * start and end date, a description and photos capped at OrderEnums.maxImages. Hospital and
 * department choices arrive as EventBus events from the selection screens, and the patient comes
 * back through onActivityResult from SelectPersonActivity. Photos live in the static
 * BitmapUtil.selectedImages list, which the camera path, PicAdapter and the submit step all use,
 * so the list is cleared on back and after a successful submit. Taking a photo asks for camera
 * permission, then storage permission, and only then launches the camera.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.SelectPersonActivity;
import com.zenlevio.app.haima.activity.report.AlbumActivity;
import com.zenlevio.app.haima.activity.report.GalleryActivity;
import com.zenlevio.app.haima.bean.DepartmentBean;
import com.zenlevio.app.haima.bean.HospitalBean;
import com.zenlevio.app.haima.net.App;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.HorizontalListView;

import io.rong.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.BitmapUtil;
import java.time.LocalDate;
import unnamed.DatePickerDialog2;
import unnamed.ActionSheetDialog;
import unnamed.CommonDialog;
import unnamed.ImageConfig;
import unnamed.MethodOrder;
import unnamed.OrderEnums;
import unnamed.PermissionGranted;
import unnamed.PermissionHelper;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ReferralDataRequest;
import unnamed.ResponseCallback;
import unnamed.ImageItem;
import unnamed.BitmapLoader;
import unnamed.SpCache;

public class AccurateAppointActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {
	@BindView(R.id.action_back)
	public ImageButton actionBack;
	@BindView(R.id.name_tv)
	public TextView nameTv;
	@BindView(R.id.accurate_guahao_name_rl)
	public RelativeLayout accurateGuahaoNameRl;
	@BindView(R.id.date_tv1)
	public TextView dateTv1;
	@BindView(R.id.date_tv2)
	public TextView dateTv2;
	@BindView(R.id.search_icon)
	public ImageView searchIcon;
	@BindView(R.id.inputTv)
	public TextView inputTv;
	@BindView(R.id.horizontalListView)
	public HorizontalListView horizontalListView;
	@BindView(R.id.submit_tv)
	public Button submitTv;
	@BindView(R.id.titleLayout)
	public LinearLayout titleLayout;
	@BindView(R.id.scrollView)
	public ScrollView scrollView;
	@BindView(R.id.accurate_guahao_desc_et)
	public EditText accurateGuahaoDescEt;
	@BindView(R.id.add_pic_iv)
	public ImageView addPicIv;
	@BindView(R.id.search_ll)
	public LinearLayout search_ll;
	@BindView(R.id.department_tv)
	public TextView departmentTv;
	@BindView(R.id.hospital_tv)
	public TextView hospitalTv;
	@BindView(R.id.hospital_alternative_tv)
	public TextView hospitalAlternativeTv;
	/**
	 * MediaStore row created in takePhoto for the camera to write into; onActivityResult reads the
	 * file path back from it, so it must still be set when the camera returns.
	 */
	private Uri photoUri;
	private PicAdapter pictureAdapter;
	private CommonDialog permissionDialog;
	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a
	 * patient-selection result.
	 */
	private final int requestCodeCamera = 1;
	private final int requestCodeSelectPerson = 2;
	/**
	 * Rebuilt from BitmapUtil.selectedImages at each submit so the request gets plain bitmaps in
	 * display order.
	 */
	private ArrayList<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();
	private DatePickerDialog2 startDatePicker, endDatePicker;
	/**
	 * The hospital and department ids are filled only by the EventBus handlers;
	 * alternativeHospitalId may stay null, because submit checks only hospitalId and deptId.
	 */
	private String appointDate, endDate, hospitalId, alternativeHospitalId, deptId;
	/**
	 * An empty string here means the account holder themselves, as set in onActivityResult.
	 */
	private String familyUid;
	private String familyUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accurate_guahao);

		// Both extras are null when the launching intent omits them.
		familyUid = getIntent().getStringExtra("family_uid");
		familyUserName = getIntent().getStringExtra("family_user_name");

		// The photo limit is a static shared by every screen that reads OrderEnums.maxImages, so this sets
		// it to 9 for the album screen too.
		OrderEnums.maxImages = 9;

		// Initialize ButterKnife
		ButterKnife.bind(this);

		// 注册eventbus
		EventBus.getDefault().register(this);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// When the screen returns to the foreground, the shared photo list may hold a different
		// number of items, so the add button is hidden at the cap and the thumbnails are redrawn.
		if (BitmapUtil.selectedImages.size() >= OrderEnums.maxImages) {
			addPicIv.setVisibility(View.GONE);
		} else {
			addPicIv.setVisibility(View.VISIBLE);
		}

		// 刷新病例图片
		pictureAdapter.notifyDataSetChanged();

		super.onRestart();
	}

	/**
	 * Receives the alternative-hospital pick; the handler runs only while this activity is
	 * registered, from onCreate until onDestroy.
	 */
	public void onEventMainThread(HospitalBean hospitalBean) {
		hospitalAlternativeTv.setText(hospitalBean.hospital_name);
		alternativeHospitalId = hospitalBean.hospital_id;
	}

	/**
	 * A department pick also fixes the primary hospital, so both ids are set together from one
	 * event.
	 */
	public void onEventMainThread(DepartmentBean.ChildrenDepartment department) {
		departmentTv.setText(department.dept_name);
		hospitalTv.setText(department.hospital_name);

		deptId = department.dept_id;
		hospitalId = department.hospital_id;
	}

	@Override
	protected void onDestroy() {
		// 反注册eventbus
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	private void initViews() {
		actionBack.setOnClickListener(this);
		nameTv.setText(familyUserName);
		submitTv.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		hospitalTv.setOnClickListener(this);
		departmentTv.setOnClickListener(this);
		hospitalAlternativeTv.setOnClickListener(this);
		search_ll.setOnClickListener(this);
		accurateGuahaoNameRl.setOnClickListener(this);

		// 挂号日期设置为默认明天
		appointDate = LocalDate.now().plusDays(1).toString();
		// 计算挂号日期的截止日期
		endDate = computeEndDate(appointDate);

		dateTv1.setText(appointDate);
		dateTv2.setText(endDate);

		dateTv1.setOnClickListener(this);
		dateTv2.setOnClickListener(this);

		addPicIv.setOnClickListener(this);

		pictureAdapter = new PicAdapter(this);
		horizontalListView.setAdapter(pictureAdapter);

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				 // Opens the gallery at the tapped thumbnail, passing its index as "ID" and the
				 // string "1" as "position".
				 Intent intent = new Intent(AccurateAppointActivity.this, GalleryActivity.class);
				 intent.putExtra("position", "1");
				 intent.putExtra("ID", position);
				 startActivity(intent);
			}
		});
	}

	/**
	 * Inserts an empty image row first so the camera has a content Uri to write the full-size
	 * photo into, instead of returning only a small thumbnail.
	 */
	public void takePhoto() {
		// 使用intent调用系统提供的相机功能，使用MediaStore.ACTION_IMAGE_CAPTURE 这个Action
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		//用于保存调用相机拍照后所生成的文件
		ContentValues values = new ContentValues();
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

		//下面这句指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		this.startActivityForResult(intent, requestCodeCamera);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored.
		switch (requestCode) {
			case requestCodeCamera:
				// Checked again on return because the list may have grown while the camera was
				// open.
				if (BitmapUtil.selectedImages.size() < OrderEnums.maxImages) {
					if (resultCode == Activity.RESULT_OK) {

						String[] proj = { MediaStore.Images.Media.DATA };

						// Looks up the DATA column of the inserted row to get the photo's file
						// path; managedQuery leaves closing the cursor to the activity.
						Cursor actualimagecursor = managedQuery(photoUri, proj,
								null, null, null);

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						actualimagecursor.moveToFirst();

						String image = actualimagecursor
								.getString(actual_image_column_index);

						// 直接使用本地路径，i.e. /mnt/sdcard/bunny.jpg
						try {
							// The millisecond timestamp gives each saved photo its own name under
							// ImageConfig.FILE_PREFIX.
							String timeStamp = String.valueOf(System
									.currentTimeMillis());
							// Decodes a downsampled bitmap from the path; an IOException is only
							// logged, and the photo is then not added.
							Bitmap thumBitmap = new BitmapLoader().decodeSampledBitmap(image);
							ImageItem pic = new ImageItem();
							pic.setBitmap(thumBitmap);
							pic.setName(ImageConfig.FILE_PREFIX + timeStamp
									+ ".PNG");
							BitmapUtil.selectedImages.add(pic);
							// Hides the add button as soon as this photo reaches the cap, for
							// example the ninth photo when maxImages is 9.
							if (BitmapUtil.selectedImages.size() >= OrderEnums.maxImages) {
								addPicIv.setVisibility(View.GONE);
							}
							pictureAdapter.notifyDataSetChanged();

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				break;
			case requestCodeSelectPerson:
				// Only result code 9999 with data counts as a selection; any other result leaves
				// the current patient unchanged.
				if(resultCode == 9999 && data != null){
					//到底是不是本人
					if(data.getStringExtra("myself").equals("1")){
						// Choosing oneself takes the name cached under "real_name" and clears
						// familyUid, so the submit sends an empty uid.
						familyUserName = SpCache.getString(this, "real_name", "");
						familyUid = "";
						nameTv.setText(familyUserName);
					}else{
						familyUid = data.getStringExtra("family_uid");
						familyUserName = data.getStringExtra("family_user_name");
						nameTv.setText(data.getStringExtra("family_user_name"));
					}
				}
				break;
		}


	}

	/**
	 * Queues a "get_family" API call with the cached authcode; the response comes back to this
	 * activity's onResult.
	 */
	private void loadFamilyMembers() {
		showLoading();

		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("d", "api");
		paraMap.put("c", "user");
		paraMap.put("m", "get_family");
		paraMap.put("authcode",
				SpCache.getString(getApplicationContext(), "authcode", ""));
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(this, new ApiRequest2(paraMap)));
	}

	@Override
	public boolean onResult(RequestState status, ApiRequest2 request) {
		if (status == RequestState.FINISH) {
			dismissLoading();
			ApiError error = request.error;
			if (error.isSuccess()) {
				JSONObject res = request.response;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.action_back:
				onBackPressed();
				break;
			case R.id.accurate_guahao_name_rl:
				intent = new Intent(this, SelectPersonActivity.class);
				// Passes appoint_type 2 to the picker, whose result comes back under
				// requestCodeSelectPerson.
				intent.putExtra("appoint_type", 2);
				startActivityForResult(intent, requestCodeSelectPerson);
				break;
			case R.id.add_pic_iv:
				showPhotoChooser();
				break;
			case R.id.search_ll:
				Intent intent2 = new Intent(this,SearchGuahuaActivity.class);
				intent2.putExtra("from_type", 0);
				startActivity(intent2);
				break;
			case R.id.hospital_tv:
				Intent intent4 = new Intent(this,GuahaoSelectHospitalActivity.class);
				// from_type 0 here and 1 for the alternative field let the picker tell the two
				// hospital fields apart.
				intent4.putExtra("from_type", 0);
				startActivity(intent4);
				break;
			case R.id.hospital_alternative_tv:
				Intent intent5 = new Intent(this,GuahaoSelectHospitalActivity.class);
				intent5.putExtra("from_type", 1);
				startActivity(intent5);
				break;
			case R.id.date_tv1:
				// Each date dialog is built once and its listener reused; both listeners parse
				// dates with LocalDate.parse, so picker strings must be ISO yyyy-MM-dd or a
				// DateTimeParseException is thrown.
				if (startDatePicker == null) {
					startDatePicker = new DatePickerDialog2(this);
					startDatePicker
							.setDateSelectListener(new DatePickerDialog2.DateSelectListener() {
								@Override
								public void onDateSelected(String date) {
									// Only dates after today are taken as a start; today or
									// earlier is silently ignored.
									if (LocalDate.parse(date).isAfter(
											LocalDate.now())) {
										dateTv1.setText(date);
										// 计算挂号的截止日期
										String endDate = computeEndDate(date);
										String date2 = dateTv2.getText().toString()
												.trim();
										// Resets the end date to the computed limit when the
										// current end is on or after that limit, or before the new
										// start. For example, with a Monday start the limit is the
										// Tuesday eight days later, so an end that falls on that
										// Tuesday or later, or before the Monday, is replaced.
										if ((!LocalDate.parse(endDate).isAfter(
												LocalDate.parse(date2))
												&& !LocalDate.parse(date2)
												.isBefore(
														LocalDate.parse(endDate)))
												|| LocalDate.parse(date2).isBefore(
														LocalDate.parse(date))) {
											dateTv2.setText(endDate);
										}
									}
								}
							});
				}
				startDatePicker.show();
				break;
			case R.id.date_tv2:
				if (endDatePicker == null) {
					endDatePicker = new DatePickerDialog2(this);
					endDatePicker.setDateSelectListener(new DatePickerDialog2.DateSelectListener() {
						@Override
						public void onDateSelected(String date) {
							// Recomputes the limit from the current start date and accepts only
							// end dates strictly before it. For example, with a Friday start the
							// limit is the Monday ten days later, so that Monday is rejected and
							// the Sunday before it is accepted.
							String date1 = dateTv1.getText().toString().trim();
							String endDate = computeEndDate(date1);
							if (LocalDate.parse(endDate).isAfter(
									LocalDate.parse(date))
									|| LocalDate.parse(date).isBefore(
									LocalDate.parse(endDate)))
								dateTv2.setText(date);
						}
					});
				}
				endDatePicker.show();
				break;
			case R.id.submit_tv:
				submitAppointment();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View view2, int position,
							long id) {

	}

	private void submitAppointment() {
		// Copies bitmaps before validating, so selectedBitmaps is refreshed even when the submit
		// stops at a check.
		selectedBitmaps.clear();
		for (int i = 0; i < BitmapUtil.selectedImages.size(); i++) {
			selectedBitmaps.add(BitmapUtil.selectedImages.get(i).getBitmap());
		}
		//获取病情描述
		String description = accurateGuahaoDescEt.getText().toString().trim();

		// Checks run in order (empty text, under 10 characters, no hospital, no department), and
		// only the first failure is shown.
		if (TextUtils.isEmpty(description)) {
			showToast("请填写病情描述");
			return;
		}
		if (description.length() < 10) {
			showToast("病情描述不能少于10字");
		} else if (TextUtils.isEmpty(hospitalId)) {
			showToast("请选择要预约的医院");
		} else if (TextUtils.isEmpty(deptId)) {
			showToast("请选择要预约的科室");
		} else {
			//提交
			String authcode = SpCache.getString(AccurateAppointActivity.this, "authcode", "");
			// Start and end dates travel as one field joined by a single space, taken from the
			// text views rather than the appointDate and endDate fields.
			String appoint_date = dateTv1.getText().toString().trim() + " " + dateTv2.getText().toString().trim();
			showLoading();
			// The outcome goes to submitCallback, not to this activity's onResult.
			RequestManager.getInstance().addToRequestQueue(new ReferralDataRequest(submitCallback, authcode, familyUid, description, hospitalId, deptId, alternativeHospitalId, appoint_date, selectedBitmaps));
		}

	}

	@Override
	public void onBackPressed() {
		// Empties the shared photo list so the next visit starts with no photos.
		BitmapUtil.selectedImages.clear();
		super.onBackPressed();
	}

	/**
	 * On success, clears both shared photo lists and closes the AccurateGuahaoActivity screen and
	 * this one. It then opens the appointment list. On failure it only stops the loading
	 * indicator.
	 */
	private ResponseCallback<ApiRequest2> submitCallback = new ResponseCallback<ApiRequest2>() {
		// 提交预约后的回调
		@Override
		public boolean onResult(RequestState status, ApiRequest2 request) {
			if (RequestState.FINISH == status) {
				dismissLoading();
				ApiError error = request.error;
				if (error.isSuccess()) {
					showToast("信息提交成功");
					//需要清空选择图片
					BitmapUtil.selectedImages.clear();
					if(AlbumActivity.albumList != null) {
						AlbumActivity.albumList.clear();
					}
					//关闭选择相关的界面
					App.getInstance().finishActivities(
							new String[] { AccurateGuahaoActivity.class
									.getSimpleName() });
					finish(); //关闭这个提交界面
					//跳转至已预约的列表
					startActivity(new Intent(AccurateAppointActivity.this, MyAccurateAppointListActivity.class));
				}
			}
			return false;
		}
	};

	/**
	 * The camera option starts the permission chain with request code 200; the album option opens
	 * AlbumActivity with slide animations.
	 */
	private void showPhotoChooser() {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						PermissionHelper.requestPermissions(AccurateAppointActivity.this, 200, new String[] { Manifest.permission.CAMERA });
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intentAlbum = new Intent(AccurateAppointActivity.this, AlbumActivity.class);
						AccurateAppointActivity.this.startActivity(intentAlbum);
						overridePendingTransition(R.anim.activity_translate_in,
								R.anim.activity_translate_out);
					}
				}).show();

	}

	/**
	 * Runs when request 200 (camera) is granted and chains the storage request 100; takePhoto
	 * starts only after that one is granted too.
	 */
	@PermissionGranted(requestCode = 200)
	public void onStoragePermissionGranted() {
		PermissionHelper.requestPermissions(this, 100, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE });

	}

	/**
	 * Shows the camera-permission explanation dialog; its order value matches the camera request
	 * code 200.
	 */
	@MethodOrder(order = 200)
	public void showCameraPermissionDenied() {
		showPermissionDialog(getResources().getString(R.string.permission),
				getResources().getString(R.string.permission_camera));

	}

	@PermissionGranted(requestCode = 100)
	public void requestStoragePermission() {
		takePhoto();
	}

	/**
	 * Shows the storage-permission explanation dialog; its order value matches storage request
	 * code 100.
	 */
	@MethodOrder(order = 100)
	public void showStoragePermissionDenied() {
		showPermissionDialog(getResources().getString(R.string.permission),
				getResources().getString(R.string.permission_storage));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Forwards the result so PermissionHelper can route it by request code.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void showPermissionDialog(String title, String message) {
		// Dismisses and drops any earlier dialog so only one permission dialog is on screen at a
		// time.
		if (permissionDialog != null) {
			if (permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			permissionDialog = null;
		}
		permissionDialog = new CommonDialog(this, title, message);
		permissionDialog.setContentTextSize(14F);
		permissionDialog.setContentGravity(Gravity.LEFT);
		permissionDialog.setConfirmText("去设置");
		permissionDialog
				.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onButtonClick(int which) {
						// Button 1 opens the system app-details settings page for the app package,
						// where the user can grant the permission.
						if (1 == which) {
							Uri packageURI = Uri.parse("package:"
									+ "com.zenlevio.app");
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									packageURI);
							startActivity(intent);
						}
					}
				});
		permissionDialog.show();
	}

	/**
	 * Monday to Thursday (ISO values 1 to 4) add 8 days, Friday and Saturday add 10, and Sunday
	 * adds 9. Every limit therefore lands on a weekday: a Thursday gives the Friday of the next
	 * week, and a Saturday gives the Tuesday ten days later. The input must be an ISO yyyy-MM-dd
	 * string.
	 */
	private String computeEndDate(String date1) {
		int span = 0;
		int day = LocalDate.parse(date1).getDayOfWeek().getValue();
		if (day != 1 && day != 2 && day != 3 && day != 4) {
			if (day == 5 || day == 6) {
				span = 10;
			} else if (day == 7) {
				span = 9;
			}
		} else {
			span = 8;
		}
		return LocalDate.parse(date1).plusDays(span).toString();
	}

	/**
	 * Reads BitmapUtil.selectedImages directly, so it must be told with notifyDataSetChanged after
	 * any change to that list.
	 */
	public class PicAdapter extends BaseAdapter {

		private Context context;

		public PicAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return BitmapUtil.selectedImages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the tagged ViewHolder, so only new rows are inflated
			// and looked up.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_accurate_appoint_pic, null);
				holder = new ViewHolder();
				holder.imageView = (NetworkImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageBitmap(BitmapUtil.selectedImages.get(
					position).getBitmap());
			return convertView;
		}

		public class ViewHolder {
			public NetworkImageView imageView;
		}

	}

}
