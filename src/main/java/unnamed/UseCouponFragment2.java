/*
 * Lists the host activity's shop coupons as a brand section and a general section of selectable
 * rows, and hands the choice back as an activity result. The base class calls loadCoupons after
 * the activity exists. It reads both lists from the activity by reference, shows the confirm
 * button or the empty view, and builds the rows. Row listeners keep each CheckedTextView and its
 * Coupon select flag in step, keep the two sections exclusive, and allow one pick per brand id or
 * a single general pick. Pressing the confirm button computes a type string, puts it and both
 * lists into an intent, and finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.UseCouponActivity;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 使用一张优惠券的fragment
 *
 */
public class UseCouponFragment2 extends CouponFragmentBase implements OnClickListener {

    /**
     * Result code set with the intent when the confirm button is pressed.
     */
    public static final int RESULT_COUPON_CODE = 789;
    /**
     * Public and shared with the activity: these are the activity's list objects, so select flags
     * set by row clicks change the activity's data directly.
     */
    public List<Coupon>     commonCouponList;
    public List<Coupon>     brandCouponList;
    /**
     * Formats second-based timestamps in the default time zone before addCouponViews swaps the
     * hyphens for dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void loadCoupons() {
        // Requires UseCouponActivity as host; any other activity causes ClassCastException. Null
        // lists are treated like empty ones.
        commonCouponList = ((UseCouponActivity)getActivity()).commonList;
        brandCouponList = ((UseCouponActivity)getActivity()).unCommonList;
        // The confirm button appears when either list has at least one coupon; otherwise the empty
        // view replaces it. The click listener is attached in both cases.
        if ((commonCouponList != null && commonCouponList.size() > 0)
                || (brandCouponList != null && brandCouponList.size() > 0)) { // 有优惠券才显示按钮
            couponButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else { // 没有优惠券说明不能用优惠券，不显示
            couponButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        couponButton.setOnClickListener(this);

        addCouponViews();
    }

    /**
     * 清除通用选择
     */
    private void clearCommonSelection() {
        if (commonCouponList != null && commonCouponList.size() > 0) {
            for (int i = 0; i < commonCouponList.size(); i++) {
                if (commonCouponList.get(i).isSelect()) {
                    // Row i of commonLayout is taken as list entry i, relying on addCouponViews
                    // appending rows in list order.
                    CheckedTextView checkTextView = (CheckedTextView)commonLayout.getChildAt(i)
                            .findViewById(R.id.selectCoupon);
                    checkTextView.setChecked(false);
                    commonCouponList.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * 清除品牌的选择
     */
    private void clearBrandSelection() {
        if (brandCouponList != null && brandCouponList.size() > 0) {
            for (int i = 0; i < brandCouponList.size(); i++) {
                if (brandCouponList.get(i).isSelect()) {
                    // Same index mapping between brandCouponList and the children of brandLayout.
                    CheckedTextView checkTextView = (CheckedTextView)brandLayout.getChildAt(i)
                            .findViewById(R.id.selectCoupon);
                    checkTextView.setChecked(false);
                    brandCouponList.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * 从品牌列表中找到选中的index，没找到返回-1
     */
    private int findSelectedBrandIndex(String brandId) {
        // Returns the first already-selected coupon with the same brand id. Brand picks are
        // therefore limited to one per brand, while different brands may be selected together.
        // Only brand row listeners call this, and those exist only for a non-empty list.
        int index = -1;
        for (int i = 0; i < brandCouponList.size(); i++) {
            if (brandCouponList.get(i).getBrandId().equals(brandId) && brandCouponList.get(i).isSelect()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * 找到通用列表中已经被点击的index，没有则为-1
     */
    private int findSelectedCommonIndex() {
        // Returns the first selected general coupon, or -1; the general listener keeps at most one
        // selected.
        int index = -1;
        for (int i = 0; i < commonCouponList.size(); i++) {
            if (commonCouponList.get(i).isSelect()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * 添加优惠卷视图
     */
    private void addCouponViews() {

        // The brand section is built first and the general section second. Each section is hidden
        // with its header layout when its list is null or empty.
        if (brandCouponList != null && brandCouponList.size() > 0) {
            brandLayout.setVisibility(View.VISIBLE);
            layoutTwo.setVisibility(View.VISIBLE);
            for (int i = 0; i < brandCouponList.size(); i++) {

                final Coupon coupon = brandCouponList.get(i);
                // Each row is inflated without a parent and added to brandLayout only at the end
                // of the iteration, once all its views are filled.
                View partyView = View.inflate(getActivity(), R.layout.use_coupon_child_item, null);
                LinearLayout couponGroup = (LinearLayout)partyView.findViewById(R.id.couponGroup);
                final CheckedTextView checkBox = (CheckedTextView)partyView.findViewById(R.id.selectCoupon);
                NetworkImageView img = (NetworkImageView)partyView.findViewById(R.id.img);
                TextView productCast = (TextView)partyView.findViewById(R.id.productCastTv);
                TextView useDate = (TextView)partyView.findViewById(R.id.useDateTv);
                TextView fullMoney = (TextView)partyView.findViewById(R.id.fullMoneyTv);
                TextView minusMoney = (TextView)partyView.findViewById(R.id.minusMoneyTv);
                View divider = partyView.findViewById(R.id.divider);
                // Only the first row of the section drops its divider.
                if (i == 0) {
                    divider.setVisibility(View.GONE);
                }

                // The checkbox starts from the model flag, so coupons already flagged appear
                // checked.
                checkBox.setChecked(coupon.isSelect());

                checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking any brand row, even to uncheck it, wipes every general pick.
                        clearCommonSelection(); // 清除通用优惠券选择

                        if (checkBox.isChecked()) {

                            checkBox.setChecked(false);
                            coupon.setSelect(false);
                        }
                        else {
                            // Each of the three lookups rescans the list. They return the same
                            // index because the old coupon's flag is cleared only on the last
                            // call; clearing it first would make the later lookups return -1.
                            // Example: rows 1 and 3 share a brand and row 1 is picked; clicking
                            // row 3 unchecks row 1 and checks row 3.
                            if (findSelectedBrandIndex(coupon.getBrandId()) != -1) {
                                CheckedTextView checkedTextView = (CheckedTextView)brandLayout.getChildAt(
                                        findSelectedBrandIndex(coupon.getBrandId())).findViewById(R.id.selectCoupon);
                                checkedTextView.setChecked(false);
                                brandCouponList.get(findSelectedBrandIndex(coupon.getBrandId()))
                                        .setSelect(false);
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            } else {
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            }

                        }
                    }
                });

                img.setDefaultImageResId(R.drawable.icon_default);
                img.setImageUrl(coupon.getCoverPic(), RequestManager.getInstance().getImageLoader());
                // Color codes 1, 2 and 3 each choose one of three backgrounds; any other value
                // leaves the background from the layout.
                if (coupon.getColor().equals("1")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_one);
                } else if (coupon.getColor().equals("2")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_two);

                } else if (coupon.getColor().equals("3")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_three);
                }
                // Type 1 shows an amount-off deal: with full 100 and minus 20 the line reads
                // 满100减20, and the (int) casts drop any fractions. Type 2 puts the same discount
                // text in both views. Other types leave both texts as inflated.
                if (coupon.getType().equals("1")) {
                    minusMoney.setText(CommonUtil.formatMoneyText(String.valueOf((int)coupon.getMinusMoney())));
                    fullMoney.setText("满" + String.valueOf((int)coupon.getFullMoney()) + "减"
                            + String.valueOf((int)coupon.getMinusMoney()));

                } else if (coupon.getType().equals("2")) {
                    String discountMoney=CommonUtil.formatDiscountText(Double.valueOf(coupon.getDiscountNum()));
                    fullMoney.setText("本店享受"+discountMoney+"优惠");
                    
                    minusMoney.setText(discountMoney);

                }
                productCast.setText(coupon.getBrandName());

                // 显示日期
                String beginTime;
                // Seconds times 1000 gives milliseconds for Date, so 3600 becomes 3600000. A
                // non-numeric string throws NumberFormatException.
                String startTime = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime()) * 1000));
                // Slices the year, month and day out of yyyy-MM-dd at offsets 0-4, 5-7 and 8-10
                // and joins them with dots.
                beginTime = startTime.substring(0, 4);
                beginTime += ".";
                beginTime += startTime.substring(5, 7);
                beginTime += ".";
                beginTime += startTime.subSequence(8, 10);

                String endTime;
                String endTimeTemp = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime()) * 1000));
                endTime = endTimeTemp.substring(0, 4);
                endTime += ".";
                endTime += endTimeTemp.substring(5, 7);
                endTime += ".";
                endTime += endTimeTemp.subSequence(8, 10);

                // Shows 有效期 (validity) and a tab before the start-end range.
                useDate.setText("有效期:\t" + beginTime + "-" + endTime);

                brandLayout.addView(partyView);
            }
        } else {
            brandLayout.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.GONE);

        }

        // General rows reuse the brand row layout. Their listener clears brand picks and allows a
        // single general pick.
        if (commonCouponList != null && commonCouponList.size() > 0) {
            layoutOne.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commonCouponList.size(); i++) {

                View partyView = View.inflate(getActivity(), R.layout.use_coupon_child_item, null);
                LinearLayout couponGroup = (LinearLayout)partyView.findViewById(R.id.couponGroup);
                final CheckedTextView checkBox = (CheckedTextView)partyView.findViewById(R.id.selectCoupon);
                NetworkImageView img = (NetworkImageView)partyView.findViewById(R.id.img);
                TextView productCast = (TextView)partyView.findViewById(R.id.productCastTv);
                TextView useDate = (TextView)partyView.findViewById(R.id.useDateTv);
                TextView fullMoney = (TextView)partyView.findViewById(R.id.fullMoneyTv);
                TextView minusMoney = (TextView)partyView.findViewById(R.id.minusMoneyTv);
                View divider = partyView.findViewById(R.id.divider);
                if (i == 0) {
                    divider.setVisibility(View.GONE);
                }
                final Coupon coupon = commonCouponList.get(i);
                checkBox.setChecked(coupon.isSelect());
                checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any brand pick is cleared first, so general and brand selections never
                        // coexist.
                        clearBrandSelection(); // 清除品牌优惠券选择

                        if (checkBox.isChecked()) {

                            checkBox.setChecked(false);
                            coupon.setSelect(false);
                        }
                        else {

                            // Same three-lookup pattern as brand rows, over the whole general
                            // list; the old flag must be cleared last so each lookup returns the
                            // same index.
                            if (findSelectedCommonIndex() != -1) {

                                CheckedTextView checkedTextView = (CheckedTextView)commonLayout.getChildAt(
                                        findSelectedCommonIndex()).findViewById(R.id.selectCoupon);
                                checkedTextView.setChecked(false);
                                commonCouponList.get(findSelectedCommonIndex()).setSelect(false);
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            } else {
                                checkBox.setChecked(true);
                                coupon.setSelect(true);
                            }

                        }

                    }
                });

