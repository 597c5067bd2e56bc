/*
 * Renders the user's order list: each row shows the order date, an optional delivery address, the
 * paid price, action buttons chosen from the status and refund status, and either a strip of
 * product images or a single product's details. Rows reuse a ViewHolder stored as the row's tag,
 * so every bind resets the views it may have changed. Click handlers capture the row position and
 * call private helpers that read the order again from the list and start the pay, buy-again,
 * appointment, evaluation or detail screen with extras keyed on order id and type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ConfirmOrderActivity;
import com.zenlevio.app.haima.activity.EvaluationListActivity;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.SelectPayWayActivity;
import com.zenlevio.app.haima.activity.appoint.AppointMentActivity;
import com.zenlevio.app.haima.activity.gohealth.GoConfirmOrderActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.OrderListBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    /**
     * Held by reference; null gives no rows.
     */
    private List<OrderListBean> orders;

    private Context context;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(List<OrderListBean> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    public OrderListBean getOrder(int index) {
        return orders.get(index);
    }

    @Override
    public Object getItem(int position) {
        return this.getOrder(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView==null){
    		holder=new ViewHolder();
    		// The holder built below is kept as the tag so later binds of this view skip the
    		// lookups.
    		convertView=View.inflate(context, R.layout.my_order_item, null);
			holder.scrollView=(HorizontalScrollView) convertView.findViewById(R.id.moreImgSv);
			holder.productContainer=(LinearLayout) convertView.findViewById(R.id.moreImgLyout);
			holder.priceTv=(TextView) convertView.findViewById(R.id.pay_money);
			holder.addressTv=(TextView) convertView.findViewById(R.id.address);
			holder.orderDateTv=(TextView) convertView.findViewById(R.id.order_date_tv);
			holder.secondButton=(TextView) convertView.findViewById(R.id.twoTv);
			holder.firstButton=(TextView) convertView.findViewById(R.id.oneTv);
			holder.descTv=(TextView) convertView.findViewById(R.id.desc_tv);
			holder.currentPriceTv=(TextView) convertView.findViewById(R.id.price);
			holder.productImage=(NetworkImageView) convertView.findViewById(R.id.product_niv);
			holder.singleProductLayout=(RelativeLayout) convertView.findViewById(R.id.layoutOne);
			holder.buyNumTv=(TextView) convertView.findViewById(R.id.buyNumTv);
			holder.divider=convertView.findViewById(R.id.view);
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}
    	
        final OrderListBean order = this.orders.get(position);

        // add_time is in seconds; multiplying by 1000 gives the milliseconds Date expects, so "60"
        // becomes 60000. A non-numeric value makes Long.parseLong throw NumberFormatException.
        holder.orderDateTv.setText("订单时间:" + new SimpleDateFormat("yyyy-MM-dd")
        		.format(new Date(Long.parseLong(order.add_time) * 1000)).toString());
        // Type "1" rows show the address through the delivery_address format string; type "2" rows
        // hide the address together with its divider.
        if (order.type.equals("1")) {
        	holder.addressTv.setVisibility(View.VISIBLE);
        	holder.divider.setVisibility(View.VISIBLE);
			holder.addressTv.setText(context.getResources().getString(R.string.delivery_address, order.address));
		} else if(order.type.equals("2")) {
			holder.addressTv.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
        
        holder.priceTv.setText(CommonUtil.formatPriceWithSymbol(order.real_price));
        
        String status = order.status;
        final String refund_status = order.refund_status;
        
        // Both action buttons are reset first because a recycled row may carry another order's
        // text and handler, and states that set no handler, such as refunding, must leave the
        // second button inert.
        holder.firstButton.setVisibility(View.GONE);
        holder.secondButton.setText("");
        holder.secondButton.setOnClickListener(null);
        holder.secondButton.setClickable(false);
        // refund_status is checked first; status only matters when it is "0". Then status "1"
        // offers payment, "7" buy again or an appointment by is_appoint, and "4" buy again plus an
        // evaluation while is_comment is "0".
        if (refund_status.equals("0")) {
			if (status.equals("1")) {
				// 待付款
				holder.secondButton.setText(context.getString(R.string.go_pay));
				// setOnClickListener makes the view clickable again, undoing the
				// setClickable(false) above.
				holder.secondButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						payOrder(position);
					}
				});
				
			} else if (status.equals("7")) {
				// An is_appoint of 0 leads to buy again; any other value leads to making an
				// appointment.
				if (order.is_appoint == 0) {
					holder.secondButton.setText(context.getString(R.string.again_buy_str));
					holder.secondButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							buyAgain(position);
						}
					});
				} else {
					holder.secondButton.setText(context.getString(R.string.make_appoint_str));
					holder.secondButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							makeAppoint(position);
						}
					});
				}
				
			} else if (status.equals("4")) {
				holder.secondButton.setText(context.getString(R.string.again_buy_str));
				holder.secondButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						buyAgain(position);
					}
				});
				if (order.is_comment.equals("0")) {
					holder.firstButton.setVisibility(View.VISIBLE);
					holder.firstButton.setText(context.getString(R.string.evaluation_bask_str));
					holder.firstButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							evaluateOrder(position);
						}
					});
				}
			} 
		} else if (refund_status.equals("1") || refund_status.equals("2")) {
			// For refund status "1" or "2" the second button is only a label with no handler; an
			// appointment button appears when is_appoint is non-zero.
			holder.secondButton.setText(context.getString(R.string.refund_price_str));
			if (order.is_appoint != 0) {
				holder.firstButton.setVisibility(View.VISIBLE);
				holder.firstButton.setText(context.getString(R.string.make_appoint_str));
				holder.firstButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						makeAppoint(position);
					}
				});
			}
		} else if (refund_status.equals("3")) {
			// 退款成功
			holder.secondButton.setText(context.getString(R.string.refund_succee_str));
		} else if (refund_status.equals("4") || refund_status.equals("5")) {
			// 退款失败
			holder.secondButton.setText(context.getString(R.string.refund_failure_str));
		}
        
        
		// More than one product shows a scrollable strip of images; otherwise the first product
		// fills the single-product layout with name, price and quantity.
		if (order.products.size() > 1) {
			// The container is cleared because a recycled row still holds the previous order's
			// images.
			holder.productContainer.removeAllViews();
			holder.scrollView.setVisibility(View.VISIBLE);
			holder.productContainer.setVisibility(View.VISIBLE);
			holder.singleProductLayout.setVisibility(View.GONE);
			for (int i = 0; i < order.products.size(); i++) {
				ProductBean product = order.products.get(i);
				NetworkImageView networkImageView = new NetworkImageView(context);
				networkImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every image after the first gets a 5 dp left margin, so three images have two
				// gaps.
				if(i!=0){
					lp.leftMargin = CommonUtil.dpToPx(context, 5.0F);
				}

				networkImageView.setLayoutParams(lp);
				networkImageView.setDefaultImageResId(R.drawable.icon_default);
				networkImageView.setImageUrl(product.cover_pic, RequestManager.getInstance().getImageLoader());
				holder.productContainer.addView(networkImageView);
				// Each image is sized from its cover's height and width with divisor 3.5, after it
				// has been added to the container.
				ViewSizer.setAspectSizeByDivisor(context, networkImageView, product.cover_pic_height, product.cover_pic_width, 3.5f);
			}
			// Taps on the image strip open the same detail screen as taps on the row.
			holder.productContainer.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					openOrderDetail(position);
				}
			});
		} else {
			holder.scrollView.setVisibility(View.GONE);
			holder.productContainer.setVisibility(View.GONE);
			holder.singleProductLayout.setVisibility(View.VISIBLE);
			ProductBean product = order.products.get(0);
			holder.descTv.setText(product.product_name);
			holder.currentPriceTv.setText(CommonUtil.formatPriceWithSymbol(product.current_price));
			holder.productImage.setDefaultImageResId(R.drawable.icon_default);
			holder.productImage.setImageUrl(product.cover_pic, RequestManager.getInstance().getImageLoader());
			ViewSizer.setAspectSizeByDivisor(context, holder.productImage, product.cover_pic_height, product.cover_pic_width, 3.5f);
			// For example, product_num 2 shows "x2".
			holder.buyNumTv.setText("x"+product.product_num);
		}
		
		// A tap anywhere on the row opens the order detail.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				openOrderDetail(position);
			}
		});

        return convertView;
    }
	
	class ViewHolder{
		HorizontalScrollView scrollView;
		LinearLayout productContainer;
		RelativeLayout singleProductLayout;
		TextView priceTv;
		TextView addressTv;
		TextView orderDateTv;
        TextView secondButton;
        TextView firstButton;
        TextView descTv;
        TextView currentPriceTv;
        NetworkImageView productImage;
        TextView buyNumTv;
        View divider;
	}
	
    /**
     * Sends order id, order number and real_price as total_fee; only types "1" and "2" add an
     * orderType extra, so other types start the pay screen without one.
     */
    private void payOrder(int index) {
        String orderId = this.orders.get(index).order_id;
        String orderNo = orders.get(index).order_no;
        String price = orders.get(index).real_price;
        String orderType = orders.get(index).type;
        Intent intent = new Intent(context, SelectPayWayActivity.class);
        if (orderType.equals("1")) {
			intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
		} else if (orderType.equals("2")) {
			intent.putExtra("orderType", OrderEnums.OrderType.GO_HEALTH);
		}
        intent.putExtra("order_id", orderId);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("total_fee", price);
		context.startActivity(intent);
    }
    
    /**
     * Type "1" reorders every product, regrouped by brand, on the confirm screen, and does nothing
     * when grouping yields no brands; type "2" reorders only the first product, by its id.
     */
    private void buyAgain(int index) {
    	String type = orders.get(index).type;
    	if (type.equals("1")) {
    		List<Brand> brandList = BrandParser.groupByBrand(orders.get(index).products);
    		if (brandList != null && brandList.size() > 0) {
    			Intent intent = new Intent(context,ConfirmOrderActivity.class);
    			// The cast selects putExtra's Serializable overload and throws ClassCastException
    			// if the returned list is not Serializable.
    			intent.putExtra("list_brand", (Serializable)brandList);
    			context.startActivity(intent);
    		}
		} else if (type.equals("2")) {
			String productId = orders.get(index).products.get(0).product_id;
			Intent intent = new Intent(context,GoConfirmOrderActivity.class);
			intent.putExtra("productId", productId);
			context.startActivity(intent);
		}
    }

    /**
     * Uses the same type-to-orderType mapping as payOrder, sending only the order id besides it.
     */
    private void makeAppoint(int index) {
        Intent intent = new Intent(context, AppointMentActivity.class);
        intent.putExtra("order_id", orders.get(index).order_id);
        if (orders.get(index).type.equals("1")) {
			intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
		} else if (orders.get(index).type.equals("2")){
			intent.putExtra("orderType", OrderEnums.OrderType.GO_HEALTH);
		}
        context.startActivity(intent);
    }

    /**
     * The evaluation screen receives the order id and the order number.
     */
    private void evaluateOrder(int index) {
        Intent intent = new Intent(context, EvaluationListActivity.class);
        intent.putExtra("order_id", orders.get(index).order_id);
        intent.putExtra("order_no", orders.get(index).order_no);
        context.startActivity(intent);
    }

    /**
     * Shared by the row and the image strip; maps type to orderType the same way payOrder does.
     */
    private void openOrderDetail(int index) {
        String orderId = orders.get(index).order_id;
        String orderType = orders.get(index).type;
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
		if (orderType.equals("1")) {
			intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
		} else if (orderType.equals("2")){
			intent.putExtra("orderType", OrderEnums.OrderType.GO_HEALTH);
		}
        context.startActivity(intent);
    }

}
