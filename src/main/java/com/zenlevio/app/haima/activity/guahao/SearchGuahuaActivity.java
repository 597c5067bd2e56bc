/*
 * Searches hospitals by keyword in pages of 20 and keeps a list of past keywords as tappable
 * chips. Typing, the search button or a chip all go through search, which saves the keyword,
 * rebuilds the chips and starts a list refresh. The refresh runs through the XListView callbacks
 * onRefresh and onLoadMore, and onResult merges each page into hospitals. Tapping a result either
 * opens DepartmentActivity or, when the screen was opened with from_type 1, posts the chosen
 * HospitalBean on EventBus and closes this screen and GuahaoSelectHospitalActivity.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.HospitalBean;
import com.zenlevio.app.haima.net.App;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HospitalAdapter;
import unnamed.GuahaoSearchHistoryDao;
import unnamed.ApiError;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.CommonDialog;

public class SearchGuahuaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, ResponseCallback<ApiRequest2>, XListView.Callback {

    HospitalAdapter adapter;
    @BindView(R.id.action_back)
    public ImageButton actionBack;
    @BindView(R.id.inputRecordEt)
    public EditText inputRecordEt;
    @BindView(R.id.search_icon)
    public ImageView searchIcon;
    @BindView(R.id.btn_search)
    public Button btnSearch;
    @BindView(R.id.hotSearchRg)
    public RadioGroup hotSearchRg;
    @BindView(R.id.listView)
    public XListView listView;
    @BindView(R.id.clear_bt)
    public Button clearBt;
    /**
     * From the "from_type" extra. 0 opens the department screen for a tapped hospital, 1 returns
     * the hospital through EventBus, and any other value makes a tap do nothing.
     */
    private int fromType;
    private final int PAGE_SIZE = 20;
    /**
     * Next page to request. onRefresh sets it to 1, and each successful response moves it forward
     * by one.
     */
    private int pageIndex = 0; //请求的页数
    private List<HospitalBean> hospitals = new ArrayList<>();
    /**
     * Last keyword searched. onRefresh and onLoadMore reuse it, so paging stays on the same query.
     */
    private String keyword = "";
    private CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_guahao);
        fromType = getIntent().getIntExtra("from_type", 0);
        ButterKnife.bind(this);
        initViews();
    }

    private void requestSearch(String keyword, int pageIndex) {
        ApiRequests.getHospitals(this, "", "", keyword, String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
    }

    private void initViews() {
        actionBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        inputRecordEt.setOnEditorActionListener(this);
        clearBt.setOnClickListener(this);
        showHotSearches(GuahaoSearchHistoryDao.getInstance(this).getRecords());
        adapter = new HospitalAdapter(this);
        // Unlike the appointment list, pull-to-refresh stays on here, and it re-runs the current
        // keyword.
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        listView.setCallback(this);
        listView.setOnItemClickListener(this);
    }


    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            // Loading is dismissed for every finished request, whether it succeeded or failed.
            dismissLoading();
            if (request.error.isSuccess()) {
                JSONObject response = request.data;
                try {
                    JSONArray jsonArray = response.getJSONArray("list");
                    // A page index of 1 or less replaces the list and any later page appends to
                    // it. For example, a refresh loads page 1 and moves the index to 2 for the
                    // next load-more.
                    if (pageIndex <= 1) {
                        hospitals.clear();
                    }
                    pageIndex++;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        hospitals.add(GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(), HospitalBean.class));
                    }
                    // The test uses the accumulated count. For example, 20 hospitals on the first
                    // page enable load-more, and 12 disable it.
                    if (hospitals.size() >= PAGE_SIZE) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    adapter.setHospitals(hospitals);
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // An empty page switches the footer to "no more".
                    if (hospitals.size() == 0 || jsonArray.length() == 0) {
                        listView.stopLoadMore();
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }
                } catch (JSONException e) {
                    // On a parse error or a failed request, the refresh and load-more indicators
                    // are still stopped, so the list does not stay in a loading state.
                    e.printStackTrace();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.btn_search:
                final String input = inputRecordEt.getText().toString().trim();
                search(input);
                break;
            case R.id.clear_bt: //清空历史搜索记录
                showClearDialog("是否清空历史记录");
                break;
        }
    }

    private void search(String input) {
        // Blank or whitespace-only input is ignored, and the previous keyword and results stay.
        if (!TextUtils.isEmpty(input)) {
            keyword = input;
            GuahaoSearchHistoryDao.getInstance(SearchGuahuaActivity.this).saveRecord(input);
            listView.setAutoRefreshing();
            listView.stopRefresh();
            listView.stopLoadMore();
            // showHotSearches only appends chips, so the group is emptied first to avoid
            // duplicates after saving the new keyword.
            hotSearchRg.removeAllViews();
            showHotSearches(GuahaoSearchHistoryDao.getInstance(SearchGuahuaActivity.this).getRecords());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a hospital row. Position 1 maps to hospitals.get(0), and taps on
        // position 0 are ignored.
        if (position > 0) {
            HospitalBean bean = hospitals.get(position - 1);
            if (fromType == 0) {
                Intent intent = new Intent(this, DepartmentActivity.class);
                intent.putExtra("hospitalid", bean.hospital_id);
                intent.putExtra("hospitalname", bean.hospital_name);
                startActivity(intent);
            } else if (fromType == 1) {
                // GuahaoSelectHospitalActivity is closed and the chosen bean is posted for whoever
                // listens on EventBus.
                App.getInstance().finishActivities(new String[]{GuahaoSelectHospitalActivity.class.getSimpleName()});
                EventBus.getDefault().post(bean);
                finish();
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the keyboard's search action is handled. The keyboard is hidden and the typed text
        // goes through search like the button.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String input = inputRecordEt.getText().toString().trim();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            search(input);
            result = true;
        }
        return result;
    }

    // 显示热门搜索
    private void showHotSearches(ArrayList<String> keywords) {
        // With no saved keywords the clear button reads "暂无" and has no listener, so it cannot
        // open the clear dialog.
        if (keywords.size() > 0) {
            clearBt.setText("清空");
            clearBt.setOnClickListener(this);
        } else {
            clearBt.setText("暂无");
            clearBt.setOnClickListener(null);
        }
        for (int i = 0; i < keywords.size(); i++) {
            final String word = keywords.get(i);
            RadioButton rb = new RadioButton(this, null);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(word);
                }
            });
            // Chip ids start at 100 and follow the keyword's position in the list.
            rb.setId(i + 100);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = CommonUtil.dpToPx(this, 10);
            rb.setLayoutParams(lp);
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rb.setBackgroundResource(R.drawable.search_hot_border);
            rb.setTextColor(getResources().getColorStateList(R.color.c_666666));
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setText(word);
            hotSearchRg.addView(rb);
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestSearch(keyword, pageIndex);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        requestSearch(keyword, pageIndex);
    }

    private void showClearDialog(String msg) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new CommonDialog(this, "", msg);
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Only button index 1 clears the stored history and resets the button and chips to
                // the empty state. The current search results are left in place.
                if (1 == which) {
                    GuahaoSearchHistoryDao.getInstance(SearchGuahuaActivity.this).clearRecords();
                    clearBt.setOnClickListener(null);
                    clearBt.setText("暂无");
                    hotSearchRg.removeAllViews();
                }
            }
        });
        dialog.show();
    }
}
