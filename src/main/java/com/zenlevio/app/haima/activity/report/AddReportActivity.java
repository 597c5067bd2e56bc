/*
 * Lets the user build and upload a report: choose the examined person, a date up to today and up
 * to 30 images, then send one AddReportRequest. Images live in the static list
 * BitmapUtil.selectedImages, which AlbumActivity and the camera path fill and which ImageAdapter
 * reads directly, so every screen sees the same selection; it is cleared on back, on the back
 * button and after a successful upload. Taking a photo is a chain: the sheet asks for CAMERA under
 * code 200, its grant handler asks for storage under code 100, and that grant handler calls
 * takePhoto. The server reply arrives in onResult, which closes the screen with result 9999 on
 * success.
 */
package com.zenlevio.app.haima.activity.report;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.SelectPersonActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ActionSheetDialog;
import unnamed.ActionSheetDialog.OnSheetItemClickListener;
import unnamed.ActionSheetDialog.SheetColor;
import unnamed.AddReportRequest;
import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.BitmapUtil;
import unnamed.BitmapLoader;
import unnamed.CommonDialog;
import unnamed.ImageConfig;
import unnamed.ImageItem;
import unnamed.MethodOrder;
import unnamed.OrderEnums;
import unnamed.PermissionGranted;
import unnamed.PermissionHelper;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

