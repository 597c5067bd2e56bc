/*
 * Shows one page per activity banner in a swipeable pager, with a row of dots that marks the
 * current page. The constructor builds everything in initView. It sizes the container from the
 * screen width, then creates one image view and one dot per activity in the same order. Finally it
 * attaches a pager adapter over the image list and a page listener that recolors the dots. The
 * images, indicators and activities lists share indexes, so position i means the same activity in
 * each. Tapping a page opens WebViewActivity with that activity's url, title, summary and cover,
 * then dismisses; the exit button only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.bean.ActivityBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing activity banners in a pager with page indicators
 */
public class AdDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The pager pages, one per activity and indexed like activities. The adapter adds and removes
     * these same instances instead of creating new views.
     */
    private ArrayList<NetworkImageView> images;

    /**
     * One dot per page. setCurrentIndicator walks all of them, so its length must match the number
     * of pages.
     */
    private ImageView[] indicators;

    private LinearLayout indicatorLayout;

    private ViewPager pager;

    private RelativeLayout container;

    /**
     * Read in initView, so it must be set before initView runs. A null list throws inside
     * initView's try block, so setContentView is never reached.
     */
    private List<ActivityBean> activities;

    public AdDialog(Context context, List<ActivityBean> datas) {
        this(context, R.style.CommonDialogStyle, datas);
    }

    /**
     * Constructor
     *
     * @param context
     * @param theme
     */
    public AdDialog(Context context, int theme, List<ActivityBean> datas) {
        // The theme argument is not passed on here; the dialog gets CommonDialogStyle whatever
        // theme is given.
        super(context, R.style.CommonDialogStyle);
        this.activities = datas;
        // Must follow the assignment above, because initView sizes both arrays and builds the
        // pages from activities.
        initView(context);
    }

    /**
     * Init Dialog View
     *
     * @param context
     */
    private void initView(Context context) {
        // Any failure while building is printed and swallowed, leaving the dialog with whatever
        // views were set up before it.
        try {

            // Get screen width and height
            int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

            final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad_layout, null);

            container = (RelativeLayout) view.findViewById(R.id.container_rl);

            indicatorLayout = (LinearLayout) view.findViewById(R.id.vol_ll);

            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
            // Container width is the screen width minus 60 dp. For example, on a 1080 px screen
            // where the conversion gives 180 px, the width is 900.
            containerParams.width = screenWidth - CommonUtil.dpToPx(context, 60.0f);
            // Height keeps a 13:10 ratio to the width. Integer math gives 900 * 13 / 10 = 1170 for
            // the example above.
            containerParams.height = containerParams.width * 13 / 10;
            container.setLayoutParams(containerParams);

            pager = (ViewPager) view.findViewById(R.id.dialog_image_scan_layout_viewpager);

            ImageButton exitButton = (ImageButton)view.findViewById(R.id.exit_ib);

            // init images
            images = new ArrayList<NetworkImageView>(activities.size());
            // Both collections are sized from the activity count. An empty list gives a pager with
            // no pages and an empty dot row.
            indicators = new ImageView[activities.size()];
            NetworkImageView item;
            ImageView indicator;
            LinearLayout.LayoutParams indicatorParams;
            for (int i = 0; i < activities.size(); i++) {
                // init
                item = new NetworkImageView(context);
                // The -1 values are MATCH_PARENT; they are replaced at once by the exact container
                // size, so every page fills the container.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.width = containerParams.width;
                params.height = containerParams.height;
                item.setScaleType(ImageView.ScaleType.FIT_XY);
                item.setLayoutParams(params);

                item.setDefaultImageResId(R.drawable.icon_default_13_10);
                item.setImageUrl(activities.get(i).cover_pic, RequestManager.getInstance().getImageLoader());
                // The tag carries the activity's url. The page click handler reads it back with
                // getTag.
                item.setTag(activities.get(i).url);
                images.add(item);

                // indicator
                indicator = new ImageView(context);
                indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The pager opens on page 0, so the first dot starts highlighted. Every later dot
                // gets a 10 dp left margin to space it from its neighbour.
                if (i == 0) {
                    indicator.setBackgroundResource(R.drawable.circle_b);
                } else {
                    indicatorParams.leftMargin = CommonUtil.dpToPx(context, 10.0f);
                    indicator.setBackgroundResource(R.drawable.circle_w);
                }
                indicator.setLayoutParams(indicatorParams);
                indicators[i] = indicator;
                indicatorLayout.addView(indicator);
            }

            // Set after the loop, because the adapter counts and serves the images list filled
            // above.
            pager.setAdapter(new AdPagerAdapter());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    setCurrentIndicator(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // The back key closes the dialog, but touching outside it does not.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            setContentView(view, new LinearLayout.LayoutParams(screenWidth, screenHeight));

            exitButton.setOnClickListener(this);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the exit button is registered with this listener, so this closes the dialog.
        dismiss();
    }

    /**
     * Highlights the indicator of the selected page
     *
     * @param index
     */
    private void setCurrentIndicator(int index) {
        try {
            // Exactly the dot at index gets circle_b and all others circle_w. An index outside the
            // array leaves every dot white.
            for (int i = 0; i < indicators.length; i++) {
                if (index == i) {
                    indicators[i].setBackgroundResource(R.drawable.circle_b);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.circle_w);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Pager Adapter
     *
     */
    class AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages while images is still null, before initView has filled it.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object returned by instantiateItem is the view itself, so identity decides
            // the match.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Adds the stored instance. destroyItem removes it again, so the same view can be
            // re-added when the page comes back.
            container.addView(images.get(position));

            // The listener is replaced each time the page is instantiated. It captures position,
            // which indexes both images and activities.
            images.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The isShowing check ignores taps once the dialog is gone. The dialog is
                    // dismissed after the activity is started.
                    if (isShowing()) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        String url = (String) images.get(position).getTag();
                        intent.putExtra("prize_url", url);
                        intent.putExtra("title", activities.get(position).title);
                        intent.putExtra("text", activities.get(position).summary);
                        intent.putExtra("imageUrl", activities.get(position).cover_pic);
                        intent.putExtra("show_share", true);
                        getContext().startActivity(intent);
                        dismiss();
                    }
                }
            });
            return images.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the view's index in images. For a view not in the list, indexOf gives -1,
            // which PagerAdapter treats as POSITION_UNCHANGED.
            return images.indexOf(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for this position; instantiateItem puts the same instance
            // back later.
            container.removeView(images.get(position));
        }
    }
}
