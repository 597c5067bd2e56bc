/*
 * Connects to the RongIM chat service and keeps a small static list of known users that backs
 * RongIM's user-info lookups. It also opens, or sends custom messages to, a fixed customer-service
 * account OrderEnums.kefuId in an APP_PUBLIC_SERVICE conversation. The lookup provider is
 * registered and the list filled only after connect succeeds. The send methods call
 * RongIM.getInstance() directly, so RongIM must already be set up. Profile values come from
 * SpCache under user_id, user_name and avatar.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenlevio.app.haima.activity.rongyun.CustomizeMessage;
import com.zenlevio.app.haima.activity.rongyun.OrderCustomizeMessage;
import com.zenlevio.app.haima.bean.Friend;
import com.zenlevio.app.haima.net.App;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper {
    /**
     * Shared by every caller and rebuilt on each successful connect. The user-info provider scans
     * it linearly, so it resolves only the entries placed here.
     */
    public static      List<Friend>         friends      = new ArrayList<Friend>();

    public static void connect(String token, Context context) {
        // Connects only when the current process name equals the application package name, so
        // other processes of the same app skip the connection.
        if (context.getApplicationInfo().packageName.equals(App.getProcessName(context))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("LoginActivity", "--onSuccess" + s);
                    // Clearing first keeps repeated connects from piling up duplicate entries. The
                    // id passed to onSuccess becomes the current user's id, and the name and
                    // avatar come from SpCache, falling back to empty strings.
                    friends.clear();
                    friends.add(new Friend(OrderEnums.kefuId, "客服", ""));
                    friends.add(new Friend(s, SpCache.getString(context, "user_name", ""), SpCache.getString(context, "avatar", "")));
                    if (RongIM.getInstance() != null)
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                            @Override
                            public UserInfo getUserInfo(String userId) {
                                // Returns the first entry whose id matches, or null for any id not
                                // in the list.
                                for (Friend friend : friends) {
                                    if (friend.getUserId().equals(userId)) {
                                        return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));
                                    }
                                }
                                return null;
                            }
                        }, true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }

                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");

                }
            });
        }

    }

    public static void startServiceConversation(Context forwardContext) {
        if(RongIM.getInstance()!=null) {
            // Opens the service conversation, then builds the current profile from SpCache. An
            // avatar that was never saved gives Uri.parse of an empty string.
            RongIM.getInstance().startConversation(forwardContext, ConversationType.APP_PUBLIC_SERVICE, OrderEnums.kefuId, "在线客服");
            updateUserInfo(new UserInfo(SpCache.getString(forwardContext, "user_id", ""), SpCache.getString(forwardContext, "user_name", ""), Uri.parse(SpCache.getString(forwardContext, "avatar", ""))));
        }
    }

    public static void updateUserInfo(final UserInfo user) {
        if (RongContext.getInstance() != null) {
        }
    }

    public static void sendCustomizeMessage(String title,String setmeal_price,String setmeal_original_price,String imageurl,String url){
        // The message is built from a fresh byte array and then its public fields are filled in.
        // It goes to the same service account as startServiceConversation, and both callbacks only
        // log the outcome.
        byte[] data = new byte[128];
        CustomizeMessage message = new CustomizeMessage(data);
        message.title=title;
        message.imageurl=imageurl;
        message.url=url;
        message.setmeal_price=setmeal_price;
        message.setmeal_original_price=setmeal_original_price;
        RongIM.getInstance().getRongIMClient().sendMessage(ConversationType.APP_PUBLIC_SERVICE,OrderEnums.kefuId,
                message,"",null,new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        Log.d("LoginActivity","--成功");
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        Log.d("LoginActivity","--失败");
                    }
                });
    }

    public static void sendOrderMessage(String order_no,String real_price,String total_fee,String info_url){
        byte[] data = new byte[128];
        // Same flow as sendCustomizeMessage, but the message carries the order number, both prices
        // and a detail URL.
        OrderCustomizeMessage message = new OrderCustomizeMessage(data);
        message.order_no=order_no;
        message.real_price=real_price;
        message.total_fee=total_fee;
        message.info_url=info_url;

        RongIM.getInstance().getRongIMClient().sendMessage(ConversationType.APP_PUBLIC_SERVICE,OrderEnums.kefuId,
                message,"",null,new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        Log.d("LoginActivity","--成功");
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        Log.d("LoginActivity","--失败");
                    }
                });
    }


}
