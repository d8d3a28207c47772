package org.dorvivia.lib.bitmapFun;

import android.content.Context;
import android.widget.ImageView;

import com.zenvilix.utils.ImageLoaderUtil;

/**
 * 图片加载, through the app's shared ImageLoaderUtil.
 */
public class ImageUtils {
	/**
	 * Kept as given, not as the application context, and passed on each load.
	 */
	private Context context;

	public ImageUtils(Context context) {
		this.context = context;
	}

	/**
	 * Loads url into imageView; ImageLoaderUtil shows its placeholder when the load fails.
	 */
	public void loadImage(String url, ImageView imageView) {
		// A new loader call is made for each image.
		ImageLoaderUtil.getImageLoader(context).loader(url, imageView);
	}
}
