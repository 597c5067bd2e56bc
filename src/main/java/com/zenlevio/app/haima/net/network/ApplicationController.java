package com.zenlevio.app.haima.net.network;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

public class ApplicationController extends Application {

    /**
     * Log or request TAG
     */
    public static final String DEFAULT_TAG = "VolleyPatterns";

    /**
     * Global request queue
     */
    private RequestQueue requestQueue;


    /**
     * A singleton instance of the application class for easy access in other places
     */
    private static ApplicationController instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the singleton
        instance = this;
    }

    /**
     * @return ApplicationController singleton instance
     */
    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    /**
     * @return The request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (requestQueue == null) {
            // Created on first use with the application context, so the queue never holds an
            // Activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);

        VolleyLog.d("Adding request to queue: %s", req.getUrl());

        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // always use the default tag
        req.setTag(DEFAULT_TAG);

        // Unlike the tagged overload, this adds the request without logging its URL.
        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public void cancelPendingRequests(Object tag) {
        // If the queue was never created nothing can be pending, so no queue is built just to
        // cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
