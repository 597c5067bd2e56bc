/*
 * Shows a full-screen dialog that pages through images loaded from a list of URLs, starting at a
 * chosen index. Construction builds one PhotoView per URL at once. The inner PagerAdapter adds
 * each view to the pager on demand and removes it when it leaves. A tap on any image or on the
 * exit button dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.support.v4.view.PagerAdapter;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.zoom.ViewPagerFixed;
import com.zenlevio.app.haima.widget.zoom.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageScanDialog extends Dialog implements
		View.OnClickListener {
	private ViewPagerFixed viewPager;
	private ArrayList<PhotoView> photoViews;

	public ImageScanDialog(Context context, List<String> urlList, int defaultPageIndex) {
		// Uses the common dialog style. The three-argument style parameter is passed along here.
		this(context, R.style.CommonDialogStyle , urlList, defaultPageIndex);
	}

	public ImageScanDialog(Context context, int defStyle, List<String> urlList,
			int defaultPageIndex) {
		super(context, R.style.CommonDialogStyle);
		initViews(context, urlList, defaultPageIndex);
	}

	private void initViews(Context context, List<String> urlList, int defaultPageIndex) {
		// Any exception during setup is only printed, which leaves the dialog without its content.
		try {
			int screenW = getWindow()
					.getWindowManager().getDefaultDisplay().getWidth();
			int screenH = getWindow()
					.getWindowManager().getDefaultDisplay().getHeight();
			LayoutInflater lif = LayoutInflater.from(getContext());
			View dialogLayout = lif.inflate(
					R.layout.dialog_image_scan_layout, null);
			viewPager = (ViewPagerFixed) dialogLayout
					.findViewById(R.id.dialog_image_scan_layout_viewpager);
			ImageButton exitIB = (ImageButton) dialogLayout
					.findViewById(R.id.exit_ib);
			// Every page view is created and starts loading here, before the pager asks for any.
			// Each image is capped to the screen size.
			int urlCount = urlList.size();
			photoViews = new ArrayList<PhotoView>(urlCount);
			for (int i = 0; i < urlCount; i++) {
				PhotoView photoView = new PhotoView(context);
				photoView.setImageUrl(urlList.get(i), RequestManager.getInstance().getImageLoader());
				photoView.setMaxWidth(screenW);
				photoView.setMaxHeight(screenH);
				photoView.setAdjustViewBounds(true);
				photoViews.add(photoView);
			}
			viewPager.setAdapter(new ImagePagerAdapter());
			// Set after the adapter so the index refers to the populated pages.
			viewPager.setCurrentItem(defaultPageIndex);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			// Sizes the content to the full screen width and height.
			setContentView(dialogLayout, new LinearLayout.LayoutParams(screenW,
					screenH));
			exitIB.setOnClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoViews == null ? 0 : photoViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object returned by instantiateItem is the PhotoView itself, so identity
			// comparison identifies the page.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(photoViews.get(position));
			// Tapping the image closes the viewer. isShowing avoids dismissing twice.
			photoViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isShowing()) {
						dismiss();
					}
				}
			});
			return photoViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports the view's index in the fixed list, so pages keep their positions after
			// notifyDataSetChanged.
			return photoViews.indexOf(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The PhotoView stays in the list and is added again if the
			// page returns.
			container.removeView(photoViews.get(position));
		}
	}

}
