/*
 * Builds a Volley RequestQueue that caches responses on disk under the app's cache directory and
 * sends requests over HttpURLConnection through HurlStack. The queue is started before it is
 * returned, so callers can add requests straight away.
 */
package com.solvilor.schoolnotice.loadimage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class WormVolley {
    /**
     * The disk cache lives in the app's cache folder under CommonData.DEFAULT_CACHE_DIR.
     */
    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), CommonData.DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
