/*
 * Collects a checkup report, that is the examined person, a date (today by default) and photos,
 * then uploads it. Photos live in the shared static list BitmapUtil.selectedImages, which camera
 * captures here fill and which the album screen also uses. The grid reads that list directly and
 * is refreshed in onRestart after the album or gallery screens close. submitReport copies the
 * list's bitmaps into photoList and sends an AddReportTask. On success onTaskUpdate clears the
 * shared selections, sets result 9999 and finishes. Leaving through the back button or back key
 * also clears the shared list.
 */
package com.obnoto.activity.report;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.activity.SelectPersonActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ResponseStatus;
import unnamed.RequestManager;
import unnamed.TaskResult;
import unnamed.TaskListener;
import unnamed.TaskState;
import unnamed.PreferenceUtil;
import unnamed.BitmapUtil;
import unnamed.FileConfig;
import unnamed.ImageItem;
import unnamed.AddReportTask;
import unnamed.ActionSheetDialog;

//添加报告
public class AddReportActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,TaskListener<TaskResult> {

	private TextView relationTv, usernameTv, dateTv;
	private GridView gridView;
	private PhotoGridAdapter adapter;
	public static Bitmap addPicBitmap;//加号图片

	/**
	 * Set before the camera starts and kept across recreation through onSaveInstanceState and
	 * onCreate, so the capture result can still be read after the activity is rebuilt.
	 */
	private Uri photoUri;
	private ArrayList<Bitmap> photoList=new ArrayList<>();
	/**
	 * Both stay null until a person is picked; submitReport refuses to send while either is null.
	 */
	private String selfFlag, familyUid;//是否是本人,体检人uid
	// 获得当前日期
	public Calendar calendar = Calendar.getInstance(Locale.CHINA);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		addPicBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);
		setContentView(R.layout.activity_add_report);
		initViews();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	/**
	 * 弹出拍照或相册选择
	 */
	private void showPhotoSourceDialog() {
		System.out.println("showActionSheetDialog");
		new ActionSheetDialog(this).builder().setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				takePhoto();
			}
		})
		.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent intent = new Intent(AddReportActivity.this,AlbumActivity.class);
				startActivity(intent);
			}
		}).show();
	}
	private void submitReport() {//提交报告
		// photoList is rebuilt on every submit, keeping the same order as the grid.
		photoList.clear();
		for (int i = 0; i < BitmapUtil.selectedImages.size(); i++) {
			photoList.add(BitmapUtil.selectedImages.get(i).getBitmap());
		}
		// A self pick sets selfFlag "1" and familyUid "", which counts as chosen here.
		if (selfFlag != null && familyUid != null) {
			showProgress();
			RequestManager.getInstance().execute(new AddReportTask(this, PreferenceUtil.getString(this, "authcode", ""),
					dateTv.getText().toString(), familyUid, selfFlag, photoList));
		} else {
			showToast("请选择体检人");
		}
	}
	public void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.user_rl).setOnClickListener(this);
		findViewById(R.id.date_rl).setOnClickListener(this);
		findViewById(R.id.send_bt).setOnClickListener(this);
		
		relationTv = (TextView) findViewById(R.id.relation_tv);
		usernameTv = (TextView) findViewById(R.id.username_tv);
		dateTv = (TextView) findViewById(R.id.date_tv);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateTv.setText(sdf.format(new Date()));

		gridView = (GridView) findViewById(R.id.noScrollgridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public boolean onTaskUpdate(TaskState whichTaskType, TaskResult result) {
		if (TaskState.FINISH == whichTaskType){
			hideLoading();
			ResponseStatus cookie = (ResponseStatus) result.status;
			// 添加报告成功
			if (cookie.isSuccess()) {
				showToast("上传成功");
				BitmapUtil.selectedImages.clear();
				if (AlbumActivity.selectedItems != null) {
					AlbumActivity.selectedItems.clear();
				}
				// 9999 is the same success code this screen expects from the person picker.
				setResult(9999);
				finish();
			}
		}
		return false;
	}

	/**
	 * 拍照
	 */
	public void takePhoto(){
		 Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 	 // 创建一个保存拍照结果uri
	 	 ContentValues values = new ContentValues();
	 	 // Inserting an empty image row gives the camera a content uri to write the photo to.
	 	 photoUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
	 	 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	 	 startActivityForResult(openCameraIntent,1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // 拍照
			// A capture is kept only below 50 images, with RESULT_OK (-1) and a known uri;
			// otherwise the inserted row is deleted so no empty image entry is left behind.
			if (BitmapUtil.selectedImages.size() < 50 && resultCode == -1 && photoUri != null) {
				String[] pro = {MediaStore.Images.Media.DATA};
				// The row's DATA column gives the file path the bitmap is loaded from; if the
				// query returns null the capture is skipped.
				Cursor cursor = managedQuery(photoUri, pro, null, null, null);
				if (cursor == null) {
					break;
				}
				int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				cursor.moveToFirst();
				String filePath = cursor.getString(column_index);
		       	try {
					// The stored image path is a new name under photoDir built from the current
					// milliseconds, while the bitmap itself comes from the camera file.
					String photoname=String.valueOf(System.currentTimeMillis());
					Bitmap bitmap = BitmapUtil.loadBitmap(filePath);
					ImageItem img = new ImageItem();
					img.setBitmap(bitmap);	
					img.setImagePath(FileConfig.photoDir+photoname+".PNG");
					BitmapUtil.selectedImages.add(img);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
			break;
		case 2:
			if (resultCode == 9999 && data != null) {
				// "1" marks the user as the examined person, so the name comes from preferences
				// and familyUid is set to "".
				if (data.getStringExtra("myself").equals("1")) {
					relationTv.setText("本人");
					usernameTv.setText(PreferenceUtil.getString(this, "real_name", ""));
					selfFlag = "1";
					familyUid = "";
				} else {
					selfFlag = "0";
					familyUid = data.getStringExtra("family_uid");
					usernameTv.setText(data.getStringExtra("family_user_name"));
					relationTv.setText(data.getStringExtra("appellation"));
				}
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		BitmapUtil.selectedImages.clear();
		super.onBackPressed();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			BitmapUtil.selectedImages.clear();
			finish();
			break;
		case R.id.user_rl: // 体检人
			Intent intent = new Intent(this, SelectPersonActivity.class);
			intent.putExtra("appoint_type", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.date_rl:// 日期
			new DatePickerDialog(AddReportActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based like Calendar.MONTH, so the value passes
							// through unchanged.
							calendar.set(year, monthOfYear, dayOfMonth);
							dateTv.setText(new SimpleDateFormat("yyyy-MM-dd")
									.format(calendar.getTime()));
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.send_bt: // 提交
			submitReport();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell after the last image is the add cell: with 3 images, cells 0 to 2 open
		// GalleryActivity with ID set to the cell's position and cell 3 opens the photo source
		// dialog.
		if (position == BitmapUtil.selectedImages.size()) {
			showPhotoSourceDialog();
		} else {
			Intent intent = new Intent(AddReportActivity.this,GalleryActivity.class);
			intent.putExtra("position", "1");
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	@Override
	protected void onRestart() {
		// Images added on the album or gallery screens appear only after this refresh.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}
	@SuppressLint("HandlerLeak") public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override public int getCount() {
			// One extra cell is counted for the add button; at 50 images there is no extra cell,
			// so 49 images give 50 cells and 50 images also give 50.
			if (BitmapUtil.selectedImages.size() == 50) {
				return BitmapUtil.selectedImages.size();
			}
			return (BitmapUtil.selectedImages.size() + 1);
		}
		@Override public Object getItem(int arg0) {
			return null;
		}
		@Override public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView .findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
            // The position equal to the image count is the trailing add cell.
            if(position ==BitmapUtil.selectedImages.size()){  
            	holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
        		if(position == 50){
					holder.imageView.setVisibility(View.GONE);

				}  				
			}else{
				holder.imageView.setImageBitmap(BitmapUtil.selectedImages.get(position) .getBitmap());
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView imageView;
		}
		/**
		 * Shows 添加成功 for messages whose what is 1; any other message only goes on to the base
		 * handler.
		 */
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(AddReportActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

}
