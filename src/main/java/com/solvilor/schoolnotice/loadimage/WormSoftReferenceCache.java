package com.solvilor.schoolnotice.loadimage;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class WormSoftReferenceCache {
    private static WormSoftReferenceCache cache;
    /**
     * Synchronized because eviction callbacks and lookups may come from different threads. Entries
     * stay even after their bitmaps are collected.
     */
    private static Map<String,SoftReference<Bitmap>> softCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());

    public static WormSoftReferenceCache getInstance(){
        if (cache==null){
            cache=new WormSoftReferenceCache();
        }
        return cache;
    }


    public void putBitmap(String s, Bitmap bitmap) {
        softCache.put(s, new SoftReference<>(bitmap));
    }

    public Bitmap getBitmap(String s) {
        Bitmap bitmap=null;
        // Returns null when the key is absent or the collector has cleared the bitmap.
        if (softCache.containsKey(s)){
            SoftReference<Bitmap> reference=softCache.get(s);
            bitmap=reference.get();
        }
        return bitmap;
    }

    public void remove(String s){
        softCache.remove(s);
    }

    public void clear(){
        softCache.clear();
    }
}
