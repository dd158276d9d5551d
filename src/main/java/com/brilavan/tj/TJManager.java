/*
 * Sends each statistics event as one GET request on a shared cached thread pool and logs the
 * response body. The event's parameters and fixed fields go into one JSON object, which is
 * Base64-encoded, URL-encoded and appended as the value query parameter to the host.tj address.
 */
package com.brilavan.tj;

import android.content.Context;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计：事件在后台发往服务端
 */
public class TJManager implements TjManagerService {
    private static final String TAG = "tj";
    private static TJManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TJManager getInstance() {
        if (instance == null) {
            instance = new TJManager();
        }
        return instance;
    }

    @Override
    public void event(Context context, String eventName, HashMap<String, String> params) {
        // A null map becomes an empty object. The fixed fields added next overwrite any parameters
        // with the same keys.
        JSONObject json = new JSONObject(params != null ? params : new HashMap<String, String>());
        try {
            json.put("event", eventName);
            json.put("appid", Utils.get_appid());
            json.put("pid", Utils.get_prjid());
            json.put("timestamp", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            // A failure here is only logged, and the event is still sent with whatever fields were
            // already put.
            LogUtil.e(TAG, e.toString());
        }
        final String value;
        try {
            value = URLEncoder.encode(Base64Util.encode(json.toString()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.toString());
            return;
        }
        // The URL is built on the calling thread, so the pooled task does only the network call
        // and the logging.
        final String url = Utils.getHostUrl("tj", "/tj/v3/event") + "?value=" + value;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "event " + eventName + " -> " + new HttpClient().get(url).getBody());
            }
        });
    }
}
