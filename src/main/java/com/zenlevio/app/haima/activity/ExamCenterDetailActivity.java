/*
 * Shows one exam center and its product packages in a single list: the cover picture sits in the
 * header, the route, address, phone, rest day, environment pictures and a "more" control sit in
 * the footer, and the products fill the rows between them. The activity itself receives the detail
 * response. On success it binds the views, attaches the header, footer and adapter, and requests
 * the first product page. A separate callback appends each page and re-enables "more", which is
 * disabled while a page request is in flight and for good once a page returns fewer than three
 * items.
 */
package com.zenlevio.app.haima.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.location.MapActivity;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.ChilderListView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ComboAdapter;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.LoginChecker;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.ViewSizer;
import unnamed.CommonDialog;

/**
 * 体检中心详情页
 */
public class ExamCenterDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {
    /**
     * The intent extra that carries the center id; examCenterId is null when the extra is missing.
     */
    public static final String EXTRA_EXAM_CENTER_ID = "exam_center_id";
    private TextView titleView;
    private NetworkImageView coverImage;
    private TextView descView;
    private TextView routeView;
    private TextView environmentView;
    private TextView moreView;
    private TextView phoneView;
    private TextView addressView;
    private TextView restDayView;
    private ChilderListView picList;
    private ExamCenterDetailBean detail;
    /**
     * Grows across pages and is handed to the adapter again, as the same list, after each page.
     */
    private List<ProductBean> products = new ArrayList<ProductBean>();
    private ComboAdapter productAdapter;
    private String examCenterId;
    private View headerView;
    private View footerView;
    private XListView listView;
    private CommonDialog confirmDialog;
    /**
     * Sent as the page size, while productListener checks for the end of the list against a
     * literal 3, so the two must change together.
     */
    private final int PAGE_SIZE = 3;
    /**
     * Stays 0 until the detail loads, is set to 1 for the first product request, and goes up after
     * each successful page: the detail loads, page 1 is fetched, page becomes 2, and the next
     * "more" tap fetches page 2.
     */
    private int page = 0;
    private LinearLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_center_detail);
        examCenterId = getIntent().getStringExtra(EXTRA_EXAM_CENTER_ID);
        initViews();
        loadDetail();
    }

    private void loadDetail() {
        // The activity itself is the callback, so the result arrives in onResult.
        ApiRequests.getCenterDetail(this, examCenterId);
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        headerView = View.inflate(this, R.layout.item_examcenter_header, null);
        coverImage = (NetworkImageView) headerView
                .findViewById(R.id.imageView);
        ViewSizer.setAspectSizeByScale(this, coverImage, 5, 10, 1);
        coverImage.setDefaultImageResId(R.drawable.icon_default_16_10);

        footerView = View.inflate(this, R.layout.item_examcenter_footer, null);
        environmentView = (TextView) footerView
                .findViewById(R.id.environment_tv);
        picList = (ChilderListView) footerView
                .findViewById(R.id.mChilderListView);

        listView = (XListView) findViewById(R.id.listView);

        descView = (TextView) footerView.findViewById(R.id.desc_tv);
        moreView = (TextView) footerView.findViewById(R.id.more_tv);
        addressView = (TextView) footerView.findViewById(R.id.address_tv);
        phoneView = (TextView) footerView.findViewById(R.id.center_phone_tv);
        restDayView = (TextView) footerView
                .findViewById(R.id.rest_day_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            // The phone and address listeners are attached only in bindDetail, so these cases fire
            // only after the detail has loaded.
            case R.id.center_phone_tv:
                showConfirm("确认要拨打商家电话吗?");
                break;
            case R.id.address_tv:
                // Missing or non-numeric latitude and longitude open no map.
                if (detail.latitude != null && detail.longitude != null) {
                    try {
                        MapActivity.start(this, detail.center_name,
                                Double.parseDouble(detail.latitude),
                                Double.parseDouble(detail.longitude));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.more_tv:
                // The listener is removed before the request so repeated taps cannot ask for the
                // same page twice; it is set again only in productListener after a successful
                // response.
                moreView.setOnClickListener(null);
                loadProducts(page);
                break;
            default:
                break;
        }
    }

    private void loadProducts(int page) {
        ApiRequests.getProductByCenter(productListener, examCenterId,
                String.valueOf(PAGE_SIZE), String.valueOf(page));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 response) {
        // Requires FINISH, success and a non-null body. A missing "data" object throws
        // JSONException, which is caught, so nothing is bound and no products are requested.
        if (RequestState.FINISH == state && response.error.isSuccess()
                && response.response != null) {
            try {
                JSONObject json = response.response
                        .getJSONObject("data");
                Gson gson = new Gson();
                detail = gson.fromJson(json.toString(),
                        ExamCenterDetailBean.class);
                bindDetail();
                // "more" stays disabled until the first page returns, and the page count restarts
                // at 1.
                moreView.setOnClickListener(null);
                page = 1;
                loadProducts(page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void bindDetail() {
        titleView.setText(detail.brand_name + detail.center_name);
        descView.setText(detail.bus_route);
        addressView.setText(detail.address);
        addressView.setOnClickListener(this);
        phoneView.setText(detail.center_phone);
        phoneView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        restDayView.setText(detail.rest_day);
        coverImage.setImageUrl(detail.cover_pic, RequestManager
                .getInstance().getImageLoader());
        // The environment section is hidden when there are no pictures, and the picture list is
        // then left without an adapter.
        if (detail.pic != null && detail.pic.size() >= 1) {
            PicAdapter adapter = new PicAdapter(detail.pic, this);
            picList.setAdapter(adapter);
        } else {
            environmentView.setVisibility(View.GONE);
        }

        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        listView.addFooterView(footerView);
        productAdapter = new ComboAdapter(this);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(productAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The first two positions are not product rows, so a product sits at position minus 2:
        // position 2 opens products[0], and the row after the last product, the footer, is
        // ignored.
        if (position > 1 && position < products.size() + 2) {
            String product_id = products.get(position - 2).product_id;
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("product_id", product_id);
            intent.putExtra("examcenterid", examCenterId);
            startActivity(intent);
        }
    }

    private ResponseCallback<ApiRequest2> productListener = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 response) {
            if (state == RequestState.FINISH) {
                // Loading is dismissed on FINISH whatever the outcome; "more" is re-enabled only
                // on success.
                dismissLoading();
                if (response.error.isSuccess() && response.response != null) {
                    moreView.setOnClickListener(ExamCenterDetailActivity.this);
                    page++;
                    try {
                        JSONArray productArray = JsonUtil.getJSONArray(
                                response.response, "data");
                        // A page of fewer than three items is taken as the last page: "more" is
                        // disabled and shows the no-more hint. A full page of three leaves it
                        // active, so one more tap may fetch an empty page, which then disables it.
                        if (productArray.length() < 3) {
                            moreView.setOnClickListener(null);
                            moreView.setText(getResources().getString(
                                    R.string.xlistview_footer_hint_no_more));
                        }
                        for (int i = 0; i < productArray.length(); i++) {
                            ProductBean product = (ProductBean) GsonUtil.fromJson2(
                                    productArray.getJSONObject(i)
                                            .toString(), ProductBean.class);
                            products.add(product);
                        }

                        // The accumulated list is passed again and the adapter is told to redraw.
                        productAdapter
                                .setProducts(products);
                        productAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }
    };

    /**
     * Lists the center's environment pictures; a null list gives a count of 0.
     */
    public class PicAdapter extends BaseAdapter {
        private List<ExamCenterDetailBean.Pic> picData;
        private Context context;

        public PicAdapter(List<ExamCenterDetailBean.Pic> data, Context context) {
            this.picData = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return picData != null ? picData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ExamCenterDetailActivity.this,
                        R.layout.item_exam_detail_pic, null);
                holder = new ViewHolder();
                holder.image = (NetworkImageView) convertView
                        .findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExamCenterDetailBean.Pic pic = picData.get(position);
            holder.image.setDefaultImageResId(R.drawable.icon_default_16_10);
            holder.image.setImageUrl(pic.url, RequestManager
                    .getInstance().getImageLoader());
            // Each view is resized from its own picture's height and width on every bind, since a
            // recycled view may still carry another picture's size.
            ViewSizer.setAspectSizeByScale(context,holder.image,pic.height,pic.width,1);
            return convertView;
        }

        public class ViewHolder {
            public NetworkImageView image;
        }
    }


    /**
     * Any previous dialog is dismissed and dropped so only one is shown. Button index 1 dials; any
     * other button only closes the dialog.
     */
    private void showConfirm(String title) {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        confirmDialog = new CommonDialog(this, "", title);
        confirmDialog
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int buttonIndex) {
                        if (1 == buttonIndex) {
                            dialPhone();
                        }
                    }
                });
        confirmDialog.show();
    }

    private void dialPhone() {
        // Dials only when the detail is loaded and the trimmed phone number is not blank.
        if (detail != null && detail.center_phone != null
                && !TextUtils.isEmpty(detail.center_phone.toString().trim())) {
            LoginChecker.dialPhone(this, detail.center_phone
                    .toString().trim());
        }
    }
}
