/*
 * Full-screen swipe viewer over the images held in the shared BitmapUtil.selectedImages list, with
 * one PhotoView page per image. Deleting here removes the image from that shared list and from the
 * pager. Removing the last image clears the selection, sends a broadcast and closes the screen.
 * Send reopens AddReportActivity with the incoming intent. The page index tracked by the page
 * listener decides which image a delete removes.
 */
package com.zenlevio.app.haima.activity.report;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.widget.zoom.PhotoView;
import com.zenlevio.app.haima.widget.zoom.ViewPagerFixed;

import java.util.ArrayList;

import unnamed.OrderEnums;
import unnamed.BitmapUtil;
import android.support.v4.view.PagerAdapter;

public class GalleryActivity extends BaseActivity {

    private Intent intent;
    private Context context;
    private ViewPagerFixed pager;
    /**
     * Index of the page last reported by onPageSelected; used as the delete position in both
     * selectedImages and photoViews.
     */
    private int currentIndex = 0;
    private int position;
    private Button sendButton, deleteButton;
    private ImageButton backButton;
    private TextView titleText;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Parallel to BitmapUtil.selectedImages, same order and size. It stays null when no images are
     * selected, giving the adapter a count of 0.
     */
    private ArrayList<View> photoViews = null;
    RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        context = this;
        //顶部按钮部分
        backButton = (ImageButton) findViewById(R.id.gallery_back);
        sendButton = (Button) findViewById(R.id.send_button);
        deleteButton = (Button) findViewById(R.id.gallery_del);
        backButton.setOnClickListener(new BackClickListener());
        sendButton.setOnClickListener(new SendClickListener());
        deleteButton.setOnClickListener(new DeleteClickListener());

        intent = getIntent();
        intent.getExtras();
        // The caller must pass "position" as a numeric string; Integer.parseInt throws for a
        // missing or non-numeric value.
        position = Integer.parseInt(intent.getStringExtra("position"));
        updateSendButton();
        //滑动部分
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageListener);

        for (int i = 0; i < BitmapUtil.selectedImages.size(); i++) {
            addPhoto(BitmapUtil.selectedImages.get(i).getBitmap());
        }
        pagerAdapter = new ImagePagerAdapter(photoViews);
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(10);

        // The starting page comes from the int extra "ID", defaulting to the first image.
        int id = intent.getIntExtra("ID", 0);
        pager.setCurrentItem(id);
    }

    /**
     * 添加视图
     */
    private void addPhoto(Bitmap bitmap) {
        if (photoViews == null)
            photoViews = new ArrayList<View>();
        PhotoView photoView = new PhotoView(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setImageBitmap(bitmap);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoViews.add(photoView);
    }

    /**
     * The label shows the selected count against OrderEnums.maxImages, e.g. three images read
     * "完成(3/" plus the maximum. With none it is greyed and made unclickable.
     */
    public void updateSendButton() {
        if (BitmapUtil.selectedImages.size() > 0) {
            sendButton.setText("完成(" + BitmapUtil.selectedImages.size()
                    + "/" + OrderEnums.maxImages + ")");
            sendButton.setPressed(true);
            sendButton.setClickable(true);
            sendButton.setTextColor(Color.WHITE);
        } else {
            sendButton.setPressed(false);
            sendButton.setClickable(false);
            sendButton.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    /**
     * 返回按钮事件
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }


    class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reuses the received intent, extras included. CLEAR_TOP with SINGLE_TOP brings an
            // existing AddReportActivity to the front instead of stacking a new one.
            finish();
            intent.setClass(context, AddReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Deleting the only image empties the shared selection and resets its counter. The
            // broadcast lets other screens refresh before this one closes.
            if (photoViews.size() == 1) {
                BitmapUtil.selectedImages.clear();
                BitmapUtil.selectedCount = 0;
                sendButton.setText("完成(" + BitmapUtil.selectedImages.size()
                        + "/" + OrderEnums.maxImages + ")");
                Intent it = new Intent("data.broadcast.action");
                sendBroadcast(it);
                finish();
            } else {
                // Removes the same index from the shared list and the page list so they stay
                // aligned, and keeps selectedCount in step.
                BitmapUtil.selectedImages.remove(currentIndex);
                BitmapUtil.selectedCount--;
                pager.removeAllViews();
                photoViews.remove(currentIndex);
                // The adapter caches its count, so setViews must run before notifyDataSetChanged
                // or the pager would use the old size.
                pagerAdapter.setViews(photoViews);
                sendButton.setText("完成(" + BitmapUtil.selectedImages.size()
                        + "/" + OrderEnums.maxImages + ")");
                pagerAdapter.notifyDataSetChanged();
            }

        }

    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            currentIndex = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    /**
     * 图片浏览适配器
     *
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<View> photoViews;

        /**
         * Cached size of photoViews, refreshed only in the constructor and setViews.
         */
        private int count;

        public ImagePagerAdapter(ArrayList<View> views) {
            super();
            this.photoViews = views;
            this.count = photoViews == null ? 0 : photoViews.size();
        }

        public void setViews(ArrayList<View> views) {
            this.photoViews = views;
            this.count = photoViews == null ? 0 : photoViews.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE：数据变化时重建所有页面
            return -2;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPagerFixed) arg0).removeView(photoViews.get(arg1 % count));

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // Any exception from addView is ignored. The same view is still returned as the page
            // key, which isViewFromObject matches by identity.
            try {
                ((ViewPagerFixed) arg0).addView(photoViews.get(arg1 % count), 0);
            } catch (Exception e) {

            }
            return photoViews.get(arg1 % count);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
