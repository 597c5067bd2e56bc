/*
 * Stand-in for the Rong IM kit's conversation view (io.rong.imkit.fragment.ConversationFragment),
 * placed in the app's conversation layout. It reads the conversation from the screen's
 * rong://<package>/conversation/<type>?targetId=.. intent and lists the messages sent to it, in
 * order: a message of a registered type is decoded from its encoded bytes, as the receiving end
 * would, and drawn by the item provider whose ProviderTag names its class; a text message shows
 * its text. The list is drawn again after every send.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment implements Runnable {

    private LinearLayout messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        messages = new LinearLayout(getActivity());
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getRongIMClient().setOnMessageSentListener(this);
        run();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().getRongIMClient().setOnMessageSentListener(null);
        super.onPause();
    }

    /** Draws the conversation's messages. */
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        Uri uri = getActivity().getIntent().getData();
        ConversationType type = ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        String targetId = uri.getQueryParameter("targetId");
        messages.removeAllViews();
        int position = 0;
        for (RongIMClient.SentMessage sent : RongIM.getInstance().getRongIMClient().getSentMessages()) {
            if (sent.type != type || !sent.targetId.equals(targetId)) {
                continue;
            }
            IContainerItemProvider.MessageProvider provider = providerOf(sent.content.getClass());
            if (provider != null) {
                MessageContent received = decode(sent.content);
                View row = provider.newView(getActivity(), messages);
                provider.bindView(row, position, received, new UIMessage());
                messages.addView(row);
            } else if (sent.content instanceof TextMessage) {
                TextView row = new TextView(getActivity());
                row.setText(((TextMessage) sent.content).getContent());
                messages.addView(row);
            }
            position++;
        }
    }

    private static IContainerItemProvider.MessageProvider providerOf(Class<?> content) {
        for (IContainerItemProvider.MessageProvider provider : RongIM.getInstance().getMessageTemplates()) {
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            if (tag != null && tag.messageContent() == content && RongIM.getMessageTypes().contains(content)) {
                return provider;
            }
        }
        return null;
    }

    private static MessageContent decode(MessageContent sent) {
        try {
            return sent.getClass().getConstructor(byte[].class).newInstance((Object) sent.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(sent.getClass() + " cannot be decoded", e);
        }
    }
}
