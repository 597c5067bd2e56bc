/*
 * Stand-in for the Rong IM kit (io.rong.imkit.RongIM). It keeps the registered message types and
 * item providers and the user info provider, connects through the in-memory RongIMClient, and
 * opens a conversation as a plain activity through the intent
 * ACTION_VIEW rong://<package>/conversation/<type>?targetId=..&title=.. (the app declares the
 * activity for it in its manifest). No message comes in, so the unread count it reports is 0.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Told the number of unread messages in the conversation types it was set for. */
    public interface OnReceiveUnreadCountChangedListener {
        void onCountChanged(int count);
    }

    private static RongIM instance;
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private static UserInfoProvider userInfoProvider;

    private final RongIMClient client = new RongIMClient();
    private final List<IContainerItemProvider.MessageProvider> templates = new ArrayList<>();

    public static void init(Context context) {
        RongContext.init(context);
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    public static List<Class<? extends MessageContent>> getMessageTypes() {
        return messageTypes;
    }

    /** Connects the client of the initialised kit; before init it reports not connected. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (instance == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        instance.client.connect(token, callback);
    }

    /** Hands the listener to the client of the initialised kit, which reports its connection changes. */
    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        instance.client.setConnectionStatusListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.add(provider);
    }

    public List<IContainerItemProvider.MessageProvider> getMessageTemplates() {
        return templates;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * Reports the unread count at once. Nothing is ever received here, so no conversation has an
     * unread message.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       ConversationType... types) {
        listener.onCountChanged(0);
    }

    public void startConversation(Context context, ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
