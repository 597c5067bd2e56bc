/*
 * Runs the order review screen, where the user rates a product, writes a description, marks the
 * review anonymous and attaches photos. Photos live in the shared static PhotoState, which is
 * cleared when the screen is created and again when it is destroyed. The camera result, the album
 * refresh and the broadcast receiver all feed that state, and each ends by reloading the grid
 * through PictureAdapter.refresh. PictureAdapter always shows one extra cell after the photos,
 * which acts as the add button. Listener classes outside the activity reach its private fields
 * through the static getters.
 */
package com.obnoto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.obnoto.net.network.ui.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AddressResponse;
import unnamed.AlbumOptionListener;
import unnamed.AnonymousCheckListener;
import unnamed.CancelOptionListener;
import unnamed.CameraOptionListener;
import unnamed.LoadPhotosTask;
import unnamed.PhotoItemClickListener;
import unnamed.PhotoReceiver;
import unnamed.PhotoState;
import unnamed.PhotoUtil;
import unnamed.PrefsUtil;
import unnamed.RatingChangeListener;
import unnamed.RefreshHandler;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.SubmitClickListener;
import unnamed.AddressResponseListener;

/**
 * 评价订单界面
 */
public class EvaluationOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton backButton;
	private NetworkImageView ivPhoto;
	private TextView nameView;
	private CheckBox anonymousCheckBox;
	private TextView submitView;
	private RatingBar ratingBar;
	private GridView picGrid;
	private EditText descEdit;
	private PictureAdapter adapter;
	private List<Drawable> photoList;
	private String photoPath = "";
	private String orderNo;
	private String productId;
	private String productName;
	private String productPhoto;
	private String authCode;
	
	/**
	 * Registered in onCreate for the "UPDATE_PICTURE" action and unregistered in onDestroy, so the
	 * two calls must stay paired.
	 */
	private BroadcastReceiver photoReceiver = new PhotoReceiver(this);
	private ResponseListener<AddressResponse> loadListener = new AddressResponseListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.evaluation_order);
		// Defaults to an empty string when no auth code is stored, so later reads never see null.
		authCode = PrefsUtil.getString(this, "authcode", "");
		Intent intent = getIntent();
		// getExtras() is read without a null check, so the starting Intent must carry these four
		// extras.
		orderNo = intent.getExtras().getString("order_no");
		productId = intent.getExtras().getString("product_id");
		productName = intent.getExtras().getString("product_name");
		productPhoto = intent.getExtras().getString("product_photo");
		
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		
		// Clearing before initViews means the adapter's first count is 0 bitmaps + 1, which is
		// just the add cell, so photos from an earlier review do not carry over.
		clearPhotoCache();
		initViews();
		registerPhotoReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearPhotoCache();
		unregisterReceiver(photoReceiver);
	}
	
	/**
	 * These static getters give the listener classes access to the activity's private views, codes
	 * and adapter.
	 */
	public static CheckBox getAnonymousCheckBox(EvaluationOrderActivity activity){
		return activity.anonymousCheckBox;
	}
	
	public static String getAuthCode(EvaluationOrderActivity activity){
		return activity.authCode;
	}

	public static String getOrderNo(EvaluationOrderActivity activity){
		return activity.orderNo;
	}
	
	public static String getProductId(EvaluationOrderActivity activity){
		return activity.productId;
	}
	
	public static RatingBar getRatingBar(EvaluationOrderActivity activity){
		return activity.ratingBar;
	}
	
	public static EditText getDescEdit(EvaluationOrderActivity activity){
		return activity.descEdit;
	}
	
	public static GridView getPicGrid(EvaluationOrderActivity activity){
		return activity.picGrid;
	}
	
	public static ResponseListener getLoadListener(EvaluationOrderActivity activity){
		return activity.loadListener;
	}
	
	public static EvaluationOrderActivity.PictureAdapter getAdapter(EvaluationOrderActivity activity){
		return activity.adapter;
	}
	
	private void initViews(){
		ivPhoto = ((NetworkImageView)findViewById(R.id.iv_evaluate_order_photo));
		nameView = ((TextView)findViewById(R.id.tv_evaluate_order_name));
		anonymousCheckBox = (CheckBox)findViewById(R.id.cb_anonymous);
		submitView = ((TextView)findViewById(R.id.tv_product_detail_addshopcart));
		picGrid = ((GridView)findViewById(R.id.grid_pic_select));
		descEdit = ((EditText)findViewById(R.id.et_evaluate_descript));
		ratingBar = ((RatingBar)findViewById(R.id.rb_evalute_product));
		
		// A transparent selector keeps the grid from drawing the default highlight behind a tapped
		// cell.
		this.picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.nameView.setText(this.productName);
		photoList = new ArrayList<Drawable>();
		
		ivPhoto.setDefaultImageResId(R.drawable.icon_default);
		ivPhoto.setImageUrl(this.productPhoto, RequestManager.getInstance().getImageLoader());
		
		submitView.setOnClickListener(new SubmitClickListener(this));
		//匿名被选中监听
		anonymousCheckBox.setOnCheckedChangeListener(new AnonymousCheckListener(this));
		//监听评价分数
		ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
		//+ 号按钮
		Drawable localDrawable = getResources().getDrawable(R.drawable.compose_pic_add_highlighted);
		photoList.add(localDrawable);
		// The adapter's first refresh runs before it is attached to the grid.
		adapter = new PictureAdapter(this);
		this.adapter.refresh();
		this.picGrid.setAdapter(adapter);
		this.picGrid.setOnItemClickListener(new PhotoItemClickListener(this));
	}

	/**
	 * 注册拍照广播接收器
	 */
	private void registerPhotoReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_PICTURE");
		registerReceiver(photoReceiver, intentFilter);
	}
	
	/**
	 * Only one capture can be pending at a time, because photoPath holds the single path that
	 * onActivityResult reads back.
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
	    if (PhotoState.isSdcardAvailable()) {
	    	File dir = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	    	if(!dir.exists()){
	    		dir.mkdirs();
	    	}
	    	// The file name is the current time in milliseconds plus ".jpg", so two captures
	    	// within the same millisecond would get the same path.
	    	photoPath = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/", (System.currentTimeMillis())+".jpg").getPath();
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));    
	        // Request code 0 routes the result to the camera branch of onActivityResult.
	        startActivityForResult(intent, 0);    
	    } else {    
	        Toast.makeText(EvaluationOrderActivity.this, "SDcard不存在", Toast.LENGTH_SHORT).show(); 
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0://相机返回
			// Caps attachments at three: with three paths already stored, or when the capture is
			// cancelled, the new file is not added. Three stored paths makes 3 < 3 false.
			if(PhotoState.photoPaths.size()<3&&resultCode==RESULT_OK){
				PhotoState.photoPaths.add(photoPath);
				// refresh only starts a background load and returns at once, so
				// notifyDataSetChanged here can redraw before the new bitmaps exist.
				this.adapter.refresh();
				this.adapter.notifyDataSetChanged();
				this.picGrid.invalidate();
			}
			break;
		// This branch reloads without checking the three-photo cap.
		case 1://刷新相册
			this.adapter.refresh();
			this.adapter.notifyDataSetChanged();
			this.picGrid.invalidate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除拍照缓存
	 */
	private void clearPhotoCache(){
		// Resets every shared PhotoState field together: paths, bitmaps, count and the enabled
		// flag.
		PhotoUtil.clearCache();
		PhotoState.photoPaths.clear();
		PhotoState.enabled = true;
		PhotoState.bitmaps.clear();
		PhotoState.picCount = 0;
	}
	
	/**
	 * The constructor both builds and shows the window, so creating an instance puts it on screen
	 * at the bottom of the parent at once.
	 */
	public class PhotoPopupWindow extends PopupWindow {  
        public PhotoPopupWindow(Context context, View parent) {  
            View view = View.inflate(context, R.layout.item_popupwindows, null);  
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));  
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,  
                    R.anim.push_bottom_in_2));  
  
            setWidth(LayoutParams.FILL_PARENT);  
            setHeight(LayoutParams.FILL_PARENT);  
            // A non-null background lets the popup react to outside touches and the back key, so
            // setOutsideTouchable takes effect.
            setBackgroundDrawable(new BitmapDrawable());  
            setFocusable(true);  
            setOutsideTouchable(true);  
            setContentView(view);  
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
            update();  
  
            Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);  
            Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);  
            Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);  
            // Each button listener gets the popup itself, and reaches the activity through
            // getActivity.
            camera.setOnClickListener(new CameraOptionListener(this));  
            photo.setOnClickListener(new AlbumOptionListener(this));  
            cancel.setOnClickListener(new CancelOptionListener(this));  
        }  
    
		public EvaluationOrderActivity getActivity(){
			return EvaluationOrderActivity.this;
		}
    }  
	

	public class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selected = -1;
		/**
		 * The handler is created with this adapter, which lets work from the background load be
		 * passed back to the adapter.
		 */
		public Handler handler = new RefreshHandler(this);
		
		public PictureAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		public EvaluationOrderActivity getActivity(){
			return EvaluationOrderActivity.this;
		}
		
		public void refresh(){
			loadPhotos();
		}
		
		public void loadPhotos() {
			// Each call starts a new thread, so repeated refreshes can run loads in parallel.
			new Thread(new LoadPhotosTask(this)).start();
		}

		public int getCount() {
			// Counts one cell more than there are bitmaps. For example, 2 bitmaps give 3 cells,
			// with the add cell at position 2.
			return PhotoState.bitmaps.size()+1;
		}

		public Object getItem(int paramInt) {
			return null;
		}

		public long getItemId(int paramInt) {
			return 0;
		}

		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			PictureAdapter.ViewHolder holder = null;
			if (null == paramView) {
				// Inflating against the parent with attachToRoot false keeps the grid's layout
				// params without adding the view twice.
				paramView = inflater.inflate(R.layout.item_published_grida, paramViewGroup, false);
				holder = new PictureAdapter.ViewHolder();
				holder.image = ((ImageView) paramView.findViewById(R.id.item_grida_image));
				paramView.setTag(holder);
			} else {
				holder = ((PictureAdapter.ViewHolder) paramView.getTag());
			}
			// The position equal to the bitmap count is the trailing add cell. Lower positions
			// index straight into PhotoState.bitmaps.
			if(paramInt==PhotoState.bitmaps.size()){
				// The add icon is decoded from resources again on every bind of that cell.
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
			}else{
				holder.image.setImageBitmap(PhotoState.bitmaps.get(paramInt));
			}
			return paramView;
		}
		
		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}


}
