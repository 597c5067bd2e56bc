/*
 * Receives JPush broadcasts, logs every extra, and acts only when the user opens a notification.
 * For that case, the JSON in the custom payload names a type, a theme id and a message id. The
 * type chooses which screen to start, and the ids go along as intent extras. Registration,
 * message, notification-received, rich-push and connection broadcasts are only logged or ignored.
 */
package com.zenlevio.app.haima.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenlevio.app.haima.activity.NoticeActivity;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.activity.report.ReportAnswerActivity;

import java.util.Iterator;

import unnamed.OrderEnums;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    /**
     * 打印所有的 intent extra 数据
     *
     * @return
     */
    private static String buildExtrasString(Bundle extras) {
        StringBuilder sb = new StringBuilder();
        for (String key : extras.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + extras.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + extras.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty payload is logged and skipped, and a payload that is not valid JSON is
                // logged and adds no lines.
                if (extras.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(extras.getString(JPushInterface.EXTRA_EXTRA));

                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }

                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + extras.getString(key));
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every broadcast is logged with all its extras before it is dispatched.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // getString throws JSONException when type, theme_id or msg_id is missing; no screen
            // is started then, and the stack trace is printed.
            try {
                JSONObject Object = new JSONObject(extra);
                // All three values are read as strings; theme_id becomes the id extra of the
                // chosen screen, except for type 1, which passes no extras.
                String type = Object.getString("type");
                String theme_id = Object.getString("theme_id");
                String msg_id = Object.getString("msg_id");
                // type --> 1：通知，2：预约，3、4：不处理，5：举报，6：退款
                if (type.equals("1")) {
                    Intent noticeIntent = new Intent();
                    noticeIntent.setClass(context, NoticeActivity.class);
                    noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // activity, and CLEAR_TOP finishes any activities above an existing instance
                    // of the target. Each setFlags call replaces the earlier flags, so the second
                    // call sets the result.
                    noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(noticeIntent);
                } else if (type.equals("2")) {
                    Intent appointIntent = new Intent();
                    appointIntent.setClass(context, AppointDetailActivity.class);
                    appointIntent.putExtra("appoint_id", theme_id);
                    appointIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appointIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    appointIntent.putExtra("msg_id", msg_id);
                    context.startActivity(appointIntent);
                } else if (type.equals("3") || type.equals("4")) {
                } else if (type.equals("5")) {
                    Intent answerIntent = new Intent();
                    answerIntent.setClass(context, ReportAnswerActivity.class);
                    answerIntent.putExtra("report_id", theme_id);
                    answerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    answerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    answerIntent.putExtra("msg_id", msg_id);
                    context.startActivity(answerIntent);
                } else if (type.equals("6")) {
                    Intent orderIntent = new Intent();
                    orderIntent.setClass(context, OrderDetailActivity.class);
                    // Besides the order id and message id, the order screen receives where_from
                    // set to refund and the order type.
                    orderIntent.putExtra("where_from", "refund");
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    orderIntent.putExtra("order_id", theme_id);
                    orderIntent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
                    orderIntent.putExtra("msg_id", msg_id);
                    context.startActivity(orderIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not the JSON was parsed.
            System.out.println("content" + content);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

}
