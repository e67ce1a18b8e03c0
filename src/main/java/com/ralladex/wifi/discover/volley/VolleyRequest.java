package com.ralladex.wifi.discover.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A string request that queues itself on the app-wide queue as soon as it is made. The params,
 * when not null, are sent as the form body.
 */
public class VolleyRequest extends StringRequest {
    /**
     * One queue for the process, made on the first request from the application context so that it
     * holds no activity.
     */
    private static RequestQueue requestQueue;
    private final Map<String, String> params;

    public VolleyRequest(Context context, int method, String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Making the object is enough to send it; callers keep no reference.
        requestQueue.add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        // Null gives no form body.
        return params;
    }
}
