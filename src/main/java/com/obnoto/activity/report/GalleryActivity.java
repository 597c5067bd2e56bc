/*
 * Shows the photos in SelectedPhotos.photos as full-screen pages in a ViewPagerFixed, starting at
 * the page named by the "ID" extra. onCreate wraps each selected bitmap in a PhotoView through
 * addPhoto and hands the resulting photoViews list to PhotoPagerAdapter. The delete button removes
 * the photo at currentPosition from both SelectedPhotos.photos and photoViews so their indexes
 * stay aligned, then makes the pager rebuild its pages. The send button shows how many photos are
 * selected out of 50 and hands the incoming intent on to AddReportActivity.
 */
package com.obnoto.activity.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.widget.zoom.PhotoView;
import com.obnoto.widget.zoom.ViewPagerFixed;

import java.util.ArrayList;

import unnamed.BasePagerAdapter;
import unnamed.PageChangeListener;
import unnamed.SelectedPhotos;

public class GalleryActivity extends BaseActivity {
	private PhotoPagerAdapter adapter;

	private ViewPagerFixed viewPager;

	private ImageButton backButton;
	private Button sendButton;
	private Button deleteButton;

	private Intent intent;

	private Context context;

	private int position;

	/**
	 * Index of the photo that DeleteListener removes; it starts at 0 and is changed only through
	 * setCurrentPosition.
	 */
	private int currentPosition = 0;

	/**
	 * Static so that code outside this class, such as a page-change listener, can move the delete
	 * target when the visible page changes.
	 */
	public static void setCurrentPosition(GalleryActivity activity, int position) {
		activity.currentPosition = position;
	}

	/**
	 * Created on the first addPhoto call, so it stays null when no photo is selected; the adapter
	 * then reports 0 pages and DeleteListener treats the null list like a single remaining photo.
	 */
	private ArrayList<View> photoViews = null;

	/**
	 * Each bitmap gets its own PhotoView with a black background that fills the pager page, and is
	 * appended so its index matches its index in SelectedPhotos.photos.
	 */
	private void addPhoto(Bitmap bitmap) {
		if (photoViews == null)
			photoViews = new ArrayList<View>();
		PhotoView photoView = new PhotoView(this);
		photoView.setBackgroundColor(Color.BLACK);
		photoView.setImageBitmap(bitmap);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		photoView.setLayoutParams(layoutParams);
		photoViews.add(photoView);
	}

	/**
	 * With three photos selected the label becomes "完成(3/50)" and the button turns white and
	 * clickable; with none the label is left as it was and the button is greyed out and can't be
	 * clicked.
	 */
	public void updateSendButton() {
		if (SelectedPhotos.photos.size() > 0) {
			sendButton.setText("完成(" + SelectedPhotos.photos.size()
					+ "/50)");
			sendButton.setPressed(true);
			sendButton.setClickable(true);
			sendButton.setTextColor(Color.WHITE);

		} else {
			sendButton.setPressed(false);
			sendButton.setClickable(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		context = this;
		backButton = (ImageButton) findViewById(R.id.gallery_back);
		sendButton = (Button) findViewById(R.id.send_button);
		deleteButton = (Button) findViewById(R.id.gallery_del);
		backButton.setOnClickListener(new BackListener());
		sendButton.setOnClickListener(new SendListener());
		deleteButton.setOnClickListener(new DeleteListener());
		intent = getIntent();
		intent.getExtras();
		// The "position" extra must be a decimal string; a missing or non-numeric value makes
		// parseInt throw and onCreate fails.
		position = Integer.parseInt(intent.getStringExtra("position"));
		updateSendButton();

		viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// Pages are built in selection order, which is what lets DeleteListener remove the same
		// index from both lists.
		for (int i = 0; i < SelectedPhotos.photos.size(); i++) {
			addPhoto(SelectedPhotos.photos.get(i).getBitmap());
		}

		adapter = new PhotoPagerAdapter(photoViews);
		viewPager.setAdapter(adapter);
		// Leaves a 10 pixel gap between neighbouring pages.
		viewPager.setPageMargin(10);
		// Without an "ID" extra the pager opens on the first photo.
		int id = intent.getIntExtra("ID", 0);
		viewPager.setCurrentItem(id);
	}

	class BackListener implements View.OnClickListener {
		private BackListener() {
		}

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Removes the photo on the current page; removing the last one clears the selection and closes the gallery.
	 */
	class DeleteListener implements View.OnClickListener {
		private DeleteListener() {
		}

		@Override
		public void onClick(View v) {
			if (photoViews == null || photoViews.size() == 1) {
				SelectedPhotos.photos.clear();
				SelectedPhotos.selectedCount = 0;
				sendButton.setText("完成(" + SelectedPhotos.photos.size()
						+ "/50)");
				// Tells any receiver registered for this action that the selection was emptied
				// before the gallery closes.
				Intent intent = new Intent("data.broadcast.action");
				sendBroadcast(intent);
				finish();
			} else {
				// Both lists lose the same index; with three photos and currentPosition 1, the
				// second photo leaves each list and two remain.
				SelectedPhotos.photos.remove(currentPosition);
				SelectedPhotos.selectedCount--;
				// All pages are detached first, and because getItemPosition returns POSITION_NONE,
				// notifyDataSetChanged makes the pager instantiate every remaining page again.
				viewPager.removeAllViews();
				photoViews.remove(currentPosition);
				// setViews recomputes the adapter's cached count, which would otherwise still
				// include the removed page.
				adapter.setViews(photoViews);
				sendButton.setText("完成("+ SelectedPhotos.photos.size() + "/50)");
				adapter.notifyDataSetChanged();
			}
		}

	}

	class SendListener implements View.OnClickListener {
		private SendListener() {
		}

		@Override
		public void onClick(View v) {
			// The incoming intent, with all its extras, is reused to start AddReportActivity after
			// this screen is finished.
			finish();
			intent.setClass(context, AddReportActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Serves the PhotoViews themselves as the page objects; count is cached, so setViews must be
	 * called after the list changes.
	 */
	class PhotoPagerAdapter extends BasePagerAdapter {

		private int count;
		private ArrayList<View> views;

		public PhotoPagerAdapter(ArrayList<View> views) {
			this.views = views;
			count = views == null ? 0 : views.size();
		}

		public void setViews(ArrayList<View> views) {
			this.views = views;
			count = views == null ? 0 : views.size();
		}

		/**
		 * The page index is taken modulo count to pick the view; count is never 0 here, because
		 * getCount returns 0 for an empty list and the pager then creates no pages.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPagerFixed) arg0).removeView(views.get(arg1 % count));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return count;
		}

		// POSITION_NONE, so every page is rebuilt after a change
		@Override
		public int getItemPosition(Object object) {
			return -2;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// The view goes in at child index 0; any exception from addView, such as the one
			// Android throws when a view already has a parent, is ignored and the view is still
			// returned.
			try {
				((ViewPagerFixed) arg0).addView(views.get(arg1 % count), 0);

			} catch (Exception e) {

			}
			return views.get(arg1 % count);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity is enough to match a page to
			// its view.
			return arg0 == arg1;
		}

	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when onCreate
	 * registers it with the pager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(
			this);

}
