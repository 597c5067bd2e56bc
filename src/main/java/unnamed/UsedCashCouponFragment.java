/*
 * Renders vouchers that can no longer be used, taking disUncommonCashes into the brand section and
 * disCommonCashes into the general section, both from MyCashCouponActivity. Each card is a
 * my_cash_coupon view switched to the unusable background, with its stamp made visible and the
 * stamp image picked from the Cash's disable-use reason. Dates follow the same
 * seconds-to-yyyy.MM.dd path as CashCouponFragment. A null or empty list hides both containers of
 * its section.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.MyCashCouponActivity;
import com.zenlevio.app.haima.bean.Cash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 不可用(已使用或已过期)的代金券
 */
public class UsedCashCouponFragment extends CouponFragmentBase {
	
	/**
	 * Filled from disCommonCashes and shown in commonLayout.
	 */
	private List<Cash> cashList;
	/**
	 * Filled from disUncommonCashes and shown in brandLayout.
	 */
	private List<Cash> availableCashList;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void loadCoupons() {
		
		couponButton.setVisibility(View.GONE);
		// The cast needs MyCashCouponActivity as host. The lists are rendered as the activity
		// holds them at this call.
		cashList = ((MyCashCouponActivity)getActivity()).disCommonCashes;
		availableCashList = ((MyCashCouponActivity)getActivity()).disUncommonCashes;
		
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
			// Cards are appended without clearing brandLayout, so a second call duplicates them.
			for (int i = 0; i < availableCashList.size(); i++) {
				
				Cash curCash = availableCashList.get(i);
				
				View brandCouponView = View.inflate(getActivity(), R.layout.my_cash_coupon, null);
				ImageView sealImage = (ImageView) brandCouponView.findViewById(R.id.sealIv); //已使用/已过期
				TextView useMoneyTv = (TextView) brandCouponView.findViewById(R.id.useMoneyTv);
				TextView useScopeTv = (TextView) brandCouponView.findViewById(R.id.useScopeTv);
				TextView useTimeTv = (TextView) brandCouponView.findViewById(R.id.useTimeTv);
				TextView companyTv = (TextView) brandCouponView.findViewById(R.id.pushCompanyTv);
				View divider = brandCouponView.findViewById(R.id.divider);
				LinearLayout cashLyaout = (LinearLayout) brandCouponView.findViewById(R.id.cashLyaout);
				// Every card here gets the unusable background, whereas CashCouponFragment keeps
				// the layout's own background.
				cashLyaout.setBackgroundResource(R.drawable.daijinquan_bukeyong);
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				// The stamp is made visible for every card. A reason other than 1 or 2 leaves it
				// showing whatever image the layout defines. getDisableUseReason must be non-null
				// here because equals is called on it, while the general section below compares
				// constant-first.
				sealImage.setVisibility(View.VISIBLE);
				if (curCash.getDisableUseReason().equals("1")) {
					sealImage.setImageResource(R.drawable.youhuiquan_yishiyong);
				}else if (curCash.getDisableUseReason().equals("2")) {
					sealImage.setImageResource(R.drawable.youhuiquan_yiguoqi);
				}
				companyTv.setText(curCash.getCompanyName());
				useScopeTv.setText(curCash.getBrandName());
				// There is no int cast here, so the price shows as String.valueOf renders it; if
				// the price is a double, 50.0 reads 50.0 rather than 50.
				useMoneyTv.setText(String.valueOf(curCash.getVouchersPrice()));
				
				// Multiplying the seconds by 1000 gives milliseconds, and the substrings turn
				// yyyy-MM-dd into yyyy.MM.dd. A non-numeric time throws NumberFormatException and
				// stops the loop.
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
			// Same card steps as the brand section, written into commonLayout.
			for (int i = 0; i < cashList.size(); i++) {
				
				Cash curCash = cashList.get(i);
				View commonCouponView = View.inflate(getActivity(), R.layout.my_cash_coupon, null);
				ImageView sealImage = (ImageView) commonCouponView.findViewById(R.id.sealIv); //已使用/已过期
				TextView useMoneyTv = (TextView) commonCouponView.findViewById(R.id.useMoneyTv);
				TextView useScopeTv = (TextView) commonCouponView.findViewById(R.id.useScopeTv);
				TextView useTimeTv = (TextView) commonCouponView.findViewById(R.id.useTimeTv);
				LinearLayout cashLyaout = (LinearLayout) commonCouponView.findViewById(R.id.cashLyaout);
				TextView companyTv = (TextView) commonCouponView.findViewById(R.id.pushCompanyTv);
				cashLyaout.setBackgroundResource(R.drawable.daijinquan_bukeyong);
				View divider = commonCouponView.findViewById(R.id.divider);
				if(i == 0) {
					divider.setVisibility(View.GONE);
				}
				companyTv.setText(curCash.getCompanyName());
				// As in the brand section, reason "1" shows the used stamp and "2" the expired
				// stamp.
				sealImage.setVisibility(View.VISIBLE);
				if ("1".equals(curCash.getDisableUseReason())) {
					sealImage.setImageResource(R.drawable.youhuiquan_yishiyong);
				}else if ("2".equals(curCash.getDisableUseReason())) {
					sealImage.setImageResource(R.drawable.youhuiquan_yiguoqi);
				}
				useScopeTv.setText(curCash.getBrandName());
				// Same untruncated price text as the brand section.
				useMoneyTv.setText(String.valueOf(curCash.getVouchersPrice()));
				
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
