package com.zenlevio.app.haima.activity.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumAdapter;
import unnamed.AlbumFolder;
import unnamed.AlbumManager;
import unnamed.BitmapUtil;
import unnamed.ImageItem;
import unnamed.OrderEnums;

/**
 * 相册活动,实现相册列表显示<br>
 * 预览、发送按钮响应、监听<br>
 * 按钮数量动态显示<br>
 *
 */
public class AlbumActivity extends BaseActivity {
	private ArrayList<ImageItem> imageList;
	private Intent intent;
	private Button backButton;
	private AlbumAdapter albumAdapter;
	private Button cancelButton;
	private Button okButton;	// 确定按钮(完成)
	private Button previewButton;
	private Context context;
	private GridView gridView;
	private TextView emptyText;
	private UpdateReceiver receiver;
	private AlbumManager albumManager;

	/**
	 * Static so that AddReportActivity can clear it after a successful upload.
	 */
	public static List<AlbumFolder> albumList = null;
	public static Bitmap emptyBitmap = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		context = this;
		// The receiver is registered here and unregistered in onDestroy. Any
		// "data.broadcast.action" broadcast repaints the grid.
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		receiver = new UpdateReceiver();
		registerReceiver(receiver, filter);
		emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
		initData();
		bindListeners();
		updateButtons();
	}

	private void initData() {
		albumManager = AlbumManager.getInstance();
		albumManager.init(getApplicationContext());
		albumList = albumManager.loadAlbums(false);
		imageList = new ArrayList<ImageItem>();
		// All folders are flattened into one list. Grid positions passed to onCheck index into
		// this same list.
		for (int i = 0; i < albumList.size(); i++) {
			imageList.addAll(albumList.get(i).images);
		}
		backButton=(Button) findViewById(R.id.back);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelListener());
		backButton.setOnClickListener(new OpenFolderListener());
		previewButton = (Button)findViewById(R.id.preview);
		previewButton.setOnClickListener(new PreviewListener());
		intent = getIntent();
		intent.getExtras();
		gridView=(GridView)findViewById(R.id.myGrid);
		albumAdapter = new AlbumAdapter(this, imageList, BitmapUtil.selectedImages);
		gridView.setAdapter(albumAdapter);
		emptyText = (TextView)findViewById(R.id.myText);
		gridView.setEmptyView(emptyText);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setText("完成"+"(" + BitmapUtil.selectedImages.size() + "/"+OrderEnums.maxImages+")");
	}

	// 图片勾选与"完成"按钮的监听
	private void bindListeners() {
		albumAdapter.setOnCheckListener(new AlbumAdapter.OnCheckListener() {
			@Override
			public void onCheck(ToggleButton toggleButton, int position,
					boolean isChecked, ImageButton checkedBtn) {
				// At the cap, the toggle is forced off. If the tapped image was already selected
				// it is removed instead, so unchecking still works; only a new pick shows the
				// toast.
				if (BitmapUtil.selectedImages.size() >= OrderEnums.maxImages) {
					toggleButton.setChecked(false);
					checkedBtn.setVisibility(View.GONE);
					if (!deselectImage(imageList.get(position))) {
						Toast.makeText(AlbumActivity.this, "超出可选图片张数", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (isChecked) {
						checkedBtn.setVisibility(View.VISIBLE);
						BitmapUtil.selectedImages.add(imageList.get(position));
						okButton.setText("完成" + "(" + BitmapUtil.selectedImages.size()+ "/" + OrderEnums.maxImages + ")");
					} else {
						BitmapUtil.selectedImages.remove(imageList.get(position));
						checkedBtn.setVisibility(View.GONE);
						okButton.setText("完成" + "(" + BitmapUtil.selectedImages.size() + "/" + OrderEnums.maxImages + ")");
					}
					updateButtons();
				}
			}
		});
		okButton.setOnClickListener(new BackListener());
	}

	/**
	 * Returns true only if the image was selected and has now been removed, letting the caller
	 * tell an uncheck apart from an over-cap pick.
	 */
	private boolean deselectImage(ImageItem image) {
		if (BitmapUtil.selectedImages.contains(image)) {
			BitmapUtil.selectedImages.remove(image);
			okButton.setText("完成"+"(" + BitmapUtil.selectedImages.size()+"/"+ OrderEnums.maxImages+")");
			return true;
		}
		return false;
	}

	// "预览"，"发送"
	public void updateButtons() {
		if (BitmapUtil.selectedImages.size() > 0) {
			okButton.setText("完成" + "(" + BitmapUtil.selectedImages.size() + "/" + OrderEnums.maxImages + ")");
			previewButton.setPressed(true);
			okButton.setPressed(true);
			previewButton.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成" + "(" + BitmapUtil.selectedImages.size() + "/"+ OrderEnums.maxImages + ")");
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}

	}

	@Override
	protected void onRestart() {
		// The shared selection may have changed while another screen was on top, so the count and
		// button states are redrawn.
		updateButtons();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The null check plus reset ensures the receiver is unregistered at most once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	// 取消按钮的监听
	class CancelListener implements OnClickListener {
		private CancelListener() {}

		@Override
		public void onClick(View v) {
			BitmapUtil.selectedImages.clear();
			finish();
		}
	}

	// 返回按钮监听
	class OpenFolderListener implements OnClickListener {
		private OpenFolderListener() {}

		@Override
		public void onClick(View v) {
			// The launching intent is reused, so its extras carry over to the folder screen.
			intent.setClass(AlbumActivity.this, ImageFileActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 返回待处理页面
	 */
	class BackListener implements OnClickListener {// 完成按钮的监听
		private BackListener() {}

		@Override
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in,
					R.anim.activity_translate_out);
			// Nothing needs to be returned: the selection already lives in the shared list, and
			// AddReportActivity refreshes it in onRestart.
			finish();
		}
	}

	// "预览"按钮的监听
	/**
	 * 进入图片可滑动预览界面
	 * */
	class PreviewListener implements OnClickListener {
		private PreviewListener() {}

		@Override
		public void onClick(View v) {
			if(BitmapUtil.selectedImages.size() > 0) {
				Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
				intent.putExtra("position", "1");
				startActivity(intent);
			}
		}
	}

	// 广播接受者
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			albumAdapter.notifyDataSetChanged();
		}
	}
}
