// Stand-in for Transferee's Glide loader (com.vansz.glideimageloader.GlideImageLoader): loads the
// viewer's images through Glide.
package com.vansz.glideimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads URLs into views with Glide on the application context.
 */
public class GlideImageLoader {

    private final Context context;

    private GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    public void loadSource(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
