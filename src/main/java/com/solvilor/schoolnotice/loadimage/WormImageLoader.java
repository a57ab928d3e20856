package com.solvilor.schoolnotice.loadimage;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.solvilor.greenw.student.R;

public class WormImageLoader extends ImageLoader {
    private static WormImageCache imageCache=WormImageCache.getInstance();

    public WormImageLoader(Context context){
        super(WormVolley.newRequestQueue(context), imageCache);
    }

    /**
     * The URL comes from the view's tag, so that tag must be a String. load_img shows while
     * loading and failed_img on error.
     */
    public void loadImage(ImageView imageView){
        ImageListener listener=getImageListener(imageView, R.drawable.load_img, R
                .drawable.failed_img);
        super.get((String)imageView.getTag(),listener);
    }

    public static void clear(){
        if (imageCache!=null){
            imageCache.clear();
        }
    }
}
