/*
 * Renders the cash voucher tab. loadCoupons pulls two lists from the hosting MyCashCouponActivity,
 * and fillCashViews turns each Cash into an inflated my_cash_coupon card. Cards from
 * uncommonCashes go into brandLayout under layoutTwo, and cards from commonCashes go into
 * commonLayout under layoutOne. A null or empty list hides its section instead. The containers and
 * couponButton are inherited fields, so they must be non-null when loadCoupons runs.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.MyCashCouponActivity;
import com.zenlevio.app.haima.bean.Cash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CashCouponFragment extends CouponFragmentBase {
	
	/**
	 * Fed from commonCashes and rendered into the general section (layoutOne and commonLayout).
	 */
	private List<Cash> cashList;
	private List<Cash> availableCashList;
	/**
	 * Shared by both loops; it formats a Date as yyyy-MM-dd in the device's default time zone, and
	 * the loops then re-slice that text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	
	@Override
	public void loadCoupons() {
		
		couponButton.setVisibility(View.GONE);
		// The cast needs MyCashCouponActivity as host or it throws ClassCastException. The lists
		// are whatever the activity holds at this moment, taken by reference.
		cashList = ((MyCashCouponActivity)getActivity()).commonCashes;
		availableCashList = ((MyCashCouponActivity)getActivity()).uncommonCashes;
		fillCashViews();
	}
	
	/**
	 * 代金券
	 */
	private void fillCashViews() {
		
		/****************************代金券能用的品牌*******************************/
		if(availableCashList != null && availableCashList.size() > 0) {
			
			brandLayout.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.VISIBLE);
			// Cards are only appended and nothing here removes earlier children, so running this
			// twice shows each voucher twice.
			for (int i = 0; i < availableCashList.size(); i++) {
				
				Cash curCash = availableCashList.get(i);
				
				View brandCouponView = View.inflate(getActivity(), R.layout.my_cash_coupon, null);
				ImageView sealImage = (ImageView) brandCouponView.findViewById(R.id.sealIv); //已过期
				TextView useMoneyTv = (TextView) brandCouponView.findViewById(R.id.useMoneyTv);
				TextView useScopeTv = (TextView) brandCouponView.findViewById(R.id.useScopeTv);
				TextView useTimeTv = (TextView) brandCouponView.findViewById(R.id.useTimeTv);
				TextView companyTv = (TextView) brandCouponView.findViewById(R.id.pushCompanyTv);
				View divider = brandCouponView.findViewById(R.id.divider);
				
				// The first card hides its divider so that no separator line sits above the list.
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				sealImage.setVisibility(View.GONE);
				companyTv.setText(curCash.getCompanyName());
				useScopeTv.setText(curCash.getBrandName());
				// The int cast drops any fraction, so a price of 50.9 shows as 50.
				useMoneyTv.setText(String.valueOf((int)curCash.getVouchersPrice()));
				
				// Start and end times are epoch seconds held in strings; multiplying by 1000 gives
				// the milliseconds Date expects, and a non-numeric string throws
				// NumberFormatException. The substrings at 0-4, 5-7 and 8-10 pick year, month and
				// day out of yyyy-MM-dd, so the shown form is yyyy.MM.dd.
				Date date  = new Date(Long.parseLong(curCash.getUseStartTime())*1000);
				String monthStr = dateFormat.format(date);
				String startTime = monthStr.substring(0, 4)+"."+ monthStr.substring(5, 7)+"."+ monthStr.subSequence(8, 10);
				
				Date date2  = new Date(Long.parseLong(curCash.getUseEndTime())*1000);
				String monthStr2 = dateFormat.format(date2);
				String endTime = monthStr2.substring(0, 4)+"."+ monthStr2.substring(5, 7)+"."+ monthStr2.subSequence(8, 10);
				
				useTimeTv.setText("有效期:\t"+startTime+"-"+endTime);
				
				brandLayout.addView(brandCouponView);
			}
		}else {
			
			brandLayout.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		
		/****************************代金券通用*******************************/
		if(cashList != null && cashList.size() > 0) {
			
			layoutOne.setVisibility(View.VISIBLE);
			commonLayout.setVisibility(View.VISIBLE);
			// Same card building as the brand section, but the cards go into commonLayout.
			for (int i = 0; i < cashList.size(); i++) {
				
				Cash curCash = cashList.get(i);
				View commonCouponView = View.inflate(getActivity(), R.layout.my_cash_coupon, null);
				ImageView sealImage = (ImageView) commonCouponView.findViewById(R.id.sealIv); //已过期
				TextView useMoneyTv = (TextView) commonCouponView.findViewById(R.id.useMoneyTv);
				TextView useScopeTv = (TextView) commonCouponView.findViewById(R.id.useScopeTv);
				TextView useTimeTv = (TextView) commonCouponView.findViewById(R.id.useTimeTv);
				TextView companyTv = (TextView) commonCouponView.findViewById(R.id.pushCompanyTv);
				View divider = commonCouponView.findViewById(R.id.divider);
				
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				sealImage.setVisibility(View.GONE);
				companyTv.setText(curCash.getCompanyName());
				useScopeTv.setText(curCash.getBrandName());
				useMoneyTv.setText(String.valueOf((int)curCash.getVouchersPrice()));
				
				Date date  = new Date(Long.parseLong(curCash.getUseStartTime())*1000);
				String monthStr = dateFormat.format(date);
				String startTime = monthStr.substring(0, 4)+"."+ monthStr.substring(5, 7)+"."+ monthStr.subSequence(8, 10);
				
				Date date2  = new Date(Long.parseLong(curCash.getUseEndTime())*1000);
				String monthStr2 = dateFormat.format(date2);
				String endTime = monthStr2.substring(0, 4)+"."+ monthStr2.substring(5, 7)+"."+ monthStr2.subSequence(8, 10);
				
				useTimeTv.setText("有效期:\t"+startTime+"-"+endTime);
				commonLayout.addView(commonCouponView);
			}
		}else {
			
			layoutOne.setVisibility(View.GONE);
			commonLayout.setVisibility(View.GONE);
		}
	}
}
