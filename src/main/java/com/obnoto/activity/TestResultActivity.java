/*
 * Shows a test-result screen. Its data is requested again on every resume using the province and
 * city ids of the stored city preference, and its sex image follows the stored gender preference.
 * The response goes to a ResultCallback built with this activity. Of the three clickable views,
 * one closes the screen and the other two open the questionnaire or recommendation screen and then
 * finish this one.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;

import unnamed.AreaManager;
import unnamed.BrandStoreApi;
import unnamed.PrefsUtil;
import unnamed.ResultCallback;

public class TestResultActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView resultTv;
    private ImageView sexIv;

    /**
     * Static accessor that gives code holding the activity its sex image view.
     */
    public static ImageView getSexIv(TestResultActivity activity) {
        return activity.sexIv;
    }

    private void requestResult() {
        showProgress();
        // Both ids come from the same stored city name, which is read twice; showProgress runs
        // before the request is sent.
        String provinceId = AreaManager
                .getInstance(this)
                .getCity(PrefsUtil.getString(this, "city", "北京市")).getFid();
        String cityId = AreaManager
                .getInstance(this)
                .getCity(PrefsUtil.getString(this, "city", "北京市")).getId();
        BrandStoreApi.loadTestResult(new ResultCallback(
                TestResultActivity.this), this, "1",provinceId, cityId);
    }

    private void initViews() {
        findViewById(R.id.custom_tv).setOnClickListener(this);
        resultTv = (TextView) findViewById(R.id.result_tv);
        findViewById(R.id.back_ib).setOnClickListener(this);
        resultTv.setOnClickListener(this);
        sexIv = (ImageView) findViewById(R.id.sex_iv);
        // A stored gender of "1", which is also the default when nothing is saved, picks one
        // drawable; any other value picks the other.
        if("1".equals(PrefsUtil.getString(this, "gender", "1"))){
            sexIv.setImageResource(R.drawable.nan2);
        }else{
            sexIv.setImageResource(R.drawable.nv2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.custom_tv://定制
                // Opening the questionnaire also finishes this screen, so back does not return
                // here.
                Intent customIntent = new Intent(TestResultActivity.this, QuestionActivity.class);
                startActivity(customIntent);
                finish();
                break;
            case R.id.result_tv:
                Intent intent = new Intent(TestResultActivity.this, RecommendActivity.class);
                // Passes from=2 to the recommendation screen and then finishes this one.
                intent.putExtra("from", 2);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        initViews();
    }

    @Override
    public void onResume() {
        // Placed in onResume, so the result is fetched again each time the screen comes back to
        // the foreground.
        requestResult();
        super.onResume();
    }

}
