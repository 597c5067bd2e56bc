/*
 * An endless, auto-advancing image banner built on Gallery. setup builds one network image per
 * URL, installs an adapter that repeats them through a modulo, adds one indicator dot per image,
 * selects a middle position that maps to the first image and starts a Timer. Each timer tick is
 * passed to a Handler, which moves the gallery one item to the right. Touches pause the timer
 * until up or cancel, selection changes light the matching dot, and clicks report the image index
 * to an ItemClickListener.
 */
package com.zenlevio.app.haima.widget.roll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CommonUtil;
import unnamed.RequestManager;

public class MyAdGallery extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Static, so every instance reads the list built by the latest setup call. The adapter, the
	 * indicators and the timer all take their sizes from it.
	 */
	public static List<NetworkImageView> images;

	private Context context;
	private String[] imageUrls;
	private int interval;
	private LinearLayout indicatorContainer;
	/** selected indicator resource id */
	private int selectedIndicatorRes;
	/** unselected indicator resource id */
	private int unselectedIndicatorRes;
	/** timer for scroll */
	private Timer timer;
	private ItemClickListener listener;

	/**
	 * Image index of the selected item, from 0 to the image count minus 1. The last selection sets
	 * it, and clicks report it.
	 */
	private int currentIndex = 0;
	/**
	 * Index of the dot that is lit, so the next selection can turn it off.
	 */
	private int lastIndex = 0;

	/**
	 * Timer ticks arrive here, so the gallery is moved on the handler's thread, not on the Timer's
	 * thread. The right D-pad key makes Gallery step to the next item with its animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyAdGallery.this.onScroll(null, null, 1, 0);
			MyAdGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	};

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Initial the AdGallery
	 * 
	 * @param context
	 * @param imageUrls
	 *            imageUrls
	 * @param interval
	 *            the timer interval millis
	 * @param indicatorContainer
	 *            the indicator container
	 * @param selectedIndicatorRes
	 *            the selected indicator resource id
	 * @param unselectedIndicatorRes
	 *            the unselected indicator resource id
	 */
	public void setup(Context context, String[] imageUrls, int interval, LinearLayout indicatorContainer, int selectedIndicatorRes, int unselectedIndicatorRes) {
		// Call this before the gallery is shown or touched, because the adapter and the listeners
		// read the images list that this method creates.
		this.context = context;
		this.imageUrls = imageUrls;
		this.interval = interval;
		this.indicatorContainer = indicatorContainer;
		this.selectedIndicatorRes = selectedIndicatorRes;
		this.unselectedIndicatorRes = unselectedIndicatorRes;

		// initial the images
		initImages();

		setAdapter(new ImageAdapter());
		setOnItemClickListener(this);
		setOnTouchListener(this);
		setOnItemSelectedListener(this);
		setSoundEffectsEnabled(false);
		// 700 ms per step, unselected items fully opaque and no spacing, so each image fills the
		// strip edge to edge.
		setAnimationDuration(700);
		setUnselectedAlpha(1);
		setSpacing(0);
		// initial the indicators (before the selection, whose listener marks them)
		initIndicators();
		// With 4 images the count is Integer.MAX_VALUE: 2147483647 / 2 = 1073741823, then / 4 * 4
		// = 1073741820, whose remainder is 0. The gallery therefore starts on image 0 with room to
		// scroll both ways.
		setSelection(getCount() / 2 / images.size() * images.size());
		setFocusableInTouchMode(true);
		// start the auto scroll
		startAutoScroll();
	}

	// initial the images
	private void initImages() {
		images = new ArrayList<NetworkImageView>();

		for (int i = 0; i < imageUrls.length; i++) {
			NetworkImageView imageView = new NetworkImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setDefaultImageResId(R.drawable.icon_default_16_10);

			imageView.setImageUrl(imageUrls[i], RequestManager.getInstance().getImageLoader());

			imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			images.add(imageView);
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With fewer than two images the real count is used, so there is no wrap. Otherwise
			// the count is Integer.MAX_VALUE, so the strip looks endless.
			if (images.size() < 2) {
				return images.size();
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With 3 images, positions 4 and 7 both return image 1, the same view object each
			// time.
			return images.get(position % images.size());
		}
	}

	// initial the indicators
	private void initIndicators() {
		// With one image the indicator row collapses to zero height, so no dots are shown.
		if (indicatorContainer != null && images.size() < 2) {
			indicatorContainer.getLayoutParams().height = 0;
		} else if (indicatorContainer != null) {
			// The dots are 10 dp squares with a 10 dp left gap. Every dot shares this one params
			// object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dpToPx(getContext(), 10), CommonUtil.dpToPx(getContext(), 10));
			params.leftMargin = CommonUtil.dpToPx(getContext(), 10);

			if (indicatorContainer.getChildCount() > 0) {
				indicatorContainer.removeAllViews();
			}

			for (int i = 0; i < images.size(); i++) {
				View view = new View(context);
				view.setLayoutParams(params);
				view.setBackgroundResource(unselectedIndicatorRes);
				indicatorContainer.addView(view);
			}

			// The first dot is lit and lastIndex matches it, so the next selection turns it off.
			indicatorContainer.getChildAt(0).setBackgroundResource(selectedIndicatorRes);
			lastIndex = 0;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;

		// A fling more than 50 px to the right goes to the previous item; any other fling goes to
		// the next. Each fling moves exactly one item, whatever its speed.
		if (isFlingForward(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		this.onKeyDown(keyCode, null);

		return true;
	}

	private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX() + 50;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move stop the timer, so it cannot advance during a drag. Returning false lets
		// Gallery still handle the touch.
		if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			this.startAutoScroll();
		} else {
			this.stopAutoScroll();
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
		// Maps the adapter position back to an image. With 4 images, position 1073741821 gives
		// index 1.
		currentIndex = position % images.size();
		if (indicatorContainer != null && images.size() > 1) {
			indicatorContainer.getChildAt(lastIndex).setBackgroundResource(unselectedIndicatorRes);
			indicatorContainer.getChildAt(currentIndex).setBackgroundResource(selectedIndicatorRes);
			lastIndex = currentIndex;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onItemClicked(currentIndex);
		}
	}

	/**
	 * 自定义item click 接口
	 */
	public void setMyOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {
		void onItemClicked(int position);
	}

	// stop the auto scroll
	public void stopAutoScroll() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped and startAutoScroll makes
			// a new one.
			timer.cancel();
			timer = null;
		}
	}

	// start the auto scroll
	public void startAutoScroll() {
		// Runs only if no timer is running, there are at least two images and the interval is
		// positive. The first tick comes after one interval, then one every interval.
		if (timer == null && images.size() > 1 && interval > 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so it only posts a message; the handler moves the
					// gallery.
					handler.sendMessage(handler.obtainMessage(1));
				}
			}, interval, interval);
		}
	}

}
