/*
 * Describes one image load as a mutable builder: the target ImageView, where the image comes from,
 * which context owns the load, plus placeholder, listener, transformation and cache options.
 * Integer codes record which source and context setter ran last, and the public fields hold the
 * matching values for the loader to read.
 */
package com.jaltalor.lib.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class ImageRequest {

    /**
     * forImageView sets display mode 2; contextType is 1 for an activity and 3 for a plain
     * context, and resourceType is 2 for a Uri and 4 for a resource id, with 0 meaning no setter
     * has run.
     */
    private int displayMode;
    private boolean skipCache = false;

    private int contextType;
    public FragmentActivity activity;
    public Context context;
    public Fragment fragment;

    private int resourceType;
    public String url;
    public File file;
    public Uri uri;
    public int resId;

    public ImageView imageView;

    public Drawable placeholder;
    public int placeholderResId;
    public RequestListener requestListener;
    public TransformProvider transformProvider;

    /**
     * Private, so forImageView is the only way to create a request and the target view is always
     * assigned.
     */
    private ImageRequest() {
    }

    public static ImageRequest forImageView(ImageView imageView) {
        ImageRequest request = new ImageRequest();
        request.imageView = imageView;
        request.displayMode = 2;
        return request;
    }

    /**
     * Setters overwrite only their own code and field; an earlier reference such as context stays
     * set, so the type getters are what tell which source or owner applies.
     */
    public ImageRequest fromActivity(FragmentActivity activity) {
        this.contextType = 1;
        this.activity = activity;
        return this;
    }

    public ImageRequest fromContext(Context context) {
        this.contextType = 3;
        this.context = context;
        return this;
    }

    public ImageRequest fromUri(Uri uri) {
        this.resourceType = 2;
        this.uri = uri;
        return this;
    }

    public ImageRequest fromResource(int resId) {
        this.resourceType = 4;
        this.resId = resId;
        return this;
    }

    public ImageRequest setDisplayMode(int mode) {
        this.displayMode = mode;
        return this;
    }

    public ImageRequest setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
        return this;
    }

    public ImageRequest setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public int getContextType() {
        return contextType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getDisplayMode() {
        return displayMode;
    }
}
