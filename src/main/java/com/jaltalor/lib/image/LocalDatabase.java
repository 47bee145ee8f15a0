/*
 * Turns an ImageRequest into a Glide load into the request's ImageView. It picks the Glide scope
 * from the context type and the source from the resource type, then applies placeholder, cache and
 * listener options before into starts the load.
 */
package com.jaltalor.lib.image;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 按 ImageRequest 用Glide把图片加载到 ImageView
 */
public class LocalDatabase {
    private Context context;

    public LocalDatabase(Context context) {
        // The application context is kept so the fallback Glide scope holds no activity.
        this.context = context.getApplicationContext();
    }

    public void load(ImageRequest request) {
        RequestManager manager;
        // Context type 1 ties the load to the activity, and 3 to the given context. Any other
        // type, or a null object, falls back to the application context.
        if (request.getContextType() == 1 && request.activity != null) {
            manager = Glide.with(request.activity);
        } else if (request.getContextType() == 3 && request.context != null) {
            manager = Glide.with(request.context);
        } else {
            manager = Glide.with(context);
        }

        DrawableRequestBuilder<?> builder;
        // Resource type 2 loads a URI and 4 a resource id; any other type returns without loading.
        if (request.getResourceType() == 2) {
            builder = manager.load(request.uri);
        } else if (request.getResourceType() == 4) {
            builder = manager.load(request.resId);
        } else {
            return;
        }
        // A placeholder resource id above zero takes precedence over a placeholder drawable.
        if (request.placeholderResId > 0) {
            builder.placeholder(request.placeholderResId);
        } else if (request.placeholder != null) {
            builder.placeholder(request.placeholder);
        }
        // Skipping the cache disables both the memory and the disk cache for this load.
        if (request.isSkipCache()) {
            builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (request.requestListener != null) {
            builder.listener(request.requestListener);
        }
        builder.into(request.imageView);
    }
}
