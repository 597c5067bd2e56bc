/*
 * Shows a two-level area picker in a window docked near the top left. Groups are top-level areas
 * from AreaDao, their children are sub areas, and a header row shows the saved city. onCreate
 * sizes the window, reads the saved city and its ids, adds the header and footer, and builds the
 * adapter through loadAreas. It then expands the group holding currentCity and keeps at most one
 * group open. A pick from the header or from the adapter goes to cityCallback, and the dialog
 * dismisses 200 ms later. loadAreas must run before the expand search, because that search reads
 * provinces.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AreaBean;
import com.zenlevio.app.haima.widget.MyExpandableListView;

import java.util.List;

public class CityDialog extends Dialog implements View.OnClickListener{

	public CityExpandableAdapter2 districtAdapter;
	private int layoutId;
	private Context context;
	/**
	 * Top-level areas, with parent id "0". loadAreas attaches a sub list to each.
	 */
	private List<AreaBean> provinces;
	private List<AreaBean> subAreas;
	
	public MyExpandableListView districtList;
	private TextView titleView;
	
    public String cityName;
    public String cityFid;
    public String cityId;
    
    /**
     * Compared by equals and looked up by name in onCreate, so it must be non-null there. Only the
     * five-argument constructor sets it.
     */
    private String currentCity;
	 /**
     * Area pick listener
     */
    public AreaPickListener cityCallback;
    
	public CityDialog(Context context) {
        super(context);
        this.context = context;
    }
	
    public CityDialog(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
    }
    
    public CityDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        this.context = context;
        this.layoutId = layoutId;
    }
    
    public CityDialog(Context context, int theme, int layoutId, String currentCity, AreaPickListener callback) {
        super(context, theme);
        this.context = context;
        this.layoutId = layoutId;
        this.cityCallback = callback;
        this.currentCity = currentCity;
    }
    
    /*
     * ( non-Javadoc)
     * 
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // The layout must contain district_elv, action_back and topTitileTv, which are looked up
        // below.
        setContentView(layoutId);
        
        // The context is cast to Activity, so it must be one.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);

        // Same geometry as the brand picker: x at 10% of the screen width, width 90%, y 100 px,
        // full-screen height.
        lp.x =  (int) (screenWidth * 0.1);
        lp.y = 100;
        lp.width =  (int) (screenWidth * 0.9);
        lp.height = screenHeight;
        lp.alpha = 1.0f;

        dialogWindow.setAttributes(lp);
        
        districtList = (MyExpandableListView)findViewById(R.id.district_elv);
        
        findViewById(R.id.action_back).setOnClickListener(CityDialog.this);
        titleView = (TextView) findViewById(R.id.topTitileTv);
        titleView.setText("城市");
        View head = View.inflate(context, R.layout.city_head, null);
        View foot = View.inflate(context, R.layout.city_foot, null);
        TextView cityTv = (TextView) head.findViewById(R.id.cityTv);
        // Reads the saved city name, with a default, then looks the area up by name twice to get
        // its parent id and its own id. The header click reports these three values.
        cityName = SpCache.getString(context, "city", "北京市");
        cityFid = AreaDao.getInstance(context).getAreaByName(cityName).getFid();
        cityId = AreaDao.getInstance(context).getAreaByName(cityName).getId();
        cityTv.setText(cityName);
        RelativeLayout cityLayout=(RelativeLayout)head.findViewById(R.id.cityLayout);
        // Header and footer are added before loadAreas calls setAdapter, the order older ListView
        // versions require.
        districtList.addHeaderView(head);
        districtList.addFooterView(foot);
        // The header picks the city it shows and marks group 0 checked. Its callback fires at
        // once, and the dismissal follows 200 ms later.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtAdapter.resetChecked();
                districtAdapter.getGroupChecked().set(0, true);
                districtAdapter.notifyDataSetChanged();
                String id = cityId;
                String name = cityName;
                String fid = cityFid;
                cityCallback.onAreaPicked(name, id, fid);
                // Delay exit
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CityDialog.this.dismiss();
                    }
                }, 200);
            }
        });
        // Creates provinces and sets the adapter; the search below depends on both.
        loadAreas();
        // Expand the group holding the current city
        search:
        for (int i = 0; i < this.provinces.size(); i++) {
            // A direct name match counts only in the first four groups, which loadAreas leaves
            // without sub areas.
            if (this.currentCity.equals(provinces.get(i).getName()) && i < 4) {
                districtList.expandGroup(i);
                break search;
            } else {
                // Otherwise, if currentCity's parent id equals this group's id, the group's
                // children are scanned for currentCity's own id. For example, a city whose parent
                // is group 5 and whose id is in group 5's list expands group 5.
                String cityfid = AreaDao.getInstance(context).getAreaByName(this.currentCity).getFid();
                String cityid = AreaDao.getInstance(context).getAreaByName(this.currentCity).getId();
                if (cityfid.equals(provinces.get(i).getId())) {
                    for (int j = 0; j < provinces.get(i).getSubList().size(); j++) {
                        if (((AreaBean) provinces.get(i).getSubList().get(j)).getId().equals(cityid)) {
                            districtList.expandGroup(i);
                            break search;
                        }
                    }
                }
            }
        }
        
        // Listen for group expand event: expanded group at one point, close all the other groups
        districtList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one stays expanded. This listener is set
                // after the initial expand above.
                int count = districtList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        districtList.collapseGroup(i);
                    }
                }

            }
        });
    }

    private void loadAreas() {
        provinces = AreaDao.getInstance(context).getAreasByFid("0");
        // Group k's children are fetched with parent id 1000 + 100k. For example, k = 2 queries
        // "1200".
        int i = 1000, j;

        for (int k = 0; k < provinces.size(); k++) {
            subAreas = AreaDao.getInstance(context).getAreasByFid(i + "");
            provinces.get(k).setSubList(subAreas);
            i = i + 100;
        }
        // The first four groups have no sub areas
        for (j = 0; j < 4; j++) {
            // Assumes at least four groups; fewer makes get(j) throw.
            provinces.get(j).getSubList().clear();
        }

        districtAdapter = new CityExpandableAdapter2(context, provinces, currentCity, this);
        districtAdapter.setListener(new CityExpandableAdapter2.AreaChangeListener() {
        	@Override
            public void onAreaSelected(final String name, final String id, String fid) {
                // Delay exit
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CityDialog.this.dismiss();
                    }
                }, 200);
                // The dismissal is only scheduled above, so the callback still runs before the
                // dialog closes.
                cityCallback.onAreaPicked(name, id, fid);
            }
        });
        districtList.setAdapter(districtAdapter);

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.action_back:
                // Behaves like the system back key, which cancels the dialog.
                CityDialog.this.onBackPressed();
                break;
        }

    }
}
