/*
 * Lists the user's addresses page by page in a pull-to-refresh XListView. Every load, whether from
 * creation, a pull refresh, load-more or a return from the edit screen, goes through
 * loadAddresses, which queues a RequestTask whose replies go to an AddressResponseHandler built
 * with this activity. That handler can reach the page counter, the backing list and the adapter
 * through the static accessors, so those are state shared between the two. Both add buttons open
 * EditAddressActivity for a result, and a matching result reloads from page 1.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.AddressAdapter;
import unnamed.AddressResponseHandler;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

public class AddressActivity extends BaseActivity implements View.OnClickListener,XListView.RefreshLoadCallback{
    public XListView listView;
    public RelativeLayout emptyLayout;
    public RelativeLayout newAddressLayout;
    private Button addAddressButton;
    private ImageButton backButton;
    private Button addAddressButtonTwo;
    private AddressAdapter adapter;
    private int page = 0;
    private List<JSONObject> addressList = new ArrayList<>();
    /**
     * Built in the field initializer with this activity, so the handler already exists when
     * onCreate issues the first request.
     */
    private ResponseListener<RequestParams> requestListener = new AddressResponseHandler(this);
    /**
     * Static accessors let code holding only the activity reference, such as the response handler,
     * read or change the private page counter.
     */
    public static int getPage(AddressActivity address) {
        return address.page;
    }

    public static void setPage(AddressActivity address, int page) {
        address.page = page;
    }

    public static List getAddressList(AddressActivity address) {
        return address.addressList;
    }

    /**
     * Shows a cancelable progress dialog, then queues a request for one page of ten addresses. The
     * auth code comes from preferences and falls back to an empty string when absent. Results
     * arrive asynchronously in requestListener, not here.
     */
    private void loadAddresses(int page) {
        showProgressMessage("加载中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("d", "api");
        params.put("m", "get_user_address");
        params.put("page", String.valueOf(page));
        params.put("per_page", "10");
        params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
        RequestParams requestParams = new RequestParams(params);
        RequestManager.getInstance().addTask(new RequestTask(requestListener, requestParams));
    }

    public static AddressAdapter getAdapter(AddressActivity address) {
        return address.adapter;
    }

    /**
     * With at least one address, the list and the add-new bar are shown and the empty layout
     * hidden; with zero addresses it is the reverse.
     */
    public void updateEmptyState() {
        if (addressList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            newAddressLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            newAddressLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        listView = (XListView) findViewById(R.id.listView);
        adapter = new AddressAdapter(this);
        addAddressButton = (Button) findViewById(R.id.addAdrbtn);
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        addAddressButtonTwo = (Button) findViewById(R.id.addAdrbtnTwo);
        emptyLayout = (RelativeLayout) findViewById(R.id.layoutTwo);
        newAddressLayout = (RelativeLayout) findViewById(R.id.newAddressLayout);
        addAddressButton.setOnClickListener(this);
        addAddressButtonTwo.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setIsAutoLoadMore(false);
        listView.setRefreshEnabled(true);
        listView.setCallback(this);
        page = 1;
        loadAddresses(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        page = 1;
        listView.setIsAutoLoadMore(false);
        loadAddresses(page);
    }

    /**
     * Requests the current page number without advancing it; page changes only through the resets
     * to 1 in this class or through setPage.
     */
    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        loadAddresses(page);
    }

    public void reloadAddresses() {
        page = 1;
        loadAddresses(page);
    }


    /**
     * Request code 1120 matches the one onClick uses to open the edit screen; the list reloads
     * from page 1 only when that screen returns result code 12345.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1120 && resultCode == 12345) {
            page = 1;
            loadAddresses(page);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.addAdrbtn:
            // Both add buttons share one branch and launch the edit screen with request code 1120,
            // which onActivityResult checks.
            case R.id.addAdrbtnTwo:
                startActivityForResult(new Intent(this, EditAddressActivity.class), 1120);
                break;
            default:
                break;
        }
    }
}
