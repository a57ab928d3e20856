package com.solvilor.schoolnotice.loadimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class WormImageCache implements ImageLoader.ImageCache{
    private static WormImageCache cache;

    private static WormSoftReferenceCache softReferenceCache=WormSoftReferenceCache.getInstance();

    /**
     * Memory cap is one eighth of the heap limit, in bytes. For example, a 64 MB heap gives 8 MB.
     */
    private static int maxSize=(int)(Runtime.getRuntime().maxMemory()/8);

    private static LruCache<String, Bitmap> lruCache=new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Bitmaps leaving the LRU move to the soft cache, where the collector may reclaim
            // them.
            softReferenceCache.putBitmap(key, oldValue);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes to match maxSize. For example, a 100x100 ARGB_8888 bitmap counts
            // 100*400 = 40000.
            return value.getHeight() * value.getRowBytes();
        }
    };

    public static WormImageCache getInstance(){
        if (cache==null){
            cache=new WormImageCache();
        }
        return cache;
    }

    @Override
    public Bitmap getBitmap(String s) {
        Bitmap bitmap=lruCache.get(s);
        if (bitmap==null){
            // On an LRU miss, the bitmap is promoted back from the soft cache, and its soft entry
            // is dropped so it is not held twice.
            bitmap=softReferenceCache.getBitmap(s);
            if (bitmap!=null){
                lruCache.put(s, bitmap);
                softReferenceCache.remove(s);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        lruCache.put(s,bitmap);
    }

    public void clear(){
        // The caches are emptied, not dropped: the loader keeps using this instance.
        lruCache.evictAll();
        softReferenceCache.clear();
        cache=null;
    }
}
