/*
 * Collects a review for one ordered product, made of a star rating, free text and photos, and
 * uploads it in one request. The chosen photo paths, their decoded bitmaps and a load cursor live
 * in static PictureConfig state, which is cleared when the screen opens and again when it is
 * destroyed. Photos come from the camera, whose output path is stored before launch, or from a
 * picker activity. After either, the grid adapter decodes every path past the cursor on a
 * background thread and hands each bitmap to the UI thread. A successful upload posts an event and
 * closes the screen.
 */
package com.zenlevio.app.haima.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.AddCommentRequest;
import unnamed.BitmapLoader;
import unnamed.CommonUtil;
import unnamed.ImageCacheUtil;
import unnamed.SpCache;
import unnamed.PictureConfig;

public class EvaluationOrderActivity extends BaseActivity implements View.OnClickListener {

	private GridView photoGrid;
	private String authCode;
	private String orderNo;
	private String productId;
	private String productName;
	private String productPhotoUrl;
	private EditText descriptionEdit;
	private List<Drawable> photoDrawables;
	private String unusedText;
	private int unusedCount;
	private ImageButton backButton;
	private NetworkImageView productImageView;
	private TextView productNameView;
	private TextView addShopcartButton;
	private CheckBox anonymousCheckBox;
	private RatingBar ratingBar;
	/**
	 * Request code for the camera; the picker uses the literal 1, and onActivityResult tells the
	 * two apart by these values.
	 */
	private static final int REQUEST_CAPTURE = 0;
	private static final String TAG = "EvaluationOrderActivity";
	/**
	 * Static, so it is shared by every instance and serialises all loader threads, keeping two
	 * loads from advancing the same shared cursor at once.
	 */
	private static final Object LOADER_LOCK = new Object();
	private PhotoGridAdapter photoAdapter;
	/**
	 * Written by openCamera just before the camera starts and read when its result returns; it
	 * stays empty until the first capture.
	 */
	private String cameraPhotoPath = "";

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle.getInt returns 0 for a missing key, so a broadcast without update_tag set to
			// -1 refreshes nothing.
			if (intent.getExtras() != null && intent.getAction() != null
					&& -1 == intent.getExtras().getInt("update_tag")) {
				if ("UPDATE_PICTURE".equals(intent.getAction())) {
					// This only redraws from the current selectedBitmaps; it starts no decoding.
					photoAdapter.notifyDataSetChanged();
					photoGrid.invalidate();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.evaluation_order);
		// The auth code comes from shared preferences and is an empty string when none is stored.
		authCode = SpCache.getString(this, "authcode", "");

		Intent intent = getIntent();
		// The caller must supply extras; if there are none, getExtras returns null and these lines
		// throw.
		orderNo = intent.getExtras().getString("order_no");
		productId = intent.getExtras().getString("product_id");
		productName = intent.getExtras().getString("product_name");
		productPhotoUrl = intent.getExtras().getString("product_photo");

		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		// The reset has to run before initViews, because initViews calls reloadPhotos, which
		// decodes from the shared cursor; leftover state from an earlier screen would otherwise be
		// shown and uploaded.
		resetPublishState();
		initViews();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerUploadReceiver();
	}

