/*
 * Renders CustomizeMessage items in a RongIM conversation as a card showing a title, an image and
 * two prices, plus a send control. RongIM calls newView once for each item view; newView inflates
 * the layout and stores a holder in the view's tag, and bindView reads that holder back to fill in
 * each message. Tapping the send control posts the message's url as a text message to the
 * OrderEnums.kefuId public-service conversation. Clicks, long clicks and the summary are routed to
 * public hook methods, so a subclass can override them without touching the RongIM overrides.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.rongyun.CustomizeMessage;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * Registers the provider for CustomizeMessage content, with no sender portrait and the item
 * centred horizontally.
 */
@ProviderTag(messageContent = CustomizeMessage.class,
        showPortrait = false,
        centerInHorizontal = true)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    /**
     * Caches the child views looked up once in newView, so binding a recycled view avoids calling
     * findViewById again.
     */
    class CustomizeMessageViewHolder {
        NetworkImageView imageView;
        TextView nowPriceTv;
        TextView originalPriceTv;
        TextView titleTv;
        TextView sendTv;
        LinearLayout contentLl;
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        return getSummary(data);
    }

    @Override
    public void onItemLongClick(View view, int position, CustomizeMessage content, UIMessage message) {
        onCustomizeItemLongClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the root's own layout params are not applied and the
        // content width is set by hand below.
        View view = View.inflate(context, R.layout.item_customize_message, null);

        CustomizeMessageViewHolder holder = new CustomizeMessageViewHolder();
        holder.contentLl = (LinearLayout) view.findViewById(R.id.content_ll);
        // Width comes from AppVersionUtil.getScreenWidth and height wraps the content, which
        // stretches the card across the row even though the item is centred.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppVersionUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.contentLl.setLayoutParams(param);
        holder.sendTv = (TextView) view.findViewById(R.id.send_tv);
        holder.nowPriceTv = (TextView) view.findViewById(R.id.nowPrice);
        holder.originalPriceTv = (TextView) view.findViewById(R.id.originalPrice);
        holder.titleTv = (TextView) view.findViewById(R.id.title);
        holder.imageView = (NetworkImageView) view.findViewById(R.id.img);
        // bindCustomizeView depends on this tag, so it only works on views created by newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final CustomizeMessage content, UIMessage message) {
        bindCustomizeView(view, position, content, message);


    }

    public void bindCustomizeView(View view, int position, final CustomizeMessage content, UIMessage message){
        CustomizeMessageViewHolder holder = (CustomizeMessageViewHolder) view.getTag();
        holder.titleTv.setText(content.title);
        // The price fields are concatenated as they are, after the ￥ sign; a null field would show
        // as the text "null".
        holder.nowPriceTv.setText("￥" + content.setmeal_price);
        holder.originalPriceTv.setText("￥" + content.setmeal_original_price);
        // setFlags replaces every paint flag with strike-through alone, which also clears
        // anti-aliasing; the next line turns that back on.
        holder.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceTv.getPaint().setAntiAlias(true);
        holder.imageView.setImageUrl(content.imageurl, RequestManager.getInstance().getImageLoader());

        // Sends the message's link as text to the customer service account
        holder.sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through the lower-level RongIMClient, so the send result reaches the
                // callback below. The message body is just content.url wrapped in a TextMessage.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.APP_PUBLIC_SERVICE,
                        OrderEnums.kefuId, TextMessage.obtain(content.url), null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // Forwards to onSendResult, which is empty here; a send error is received
                        // in onError and not acted on.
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
    public void onItemClick(View view, int position, CustomizeMessage content, UIMessage message) {
        // Forwards to the onCustomizeItemClick hook, which does nothing here.
        onCustomizeItemClick(view, position, content, message);
    }

    public void onCustomizeItemClick(View view, int position, CustomizeMessage content, UIMessage message) {
    }



    /**
     * Returns the same fixed text for every message; data is not read.
     */
    public Spannable getSummary(CustomizeMessage data) {
        return new SpannableString("这是一条自定义消息CustomizeMessage");
    }

    /**
     * Long-click hook that getContentSummary's sibling override onItemLongClick calls; empty by
     * default.
     */
    public void onCustomizeItemLongClick(View view, int position, CustomizeMessage content, UIMessage message) {
    }
}
