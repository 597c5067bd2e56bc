/*
 * Shows the latest customization result as a gender image: it starts from the cached "gender"
 * value and, on each resume, asks the server for the latest result for the cached city and swaps
 * the image. Each button closes this screen: back just finishes, the custom button opens
 * QuestionActivity and the result text opens RecommendActivity with from = 2.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;

import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.AreaDao;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class TestResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView resultText;
	private ImageView sexImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		initViews();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen fetches the result again.
		refreshResult();

		super.onResume();
	}

	private void refreshResult() {
		showLoading();
		// The city comes from SpCache "city", defaulting to 北京市, and is resolved to parent and
		// area ids by name.
		String provinceId = AreaDao.getInstance(this).getAreaByName(SpCache.getString(this, "city", "北京市")).getFid();
		String cityId = AreaDao.getInstance(this).getAreaByName(SpCache.getString(this, "city", "北京市")).getId();
		ApiRequests.getLatestCustomizationResult(new ResponseCallback<ApiRequest2>() {
			@Override
			public boolean onResult(RequestState state, ApiRequest2 request) {
				// Loading is dismissed only once the request finishes; earlier states return
				// without touching it.
				if (state != RequestState.FINISH) {
					return false;
				}
				dismissLoading();
				if (!request.error.isSuccess()) {
					return false;
				}
				if (request.response == null) {
					return false;
				}
				try {
					// Gender "1" selects nan2 and anything else nv2; a missing data or gender key
					// throws a JSONException that is logged, and the image keeps its earlier
					// value.
					if (request.response.getJSONObject("data").getString("gender").equals("1")) {
						sexImage.setImageResource(R.drawable.nan2);
					} else {
						sexImage.setImageResource(R.drawable.nv2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
		}, this, "1", provinceId, cityId);
	}

	private void initViews() {
		findViewById(R.id.custom_tv).setOnClickListener(this);
		resultText = (TextView) findViewById(R.id.result_tv);
		findViewById(R.id.back_ib).setOnClickListener(this);
		resultText.setOnClickListener(this);
		sexImage = (ImageView) findViewById(R.id.sex_iv);
		// With no cached gender the default is "1", so nan2 is shown until the server reply
		// arrives.
		if ("1".equals(SpCache.getString(this, "gender", "1"))) {
			sexImage.setImageResource(R.drawable.nan2);
		} else {
			sexImage.setImageResource(R.drawable.nv2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;

		case R.id.custom_tv:
			startActivity(new Intent(this, QuestionActivity.class));
			finish();
			break;

		case R.id.result_tv:
			Intent intent = new Intent(TestResultActivity.this, RecommendActivity.class);
			intent.putExtra("from", 2);
			startActivity(intent);
			finish();
			break;
		}
	}

}
