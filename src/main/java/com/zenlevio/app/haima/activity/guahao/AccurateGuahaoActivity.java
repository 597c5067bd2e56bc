/*
 * Shows the people a booking can be made for, with the user always first, and how many booking
 * services have been used and how many remain; tapping a person opens AccurateAppointActivity with
 * that person's uid and name. onCreate builds the views and asks for the counts through
 * familyCallback, while onResume reloads the family list into this activity's own onResult each
 * time the screen comes to the front. The counts set remainingCounts, which the booking button
 * checks: below one it shows the VIP alert, otherwise it opens the right-side drawer, which only
 * code can open. Choosing the self entry first requires real-name info, or else a dialog offers to
 * edit the profile.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.EditUserInfoActivity;
import com.zenlevio.app.haima.activity.FamilyAddPersonActivity;
import com.zenlevio.app.haima.bean.FamilyInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.CommonDialog;
import unnamed.FamilyAdapter;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class AccurateGuahaoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {

    /**
     * Rebuilt from scratch on each successful family reply, with the self entry at index 0, so its
     * indexes line up with the ListView positions used in onItemClick.
     */
    private List<FamilyInfoBean> familyList = new ArrayList<>();
    private FamilyAdapter familyAdapter;
    private DrawerLayout drawerLayout;
    private LinearLayout rightLayout;
    private ImageView vipIcon;
    private ImageView vipAlert;
    private TextView referralTv;
    /**
     * Read from the counts reply; remainingCounts is derived from these two in showReferralCounts
     * and stays 0 until that reply arrives.
     */
    private int totalCounts;
    private int usedCounts;
    private int remainingCounts;
    /**
     * At most one dialog is kept; showIncompleteInfoDialog dismisses and replaces any earlier one.
     */
    private CommonDialog incompleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_appoint);
        initView();
        // The counts reply goes to familyCallback rather than this activity's onResult, so the two
        // requests are handled separately; a missing authcode is sent as an empty string.
        ApiRequests.getRegisterReferralCounts(familyCallback, SpCache.getString(this, "authcode", ""));
    }


    @Override
    protected void onResume() {
        // Runs on first show and again on every return to this screen, so the list is reloaded
        // each time.
        loadFamilyList();
        super.onResume();
    }

    private void initView() {
        //禁止抽屉菜单手势
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//只能编程打开
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        vipIcon = (ImageView) findViewById(R.id.is_vip_iv);
        vipAlert = (ImageView) findViewById(R.id.vip_alert);
        vipAlert.setOnClickListener(this);
        // Only the stored value "1" shows the VIP icon; any other value, including the "0" default
        // when nothing is stored, shows the non-VIP icon.
        String isVip = SpCache.getString(this, "is_vip", "0");
        if (isVip.equals("1")) {
            vipIcon.setImageResource(R.drawable.vip_yes);
        } else {
            vipIcon.setImageResource(R.drawable.vip_no);
        }
        referralTv = (TextView) findViewById(R.id.register_referral_tv);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.back_ib).setOnClickListener(this);

        ListView mlistview = (ListView) findViewById(R.id.listView);
        familyAdapter = new FamilyAdapter(this);
        mlistview.setAdapter(familyAdapter);
        mlistview.setOnItemClickListener(this);
    }


    private void loadFamilyList() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The d, c and m values together select the family-list endpoint for the request.
        params.put("d", "api");
        params.put("c", "user");
        params.put("m", "get_family");
        params.put("authcode", SpCache.getString(getApplicationContext(), "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);
        // This activity is the callback, so the reply arrives in onResult below.
        RequestTask requestTask = new RequestTask(this, request);
        RequestManager.getInstance().addToRequestQueue(requestTask);

    }

    private void showReferralCounts() {
        // The booking button gets its listener only here, so it does nothing until the counts
        // reply has been handled.
        findViewById(R.id.button).setOnClickListener(this);
        // For example a total of 5 with 2 used gives 3 remaining; if used exceeds total the result
        // is negative, which onClick treats like zero.
        remainingCounts = totalCounts - usedCounts;
        // Renders the used and remaining numbers in orange among white text.
        referralTv.setText(Html.fromHtml("<font color=\"#ffffff\">您已经使用</font><font color=\"#ea7e24\">" + usedCounts + "</font><font color=\"#ffffff\">次" +
                "  还有</font><font color=\"#ea7e24\">" + remainingCounts + "</font><font color=\"#ffffff\">次服务</font>"));

    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        // Only the FINISH state is handled; the loading indicator is dismissed before the error
        // check, so it also closes when the request fails.
        if (state == RequestState.FINISH) {
            dismissLoading();
            ApiError error = request.error;
            if (error.isSuccess()) {
                JSONObject jsonObject = request.data;
                try {
                    JSONArray array = jsonObject.getJSONArray("family_list");
                    // Cleared first so that repeated loads from onResume do not stack duplicates.
                    familyList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        familyList.add(GsonUtil.fromJson2(array.getJSONObject(i).toString(), FamilyInfoBean.class));
                    }
                    // The self entry is inserted after parsing, shifting every server entry down
                    // by one position.
                    addSelfToFamilyList();
                    familyAdapter.setFamilyList(familyList);
                    familyAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 将自己添加到就诊人列表中
     */
    private void addSelfToFamilyList() {
        // The self entry uses the stored real name, falling back to the stored user name when the
        // real name is empty.
        FamilyInfoBean familyInfoBean = new FamilyInfoBean();
        String realName = SpCache.getString(this, "real_name", "");
        if (TextUtils.isEmpty(realName)) {
            familyInfoBean.family_user_name = SpCache.getString(this, "user_name", "");
        } else {
            familyInfoBean.family_user_name = realName;
        }
        // The uid "0" marks the self entry and is what onItemClick passes on as family_uid for it.
        familyInfoBean.family_uid = "0";
        familyInfoBean.appellation = "本人";
        familyList.add(0, familyInfoBean);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button://立即挂号
                // Any value below one, including a negative result, counts as no services left.
                if (remainingCounts < 1)//剩余挂号次数为0
                {
                    vipAlert.setVisibility(View.VISIBLE);
                } else {
                    // This is the only place the drawer is opened, since initView locks it against
                    // swipes.
                    drawerLayout.openDrawer(rightLayout);
                }
                break;
            case R.id.back_ib:
                finish();
                break;
            case R.id.add:
                Intent intent = new Intent(this, FamilyAddPersonActivity.class);
                // from_type 2 tells FamilyAddPersonActivity which screen opened it.
                intent.putExtra("from_type", 2);
                startActivity(intent);
                break;
            case R.id.vip_alert:
                // INVISIBLE hides the alert but keeps its space in the layout.
                vipAlert.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the self entry, needs real-name info; when it is missing the dialog is
        // shown and no booking screen opens.
        if (position == 0 && !LoginChecker.hasRealNameInfo(this)) {
            showIncompleteInfoDialog();
            return;
        }
        // The position indexes familyList directly, so the list must match what the adapter shows.
        String familyUid = familyList.get(position).family_uid;
        Intent intent = new Intent(this, AccurateAppointActivity.class);
        intent.putExtra("family_uid", familyUid);
        intent.putExtra("family_user_name", familyList.get(position).family_user_name);
        startActivity(intent);

    }

    /**
     * 捕获back键主要用于关闭菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; repeated events from holding the key go straight
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 如果菜单打开则关闭，如果没有打开则调用父类方法
            if (drawerLayout.isDrawerOpen(rightLayout)) {
                drawerLayout.closeDrawers();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the counts reply and then shows them; if either read throws, showReferralCounts is
     * skipped and the booking button keeps no listener.
     */
    private ResponseCallback<ApiRequest2> familyCallback = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (state == RequestState.FINISH) {
                ApiError error = request.error;
                if (error.isSuccess()) {
                    JSONObject jsonObject = request.data;

                    try {
                        totalCounts = JsonUtil.getInt(jsonObject, "register_referral_total_counts");
                        usedCounts = JsonUtil.getInt(jsonObject, "register_referral_counts");
                        showReferralCounts();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }
    };

    /**
     * Any earlier dialog is dismissed and dropped first, so only one is ever on screen.
     */
    private void showIncompleteInfoDialog() {
        if (incompleteDialog != null) {
            if (incompleteDialog.isShowing()) incompleteDialog.dismiss();
            incompleteDialog = null;
        }

        // The dialog has an empty title and only the message text.
        incompleteDialog = new CommonDialog(this, "", "个人信息不完善,是否修改个人信息?");
        incompleteDialog.setContentTextSize(14);
        incompleteDialog.setConfirmText("去修改");
        incompleteDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                // Button index 1 starts EditUserInfoActivity; other indexes take no action here.
                if (1 == buttonIndex) {
                    Intent intent = new Intent(AccurateGuahaoActivity.this, EditUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        incompleteDialog.show();
    }
}
