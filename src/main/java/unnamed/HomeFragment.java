/*
 * Backs the home screen: a header of shortcut buttons, a banner and a horizontal doctor strip,
 * above a paged article list, each filled by asynchronous ApiRequests callbacks. onCreateView
 * inflates the layout, asks for location permission and wires the header into the XListView.
 * onActivityCreated then requests the first article page, the doctor list and the banner image.
 * The page field is shared by loadArticles, onResult and onLoadMore. onResume refreshes the
 * message badge, and the city button is kept in step with SpCache from stored state, the city
 * picker result and location callbacks.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.CheckUpStoreActivity;
import com.zenlevio.app.haima.activity.CityListActivity;
import com.zenlevio.app.haima.activity.HealthInfoActivity;
import com.zenlevio.app.haima.activity.HealthInfoDetailActivity;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.activity.TestResultActivity;
import com.zenlevio.app.haima.activity.appoint.HomeAppointActivity;
import com.zenlevio.app.haima.activity.gohealth.GoProductListActivity;
import com.zenlevio.app.haima.activity.guahao.AccurateGuahaoActivity;
import com.zenlevio.app.haima.activity.guahao.RegisterWebViewActivity;
import com.zenlevio.app.haima.bean.ActivityBean;
import com.zenlevio.app.haima.bean.ArticleBean;
import com.zenlevio.app.haima.bean.DoctorBean;
import com.zenlevio.app.haima.location.SupraLocation;
import com.zenlevio.app.haima.net.App;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.HorizontalListView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SupraLocationCallback, ResponseCallback<ApiRequest2>, XListView.Callback
{

    private View contentView;
    private HorizontalListView doctorList;
    private RadioButton addressButton;
    private Button redDot;
    private XListView listView;
    private HealthInfoAdapter articleAdapter;
    private RelativeLayout messageLayout;
    private NetworkImageView bannerImage;
    /**
     * Reused on each tap of the message views: showActivities clears and refills it before handing
     * it to AdDialog.
     */
    private List<ActivityBean> activities = new ArrayList<ActivityBean>();
    private ArticleBean article;
    /**
     * Grows across pages and backs the article list; onItemClick maps list positions into it with
     * an offset of two.
     */
    private List<ArticleBean> articles = new ArrayList<ArticleBean>();
    /**
     * Sent as the page size on each article request; onResult enables pull-to-load once the list
     * holds at least 10 items, the same number.
     */
    private static final int PAGE_SIZE = 10;
    private String title;
    /**
     * Next page to request: it starts at 1, and onResult adds one after each successful response,
     * so the first response clears the list and later ones append.
     */
    private int page = 1;
    private DoctorAdapter doctorAdapter;

    /**
     * Replaced on each doctor response; the doctor strip's click handler indexes it directly by
     * the clicked position.
     */
    private List<DoctorBean> doctors = new ArrayList<DoctorBean>();

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Must be assigned before initHeaderView runs, because that method looks up the message,
        // address and list views inside it.
        contentView = View.inflate(getActivity(), R.layout.fragment_mian_home, null);

        // Request code 100 must match the @PermissionGranted and @MethodOrder annotations on
        // initLocation and onLocationPermissionDenied.
        PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                .ACCESS_FINE_LOCATION});

        initHeaderView();
        return contentView;
    }


    private void initHeaderView() {
        // Inflated separately and added to the list as a header row, so the shortcuts and banner
        // scroll together with the articles.
        View view = View.inflate(getActivity(), R.layout.item_main_home_fragment_header, null);
        bannerImage = (NetworkImageView) view.findViewById(R.id.mNetworkImageView);
        // The default image shows until bannerCallback supplies a URL, and stays if that request
        // fails.
        bannerImage.setDefaultImageResId(R.drawable.icon_default_16_10);
        ViewSizer.setAspectSizeByScale(getActivity(), bannerImage, 400, 750, 1f);
        // The banner and every shortcut view below route to the single onClick switch, which picks
        // the action by view id.
        bannerImage.setOnClickListener(this);

        view.findViewById(R.id.homepage_ll_appoint).setOnClickListener
                (this);

        view.findViewById(R.id.homepage_ll_shopping).setOnClickListener
                (this);
        view.findViewById(R.id.homepage_ll_home_service).setOnClickListener
                (this);

        view.findViewById(R.id.homepage_ll_zixuntai).setOnClickListener
                (this);
        view.findViewById(R.id.homepage_ll_yueguahao).setOnClickListener
                (this);
        view.findViewById(R.id.homepage_ll_kanzhuanjia).setOnClickListener
        (this);


        view.findViewById(R.id.homepage_rl_zhuanjiawenzhen).setOnClickListener
                (this);
        view.findViewById(R.id.homepage_rl_jiankangzixun).setOnClickListener
                (this);


        doctorList = (HorizontalListView) view.findViewById(R.id.horizontalListView);
        doctorAdapter = new DoctorAdapter(getActivity());
        doctorList.setAdapter(doctorAdapter);
        doctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only logged-in users open the doctor's detail_url in RegisterWebViewActivity; others
            // are sent to login with code 4 instead of startLogin as the shortcuts use.
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), RegisterWebViewActivity
                            .class);
                    intent.putExtra("target_type", 20);
                    intent.putExtra("detail_url", doctors.get(position).detail_url);
                    getActivity().startActivity(intent);
                } else {
                    LoginChecker.startLoginActivity(getActivity(), 4);
                }
            }
        });

        // Both the message button and its layout lead to showActivities through onClick.
        contentView.findViewById(R.id.message_ib).setOnClickListener(this);
        messageLayout = (RelativeLayout) contentView.findViewById(R.id.message_rl);
        messageLayout.setOnClickListener(this);
        addressButton = (RadioButton) contentView.findViewById(R.id.address_rb);
        redDot = (Button) contentView.findViewById(R.id.red_volar);
        // Starts hidden and becomes visible only when refreshMessageBadge reports a num above
        // zero.
        redDot.setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.address_rb).setOnClickListener(this);

        listView = (XListView) contentView.findViewById(R.id.listView);
        // The header becomes a list row, which is why onItemClick treats positions 0 and 1 as
        // non-article rows.
        listView.addHeaderView(view);
        articleAdapter = new HealthInfoAdapter(getActivity());
        listView.setAdapter(articleAdapter);
        // Pull and load-more events from the list come back to onRefresh and onLoadMore here.
        listView.setCallback(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the literal default city when none is stored, and records the shown city
        // in the city_history list.
        addressButton.setText(SpCache.getString(getActivity(), "city", "北京市"));
        HistoryDao.getInstance(getActivity()).saveRecord("city_history", SpCache
                .getString(getActivity(), "city", "北京市"));
        // page is still 1 here, so the first response clears the article list before adding items.
        loadArticles(page);
        // Both requests answer through the callback fields declared below, which are set when the
        // fragment is constructed.
        ApiRequests.getDoctorList(doctorCallback);
        ApiRequests.getCustomizationImages(bannerCallback);
    }

    //活动列表
    private void showActivities() {
        // Acts only on a finished, successful response with data; the activity array is parsed
        // with Gson into ActivityBean items, and parse errors are only logged.
        ApiRequests.getActivityList(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                if (RequestState.FINISH == state && request.error.isSuccess() &&
                        request.data != null) {
                    try {
                        JSONArray activityArray = JsonUtil.getJSONArray(request.data, "activity");

                        Gson gson = new Gson();
                        // Clearing first keeps repeated taps from showing duplicated activities in
                        // the dialog.
                        activities.clear();
                        for (int i = 0; i < activityArray.length(); i++) {
                            activities.add(gson.fromJson(activityArray.getJSONObject(i)
                                    .toString(), ActivityBean.class));
                        }

                        // A non-empty list opens AdDialog; an empty one shows a short toast
                        // instead.
                        if (activities.size() > 0) {
                            new AdDialog(getActivity(), activities).show();
                        } else {
                            Toast.makeText(getActivity(), "暂无活动,敬请期待", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        }, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on each resume lets the badge catch up after the user returns from another
        // screen.
        refreshMessageBadge();
    }

    private void refreshMessageBadge() {
        ApiRequests.getActivityDetail(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                if (RequestState.FINISH == state && request.error.isSuccess() &&
                        request.data != null) {
                    try {

                        // Both values are read before any visibility changes, so if either key is
                        // missing, getInt throws and the badge and layout keep their previous
                        // state.
                        int show = request.data.getInt("show");
                        int num = request.data.getInt("num");
                        // Any positive num shows the red dot; zero or a negative value hides it
                        // but keeps its space.
                        if (num > 0) {
                            redDot.setVisibility(View.VISIBLE);
                        } else {
                            redDot.setVisibility(View.INVISIBLE);
                        }
                        // Only a show value of exactly 1 reveals the message layout.
                        if (show == 1) {
                            messageLayout.setVisibility(View.VISIBLE);
                        } else {
                            messageLayout.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        }, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 0 is the one onClick uses when opening CityListActivity from the
            // address button.
            case 0:
                // Only result code 9999 with a non-null intent is accepted; the picked cityName is
                // shown and stored under the city key.
                if (resultCode == 9999 && null != data) {
                    String s = data.getStringExtra("cityName");
                    addressButton.setText(data.getStringExtra("cityName"));
                    SpCache.putString2(getActivity(), "city", data.getStringExtra("cityName"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_rb:
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                // The showtype extra is passed as 0, and the picker's answer arrives in
                // onActivityResult.
                intent.putExtra("showtype", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.message_ib:
            case R.id.message_rl:
                showActivities();
                break;

            case R.id.mNetworkImageView://问卷
                // A logged-in user whose stored customed flag equals "1" goes to
                // TestResultActivity; anyone else, including logged-out users, opens
                // QuestionActivity.
                if (LoginChecker.isLoggedIn(getActivity())) {
                    String customed = SpCache.getString(getActivity(), "customed", "0");
                    if (customed.equals("1")) {
                        Intent i1 = new Intent(getActivity(), TestResultActivity
                                .class);
                        getActivity().startActivity(i1);
                    } else {
                        Intent i2 = new Intent(getActivity(), QuestionActivity.class);
                        getActivity().startActivity(i2);
                    }
                } else {
                    Intent i2 = new Intent(getActivity(), QuestionActivity.class);
                    getActivity().startActivity(i2);
                }
				break;

            case R.id.homepage_ll_appoint://推荐服务
                // Login-gated entries call LoginChecker.startLogin when no one is logged in; the
                // store, home service and health info entries open without a check.
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent i1 = new Intent(getActivity(), HomeAppointActivity.class);
                    getActivity().startActivity(i1);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.homepage_ll_shopping://体检商城
                Intent i2 = new Intent(getActivity(), CheckUpStoreActivity.class);
                getActivity().startActivity(i2);
				break;
            case R.id.homepage_ll_home_service: {//到家检查
                Intent i3 = new Intent(getActivity(), GoProductListActivity.class);
                getActivity().startActivity(i3);
                break;
            }

            case R.id.homepage_ll_kanzhuanjia://看专家
                if (LoginChecker.isLoggedIn(getActivity())) {
                    // The target_type extra tells the opened screen which entry it came from; each
                    // shortcut passes its own value.
                    Intent i3 = new Intent(getActivity(), AccurateGuahaoActivity.class);
                    i3.putExtra("target_type", 2);
                    getActivity().startActivity(i3);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.homepage_ll_yueguahao://约挂号
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent i3 = new Intent(getActivity(), RegisterWebViewActivity.class);
                    i3.putExtra("target_type", 1);
                    getActivity().startActivity(i3);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.homepage_ll_zixuntai://在线咨询
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent i3 = new Intent(getActivity(), RegisterWebViewActivity.class);
                    i3.putExtra("target_type", 4);

                    getActivity().startActivity(i3);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;
            case R.id.homepage_rl_zhuanjiawenzhen://专家问诊
                if (LoginChecker.isLoggedIn(getActivity())) {
                    Intent i3 = new Intent(getActivity(), RegisterWebViewActivity.class);
                    i3.putExtra("target_type", 5);
                    getActivity().startActivity(i3);
                } else {
                    LoginChecker.startLogin(getActivity());
                }
                break;

            case R.id.homepage_rl_jiankangzixun: {//健康资讯
                Intent i3 = new Intent(getActivity(), HealthInfoActivity.class);
                getActivity().startActivity(i3);
                break;
            }
        }
    }


    /**
     * The empty first argument and string page values go to getArticleList, and this fragment's
     * onResult receives the response.
     */
    private void loadArticles(int page) {
        ApiRequests.getArticleList(this, "", String.valueOf(page), String.valueOf(PAGE_SIZE));
    }

    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 request2) {

        if (requestState == RequestState.FINISH && request2.error.isSuccess() &&
                request2.data != null) {
            try {
                JSONArray articleArray = JsonUtil.getJSONArray(request2.data, "article_list");
                // page only grows and onRefresh does nothing, so in practice only the first
                // response clears the list.
                if (page <= 1) {
                    articles.clear();
                }
                Gson gson = new Gson();
                page = page + 1;
                for (int i = 0; i < articleArray.length(); i++) {
                    articles.add(gson.fromJson(articleArray.getJSONObject(i)
                            .toString(), ArticleBean.class));
                }
                // Pull-to-load is turned on here and never turned off in this class.
                if (articles.size() >= 10) {
                    listView.setPullLoadEnable(true);//是否开启上拉加载
                }
                // Restores auto-load, which onLoadMore switched off, so no second load can start
                // while one request is still pending.
                listView.setIsAutoLoadMore(true);//开启自动加载
                listView.stopRefresh();//停止下拉刷新的获取数据

                listView.stopLoadMore();//停止上拉加载更多的获取数据

                articleAdapter.setArticles(articles);

                articleAdapter.notifyDataSetChanged();
                listView.invalidate();


                // Either an empty batch or an empty list marks the footer as having no more data.
                if (articles.size() == 0 || articleArray.length() == 0) {
                    listView.stopLoadMore();
                    // 底部显示没有更多数据
                    listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onLocationReceived(SupraLocation supraLocation) {
        // Only a non-empty city from the Baidu location updates the button, the stored city, the
        // city history and the stored longitude and latitude, all kept as strings.
        if (!TextUtils.isEmpty(supraLocation.getBaiduLocation().getCity())) {
            addressButton.setText(supraLocation.getBaiduLocation().getCity());
            SpCache.putString2(getActivity(), "city", supraLocation.getBaiduLocation().getCity());
            HistoryDao.getInstance(getActivity()).saveRecord("city_history", supraLocation
                    .getBaiduLocation().getCity());
            SpCache.putString2(getActivity(), "longitude", supraLocation
                    .getBaiduLocation().getLongitude() + "");
            SpCache.putString2(getActivity(), "latitude", supraLocation
                    .getBaiduLocation().getLatitude() + "");
        }

        // stop is called after every callback, whether or not it carried a city.
        LocationHelper.getInstance().stop();
    }

    /**
     * PermissionHelper calls this once request code 100 is granted. It starts LocationHelper with
     * the application instance and asks for a location that comes back to onLocationReceived.
     */
    @PermissionGranted(requestCode = 100)
    public void initLocation() {
        LocationHelper.getInstance().init(App.getInstance());
        LocationHelper.getInstance().requestLocation(this);
    }

    /**
     * Denial does nothing, so the city stays at its stored or default value.
     */
    @MethodOrder(order = 100)
    private void onLocationPermissionDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Forwarding the result lets PermissionHelper call the annotated method for the granted or
        // denied case.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * On any successful finish, the doctor list is cleared before parsing, so a response without
     * doctor_list leaves an empty strip. Each entry copies photo, name, hospDeptNameHL and
     * detail_url.
     */
    private ResponseCallback<ApiRequest2> doctorCallback = new
            ResponseCallback<ApiRequest2>() {
                @Override
                public boolean onResult(RequestState state, ApiRequest2 request) {
                    if (state == RequestState.FINISH && request.error.isSuccess()) {
                        doctors.clear();
                        try {
                            JSONArray doctorArray = JsonUtil.getJSONArray(request.data, "doctor_list");

                            if (doctorArray != null) {

                                for (int i = 0; i < doctorArray.length(); i++) {

                                    DoctorBean doctorBean = new DoctorBean();
                                    JSONObject docJson = doctorArray.getJSONObject(i);

                                    doctorBean.photo = JsonUtil.getString(docJson, "photo");
                                    doctorBean.name = JsonUtil.getString(docJson, "name");
                                    doctorBean.hospDeptNameHL = JsonUtil.getString(docJson,
                                            "hospDeptNameHL");
                                    doctorBean.detail_url = JsonUtil.getString(docJson, "detail_url");
                                    doctors.add(doctorBean);
                                }

                            }
                            // The strip's click handler reads doctors by position, which assumes
                            // the adapter shows them in the same order.
                            doctorAdapter.setDoctors(doctors);
                            doctorAdapter.notifyDataSetChanged();
                            articleAdapter.notifyDataSetChanged();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            };

    /**
     * On a successful finish, the img_url value is loaded into the banner through the shared
     * ImageLoader from RequestManager.
     */
    private ResponseCallback<ApiRequest2> bannerCallback = new
            ResponseCallback<ApiRequest2>() {
                @Override
                public boolean onResult(RequestState state, ApiRequest2 request) {
                    if (state == RequestState.FINISH && request.error.isSuccess()) {
                        try {
                            String url = JsonUtil.getString(request.data, "img_url");
                            bannerImage.setImageUrl(url,
                                    RequestManager.getInstance().getImageLoader());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            };


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Auto-load stays off until onResult re-enables it; the request asks for the page that the
        // last successful response advanced to.
        listView.setIsAutoLoadMore(false);
        loadArticles(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 maps to articles index 0, so each later row maps to the article two positions
        // before it.
        if (position > 1) {
            ArticleBean articleBean = articles.get(position - 2);
            Intent intent = new Intent(getActivity(), HealthInfoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("article_bean", articleBean);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }
}
