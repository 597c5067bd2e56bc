/*
 * Shows a server-loaded list of brands in a window docked near the top left, lets the user pick
 * one, and reports it to a listener. onCreate sizes the window and wires the list and adapter,
 * then calls loadBrands; the request result arrives in callback. The callback appends the parsed
 * brands, marks the initially chosen one, and prepends an "all" entry with an empty id. The shared
 * brands list is indexed by row position in onItemClick and selectFirstBrand. Both clear every
 * isSelect flag before setting one. A click notifies the listener at once and dismisses the dialog
 * 200 ms later.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Brand Select Dialog
 * 
 */
public class BrandSelectDialog extends Dialog implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener {

    /**
     * Filled only by callback, which appends and never clears. Once loaded, position 0 holds the
     * "all" entry.
     */
    private List<Brand> brands = new ArrayList();

    private Context context;

    private ImageButton backButton;

    public ListView brandList;

    public BrandSelectAdapter brandAdapter;

    /**
     * Brand selection listener
     */
    private OnBrandSelectedListener listener;

    /**
     * An empty id means nothing specific was chosen, so callback marks the "all" entry instead.
     */
    private String brandId = "";

    /**
     * @param context
     * @param brandId id of the brand selected initially
     */
    public BrandSelectDialog(Context context, String brandId) {
        super(context, R.style.search_dialog);
        this.brandId = brandId;
        this.context = context;
    }

    /**
     * @param listener the listener to set
     */
    public void setOnBrandSelectedListener(OnBrandSelectedListener listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.select_brand);

        // The context is cast to Activity, so this dialog must be created with an Activity or the
        // cast throws.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(BrandSelectDialog.this);

        // Offsets the window by 10% of the screen width and makes it 90% wide, so it reaches the
        // right edge. For example, 1080 px gives x 108 and width 972. The y offset is a fixed 100
        // px and the height is the full screen.
        lp.x = (int) (screenWidth * 0.1);
        lp.y = 100;
        lp.width = (int) (screenWidth * 0.9);
        lp.height = screenHeight;
        lp.alpha = 1.0f;

        dialogWindow.setAttributes(lp);

        brandList = (ListView) findViewById(R.id.brandListView);
        brandList.setOnItemClickListener(this);
        brandAdapter = new BrandSelectAdapter(context);
        brandList.setAdapter(brandAdapter);

        // Called last, so brandAdapter already exists when callback reaches setBrands.
        loadBrands();

    }

    private ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 obj) {
            // Only a finished, successful request with a non-null response is handled; every other
            // case leaves the list unchanged.
            if (RequestState.FINISH == state) {
                final ApiError error = obj.error;
                if (error.isSuccess()) {
                    JSONObject resp = obj.response;
                    try {
                        if (resp != null) {
                            // Each element of the response's "data" array is converted to a Brand
                            // through its JSON text.
                            JSONArray array = JsonUtil.getJSONArray(obj.response, "data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj1 = array.getJSONObject(i);
                                Brand p = (Brand) GsonUtil.fromJson2(obj1.toString(), Brand.class);
                                brands.add(p);
                            }
                   
                            // "All" entry at the top of the list
                            Brand p = new Brand();
                            // The empty id identifies the "all" entry; the listener receives it
                            // like any other brand.
                            p.brand_id = "";
                            p.brand_name = "全部";
                            // With a brandId, the first brand with an equal id is marked and the
                            // search stops. If none matches, nothing is marked, not even "all".
                            if (!TextUtils.isEmpty(brandId)) {
                                for (int i = 0; i < brands.size(); i++) {
                                    if (brands.get(i).brand_id.equals(brandId)) {
                                        brands.get(i).isSelect = true;
                                        break;
                                    }
                                }
                            } else {
                                p.isSelect = true;
                            }
                            // Inserted after the search, so the search never compares against the
                            // "all" entry, and it ends up at row 0.
                            brands.add(0, p);
                            brandAdapter.setBrands(brands);
                            brandAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    private void loadBrands() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "brand_city_list");
        ApiRequest2 req = new ApiRequest2(params);
        // The response is delivered to callback through RequestManager's queue.
        RequestTask task = new RequestTask(callback, req);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.action_back:
                // Treated like the system back key, which cancels the dialog.
                BrandSelectDialog.this.onBackPressed();
                break;
        }
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: every flag is cleared before the clicked row is set.
        for (int i = 0; i < brands.size(); i++) {
            brands.get(i).isSelect = false;
        }
        brands.get(position).isSelect = true;
        brandAdapter.setBrands(brands);

        // The listener hears about the pick before the list redraws and before the delayed
        // dismissal.
        if (listener != null) {
            listener.onBrandSelected(brands.get(position));
        }

        brandAdapter.notifyDataSetChanged();

        // Delay exit
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrandSelectDialog.this.dismiss();
            }
        }, 200);
    }

    /**
     * Before loading finishes the list is empty, so nothing is selected and the listener is not
     * called. After loading, row 0 is the "all" entry.
     */
    public void selectFirstBrand() {
        for (int i = 0; i < brands.size(); i++) {
            brands.get(i).isSelect = false;
        }
        if (brands.size() > 0) {
            brands.get(0).isSelect = true;
            brandAdapter.setBrands(brands);
            brandAdapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onBrandSelected(brands.get(0));
            }
        }
    }

    /**
     * 
     * Brand selection callback
     * 
     */
    public interface OnBrandSelectedListener {
        /**
         * Brand Picked
         * 
         * @param brand
         */
        public void onBrandSelected(Brand brand);
    }

}
