/*
 * Loads images through a single shared instance, either into an ImageView or as a Bitmap handed to
 * a callback. Both entry points first drop the request when the activity is null or finishing,
 * then post the work to TaskExecutor. display builds an ImageRequest and passes it to
 * DataManager's database loader. loadBitmap starts an AsyncTask that blocks on a Glide future off
 * the main thread and reports the result in onPostExecute.
 */
package com.jaltalor.lib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.image.ImageRequest;
import com.jaltalor.lib.task.TaskExecutor;

/**
 * 类描述：图片加载管理类
 **/
public class ImageLoader {
	private static ImageLoader instance;
	
	private ImageLoader() {
		
	}
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 显示图片到ImageView中
	 * @param activity			Activity
	 * @param imageView			ImageView
	 * @param imageUri			图片地址
	 * @param placeholderResId	占位图片资源ID，小于0时不设置
	 * @param skipCache			true:不使用缓存; false:正常使用
	 */
	public void display(final Activity activity, final ImageView imageView, final Uri imageUri, final int placeholderResId, final boolean skipCache) {
		if(!isActivityAlive(activity)){
			return;
		}
		TaskExecutor.post(new Runnable() {
			@Override
			public void run() {
				// The activity is cast to FragmentActivity, so passing a plain Activity throws
				// ClassCastException inside the posted task.
				ImageRequest request = ImageRequest.forImageView(imageView)
						.fromActivity((FragmentActivity) activity)
						.fromUri(imageUri)
						.setDisplayMode(1)
						.setSkipCache(skipCache);
				// Zero counts as a resource ID here; only negative values skip the placeholder.
				if(placeholderResId >= 0){
					request.setPlaceholderResId(placeholderResId);
				}
				DataManager.getDatabase().load(request);
			}
		});
	}

	/**
	 * 加载图片为Bitmap.
	 * @param activity activity
	 * @param imageUrl 图片网络地址
	 * @param callback 获取图片回调接口
	 * @param useCache true:使用缓存; false:不使用缓存
	 */
	public void loadBitmap(final Activity activity, final String imageUrl, final BitmapCallback callback, final boolean useCache){
		if(!isActivityAlive(activity)){
			return;
		}
		TaskExecutor.post(new Runnable() {
			@Override
			public void run() {
				loadBitmapAsync(activity, null, imageUrl, callback, useCache);
			}
		});
	}

	
	/**
	 * fragment is used only when activity is null; loadBitmap always passes a live activity and a
	 * null fragment.
	 */
	private void loadBitmapAsync(final Activity activity, final Fragment fragment, final String imageUrl, final BitmapCallback callback, final boolean useCache) {
		final AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return decodeBitmap(params);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				deliverResult(bitmap);
			}

			protected Bitmap decodeBitmap(String... params) {
				Bitmap bitmap = null;
				try {
					RequestManager requestBuilder = activity != null ? Glide.with(activity) : Glide.with(fragment);
					// Without cache, both memory and disk caching are off. With cache, the disk
					// keeps the transformed result rather than the source data.
					DiskCacheStrategy diskCacheStrategy = !useCache  ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT;
					FutureTarget<Bitmap> futureTarget = requestBuilder
							.load(imageUrl)
							.asBitmap()
							.skipMemoryCache(!useCache)
							.diskCacheStrategy(diskCacheStrategy)
							.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
					// get() blocks until Glide finishes, which is why this runs in doInBackground.
					// Any failure leaves bitmap null.
					bitmap = futureTarget.get();
				}catch (Exception e){
					e.printStackTrace();
				}

				return bitmap;
			}

			protected void deliverResult(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				if (callback != null) {
					if (bitmap != null) {
						callback.onLoaded(bitmap, null);
					} else {
						// A null bitmap, from any failure, reaches the callback as onFailed with
						// both arguments null. The activity is not checked again at this point.
						callback.onFailed(null, null);
					}
				}
			}
		};

		task.execute(new String[0]);
	}


	private boolean isActivityAlive(Activity activity){
		if(activity == null || activity.isFinishing()){
			return false;
		}else{
			return true;
		}
	}
	
	// 回调接口
	public static interface BitmapCallback {
		public void onLoaded(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation target);
		public void onFailed(Exception e, Drawable errorDrawable);
	}
	
}
