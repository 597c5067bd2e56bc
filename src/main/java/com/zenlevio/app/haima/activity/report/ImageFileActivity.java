/*
 * Shows the device's image folders in a grid, using the bucket list from ImageBucketHelper and
 * displayed by BucketAdapter, under a fixed photo title. Only the back button is handled, and it
 * closes the screen.
 */
package com.zenlevio.app.haima.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;

import unnamed.BucketAdapter;
import unnamed.ImageBucketHelper;

public class ImageFileActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private BucketAdapter fileAdapter;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_image_file);
        context = this;
        findViewById(R.id.gallery_back).setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.fileGridView);
        TextView textView = (TextView) findViewById(R.id.headerTitle);
        textView.setText(R.string.photo);
        fileAdapter = new BucketAdapter(this, ImageBucketHelper.getInstance().getBuckets(false));
        gridView.setAdapter(fileAdapter);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls to the
        // default and does nothing.
        switch (v.getId()) {
            case R.id.gallery_back:
                finish();
                break;

            default:
                break;
        }
    }
}
