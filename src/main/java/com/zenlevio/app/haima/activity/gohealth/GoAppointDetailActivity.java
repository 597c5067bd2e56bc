/*
 * Shows one booked at-home health service, looked up by the service id passed in the intent. Three
 * requests run in a chain. The service-detail response is handled by this class's own onResult.
 * That handler stores service and requests the product, and productCallback stores product and
 * requests the served cities, which geoCallback collects into cities. The stored service and
 * product feed the display methods and the cancel request. On each resume a message id from the
 * intent is reported to the server. The call dialog and the cancel dialog are each rebuilt on
 * every click.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.bean.GoProductBean;
import com.zenlevio.app.haima.bean.GoServiceBean;
import com.zenlevio.app.haima.bean.ProvinceBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.ExpandableTextView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.CancelOrderRequest;
import unnamed.CancelServiceApi;
import unnamed.ProductionRequest;
import unnamed.ProductionApi;
import unnamed.LoginChecker;
import unnamed.DateUtils;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.ViewSizer;
import unnamed.CommonDialog;

/**
 * The activity is itself the callback for the service-detail request; the other two steps of the
 * chain use the separate productCallback and geoCallback fields.
 */
public class GoAppointDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ProductionRequest> {
    private TextView appointStatusTv;
    private TextView testPersonTv;
    private TextView dateTv;
    private TextView addressTv;
    private TextView telTv;
    private NetworkImageView pictureView;
    private TextView productNameTv;
    private RelativeLayout cancelLayout;
    private TextView cancelServerTv;
    private LinearLayout imageContainer;
    private ExpandableTextView expandTextView;
    private CommonDialog callDialog;

