/*
 * Lets the user pick a city and returns it to the caller as the "cityName" extra with result code
 * 9999. The choices come from four sources: recent picks stored as a comma-separated preference,
 * hot cities fetched from the server with this activity as the response listener, provinces and
 * their cities from AreaManager in an expandable list, and the located city shown once
 * LocationManager reports one. Location is initialized in onCreate, requested in onStart and
 * stopped in onDestroy. Grid and child clicks are handled by listener classes built with this
 * activity, which reach its lists through the static getters and finish through selectCity.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.bean.AreaBean;
import com.obnoto.net.App;
import com.obnoto.widget.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AreaManager;
import unnamed.ApiResponse;
import unnamed.ChildClickListener;
import unnamed.GroupClickListener;
import unnamed.HotCityClickListener;
import unnamed.LocationEvent;
import unnamed.LocationListener;
import unnamed.LocationManager;
import unnamed.PrefsUtil;
import unnamed.RecentCityClickListener;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;

public class CityListActivity extends BaseActivity implements View.OnClickListener,LocationListener,ResponseListener<RequestParams>{
    private MyGridView recentGridView;
    private MyGridView hotGridView;
    private ExpandableListView districtListView;
    private CityGridAdapter recentCityAdapter;
    private CityGridAdapter hotCityAdapter;
    /**
     * Provinces, each given its list of cities by loadDistricts before the adapter is built.
     */
    private List<AreaBean> provinceList;
    /**
     * Reassigned once per province in loadDistricts, so afterwards it holds the last province's
     * cities.
     */
    private List<AreaBean> cityList;
    private DistrictExpandableAdapter districtAdapter;
    /**
     * These lists are passed by reference to the two CityGridAdapters, so clearing or adding names
     * and then calling notifyDataSetChanged is what updates the grids.
     */
    private ArrayList<String> recentCityNames=new ArrayList<String>();
    private ArrayList<String> hotCityNames=new ArrayList<String>();
    /**Text view to display the address*/
    private TextView addressTv;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Recent names are read before initViews creates the grid adapters, so the first layout
        // already shows them.
        loadRecentCities();
        initViews();
        loadHotCities();
        // The location manager is initialized with the application context here; onStart then
        // requests a location.
        LocationManager.getInstance().init(App.getInstance());
    }
    
    /**View initialization*/
    private void initViews(){
        addressTv=(TextView) findViewById(R.id.address_tv);
        recentGridView=(MyGridView) findViewById(R.id.mRecentGridView);
        recentGridView.setOnItemClickListener(new RecentCityClickListener(this));
        hotGridView=(MyGridView) findViewById(R.id.mHotGridView);
        hotGridView.setOnItemClickListener(new HotCityClickListener(this));
        districtListView=(ExpandableListView) findViewById(R.id.district_elv);
        findViewById(R.id.back_ib).setOnClickListener(this);
        hotCityAdapter=new CityGridAdapter(hotCityNames);
        recentCityAdapter=new CityGridAdapter(recentCityNames);
        recentGridView.setAdapter(recentCityAdapter);
        hotGridView.setAdapter(hotCityAdapter);
        loadDistricts();
    }
    
    /**Load province district and city data*/
    private void loadDistricts(){
        // Provinces are the areas whose parent id is "0". Their cities are fetched with parent ids
        // counting up from 1000 in steps of 100 by list position, so the first province uses
        // "1000" and the third (j=2) uses "1200".
        provinceList=AreaManager.getInstance(this).getByParentId("0");
        int i=1000;
        for(int j=0;j<provinceList.size();j++){
            cityList=AreaManager.getInstance(this).getByParentId(i+"");
            provinceList.get(j).setSubList(cityList);
            i=i+100;
        }
        districtAdapter=new DistrictExpandableAdapter(provinceList);
        districtListView.setAdapter(districtAdapter);
        districtAdapter.notifyDataSetChanged();
    }
    
    private void loadHotCities(){
        // The progress indicator shown here is hidden in onResult once the request reaches FINISH.
        this.showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("c", "setmeal");
        map.put("d", "api");
        map.put("m", "hot_city");
        RequestParams requestParams = new RequestParams(map);
        RequestManager.getInstance().submit(new RequestTask(this, requestParams));
    }
    
    /**
     * Static entry point that lets outside click listeners end the screen with a chosen city.
     */
    public static void selectCity(CityListActivity activity,String cityName){
        activity.finishWithCity(cityName);
    }
    
    /**
     * The caller gets result code 9999 and reads the name from the "cityName" extra.
     */
    private void finishWithCity(String cityName){
        Intent intent=new Intent();
        intent.putExtra("cityName", cityName);
        setResult(9999, intent);
        finish();
    }
    
    /**Save the city to the recent city history*/
    public void saveRecentCity(String searchKey){
        /**Get the history from the SharedPreferences*/
        String history= PrefsUtil.getString(this, "history_city", "");
        String temp="";
        StringBuilder search=new StringBuilder();
        temp=new StringBuilder(String.valueOf(searchKey)).append(",").toString();
        search.append(temp).append(history);
        // A name that already appears with its trailing comma is not stored again; the cap of four
        // is applied only the next time loadRecentCities runs.
        if(!history.contains(new StringBuilder(String.valueOf(searchKey)).append(",").toString())){
            PrefsUtil.putString(this, "history_city", search.toString());
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A location is requested on every start, and the result arrives in onLocation.
        LocationManager.getInstance().requestLocation(this);
    }
    
    @Override
    protected void onDestroy() {
        // Location updates are stopped before the activity is torn down.
        LocationManager.getInstance().stop();
        super.onDestroy();
    }
    
    /**Adapter of the hot city and recently used city tray*/
    class CityGridAdapter extends BaseAdapter{
        /**
         * Holds the list it was given, not a copy.
         */
        private ArrayList<String> names;
        
        public CityGridAdapter(ArrayList<String> names){
            this.names=names;
        }
        
        @Override
        public int getCount() {
            return names.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Returns null, so a position can't be turned into a name through the adapter; the
            // static getters hand out the name lists instead.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is inflated on every call; convertView is not reused.
            TextView tv=(TextView) View.inflate(getApplicationContext(),R.layout.item_grid_tv, null);
            tv.setText(names.get(position));
            return tv;
        }
        
    }
    
    class GroupViewHolder {
        TextView label;
        ImageView arrow;
    }
    
    class ChildViewHolder {
        TextView label;
    }
    
    /**
     * Groups are provinces and children are their cities from getSubList, which loadDistricts must
     * have set for every province.
     */
    public class DistrictExpandableAdapter extends BaseExpandableListAdapter {
        private List<AreaBean> areas;
        
        public DistrictExpandableAdapter(List<AreaBean> areas) {
            this.areas = areas;
        }
        
        /**
         * Static accessors give outside listeners the adapter's province list and its enclosing
         * activity.
         */
        public static List getAreas(DistrictExpandableAdapter adapter) {
            return adapter.areas;
        }
        
        public static CityListActivity getOuterActivity(DistrictExpandableAdapter adapter) {
            return adapter.outerActivity();
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return areas.get(groupPosition).getSubList().get(childPosition);
        }
        
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(CityListActivity.this)
                        .inflate(R.layout.district_child_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.child_tv);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Each child row shows the city's name from the province's sub list at the same
            // positions that getChild uses.
            AreaBean areaBean = (AreaBean) areas.get(groupPosition).getSubList().get(childPosition);
            holder.label.setText(areaBean.getName());
            // The listener is replaced on every bind, so a recycled row always reports its current
            // group and child positions.
            convertView.setOnClickListener(new ChildClickListener(this,groupPosition,childPosition));
            return convertView;
        }
        
        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if a province's sub list was never set; loadDistricts sets one for every
            // province before the adapter exists.
            return areas.get(groupPosition).getSubList().size();
        }
        
        @Override
        public Object getGroup(int groupPosition) {
            return areas.get(groupPosition);
        }
        
        @Override
        public int getGroupCount() {
            return areas.size();
        }
        
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(CityListActivity.this)
                        .inflate(R.layout.district_parent_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.parent_tv);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_iv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.label.setText(areas.get(groupPosition).getName());
            // Municipalities have no sub list to expand and are selected directly
            if(areas.get(groupPosition).getName().equals("北京市")||areas.get(groupPosition).getName().equals("天津市")||
                    areas.get(groupPosition).getName().equals("上海市")||areas.get(groupPosition).getName().equals("重庆市")){
                holder.arrow.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new GroupClickListener(this,groupPosition));
            }else{
                holder.arrow.setVisibility(View.VISIBLE);
                // A recycled view may still carry a municipality's click listener
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            // The arrow image follows the expansion state on every bind, since a recycled view may
            // carry the other image.
            if(isExpanded){
                holder.arrow.setImageResource(R.drawable.personal_jiaren_jiantou_up);
            } else {
                holder.arrow.setImageResource(R.drawable.personal_jiaren_jiantou_down);
            }
            return convertView;
        }
        
        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list; their clicks come only from the
            // listener set on each child view.
            return false;
        }
        
        /**
         * @return the outer activity
         */
        private CityListActivity outerActivity() {
            return CityListActivity.this;
        }
    }

    @Override
    public void onClick(View v) {
        // back_ib is registered in initViews, while address_tv is registered only in onLocation,
        // after a city has been located.
        switch(v.getId()){
            case R.id.back_ib:{
                finish();
            }break;
            case R.id.address_tv:{
                // The located city is first added to the recent history and then returned to the
                // caller.
                saveRecentCity(addressTv.getText().toString());
                finishWithCity(addressTv.getText().toString());
            }
        }
    }
    
    public static ArrayList getRecentCityNames(CityListActivity activity){
        return activity.recentCityNames;
    }
    
    /**Load the recently selected cities, keeping at most four*/
    private void loadRecentCities(){
        String historyStr=PrefsUtil.getString(this, "history_city", "北京市");
        // History uses a trailing comma, and split drops the trailing empty string: "A,B,C,D,E,"
        // gives five names.
        String[] strs=historyStr.split(",");
        Collections.addAll(recentCityNames, strs);
        // With more than four names, the first four (the newest) are kept and stored back, so
        // "A,B,C,D,E," becomes "A,B,C,D,".
        if(strs.length>4){
            String[] newStr=new String[4];
            for(int i=0,j=0;i<strs.length && j<=3;i++,j++){
                newStr[j]=strs[i];
            }
            recentCityNames.clear();
            Collections.addAll(recentCityNames, newStr);
            StringBuffer buffer=new StringBuffer();
            for(int i=0;i<recentCityNames.size();i++){
                buffer.append(recentCityNames.get(i)).append(",");
            }
            PrefsUtil.putString(this, "history_city", buffer.toString());
        }
    }

    @Override
    public void onLocation(LocationEvent event) {
        if(!TextUtils.isEmpty(event.getLocation().getCity())){
            addressTv.setText(event.getLocation().getCity());
            PrefsUtil.putString(this, "longitude", new StringBuilder(String.valueOf(event.getLocation().getLongitude())).toString());
            PrefsUtil.putString(this, "latitude", new StringBuilder(String.valueOf(event.getLocation().getLatitude())).toString());
            addressTv.setOnClickListener(this);
        }
    }

    @Override
    public boolean onResult(ResultState state, RequestParams params) {
        if(ResultState.FINISH == state){
            hideLoading();
            if(((ApiResponse) params.response).isSuccess()){
                if(params.data != null){
                    try{
                        // Clearing first means each response replaces the old names. If parsing
                        // fails partway, the names added before the failure stay in the list and
                        // the adapter is not notified.
                        hotCityNames.clear();
                        final JSONArray jsonArray=params.data.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hotCityNames.add(jsonArray.getString(i));
                        }
                        hotCityAdapter.notifyDataSetChanged();
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returns false in every case.
        return false;
    }
    
    public static ArrayList getHotCityNames(CityListActivity activity){
        return activity.hotCityNames;
    }
}
