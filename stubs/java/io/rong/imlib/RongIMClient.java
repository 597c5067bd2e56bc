/*
 * Stand-in for the Rong IM client (io.rong.imlib.RongIMClient). Nothing leaves the process: it
 * keeps the connection state and the messages sent in memory, so the chat jobs can be run and
 * checked. The connected user id is the token the app was given. The kit's conversation view
 * listens for sends to draw them. Connection changes go to the status listener; a kick-off by
 * another device happens only when a test calls kickOff.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED, TOKEN_INCORRECT
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** One message handed to sendMessage. */
    public static class SentMessage {
        public final ConversationType type;
        public final String targetId;
        public final MessageContent content;

        SentMessage(ConversationType type, String targetId, MessageContent content) {
            this.type = type;
            this.targetId = targetId;
            this.content = content;
        }
    }

    private final List<SentMessage> sent = new ArrayList<>();
    private String userId;
    private Runnable onMessageSent;
    private ConnectionStatusListener statusListener;

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    private void report(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    /** Connects as the user the token names; an empty token is refused. */
    public void connect(String token, ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            userId = null;
            callback.onTokenIncorrect();
            return;
        }
        userId = token;
        report(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
    }

    public void disconnect() {
        userId = null;
        report(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** The same user logged in on another device (only tests call it). */
    public void kickOff() {
        userId = null;
        report(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, SendMessageCallback callback) {
        if (userId == null) {
            if (callback != null) {
                callback.onError(-1, ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        int id;
        synchronized (sent) {
            sent.add(new SentMessage(type, targetId, content));
            id = sent.size();
        }
        if (callback != null) {
            callback.onSuccess(id);
        }
        if (onMessageSent != null) {
            onMessageSent.run();
        }
    }

    public void setOnMessageSentListener(Runnable listener) {
        onMessageSent = listener;
    }

    public List<SentMessage> getSentMessages() {
        synchronized (sent) {
            return Collections.unmodifiableList(new ArrayList<>(sent));
        }
    }
}
