/*
 * Shows the signed-in user's reports as a paged list with pull-to-refresh, load-more and
 * swipe-to-delete. Every list load goes through loadReports, which records its request in
 * latestRequest; onResult accepts only that request's response and either replaces the rows (page
 * 1) or appends them, then updates the footer and empty view. currentPage is raised before a
 * load-more and lowered again when the response fails, so it stays in step with what the rows
 * hold. A delete is confirmed in a dialog, sent with its own callback, and removes the row by its
 * index in reports. A result code of 9999 from the add or answer screens triggers a refresh.
 */
package com.zenlevio.app.haima.activity.report;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.LoginChecker;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ActionSheetDialog;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

public class ReportListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2>, XListView.Callback {
    /**
     * Rows in display order; index i here is adapter position i, which is list position i + 1
     * because of the header.
     */
    private List<JSONObject> reports = new ArrayList<JSONObject>();
    private LinearLayout emptyLayout;

    private View footerView;
    private SwipeMenuListView listView;

    /**
     * Page of the latest list request, starting at 1; onResult uses it to choose between replacing
     * and appending the rows.
     */
    private int currentPage = 1;
    /**
     * The most recent list request; responses to any earlier one are dropped.
     */
    private ApiRequest2 latestRequest;
    private final int REQUEST_ADD = 1;
    private final int REQUEST_ANSWER = 2;
    /**
     * Sent as per_page, and also the row count at which load-more gets enabled.
     */
    private final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        initViews();
        // The first load uses page 1, so its response replaces the empty list.
        loadReports(currentPage);
    }

    private void initViews() {
        findViewById(R.id.add_report).setOnClickListener(this);
        findViewById(R.id.upload_bt).setOnClickListener(this);
        findViewById(R.id.back_ib).setOnClickListener(this);
        emptyLayout = (LinearLayout) this.findViewById(R.id.empty_ll);
        listView = (SwipeMenuListView) this.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response leaves at least PAGE_SIZE rows.
        listView.setPullLoadEnable(false);
        listView.setCallback(this);
        listView.setOnItemClickListener(this);

        // Each row's swipe menu holds a single delete item, so it is menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                deleteItem.setWidth(180);
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds; other indexes do nothing.
                switch (index) {
                    case 0:
                        confirmDelete(position);
                        break;
                }
            }
        });
        listView.setMenuCreator(creator);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes onResult clear the rows before adding the response.
        currentPage = 1;
        listView.setIsAutoLoadMore(false);
        loadReports(currentPage);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request and lowered again in onResult if it fails, for
        // example 2 becomes 3 and goes back to 2.
        currentPage++;
        listView.setIsAutoLoadMore(false);
        loadReports(currentPage);
    }

    /**
     * The authcode comes from SpCache, falling back to an empty string when none is stored.
     */
    private void loadReports(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "report");
        params.put("m", "report_list");
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(PAGE_SIZE));
        params.put("authcode", SpCache.getString(this, "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);
        // Set before queueing, so any response still pending for an earlier page or refresh is
        // dropped in onResult.
        latestRequest = request;
        RequestManager.getInstance().addToRequestQueue(
                new RequestTask(ReportListActivity.this, request));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                // 9999 is the same result code this activity itself waits for from the screens it
                // opens.
                setResult(9999);
                finish();
                break;
            case R.id.add_report:
            case R.id.upload_bt:
                // Both add buttons need a login; otherwise the login screen is opened with request
                // code 10.
                if (LoginChecker.isLoggedIn(ReportListActivity.this)) {
                    startActivityForResult(new Intent(ReportListActivity.this, AddReportActivity.class), REQUEST_ADD);
                } else {
                    LoginChecker.startLoginActivity(ReportListActivity.this, 10);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(9999);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0项是列表头部
        if (position == 0) {
            return;
        }

        // The list position minus one is the row's index in reports; a missing or non-numeric type
        // or report_id throws JSONException, and the click then opens nothing.
        try {
            int type = reports.get(position - 1).getInt("type");
            // Types 2 and 3 open the report's url in a web view; every other type opens the answer
            // screen for a result.
            if (type == 2 || type == 3) {
                String url = JsonUtil.getString(reports.get(position - 1), "url");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("prize_url", url);
                intent.putExtra("title", "我的报告");
                startActivity(intent);
            } else {
                String report_id = reports.get(position - 1).getString("report_id");
                Intent i = new Intent(this, ReportAnswerActivity.class);
                i.putExtra("report_id", report_id);
                startActivityForResult(i, REQUEST_ANSWER);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            if (request != latestRequest) {
                return false;
            }

            // A failure, or a successful response without a result, leaves the list unchanged;
            // the loading stops and a load-more's page is taken back.
            if (request.error.isSuccess() && request.data != null) {
                try {
                    JSONArray reportsJson = JsonUtil.getJSONArray(request.data, "list");
                    // Page 1 replaces the rows; any higher page appends to them.
                    if (currentPage <= 1) {
                        reports.clear();
                    }
                    for (int i = 0; i < reportsJson.length(); i++) {
                        reports.add(reportsJson.getJSONObject(i));
                    }

                    // The check uses the total row count, not this page's size: a first page of 10
                    // enables load-more, one of 7 disables it.
                    if (reports.size() >= PAGE_SIZE) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // Auto loading is switched off before every load and switched back on when
                    // the response arrives.
                    listView.setIsAutoLoadMore(true);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();

                    // An empty page, or an empty list, marks the footer as having no more rows;
                    // currentPage keeps the page just asked for.
                    if (reports.size() == 0 || reportsJson.length() == 0) {
                        listView.stopLoadMore();
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }

                    // Rows are only ever added from reportsJson, so this holds exactly when the
                    // list has no rows at all.
                    if (reports.size() == 0 && reportsJson.length() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Page 1 is never lowered, so a failed refresh keeps currentPage at 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    listView.setIsAutoLoadMore(true);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                if (currentPage > 1) {
                    currentPage--;
                }
                listView.setIsAutoLoadMore(true);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }

        return false;
    }

    /**
     * Adapter positions index reports directly, with no header offset.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return reports.size();
        }

        public JSONObject getReport(int position) {
            return reports.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getReport(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder holder;

            // Views are recycled: a new row is inflated only when none is given, and its text
            // views are cached in a holder kept as the view's tag.
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = View.inflate(ReportListActivity.this,
                        R.layout.item_report, null);

                holder.relation = (TextView) convertView.findViewById(R.id.relation_tv);
                holder.username = (TextView) convertView.findViewById(R.id.username_tv);
                holder.date = (TextView) convertView.findViewById(R.id.date_tv);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }

            JSONObject report = getReport(position);
            try {
                // getString throws if any of the three keys is missing, before any text is set, so
                // the row keeps what the recycled view held.
                String relation = report.getString("appellation");
                String username = report.getString("family_user_name");
                String date = report.getString("checkup_time");

                // Visibility is set both ways because a recycled view may have had its label
                // hidden or shown by an earlier row.
                if (TextUtils.isEmpty(relation)) {
                    holder.relation.setVisibility(View.GONE);
                } else {
                    holder.relation.setVisibility(View.VISIBLE);
                    holder.relation.setText(relation);
                }
                // The user's name gets a fixed suffix that labels the row as that person's checkup
                // report.
                holder.username.setText(username + "的体检报告");
                holder.date.setText(date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    };

    /**
     * position is an index into reports, captured now and used again when the delete succeeds. The
     * loading indicator is shown before the request and dismissed once it finishes, whether or not
     * it succeeded. This request has its own callback and does not touch latestRequest, so it
     * never drops a pending list response.
     */
    private void deleteReport(final int position) {
        JSONObject report = reports.get(position);
        try {
            showLoading();
            String report_id = JsonUtil.getString(report, "report_id");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("d", "api");
            params.put("c", "report");
            params.put("m", "del_report");
            params.put("authcode", SpCache.getString(this, "authcode", ""));
            params.put("report_id", report_id);
            ApiRequest2 request = new ApiRequest2(params);
            RequestManager.getInstance().addToRequestQueue(
                    new RequestTask(new ResponseCallback<ApiRequest2>() {

                        @Override
                        public boolean onResult(RequestState state, ApiRequest2 request) {
                            if (state == RequestState.FINISH) {

                                dismissLoading();
                                if (request.error.isSuccess()) {
                                    // Only a successful delete removes the row; on failure the
                                    // list stays as it was.
                                    reports.remove(position);
                                    adapter.notifyDataSetChanged();
                                    // With fewer than PAGE_SIZE rows left, the list is also
                                    // refreshed from the server.
                                    if (reports.size() < PAGE_SIZE) {
                                        listView.setAutoRefreshing();
                                        listView.stopRefresh();
                                        listView.stopLoadMore();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            return false;
                        }
                    }, request));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes react only to result code 9999, and both in the same way.
        switch (requestCode) {
            case REQUEST_ANSWER:
                if (resultCode == 9999) {
                    listView.setAutoRefreshing();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                break;
            case REQUEST_ADD:
                if (resultCode == 9999) {
                    listView.setAutoRefreshing();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                break;
        }
    }

    /**
     * deleteReport runs only when the delete item is tapped; cancelling or touching outside the
     * dialog leaves the list unchanged.
     */
    private void confirmDelete(final int position) {
        new ActionSheetDialog(this)
                .builder()
                .setTitle("删除后不能恢复，确定要删除吗？")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("删除", ActionSheetDialog.SheetColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                deleteReport(position);
                            }
                        }).show();
    }

    /**
     * Caches a row's three text views so getView does not look them up again for recycled rows.
     */
    class ReportViewHolder {
        TextView date;
        TextView username;
        TextView relation;
    }
}