@SuppressLint("NewApi")
public class AddReportActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, ResponseCallback<ApiRequest2> {
	private static final int REQUEST_CAPTURE = 1;//拍照
	private static final int REQUEST_SELECT_PERSON = 2;//选择体检人
	private GridView imageGrid;
	private ImageAdapter imageAdapter;
	/**
	 * Written to the saved state under "camera_uri" and read back in onCreate, so onActivityResult
	 * can still query or delete the row if the activity was recreated while the camera app ran.
	 */
	private Uri cameraUri;//拍照保存的图片Uri
	/**
	 * Rebuilt from the shared selection on every submit and passed to the request.
	 */
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * Stays null until a person is picked, and submitReport refuses to send while it or selfFlag
	 * is null; choosing "本人" sets it to "" rather than leaving it null.
	 */
	private String familyUid;
	private String selfFlag;//用户标志
	private TextView relationTv;
	private TextView usernameTv;
	private TextView dateTv;
	/**
	 * Holds the last picked date and seeds the date dialog; before any pick it is the current
	 * time, which matches the text set in initView.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * Kept so a newer permission dialog can dismiss and replace the one already shown.
	 */
	private CommonDialog permissionDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("camera_uri");
		}
		// The limit is a static field shared with AlbumActivity and ImageAdapter, so setting it
		// here fixes the cap for the whole flow.
		OrderEnums.maxImages = 30;
		setContentView(R.layout.activity_add_report);
		initView();
	}

	public void initView() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.user_rl).setOnClickListener(this);
		findViewById(R.id.date_rl).setOnClickListener(this);
		findViewById(R.id.send_bt).setOnClickListener(this);
		relationTv = (TextView) findViewById(R.id.relation_tv);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		dateTv = (TextView) findViewById(R.id.date_tv);
		// Defaults to today in the same "yyyy-MM-dd" form the date dialog writes and the request
		// sends.
		dateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		imageGrid = (GridView) findViewById(R.id.noScrollgridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImageAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);
	}

	@Override
	protected void onRestart() {
		// The selection may have changed in AlbumActivity or GalleryActivity while this screen was
		// stopped, so the grid is redrawn from the shared list.
		imageAdapter.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_uri", cameraUri);
	}


	/**
	 * 转发摄像头对象并获取图片保存的真实地址
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values=new ContentValues();
		// Inserts an empty MediaStore row to get a Uri the camera app writes the full image into;
		// the row is deleted again in onActivityResult if the capture is not kept.
		cameraUri=getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CAPTURE: // 收到摄像头相片
				// A photo is kept only when the result is OK and the limit is not yet reached; a
				// cancel, or an OK with 30 images already chosen, takes the else branch and
				// deletes the placeholder row.
				if(BitmapUtil.selectedImages.size() < OrderEnums.maxImages && resultCode == RESULT_OK){
					String[] proj = {MediaStore.Images.Media.DATA};
					// Looks up the file path behind the MediaStore Uri so the image can be decoded
					// from disk.
					Cursor cursor = managedQuery(cameraUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imgPath = cursor.getString(column_index);
					try {
						// The name is the current time in milliseconds between FILE_PREFIX and
						// ".PNG"; if decoding throws IOException nothing is added and the row is
						// left in place.
						String name = String.valueOf(System.currentTimeMillis());
						Bitmap bitmap = new BitmapLoader().decodeSampledBitmap(imgPath);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bitmap);
						takePhoto.setName(ImageConfig.FILE_PREFIX+ name + ".PNG");
						BitmapUtil.selectedImages.add(takePhoto);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (cameraUri != null) {
					getContentResolver().delete(cameraUri, null, null);
				}
				break;
			case REQUEST_SELECT_PERSON://收到体检人选择
				// SelectPersonActivity reports a choice with result code 9999; "myself" equal to
				// "1" means the user, whose name comes from the cached "real_name".
				if (resultCode == 9999 && data != null) {
					if (data.getStringExtra("myself").equals("1")) {//本人
						relationTv.setText("本人");
						usernameTv.setText(SpCache.getString(this, "real_name", ""));
						selfFlag = "1";
						familyUid = "";
					}else{
						selfFlag = "0";
						familyUid = data.getStringExtra("family_uid");
						usernameTv.setText(data.getStringExtra("family_user_name"));
						relationTv.setText(data.getStringExtra("appellation"));
					}
                }
				break;
			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		// Clears the shared selection so the next report starts empty.
		BitmapUtil.selectedImages.clear();
		super.onBackPressed();
	}

	/**
	 * 展示照片选择库
	 * */
	private void showPhotoChooser() {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", SheetColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Code 200 links the camera request to requestStoragePermission on grant
						// and to onCameraPermissionDenied, whose MethodOrder value is also 200.
						int requestCode = 200;
						String[] permissions = { Manifest.permission.CAMERA };
						PermissionHelper.requestPermissions(
								AddReportActivity.this, requestCode, permissions);
					}
				})
				.addSheetItem("从相册选择", SheetColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(AddReportActivity.this,
								AlbumActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in,
								R.anim.activity_translate_out);
					}
				}).show();
	}

	/**
	 * 请求存储空间权限
	 */
	@PermissionGranted(requestCode = 200)
	public void requestStoragePermission() {
		// Runs after the code-200 camera request is granted; storage is then asked for under code
		// 100, so a photo is taken only once both are granted.
		int requestCode = 100;
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		PermissionHelper.requestPermissions(this, requestCode, permissions);
	}

	/**
	 * 拍照权限申请失败
	 */
	@MethodOrder(order = 200)
	public void onCameraPermissionDenied() {
		// Explains the missing camera permission in a dialog that can open the app's settings
		// page.
		String permissionName = getResources().getString(R.string.permission);
		String auxiliaryDescription = getResources().getString(
				R.string.permission_camera);
		showPermissionDialog(permissionName, auxiliaryDescription);
	}

	/**
	 * 拍照相册权限申请成功
	 */
	@PermissionGranted(requestCode = 100)
	public void onStoragePermissionGranted() {
		// Last step of the permission chain, reached only after camera and storage are both
		// granted.
		takePhoto();
	}

	/**
	 * 存储空间权限申请失败
	 */
	@MethodOrder(order = 100)
	public void onStoragePermissionDenied() {
		// Same dialog as for the camera, with the storage text, matched to request code 100 by its
		// MethodOrder value.
		String permissionName =  getResources().getString(R.string.permission);
		String auxiliaryDescription = getResources().getString(
				R.string.permission_storage);
		showPermissionDialog(permissionName, auxiliaryDescription);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Every permission result is forwarded to PermissionHelper with this activity, which is
		// the only shown route to the annotated handlers above.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions,
				grantResults);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:  // 返回
			// Same reset as onBackPressed, so leaving by either path drops the selected images.
			BitmapUtil.selectedImages.clear();
			finish();
			break;
		case R.id.send_bt:  // 提交
			submitReport();
			break;
		case R.id.user_rl: //添加体检人
            Intent personIntent = new Intent(AddReportActivity.this,SelectPersonActivity.class);
            personIntent.putExtra("appoint_type", 2);
            // The answer comes back in onActivityResult under REQUEST_SELECT_PERSON.
            startActivityForResult(personIntent, REQUEST_SELECT_PERSON);
			break;
		case R.id.date_rl: //选择日期
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker picker, int year,
											  int month, int day) {

							// DatePicker months are zero-based like Calendar.MONTH, so the value
							// is stored unchanged; picking 5 March gives month 2.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, month);
							calendar.set(Calendar.DATE, day);
							dateTv.setText(
									new SimpleDateFormat("yyyy-MM-dd").format(
											calendar.getTime()));
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			// Setting the upper bound to now stops the user from picking a future date.
			dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			dateDialog.show();
			break;
		default:
			break;
		}
	}

	private void submitReport(){
		// Cleared first so that a second tap on send does not send the bitmaps twice.
		images.clear();
		for (int i = 0; i < BitmapUtil.selectedImages.size(); i++) {
			images.add(BitmapUtil.selectedImages.get(i).getBitmap());
		}
		if(selfFlag == null || familyUid == null){
			showToast("请选择体检人");
			return;
		}
		// The loading indicator stays up until onResult receives FINISH.
		showLoading();
		// Sends the cached authcode, the date text as shown, the chosen person and the bitmaps,
		// with "1" and five empty strings as the remaining arguments.
		RequestManager.getInstance().addToRequestQueue(new AddReportRequest(this,
				SpCache.getString(this, "authcode", ""), dateTv.getText().toString(),
				familyUid, selfFlag, images, "1", "","","","",""));
	}

	@Override
	public boolean onResult(RequestState onResult, ApiRequest2 response) {
		// Only the FINISH state is handled; on a failed reply the loading indicator is dismissed
		// but the screen and its selection stay as they were.
		if(RequestState.FINISH == onResult){
			dismissLoading();
			if(response.error.isSuccess()){
				showToast("上传成功");
				// Clears both shared lists, AlbumActivity's albums included, so the next report
				// starts fresh, then returns 9999 to the caller.
				BitmapUtil.selectedImages.clear();
				if(AlbumActivity.albumList!=null)
					AlbumActivity.albumList.clear();
				setResult(9999);
                finish();
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cell just after the last image is the add tile; with 3 images, positions 0 to 2 open
		// GalleryActivity at that index and position 3 opens the photo chooser.
		if(position == BitmapUtil.selectedImages.size()){
			showPhotoChooser();
		} else {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("position", "1");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

	private void showPermissionDialog(String permissionTitle, String permissionMessage) {
		// Only one permission dialog is shown at a time: any earlier one is dismissed before the
		// new one is built.
		if (permissionDialog != null) {
			if (permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			permissionDialog = null;
		}
		permissionDialog = new CommonDialog(this, permissionTitle, permissionMessage);
		permissionDialog.setContentTextSize(14.0F);
		permissionDialog.setContentGravity(3);
		permissionDialog.setConfirmText("去设置");
		permissionDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int which) {
				// Only a click reported as 1 opens the system app-details settings screen for the
				// package, where the permission can be granted by hand.
				if (1 == which) {
					Uri packageURI = Uri.parse("package:com.zenlevio.app");
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				}
			}
		});
		permissionDialog.show();
	}

	@SuppressLint("HandlerLeak")
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile, capped at the limit: 5 images give 6 cells, 30
			// images give 30 cells and no add tile.
			return (BitmapUtil.selectedImages.size() == OrderEnums.maxImages ?
					OrderEnums.maxImages : (BitmapUtil.selectedImages.size() + 1));
		}

		@Override
		public Object getItem(int arg0) {
			// Items are not exposed through the adapter; getView reads the shared list by
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell at index size is the add tile, drawn with the unfocused add-picture icon.
			if(position == BitmapUtil.selectedImages.size()){
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if(position == OrderEnums.maxImages) holder.imageView.setVisibility(View.GONE);
			} else {
				// Other cells show the bitmap of the selected image at the same index.
				holder.imageView.setImageBitmap(BitmapUtil.selectedImages.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
		}
	}

}
