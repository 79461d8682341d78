package com.evvazo.alldo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads list-row pictures in the background and keeps them in memory. A row's ImageView carries
 * the URL it wants as its tag, so a recycled row never gets another row's picture.
 */
public class AsyncImageLoader {
	private final Handler handler;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns the cached picture, or null after starting to load it; once loaded it is set on the
	 * view if the view's tag is still url.
	 */
	public Bitmap loadImage(final ImageView imageView, final String url) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			return cached;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = NormalLoadPictrue.download(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							cache.put(url, bitmap);
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
		return null;
	}
}
