/*
 * Shows the signed-in user's referral appointments as a paged list and lets the user cancel one.
 * Loading runs through the XListView callbacks: onRefresh and onLoadMore call requestAppoints, and
 * onResult merges each returned page into appointList and pushes it to the adapter. The pageIndex
 * field is shared by these methods and decides whether a response replaces the list or extends it.
 * A cancel goes from the adapter's item listener to a confirm dialog, then to a
 * CancelReferralRequest, and a successful cancel re-triggers a refresh.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.GuahaoAppointDetailBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppointListAdapter3;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequests;
import unnamed.CancelReferralRequest;
import unnamed.GsonUtil;
import unnamed.SpCache;
import unnamed.CommonDialog;

public class MyAccurateAppointListActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2>, XListView.Callback {

    /**
     * Rows requested per page; onResult also compares the list size against it to decide whether
     * load-more stays enabled.
     */
    private static final int PAGE_SIZE = 10;
    @BindView(R.id.back_ib)
    public ImageButton backIb;
    @BindView(R.id.notice_tv)
    public TextView noticeTv;
    @BindView(R.id.empty_view)
    public LinearLayout emptyView;
    @BindView(R.id.hospital_lv)
    public XListView hospitalLv;
    @BindView(R.id.title)
    public TextView title;
    private AppointListAdapter3 adapter;
    private CommonDialog dialog;
    private String authCode;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Next page to request. onRefresh resets it to 1 and each successful response moves it forward
     * by one.
     */
    private int pageIndex = 1; //请求的页数
    private List<GuahaoAppointDetailBean> appointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accurate_appoint);
        // The auth code is read once here and sent with every list request; a missing value falls
        // back to an empty string.
        authCode = SpCache.getString(this, "authcode", "");
        ButterKnife.bind(this);
        // Registered so that onEventMainThread receives String events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Any other code can post the string "update_guhao_appoint" on EventBus to make this screen
     * reload from page 1.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("update_guhao_appoint")) {
            hospitalLv.setAutoRefreshing();
            hospitalLv.stopRefresh();
            hospitalLv.stopLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        backIb.setOnClickListener(this);
        title.setText("挂号转诊");
        noticeTv.setText("您暂无转诊预约");
        hospitalLv.setCallback(this);
        adapter = new AppointListAdapter3(this);
        adapter.setCancelListener(new AppointListAdapter3.OnItemCancelListener() {
            @Override
            public void onCancel(int position) {
                showCancelDialog(position);
            }
        });
        hospitalLv.setAdapter(adapter);
        // Pull-to-refresh is turned off, so reloads come only from setAutoRefreshing here, the
        // EventBus event and a successful cancel.
        hospitalLv.setPullRefreshEnable(false);
        hospitalLv.setAutoRefreshing();
        hospitalLv.stopRefresh();
        hospitalLv.stopLoadMore();
    }

    /**
     * The page number and PAGE_SIZE are sent as strings, and this activity is the callback, so
     * results arrive in onResult.
     */
    private void requestAppoints(int pageIndex) {
        ApiRequests.getReferralList(this, authCode, String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            if (request.error.isSuccess()) {
                JSONObject response = request.response;
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // A first page replaces the list and later pages append to it. For example,
                    // onRefresh sets pageIndex to 1, so the list is cleared, the index becomes 2,
                    // and the next onLoadMore asks for page 2.
                    if (pageIndex <= 1) {
                        appointList.clear();
                    }
                    pageIndex++;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        appointList.add(GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(),
                                GuahaoAppointDetailBean.class));
                    }
                    // The test uses the accumulated size. For example, a first page of 10 rows
                    // enables load-more, and a first page of 7 rows disables it.
                    if (appointList.size() >= PAGE_SIZE) {
                        hospitalLv.setPullLoadEnable(true);
                    } else {
                        hospitalLv.setPullLoadEnable(false);
                    }
                    hospitalLv.stopRefresh();
                    hospitalLv.stopLoadMore();
                    adapter.setItems(appointList);
                    adapter.notifyDataSetChanged();
                    hospitalLv.invalidate();

                    // An empty page shows the "no more" footer, even when earlier pages already
                    // filled the list.
                    if (appointList.size() == 0 || jsonArray.length() == 0) {
                        hospitalLv.stopLoadMore();
                        hospitalLv.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }

                    // The empty notice replaces the list only when nothing has been loaded at all.
                    if (appointList.size() == 0 && jsonArray.length() == 0) {
                        hospitalLv.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        hospitalLv.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;
        }
    }

    // 取消预约
    private void cancelAppoint(int position) {
        showLoading();
        // The position comes from the adapter's cancel callback and is used directly as an index
        // into appointList, the list that onResult handed to the adapter.
        String j_referral_id = appointList.get(position).j_referral_id;
        RequestManager.getInstance().addToRequestQueue(new CancelReferralRequest(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                if (state == RequestState.FINISH) {
                    dismissLoading();
                    if (request.error.isSuccess()) {
                        // 取消预约成功
                        showToast("取消预约成功");
                        // After a successful cancel the list reloads, so the cancelled entry's new
                        // state comes from the server.
                        hospitalLv.setAutoRefreshing();
                        hospitalLv.stopRefresh();
                        hospitalLv.stopRefresh();
                    }
                }
                return false;
            }
        }, SpCache.getString(this, "authcode", ""), j_referral_id));
    }

    /**
     * Any earlier dialog is dismissed and dropped first, so at most one confirm dialog is open at
     * a time.
     */
    private void showCancelDialog(final int position) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new CommonDialog(this, "", "确定要取消本预约挂号");
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Only button index 1 goes on to cancel. Any other button just closes the dialog.
                if (1 == which) {
                    cancelAppoint(position);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onResult clear the old rows before it adds the new page.
        pageIndex = 1;
        requestAppoints(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Requests the page pageIndex already points to, because onResult advanced it after the
        // previous page.
        hospitalLv.setIsAutoLoadMore(false);
        requestAppoints(pageIndex);
    }
}
