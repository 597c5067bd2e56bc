/*
 * Shows one health-check product, fetched by an id passed in the starting Intent, and chains three
 * requests: the product, then its sales count, then the cities it covers. onResult parses the
 * product, starts the sales request and calls bindProduct. The sales callback in turn requests the
 * geo list, so the city text loads only after the sales count succeeds. bindProduct fills the
 * header, price and attribute views and adds one image view per <img> tag found in the product
 * description. The call and buy buttons become active only once a product has been bound.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.GoProductBean;
import com.zenlevio.app.haima.bean.ProvinceBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequests;
import unnamed.CommonDialog;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.ProductionApi;
import unnamed.ProductionRequest;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.ViewSizer;

// 产品详情页
public class GoProductDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ProductionRequest> {
	/**
	 * Intent extra key under which callers such as the list screen pass the product id.
	 */
	public static final String PRODUCT_ID = "product_id";
	private String productId;

	private TextView telTv;
	private TextView priceTv;
	private TextView productNameTv;
	private TextView buyTv;
	private TextView personNumTv;
	private TextView isEmptyTv;
	private NetworkImageView imageView;
	private TextView saleNumTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_product_detail);

		// Sent as is to all three requests; null if the extra is absent.
		productId = getIntent().getStringExtra(PRODUCT_ID);

		initViews();
		loadData();
	}

	private void loadData() {
		// The loading indicator is dismissed in onResult and again in cityListCallback.
		showLoading();
		ProductionApi.getProduction(this, productId);
	}


	private LinearLayout imageContainer;

	public void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);

		imageView = (NetworkImageView) findViewById(R.id.imageView);
		productNameTv = (TextView) findViewById(R.id.product_name_tv);
		telTv = (TextView) findViewById(R.id.tel_tv);
		priceTv = (TextView) findViewById(R.id.product_price_tv);
		buyTv = (TextView) findViewById(R.id.buy_tv);
		personNumTv = (TextView) findViewById(R.id.person_num_tv);
		isEmptyTv = (TextView) findViewById(R.id.is_empty_tv);
		saleNumTv = (TextView) findViewById(R.id.sale_num_tv);
		imageContainer = (LinearLayout) findViewById(R.id.imageView_container_ll);
		expandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ib:
				finish();
				break;
			case R.id.tel_tv:
				showCallDialog();
				break;
			case R.id.buy_tv:
				// Hands the parsed product to the order screen as a Serializable extra; this
				// listener is attached only in bindProduct, after product has been assigned.
				Intent intent = new Intent(this, GoConfirmOrderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("product_bean", product);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}


	/**
	 * On success shows the sold count and only then requests the cities, so a failed sales request
	 * leaves the city text empty.
	 */
	private ResponseCallback<ApiRequest2> saleNumCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 t) {
			if (RequestState.FINISH == state) {
				if (t.error.isSuccess() && t.response != null) {
					try {
						// sale_num is read as a string and appended to the sold label, so a value
						// of 25 shows as 已售25.
						String saleNum = JsonUtil.getString(t.data, "sale_num");
						saleNumTv.setText("已售" + saleNum);
					       // 获取地址
						ProductionApi.getGeos(cityListCallback,productId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

	private void loadSaleNum(String pId) {
		ApiRequests.getProductSale(saleNumCallback, pId);
	}

	private List<ProvinceBean.CityBean> cities = new ArrayList<>();

	@Override
	public boolean onResult(RequestState state, ProductionRequest t) {
		if (RequestState.FINISH == state) {
			dismissLoading();
			// Success means error code 200 and a response body; any other result only dismisses
			// the loading indicator.
			if (t.error.getCode() == 200 && t.response != null) {
				try {
					// The product sits under data.production; its JSON text is re-parsed into
					// GoProductBean.
					String dataarrays = JsonUtil.getJSONObject(JsonUtil.getJSONObject(t.response, "data"),
							"production").toString();
					product = GsonUtil.fromJson2(dataarrays, GoProductBean.class);
					// Fired before binding; its callback later starts the geo request.
					loadSaleNum(productId);
					bindProduct();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private GoProductBean product;
	private ExpandableTextView expandTextView;

	// 获取地址 cityListCallback
	private ResponseCallback<ProductionRequest> cityListCallback = new ResponseCallback<ProductionRequest>() {
		@Override
		public boolean onResult(RequestState state, ProductionRequest t) {
			if (RequestState.FINISH == state) {
				dismissLoading();
				if (t.error.getCode() == 200 && t.response != null) {
					JSONArray geos;
					try {
						// Each element of data.geos is a province whose own geos list holds its
						// cities; those cities are appended to cities in response order.
						geos = JsonUtil.getJSONArray(JsonUtil.getJSONObject(t.response, "data"), "geos");
						if (geos != null) {
							for (int i=0; i < geos.length(); i++) {
								ProvinceBean provinceBean = GsonUtil.fromJson2(geos.get(i).toString(), ProvinceBean.class);
								for(int j = 0; j < provinceBean.geos.size(); j++){
									cities.add(provinceBean.geos.get(j));
									// Rebuilds the text from the whole list each time, so the last
									// call shows every city added.
									refreshCityText();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

	/**
	 * Joins city names with "、" and no separator after the last; cities A, B, C give "A、B、C", and
	 * an empty list gives an empty string.
	 */
	private void refreshCityText(){
		String tempText = "";
		for (int i = 0; i < cities.size(); i++){
			if (i == cities.size()-1){
				tempText += cities.get(i).name;
			}else {
				tempText += cities.get(i).name + "、";
			}
		}
		expandTextView.setText(tempText);
	}

	private void bindProduct() {
		imageView.setDefaultImageResId(R.drawable.icon_default_16_10);
		// Uses the first entry of product.pictures as the header image, so that list must hold at
		// least one picture.
		imageView.setImageUrl(product.pictures.get(0).url, RequestManager.getInstance().getImageLoader());
		// Passes 10 then 16, the same height-then-width order used for the description images
		// below.
		ViewSizer.setAspectSizeByScale(this, imageView, 10, 16, 1);
		productNameTv.setText(product.name);
		// Phone and buy clicks are wired only here, after a product exists, so taps before loading
		// do nothing.
		telTv.setOnClickListener(this);
		priceTv.setText(CommonUtil.formatMoneyWithSymbol(product.discountPrice));
		buyTv.setOnClickListener(this);
		personNumTv.setText("可测" + product.testeeNum + "人");
		// An isFasting of 0 means no fasting is needed; any other value shows the fasting-required
		// label.
		if (product.isFasting == 0) {
			isEmptyTv.setText("无需空腹");
		} else {
			isEmptyTv.setText("需空腹");
		}

		// Each description image gets its own wrap-content view, sized from its data-h and data-w
		// values and appended to imageContainer in document order.
		List<GoProductBean.Pictures> photos = parseDescriptionPictures(product.description);
		for (int i = 0; i < photos.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			NetworkImageView imageView = new NetworkImageView(this);
			imageView.setImageUrl(photos.get(i).url, RequestManager.getInstance().getImageLoader());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(params);
			ViewSizer.setAspectSizeByScale(this, imageView, photos.get(i).height, photos.get(i).width,1);
			imageContainer.addView(imageView);
		}
	}

	/**
	 * Scans the HTML description case-insensitively for <img> tags and pulls src, data-w and
	 * data-h from each; <img src="a.jpg" data-w="750" data-h="400"> yields url a.jpg, width 750,
	 * height 400. A missing attribute leaves that field unset, and every tag found adds one entry,
	 * even one without src.
	 */
	private List<GoProductBean.Pictures> parseDescriptionPictures(String description) {
		List<GoProductBean.Pictures> list = new ArrayList<>();
		String rgexStr = "<img[^>]*\\>";
		Pattern p_img = Pattern.compile(rgexStr, Pattern.CASE_INSENSITIVE);
		Matcher m = p_img.matcher(description);
		while (m.find()) {
			String img = m.group();
			Matcher m_picture = Pattern.compile("(?<=src=\")" + ".+?(?=\")",
					Pattern.CASE_INSENSITIVE).matcher(img);
			Matcher m_width = Pattern.compile("(?<=data-w=\")" + ".+?(?=\")",
					Pattern.CASE_INSENSITIVE).matcher(img);
			Matcher m_height = Pattern.compile("(?<=data-h=\")" + ".+?(?=\")",
					Pattern.CASE_INSENSITIVE).matcher(img);

			GoProductBean.Pictures p = (new GoProductBean()).new Pictures();
			if (m_picture.find()) {
				p.url = m_picture.group();
			}
			if (m_width.find()) {
				// The quoted value must be a plain integer, as Integer.parseInt throws
				// NumberFormatException otherwise.
				p.width = Integer.parseInt(m_width.group());
			}
			if (m_height.find()) {
				p.height = Integer.parseInt(m_height.group());
			}
			list.add(p);
		}
		return list;
	}

	private CommonDialog dialog;

	private void showCallDialog() {
		// A dialog still open from an earlier tap is dismissed first, so only one is shown.
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new CommonDialog(this, "", "拨打: " + getResources().getString(R.string.service_tel));
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int index) {
				// Button index 1 confirms; ACTION_CALL dials the service number directly, which
				// needs the CALL_PHONE permission.
				if (1 == index) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.service_tel)));
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

}