                img.setDefaultImageResId(R.drawable.icon_default);
                img.setImageUrl(coupon.getCoverPic(), RequestManager.getInstance().getImageLoader());
                // Same color-to-background mapping as brand rows; other codes keep the default
                // background.
                String color = coupon.getColor();
                if (color.equals("1")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_one);
                } else if (color.equals("2")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_two);

                } else if (color.equals("3")) {
                    couponGroup.setBackgroundResource(R.drawable.btn_coupon_three);
                }

                productCast.setText(coupon.getBrandName());
                // 显示日期
                String beginTime;
                String startTime = dateFormat.format(new Date(Long.parseLong(coupon.getUseStartTime()) * 1000));
                beginTime = startTime.substring(0, 4);
                beginTime += ".";
                beginTime += startTime.substring(5, 7);
                beginTime += ".";
                beginTime += startTime.subSequence(8, 10);

                String endTime;
                String endTimeTemp = dateFormat.format(new Date(Long.parseLong(coupon.getUseEndTime()) * 1000));
                endTime = endTimeTemp.substring(0, 4);
                endTime += ".";
                endTime += endTimeTemp.substring(5, 7);
                endTime += ".";
                endTime += endTimeTemp.subSequence(8, 10);

                useDate.setText("有效期:\t" + beginTime + "-" + endTime);
                // The type branch runs after the brand name and validity texts are set, so type 4
                // can overwrite both. Moving it earlier would let the generic texts replace the
                // new-user ones.
                String type = coupon.getType();
                if (type.equals("1")) {
                    minusMoney.setText(CommonUtil.formatMoneyText(String.valueOf((int)coupon.getMinusMoney())));
                    fullMoney.setText("满" + String.valueOf((int)coupon.getFullMoney()) + "减"
                            + String.valueOf((int)coupon.getMinusMoney()));
                } else if (type.equals("2")) {  //折扣券
                    String discount=CommonUtil.formatDiscountText(Double.valueOf(coupon.getDiscountNum()));
                    fullMoney.setText("本店享受"+discount+"优惠");
                    // Unlike brand rows, a general discount coupon shows the word 优惠券 (coupon) in
                    // the large amount field instead of the discount text.
                    minusMoney.setText("优惠券");
                } else if (type.equals("4")) {
                    // Type 4 appears only in this section. The label becomes 新人优惠券 (new-user
                    // coupon), the period reads as long-term, the minus field is hidden, and the
                    // amount comes from getNewer_money with a ￥ prefix.
                    productCast.setText("新人优惠券");
                    useDate.setText("使用期限:" + "长期有效");
                    minusMoney.setVisibility(View.GONE);
                    fullMoney.setText("￥" + String.valueOf((int)coupon.getNewer_money()));
                }
                commonLayout.addView(partyView);

            }
        } else {
            layoutOne.setVisibility(View.GONE);
            commonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取优惠卷类型
     * 
     * @return common通用优惠卷,unCommon是品牌优惠券,no不能使用优惠券
     */
    public String getCouponType() {
        // Decides in order: any general pick gives common, otherwise any brand pick gives
        // unCommon. Otherwise it gives no, which also covers both lists being null or empty.
        String couponType;
        // 先判断是否有通用优惠券
        if (commonCouponList != null && commonCouponList.size() > 0) {
            for (int i = 0; i < commonCouponList.size(); i++) {
                if (commonCouponList.get(i).isSelect()) {
                    couponType = "common";
                    return couponType;
                }
            }

            // Reached with a non-empty general list that has no pick.
            if (brandCouponList != null && brandCouponList.size() > 0) {
                for (int i = 0; i < brandCouponList.size(); i++) {
                    if (brandCouponList.get(i).isSelect()) {
                        couponType = "unCommon";
                        return couponType;
                    }
                }
                couponType = "no";
                return couponType;
            } else {
                couponType = "no";
                return couponType;
            }
        } else if (brandCouponList != null && brandCouponList.size() > 0) {
            for (int i = 0; i < brandCouponList.size(); i++) {
                if (brandCouponList.get(i).isSelect()) {
                    couponType = "unCommon";
                    return couponType;
                }
            }
        } else {
            couponType = "no";
            return couponType;

        }
        // Reached when only the brand list has entries and none of them is selected.
        couponType = "no";
        return couponType;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener; rows use their own listeners.
        switch (v.getId()) {
            case R.id.couponBt:
                Intent intent = new Intent();
                String couponType = getCouponType();

                intent.putExtra("type", couponType);
                // The lists travel as Serializable extras with their current select flags. The
                // casts fail with ClassCastException if the list type is not Serializable.
                intent.putExtra("useCouponList", (Serializable)commonCouponList);
                intent.putExtra("useUnCouponList", (Serializable)brandCouponList);
                // setResult comes before finish so the intent reaches the caller when the activity
                // closes.
                getActivity().setResult(RESULT_COUPON_CODE, intent);
                getActivity().finish();
                break;

            default:
                break;
        }

    }
}
