/*
 * Downloads an image over HTTP on a cached thread pool, decodes it with BitmapFactory and reports
 * the result on the main thread through ThreadUtil. An HTTP 200 response without an exception
 * counts as success, even though the bitmap is null if decoding fails. Other status codes and
 * exceptions become onLoadFail with a message. An empty or null URL fails at once on the caller's
 * thread.
 */
package com.brilavan.core.common.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brilavan.core.common.utils.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载解码，主线程回调；无法解码时bitmap为null
 */
public class NewPictureLoader {
    private static NewPictureLoader instance;
    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent loads run in
     * parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String error);
    }

    public static NewPictureLoader getInstance() {
        if (instance == null) {
            instance = new NewPictureLoader();
        }
        return instance;
    }

    public void loadImage(final String url, final PictureBitmapListener listener) {
        if (TextUtils.isEmpty(url)) {
            // Called directly instead of posted, so the listener runs before loadImage returns.
            listener.onLoadFail(url, "url is empty");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        // The message is "http " followed by the status code, for example "http
                        // 404".
                        error = "http " + conn.getResponseCode();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    error = e.toString();
                }
                // Copied into final locals because the inner Runnable can only capture effectively
                // final variables.
                final Bitmap result = bitmap;
                final String cause = error;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The choice depends only on error. An undecodable 200 body still goes to
                        // onLoadSuccess with a null bitmap.
                        if (cause == null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFail(url, cause);
                        }
                    }
                });
            }
        });
    }
}
