/*
 * Renders OrderCustomizeMessage items in a RongIM conversation as an order card with an order
 * number, a paid price, a struck-through total and a send control. RongIM calls newView to inflate
 * the layout and store a holder in the view's tag, and then bindView reads that holder to fill the
 * card. Tapping send posts the order's info_url as a text message to the OrderEnums.kefuId
 * public-service conversation. The RongIM overrides only forward to public hook methods, so
 * behaviour is customised by overriding those hooks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.rongyun.OrderCustomizeMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * Registers the provider for OrderCustomizeMessage content, with no portrait and the item centred
 * horizontally.
 */
@ProviderTag(messageContent = OrderCustomizeMessage.class,
        showPortrait = false,
        centerInHorizontal = true)
public class OrderCustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<OrderCustomizeMessage> {

    /**
     * Holds the child views found once in newView, so binding reuses them.
     */
    class OrderCustomizeMessageViewHolder {
        TextView realPriceTv;
        TextView totalFeeTv;
        TextView sendTv;
        TextView orderNoTv;
        LinearLayout contentLl;
    }

    @Override
    public Spannable getContentSummary(OrderCustomizeMessage data) {
        // Forwards to getSummary, which returns null here, so no summary text is supplied.
        return getSummary(data);
    }

    @Override
    public void onItemLongClick(View view, int position, OrderCustomizeMessage content, UIMessage message) {
        onOrderItemLongClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the content width is set explicitly just below.
        View view = View.inflate(context, R.layout.item_order_customize_message, null);

        OrderCustomizeMessageViewHolder holder = new OrderCustomizeMessageViewHolder();
        holder.contentLl = (LinearLayout) view.findViewById(R.id.content_ll);
        // The width comes from AppVersionUtil.getScreenWidth and the height wraps the content.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppVersionUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.contentLl.setLayoutParams(param);
        holder.sendTv = (TextView) view.findViewById(R.id.send_tv);
        holder.realPriceTv = (TextView) view.findViewById(R.id.real_price_tv);
        holder.totalFeeTv = (TextView) view.findViewById(R.id.total_fee_tv);
        holder.orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final OrderCustomizeMessage content, UIMessage message) {
        bindOrderView(view, position, content, message);
    }

    public void bindOrderView(View view, int position, final OrderCustomizeMessage content, UIMessage message){
        // Works only on views from newView, since it casts the tag to this holder type.
        OrderCustomizeMessageViewHolder holder = (OrderCustomizeMessageViewHolder) view.getTag();
        // order_no is shown as it is, without a prefix.
        holder.orderNoTv.setText(content.order_no);
        holder.realPriceTv.setText("￥" + content.real_price);
        holder.totalFeeTv.setText("￥" + content.total_fee);
        // setFlags leaves strike-through as the only paint flag, so anti-aliasing is turned back
        // on right after.
        holder.totalFeeTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.totalFeeTv.getPaint().setAntiAlias(true);

        // Sends the order's info link as text to the customer service account
        holder.sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is content.info_url wrapped in a TextMessage, sent to the
                // OrderEnums.kefuId account as an APP_PUBLIC_SERVICE conversation.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.APP_PUBLIC_SERVICE,
                        OrderEnums.kefuId, TextMessage.obtain(content.info_url), null, null, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer integer) {
                                // Passes the result to onSendResult, which is empty; onError takes
                                // no action.
                                onSendResult(integer);
                            }

                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                            }

                            public void onSendResult(Integer integer) {
                            }
                        });
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, OrderCustomizeMessage content, UIMessage message) {
        // Forwards to the onOrderItemClick hook, which is empty by default.
        onOrderItemClick(view, position, content, message);
    }

    public void onOrderItemClick(View view, int position, OrderCustomizeMessage content, UIMessage message) {
    }


    /**
     * Returning null gives the conversation no summary text for order messages.
     */
    public Spannable getSummary(OrderCustomizeMessage data) {
        return null;
    }

    /**
     * Long-click hook called by onItemLongClick; empty by default.
     */
    public void onOrderItemLongClick(View view, int position, OrderCustomizeMessage content, UIMessage message) {
    }
}
