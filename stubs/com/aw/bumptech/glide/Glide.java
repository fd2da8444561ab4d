// Stand-in for Glide (relocated as com.aw.bumptech.glide): fetches the URL with HttpURLConnection on a
// background thread, decodes it with BitmapFactory and sets the bitmap on the main thread.
package com.aw.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Glide {

    /**
     * The activity is ignored here, so loads are not tied to its lifecycle as they are in Glide.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }

    public static class RequestManager {
        public RequestBuilder load(String url) {
            return new RequestBuilder(url);
        }
    }

    public static class RequestBuilder {
        private final String url;

        RequestBuilder(String url) {
            this.url = url;
        }

        public void into(ImageView view) {
            // A null view returns quietly in this stub, where Glide throws.
            if (url == null || url.isEmpty() || view == null) {
                return;
            }
            Handler main = new Handler(Looper.getMainLooper());
            Thread t = new Thread(() -> {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                    if (bitmap != null) {
                        main.post(() -> view.setImageBitmap(bitmap));
                    }
                } catch (Exception e) {
                    Log.w("Glide", "load failed: " + url, e);
                }
            }, "glide-load");
            t.setDaemon(true);
            t.start();
        }
    }
}
