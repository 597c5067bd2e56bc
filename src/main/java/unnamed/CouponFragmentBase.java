/*
 * Provides the shared layout binding for the coupon picker fragments. It inflates one screen
 * layout and stores its sections, confirm button and empty view in public fields. After the
 * activity is created it calls the abstract loadCoupons, so subclasses fill those fields with
 * rows.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;

public abstract class CouponFragmentBase extends Fragment {

    private View rootView;

    public LinearLayout commonLayout;

    public LinearLayout brandLayout;
    public LinearLayout layoutOne;
    public LinearLayout layoutTwo;

    public Button       couponButton;
    
    public RelativeLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops any layout params the XML sets on its root view.
        rootView = inflater.inflate(R.layout.use_coupon_item, null);
        
        commonLayout = (LinearLayout)rootView.findViewById(R.id.commonLayout);
        brandLayout = (LinearLayout)rootView.findViewById(R.id.brandLayout);
        layoutOne   = (LinearLayout)rootView.findViewById(R.id.layoutOne);
        layoutTwo   = (LinearLayout)rootView.findViewById(R.id.layoutTwo);
        couponButton = (Button)rootView.findViewById(R.id.couponBt);
        emptyView  =(RelativeLayout)rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView in the Fragment lifecycle, so every view field is already bound
        // here.
        loadCoupons();
    }
    
    /**
     * 获取优惠券数据
     */
    public abstract void loadCoupons();


}
