/*
 * Shows the checkup items of one package on a ProductDetailActivity page. newInstance packs a
 * product id and a package name into the arguments, and onCreate reads them back. onCreateView
 * builds the header and fires a network request, whose callback inflates one numbered row per item
 * into itemContainer. The host must be ProductDetailActivity, because the loading overlay and back
 * navigation are cast calls to it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ProductDetailActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckupItemFragment extends Fragment implements View.OnClickListener{

	private String productId;
	private String setmealName;
	View rootView;
	private ImageButton backButton;
	private LinearLayout itemContainer;
	private TextView nameTv;
	private TextView priceTv;
	private TextView descTv;
	private TextView setmealNameTv;
	
	/**
	 * Use this instead of the constructor: onCreate reads these two keys from getArguments and
	 * fails on a null Bundle.
	 */
	public static CheckupItemFragment newInstance(String productId, String setmealName) {
		
		CheckupItemFragment productFragment = new CheckupItemFragment();
        Bundle args = new Bundle();
        args.putString("product_id", productId);
        args.putString("setmeal_name", setmealName);
        productFragment.setArguments(args);
        return productFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
        productId = args.getString("product_id");
        setmealName = args.getString("setmeal_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.health_project, null);
		itemContainer = (LinearLayout) rootView.findViewById(R.id.beforeLayout);
		setmealNameTv = (TextView) rootView.findViewById(R.id.setmeal_name_tv);
		setmealNameTv.setText(setmealName);
		backButton = (ImageButton) rootView.findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		
		// The request starts on every view creation, and its rows land in the fresh container
		// inflated just above.
		loadSetmealProjects();
		
		return rootView;
	}
	
	/*******************************异步网络请求*******************************/
	
	/**
	 * 获取套餐检查项目
	 */
	private void loadSetmealProjects() {
		
		((ProductDetailActivity)getActivity()).showLoading();
		// The keys d, c and m select the server route, and product_id picks the package.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("d", "api");
		map.put("c", "setmeal");
		map.put("m", "setmeal_project_list");
		map.put("product_id", productId);
		
		ApiRequest2 reqParams = new ApiRequest2(map);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(responseCallback, reqParams));
	}
	
	/**
	 * Created along with the fragment, so it already exists when onCreateView triggers the
	 * request.
	 */
	private ResponseCallback<ApiRequest2> responseCallback = new ResponseCallback<ApiRequest2>() {
		
		@Override
		public boolean onResult(RequestState state, ApiRequest2 result) {
			
			// Only the FINISH state is handled, and the loading overlay is dismissed only there;
			// other states fall through to return false.
			if (RequestState.FINISH == state) {
				
				// A detached fragment has no activity, so the response is dropped before any view
				// is touched.
				if (getActivity() == null) {
					return false;
				}
				((ProductDetailActivity)getActivity()).dismissLoading();
				ApiError apiView = result.error;
				// On an API error the overlay is still dismissed, but no rows are added.
				if (apiView.isSuccess() && result.response != null) {
					
					try {
						
						JSONArray dataArray = JsonUtil.getJSONArray(result.response, "data");
						// data is an array of arrays, and the rows come from element 0. Element 1
						// must also exist, because getJSONArray(1) throws JSONException otherwise,
						// and then no row is added.
						JSONArray firstItemsArray = dataArray.getJSONArray(0);
						dataArray.getJSONArray(1);
						for (int i = 0; i < firstItemsArray.length(); i++) {
							
							View itemView = View.inflate(getActivity(), R.layout.checkup_item, null);
							TextView numberNO = (TextView) itemView.findViewById(R.id.numberNO);
							TextView itemId = (TextView) itemView.findViewById(R.id.itemId);
							TextView itemContentId = (TextView) itemView.findViewById(R.id.itemContentId);
							
							numberNO.setText("");
							itemId.setText("");
							itemContentId.setText("");
							
							JSONObject item = firstItemsArray.getJSONObject(i);
							String itemname = JsonUtil.getString(item, "project_name");
							String itemDesc = JsonUtil.getString(item, "project_desc");
							
							// Rows are numbered from 1, so the third item shows 3.
							numberNO.setText(String.valueOf(i+1));
							itemId.setText(itemname);
							itemContentId.setText(itemDesc);
							itemContainer.addView(itemView);
						}
						
					} catch (JSONException e) {
						
						// A parse failure partway through keeps the rows already added.
						e.printStackTrace();
					}
				}
			}
			
			return false;
		}
	};
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			
			case R.id.action_back:
				((ProductDetailActivity)getActivity()).onBackPressed();
				break;
				
			default:
				break;
		}
	}
}