    /**
     * Intent extra key that onCreate reads; the value becomes serviceId, which is sent to
     * getServiceDetail and to cancelService.
     */
    public static final String SERVICE_ID_EXTRA = "service_id";
    private String serviceId;
    private String reportUrl;
    private String msgId;
    private TextView orderNoTv;
    private String orderNo;
    /**
     * Filled by geoCallback with the cities of every province in the geos response, in response
     * order; it is appended to and never cleared in this class.
     */
    private List<ProvinceBean.CityBean> cities = new ArrayList<>();
    private GoProductBean product;
    private GoServiceBean service;
    private CommonDialog cancelDialog;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_appoint_detail);
        serviceId = getIntent().getStringExtra(SERVICE_ID_EXTRA);
        orderNo = getIntent().getStringExtra("order_no");
        // A null reportUrl makes a click on the status text do nothing; a null msgId skips the
        // status update in onResume.
        reportUrl = getIntent().getStringExtra("report_url");
        msgId = getIntent().getStringExtra("msg_id");
        // Views must be found before loading starts, because the response callbacks write straight
        // into them.
        initViews();
        loadServiceDetail();
    }

    private void loadServiceDetail() {
        // The loading indicator is dismissed only in geoCallback, the last step of the chain.
        showLoading();
        ProductionApi.getServiceDetail(GoAppointDetailActivity.this, serviceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the foreground, so the status update is
        // sent again each time; its result is ignored.
        if (msgId!=null) {
            ApiRequests.updateMessageStatus(new ResponseCallback<ApiRequest2>() {
                @Override
                public boolean onResult(RequestState state, ApiRequest2 request) {
                    return false;
                }
            }, GoAppointDetailActivity.this, msgId);
        }
    }

    public void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        pictureView = (NetworkImageView) findViewById(R.id.imageView);
        pictureView.setDefaultImageResId(R.drawable.icon_default_16_10);
        // The ratio arguments are given height first, then width, as in showProductInfo, so the
        // cover is sized from 10 and 16.
        ViewSizer.setAspectSizeByScale(this, pictureView, 10, 16, 1f);
        productNameTv = (TextView) findViewById(R.id.product_name_tv);
        telTv = (TextView) findViewById(R.id.tel_tv);
        cancelServerTv = (TextView) findViewById(R.id.cancel_server_tv);
        // The cancel click is wired here, but its row only becomes visible in showServiceInfo for
        // states below 3.
        cancelServerTv.setOnClickListener(this);
        cancelLayout = (RelativeLayout) findViewById(R.id.cancel_server_rl);
        appointStatusTv = (TextView) findViewById(R.id.appoint_status_tv);
        testPersonTv = (TextView) findViewById(R.id.test_person_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        orderNoTv = (TextView) findViewById(R.id.order_no_tv);
        imageContainer = (LinearLayout) findViewById(R.id.imageView_container_ll);
        expandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            // tel_tv only gets this listener in showProductInfo, so calling is possible only after
            // the product has loaded.
            case R.id.tel_tv:
                showCallDialog();
                break;
            // appoint_status_tv only gets this listener in getStateText for state 11, the
            // report-ready state.
            case R.id.appoint_status_tv:
                if (reportUrl!=null) {
                    Intent intent = new Intent(GoAppointDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("prize_url", reportUrl);
                    intent.putExtra("title", "我的报告");
                    startActivity(intent);
                }
                break;
            case R.id.cancel_server_tv:
                showCancelDialog();
                break;
        }
    }

    private void showServiceInfo() {
        orderNoTv.setText("订单号:" + orderNo);
        appointStatusTv.setText(getStateText(service.state));
        // Only the first testee is shown, so the testees list must hold at least one entry.
        testPersonTv.setText("体检人信息: " + service.testees.get(0).name + " " + service.testees.get(0).phone);
        // The input pattern carries seconds and a zone name; the output keeps the date with hours
        // and minutes only.
        String date = DateUtils.convertDateFormat(service.bookTime, "yyyy-MM-dd HH:mm:ss zzz", "yyyy-MM-dd HH:mm");
        dateTv.setText("预约上门时间: " + date);
        addressTv.setText("上门服务地址: " + service.address.cityName
                + service.address.districtName+service.address.address);
        // States 1 and 2 (order not yet accepted, or accepted) allow cancelling; from state 3 on
        // the row stays hidden. Nothing here hides it again.
        if (service.state < 3) {
            cancelLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showProductInfo() {
        // The first picture is used as the cover, so pictures must be non-empty.
        pictureView.setImageUrl(product.pictures.get(0).url,
                RequestManager.getInstance().getImageLoader());
        productNameTv.setText(product.name);
        telTv.setOnClickListener(this);
        // Each img tag in the HTML description becomes its own image view, appended to
        // imageContainer in document order.
        List<GoProductBean.Pictures> imageViews = parseImages(product.description);
        for (int i = 0; i < imageViews.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setImageUrl(imageViews.get(i).url,RequestManager.getInstance().getImageLoader());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            // Each view is sized from the tag's data-h and data-w values, passed height first,
            // e.g. data-h 400 and data-w 750.
            ViewSizer.setAspectSizeByScale(this, imageView, imageViews.get(i).height,
                    imageViews.get(i).width, 1f);
            imageContainer.addView(imageView);
        }
    }

    private void showCityNames() {
        // Joins the names with "、" and puts none after the last one: cities A, B, C give "A、B、C";
        // an empty list gives "".
        String str = "";
        for (int i = 0; i < cities.size(); i++) {
            if (i != cities.size() - 1) str += cities.get(i).name + "、";
            else str += cities.get(i).name;
        }
        expandTextView.setText(str);
    }

    @Override
    public boolean onResult(RequestState state, ProductionRequest request) {
        // A response counts as success only if the request finished, the code is 200 and a body is
        // present; otherwise the chain stops here.
        if (RequestState.FINISH == state && request.error.getCode() == 200
                && request.response != null) {
            try {
                JSONObject jsonObject = JsonUtil.getJSONObject(request.response, "data");
                JSONObject serviceJson = JsonUtil.getJSONObject(jsonObject,"service");
                // service has to be assigned before the product request, because the later
                // callbacks read service.productionIds.
                service = (GoServiceBean) GsonUtil.fromJson2(serviceJson.toString(), GoServiceBean.class);
                showServiceInfo();
                // Only the first production id of the service is used, both here and for the geo
                // request.
                ProductionApi.getProduction(productCallback,
                        service.productionIds.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private ResponseCallback<ProductionRequest> productCallback=new ResponseCallback<ProductionRequest>() {
        @Override
        public boolean onResult(RequestState state, ProductionRequest request) {
            if (RequestState.FINISH == state && request.error.getCode() == 200
                    && request.response != null) {
                try {
                    JSONObject jsonObject = JsonUtil.getJSONObject(request.response, "data");
                    JSONObject productionObj = JsonUtil.getJSONObject(jsonObject,"production");
                    product = (GoProductBean) GsonUtil.fromJson2(productionObj.toString(), GoProductBean.class);
                    showProductInfo();
                    // The next step of the chain: the served areas are fetched for the same first
                    // production id.
                    ProductionApi.getGeos(geoCallback,
                            service.productionIds.get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    private ResponseCallback<ProductionRequest> geoCallback=new ResponseCallback<ProductionRequest>() {
        @Override
        public boolean onResult(RequestState state, ProductionRequest request) {
            // Loading ends on any finished geo request, successful or not.
            if (RequestState.FINISH == state) {
                dismissLoading();
                if (request.error.getCode() == 200
                        && request.response != null) {
                    try {
                        JSONObject jsonObject = JsonUtil.getJSONObject(request.response, "data");
                        JSONArray array = JsonUtil.getJSONArray(jsonObject,"geos");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is parsed as a province, and its geos list
                                // supplies the cities.
                                ProvinceBean city = (ProvinceBean) GsonUtil.fromJson2(array.get(i).toString(),
                                        ProvinceBean.class);
                                for (int j = 0; j < city.geos.size(); j++) {
                                    cities.add(city.geos.get(j));
                                    // Called once per city, so the label is rebuilt after each
                                    // append; the final text equals a single call after both
                                    // loops.
                                    showCityNames();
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

    // Collects url, data-w and data-h of every <img> tag in the HTML description
    private List<GoProductBean.Pictures> parseImages(String text) {
        List<GoProductBean.Pictures> list = new ArrayList<>();
        // A match runs from "<img" to the first ">". For example, <img src="a.png" data-w="750"
        // data-h="400"> gives url a.png, width 750 and height 400.
        Pattern p_img = Pattern.compile("<img[^>]*\\>", Pattern.CASE_INSENSITIVE);
        Matcher m_img = p_img.matcher(text);
        while (m_img.find()) {
            String html = m_img.group();
            // The lookbehind and lookahead require double-quoted values; the lazy .+? stops at the
            // next quote.
            Pattern p_src = Pattern.compile("(?<=src=\").+?(?=\")",
                    Pattern.CASE_INSENSITIVE);
            Matcher m_src = p_src.matcher(html);
            Pattern p_w = Pattern.compile("(?<=data-w=\").+?(?=\")",
                    Pattern.CASE_INSENSITIVE);
            Matcher m_w = p_w.matcher(html);
            Pattern p_h = Pattern.compile("(?<=data-h=\").+?(?=\")",
                    Pattern.CASE_INSENSITIVE);
            Matcher m_h = p_h.matcher(html);
            // Pictures is an inner class, so it needs an enclosing GoProductBean instance.
            GoProductBean.Pictures pictures = new GoProductBean().new Pictures();
            if (m_src.find()) {
                pictures.url = m_src.group();
            }
            // A data-w or data-h value that is not an integer throws NumberFormatException out of
            // this method.
            if (m_w.find()) {
                pictures.width = Integer.parseInt(m_w.group());
            }
            if (m_h.find()) {
                pictures.height = Integer.parseInt(m_h.group());
            }
            // A tag with no src is still added to the list, with its url left unset.
            list.add(pictures);
        }
        return list;
    }

    /**
     * Maps the server state code to a label; codes 12 and 13 share the same label, and anything
     * outside 1–17 gives "暂无".
     */
    private String getStateText(int state) {
        String result;
        switch (state) {
            case 1:
                result="护士未接单";
                break;
            case 2:
                result="护士已接单 ";
                break;
            case 3:
                result="护士已出发";
                break;
            case 4:
                result="护士已到达";
                break;
            case 5:
                result="护士开始服务";
                break;
            case 6:
                result="护士完成服务";
                break;
            case 7:
                result="标本运送中";
                break;
            case 8:
                result="标本已送达";
                break;
            case 9:
                result="标本检测中";
                break;
            case 10:
                result="检测完成";
                break;
            case 11:
                result="体检报告[点击查看]";
                // Side effect: only state 11 makes the status text clickable, so it can open
                // reportUrl from onClick.
                appointStatusTv.setOnClickListener(this);
                break;
            case 12:
                result="用户取消服务";
                break;
            case 13:
                result="用户取消服务";
                break;
            case 14:
                result="护士取消";
                break;
            case 15:
                result="管理员取消";
                break;
            case 16:
                result="标本丢失(护士)";
                break;
            case 17:
                result="标本丢失(物流)";
                break;
            default:
                result="暂无";
        }
        return result;
    }

    private void showCancelDialog() {
        // Any earlier dialog is dismissed and replaced, so at most one cancel dialog is on screen.
        if (cancelDialog != null) {
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            cancelDialog = null;
        }
        cancelDialog = new CommonDialog(this, "", "确定取消本次服务");
        cancelDialog.setCancelText("放弃");
        cancelDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                // Only button index 1 cancels; the other button, relabelled "放弃", does nothing
                // here.
                if (1 == index) {
                    cancelService();
                }
            }
        });
        cancelDialog.show();
    }

    private void cancelService() {
        showLoading();
        CancelServiceApi.cancelService(new ResponseCallback<CancelOrderRequest>() {
            @Override
            public boolean onResult(RequestState state, CancelOrderRequest request) {
                if (RequestState.FINISH == state) {
                    dismissLoading();
                    if (request.error.getCode() == 200) {
                        showToast("成功取消本次服务");
                        // The event is posted sticky, so a subscriber that registers after this
                        // screen finishes still receives "update_appoint".
                        EventBus.getDefault().postSticky("update_appoint");
                        finish();
                    }
                }
                return false;
            }
        }, serviceId, String.valueOf(service.state));
    }

    private void showCallDialog() {
        if (callDialog != null) {
            if (callDialog.isShowing()) {
                callDialog.dismiss();
            }
            callDialog = null;
        }
        // The number comes from a string resource and is reused for both the dialog text and the
        // dial call.
        final String tel = getResources().getString(
                R.string.service_tel);
        callDialog = new CommonDialog(this, "", "拨打: " + tel);
        callDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                if (1 == index) {
                    LoginChecker.dialPhone(GoAppointDetailActivity.this, tel);
                }
            }
        });
        callDialog.show();
    }
}
