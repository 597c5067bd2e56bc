/*
 * Application subclass that sets up shared services when the process starts: the request manager,
 * logging, push with its registration ID stored in preferences, and social platform keys. In the
 * app's main process only, it also sets up the RongIM chat SDK with two custom message types and
 * their display providers, then connects if a token was saved. It also keeps a list of live
 * activities that callers add to and remove from, which helper methods scan by component name to
 * find or finish screens.
 */
package com.zenlevio.app.haima.net;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.activity.rongyun.CustomizeMessage;
import com.zenlevio.app.haima.activity.rongyun.OrderCustomizeMessage;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.CustomizeMessageItemProvider;
import unnamed.OrderCustomizeMessageItemProvider;
import unnamed.ChatHelper;
import unnamed.RequestManager;
import unnamed.SpCache;
import unnamed.LogUtil2;

public class App extends Application {
    protected static final String TAG = App.class.getSimpleName();


    /**
     * Set in onCreate, so getInstance returns null if called before the application object is
     * created.
     */
    private static App instance;
    private List<Activity> activities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so installing MultiDex here lets classes from
        // secondary dex files load during onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RequestManager.init(this);
        LogUtil2.setDebug(false);
        activities = new LinkedList<>();
        configureSocialPlatforms();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(App.this);
        SpCache.putString2(App.this, "registration_id", JPushInterface.getRegistrationID(App.this));

        // True only when this process's name equals the package name, which is the main process.
        // Other processes of the app skip IM setup and connecting. If getProcessName finds no
        // match it returns null, and equals then gives false.
        boolean imProcess = getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()));
        if (imProcess) {
            RongIM.init(App.this);
            // The custom message classes are registered so the SDK can handle them, and the item
            // providers below render them in conversation views.
            RongIM.registerMessageType(CustomizeMessage.class);
            RongIM.registerMessageType(OrderCustomizeMessage.class);
            RongIM.getInstance().registerMessageTemplate(new CustomizeMessageItemProvider());
            RongIM.getInstance().registerMessageTemplate(new OrderCustomizeMessageItemProvider());
            RongIM.setConnectionStatusListener(new ConnectionListener());
        }
        // Only the process that set IM up connects. The empty default means there is no connect
        // when no token has been saved.
        String token = SpCache.getString(getApplicationContext(), "token", "");
        if (!TextUtils.isEmpty(token) && imProcess) {
            ChatHelper.connect(token, getApplicationContext());
        }
    }

    private void configureSocialPlatforms() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 获得当前进程的名字
     *
     * @return 进程名称
     */
    public static String getProcessName(Context context) {
        // Scans the running app processes for the entry whose pid matches this process and returns
        // its name, or null when none matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }


    /**
     * Reacts only to KICKED_OFFLINE_BY_OTHER_CLIENT, by printing a notice; every other connection
     * status is ignored.
     */
    class ConnectionListener implements RongIMClient.ConnectionStatusListener {

        private ConnectionListener() {
        }

        @Override
        public void onChanged(ConnectionStatus status) {
            switch (status) {
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    System.out.println("用户账户在其他设备登录，本机会被踢掉线");
                    break;
            }
        }
    }


    public static App getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        try {
            // Rebuilds the list if it is null. Duplicates are not checked, so adding the same
            // activity twice stores it twice.
            if (activities == null) {
                activities = new ArrayList<Activity>();
            }
            activities.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeActivity(Activity activity) {
        try {
            if (activities != null) {
                // Removes only the first matching entry.
                activities.remove(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the activities
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /*
     * 关闭特定的Activity
     */
    public void finishActivities(String[] className) {
        List<Activity> activities = getActivities();
        for (Activity activity : activities) {
            for (String cls : className) {
                // Matching is by substring of the component name string, so a name such as "Login"
                // matches any component containing it. An activity that matches several names gets
                // finish called once per match.
                if (activity.getComponentName().toString().contains(cls)) {
                    activity.finish();
                }
            }

        }
    }

    public boolean hasActivity(String className) {
        boolean has = false;
        List<Activity> activities = getActivities();
        // Keeps scanning after a match; the result is true if any tracked activity's component
        // name contains className.
        for (Activity activity : activities) {
            if (activity.getComponentName().toString().contains(className)) {
                has = true;
            }

        }
        return has;


    }

    /*
     * 关闭特定的Activity
     */
    public void finishNonMainActivities(String className) {
        // Finishes every tracked activity except a MainActivity whose isActive() returns true. The
        // className argument is not read. The list is not cleared here.
        List<Activity> activities = getActivities();
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                if (!((MainActivity) activity).isActive()) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    activity.finish();
                } catch (Exception e) {
                }
            }
        }
    }

    public void finishAllActivities() {
        try {
            // If finish throws partway, the exception is printed and clear is skipped, so every
            // entry stays in the list.
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