	private void registerUploadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_PICTURE");
		registerReceiver(uploadReceiver, intentFilter);
	}

	private void initViews() {
		productImageView = (NetworkImageView) findViewById(R.id.iv_evaluate_order_photo);
		productNameView = (TextView) findViewById(R.id.tv_evaluate_order_name);
		anonymousCheckBox = (CheckBox) findViewById(R.id.cb_anonymous);
		addShopcartButton = (TextView) findViewById(R.id.tv_product_detail_addshopcart);
		photoGrid = (GridView) findViewById(R.id.grid_pic_select);
		descriptionEdit = (EditText) findViewById(R.id.et_evaluate_descript);
		ratingBar = (RatingBar) findViewById(R.id.rb_evalute_product);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		productNameView.setText(productName);
		photoDrawables = new ArrayList<Drawable>();

		productImageView.setDefaultImageResId(R.drawable.icon_default);
		productImageView.setImageUrl(productPhotoUrl, RequestManager
				.getInstance().getImageLoader());

		addShopcartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text or at least one photo path is required, so a rating alone is refused. The
				// raw text is checked, so whitespace-only text counts as filled.
				if (!TextUtils.isEmpty(descriptionEdit.getText().toString())
						|| PictureConfig.selectedPaths.size() != 0) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("authcode", authCode);
					param.put("product_id ", productId);
					param.put("order_no", orderNo);
					param.put("content", descriptionEdit.getText().toString());
					param.put("star", CommonUtil.formatPrice(ratingBar
							.getRating() + ""));

					String descriptionText = descriptionEdit.getText()
							.toString();
					showLoading("正在上传图片");
					// The request is given the file paths, not the decoded bitmaps, so the upload
					// does not wait for background decoding to finish.
					AddCommentRequest httpRequest = new AddCommentRequest(
							uploadCallback, authCode, productId, orderNo,
							CommonUtil.formatPrice(ratingBar.getRating() + ""),
							descriptionText, PictureConfig.selectedPaths);
					RequestManager.getInstance().addToRequestQueue(httpRequest);
				} else {
					showToast("文字描述和图片至少填一种");
				}
			}
		});

		// The checked state only swaps the box's drawable; the upload above does not read it.
		anonymousCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							anonymousCheckBox
									.setButtonDrawable(R.drawable.shoppingcart_selected);
						} else {
							anonymousCheckBox
									.setButtonDrawable(R.drawable.shoppingcart_normal);
						}
					}
				});

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Clamps the minimum to one star: dragging to 0.5 or to 0 sets the bar back to
				// 1.0.
				if (rating <= 1.0f) {
					EvaluationOrderActivity.this.ratingBar.setRating(1.0f);
				}
			}
		});

		Drawable pic_add = getResources().getDrawable(
				R.drawable.compose_pic_add_highlighted);
		photoDrawables.add(pic_add);

		photoAdapter = new PhotoGridAdapter(this);
		// Decoding is asynchronous, so the grid first shows only the add cell and fills in as
		// handler messages arrive.
		photoAdapter.reloadPhotos();
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The add cell comes after the last bitmap because getCount is the bitmap count
				// plus one. With two bitmaps, positions 0 and 1 open PhotoActivity with that index
				// as "ID", and position 2 opens the photo source popup.
				if (position == PictureConfig.selectedBitmaps.size()) {
					new PhotoPopupWindow(EvaluationOrderActivity.this,
							photoGrid);
				} else {
					Intent intent = new Intent(EvaluationOrderActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loading is dismissed on FINISH whatever the outcome. On success, "update_order" is posted to
	 * the order lists and the screen closes; on failure it stays open so the user can retry.
	 */
	private ResponseCallback<ApiRequest2> uploadCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 response) {
			if (RequestState.FINISH == state) {
				dismissLoading();
				if (response.error.isSuccess()) {
					showToast("上传成功");

					EventBus.getDefault().post("update_order");
					finish();
				} else {
					showToast("上传图片失败，请重试");
				}
			}
			return false;
		}
	};

	/**
	 * Needs mounted external storage. It creates DCIM/Camera if missing, names the file from the
	 * current time in milliseconds plus ".jpg", and passes it as EXTRA_OUTPUT, so the camera
	 * writes there and the result intent's data is not read.
	 */
	public void openCamera() {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (PictureConfig.isExternalStorageMounted()) {

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
			if (!file.exists()) {
				file.mkdirs();
			}
			File pictureFile = new File(
					Environment.getExternalStorageDirectory()
							+ "/DCIM/Camera/", String.valueOf(System
							.currentTimeMillis()) + ".jpg");

			cameraPhotoPath = pictureFile.getPath();
			Uri uri = Uri.fromFile(pictureFile);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(captureIntent, REQUEST_CAPTURE);
		} else {
			Toast.makeText(this, "SDcard不存在", 0).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAPTURE: {
			// A capture is kept only while fewer than three paths are selected and only when the
			// result is RESULT_OK; a fourth photo or a cancelled capture adds nothing.
			if (PictureConfig.selectedPaths.size() < 3) {
				if (resultCode == Activity.RESULT_OK) {
					PictureConfig.selectedPaths.add(cameraPhotoPath);
					// Since reloadPhotos decodes from the cursor, only the new path is decoded:
					// with the cursor at 2 and three paths, just the third path is loaded.
					photoAdapter.reloadPhotos();
					photoAdapter.notifyDataSetChanged();
					photoGrid.invalidate();
				}
			}

			break;
		}
		// The picker's result is reloaded whatever its result code; decoding happens only if
		// selectedPaths has grown past selectedIndex.
		case 1: {
			photoAdapter.reloadPhotos();
			photoAdapter.notifyDataSetChanged();
			photoGrid.invalidate();
		}
		default:
			break;
		}

	}

	/**
	 * Clears the static state shared between screens. The lists and the cursor are reset together
	 * so the cursor, 0, matches the empty path list; the loader loop depends on that.
	 */
	private void resetPublishState() {
		ImageCacheUtil.clearCache();
		PictureConfig.selectedPaths.clear();
		PictureConfig.compressEnabled = true;
		PictureConfig.selectedBitmaps.clear();
		PictureConfig.selectedIndex = 0;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting here means the next review screen starts with no photos left over from this
		// one.
		resetPublishState();

		unregisterReceiver(uploadReceiver);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the photo grid from PictureConfig.selectedBitmaps and adds one trailing add cell; it
	 * holds no list of its own.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		private boolean editing;
		private int position = -1;

		/**
		 * The no-argument Handler binds to the looper of the thread that builds the adapter, which
		 * is the UI thread in initViews, so posted work and what=1 refreshes run there.
		 */
		Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					photoAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		public boolean isEditing() {
			return editing;
		}

		public void setEditing(boolean editing) {
			this.editing = editing;
		}

		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void reloadPhotos() {

			loadBitmaps();
		}

		/**
		 * One extra cell for the add button, so with no photos the count is 1.
		 */
		public int getCount() {
			return PictureConfig.selectedBitmaps.size() + 1;
		}

		/**
		 * Items carry no data or ids; the grid's click listener works from the position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add icon is decoded from resources each time that cell is bound.
			if (position == PictureConfig.selectedBitmaps.size()) {
				Bitmap bt = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused);
				holder.image.setImageBitmap(bt);
			} else {
				// Index access is valid because selectedBitmaps is changed only by runnables
				// posted to this UI-thread handler, never during binding.
				holder.image.setImageBitmap(PictureConfig.selectedBitmaps.get(position));

			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		// Decodes the not yet loaded selected photos on a background thread
		public void loadBitmaps() {
			new Thread(new Runnable() {
				public void run() {
					// The loop runs until the cursor equals the path count. Each path is decoded,
					// queued to be appended on the UI thread, saved to the image cache, and then
					// the cursor advances and a refresh message is sent.
					synchronized (LOADER_LOCK) {
						// The loop ends only when the cursor equals the size exactly, so the
						// cursor must never pass the list size; resetPublishState clears both
						// together.
						while (PictureConfig.selectedIndex != PictureConfig.selectedPaths.size()) {
							try {
								String path = PictureConfig.selectedPaths.get(PictureConfig.selectedIndex);
								final Bitmap bitmap = (new BitmapLoader())
										.decodeSampledBitmap(path);
								uiHandler.post(new Runnable() {
									public void run() {
										// Appending on the UI thread keeps getCount and getView
										// from seeing the list change during layout; the handler
										// runs posts in order, so bitmap order matches path order.
										PictureConfig.selectedBitmaps.add(bitmap);
									}
								});
								// The cache key is the file name between the last "/" and the last
								// ".", so ".../DCIM/Camera/123.jpg" is stored as "123".
								ImageCacheUtil.saveBitmap(bitmap, "" + path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf(".")));
								PictureConfig.selectedIndex++;
								Message message = new Message();
								message.what = 1;
								uiHandler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// A failed decode still advances the cursor so the loop cannot
								// retry forever. That path gets no bitmap, so the grid then shows
								// one fewer photo than selectedPaths holds.
								PictureConfig.selectedIndex++;
							}
						}

						// A final refresh is sent even when nothing was decoded.
						Message message = new Message();
						message.what = 1;
						uiHandler.sendMessage(message);
					}
				}
			}).start();
		}

	}

	/**
	 * The popup shows itself from its constructor, so callers only construct it. It is full-screen
	 * and anchored at the bottom, and it has a background drawable so that touches outside it can
	 * dismiss it.
	 */
	public class PhotoPopupWindow extends PopupWindow {

		public PhotoPopupWindow(Context context, View parent) {

			View view = View.inflate(context, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent1 = new Intent(EvaluationOrderActivity.this,
							TestPicActivity.class);
					// Request code 1 is the picker case that onActivityResult reloads for.
					startActivityForResult(intent1, 1);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

}
