/*
 * Wraps the shared Universal Image Loader instance in a lazily created singleton. The first
 * getImageLoader call builds the wrapper, configures the global loader once and remembers the
 * image cache directory. loader binds a URL to an ImageView, and its three-argument form falls
 * back to a default drawable. deleteImageFile removes one cached file using the same MD5 naming
 * the disc cache uses.
 */
package com.zenvilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenvilix.FQApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pribenix.ZenviLix.R;

import java.io.File;

/**
 * 图片加载管理
 * 
 */
public class ImageLoaderUtil {
	private ImageLoader imageLoader;

	private Context context;
	private volatile static ImageLoaderUtil imageLoaderUtil;
	private String filePath;

	/**
	 * A null context falls back to FQApp's context. The isInited check stops the global loader
	 * being configured again if it was already set up elsewhere.
	 */
	private ImageLoaderUtil(Context mCtxt) {
		this.context = mCtxt;
		if (context == null) {
			context = FQApp.getContext();
		}
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			init();
		}
		filePath = getCachePath().getAbsolutePath();
	}

	private void init() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, which halves decoded bitmap memory but
		// drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).decodingOptions(options)
				.build();
		// LIFO loads the most recently requested images first, and only one decoded size per URI
		// is kept in memory. The disc cache size is half the maximum heap in bytes, so a 256 MB
		// heap gives 128 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheSize((int) (Runtime.getRuntime().maxMemory() / 2))
				.discCache(
						new UnlimitedDiscCache(getCachePath(), getAndroidDir(),
								new Md5FileNameGenerator()))
				.denyCacheImageMultipleSizesInMemory().build();

		imageLoader.init(config);

	}

	/**
	 * 根据图片URL删除缓存文件
	 * 
	 * @param url
	 */
	public void deleteImageFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The name is built with the same generator type the disc cache uses, so a URL maps to its
		// stored file name.
		Md5FileNameGenerator md5 = new Md5FileNameGenerator();
		String cacheImgeName = md5.generate(url);
		File file = new File(filePath, cacheImgeName);
		if (file.exists()) {
			file.delete();
		}
	}

	public File getCachePath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return new File(context.getExternalCacheDir(), "img");
		} else {
			return new File(context.getCacheDir(), "img");
		}

	}

	public File getAndroidDir() {
		String dir = "/mnt/sdcard/Android/" + context.getPackageName()
				+ "/image";
		return new File(dir);
	}

	/**
	 * The method is synchronized, so concurrent first calls create only one instance. The context
	 * from the first call is kept and later arguments are ignored.
	 */
	public synchronized static ImageLoaderUtil getImageLoader(Context mContext) {
		if (imageLoaderUtil == null) {
			imageLoaderUtil = new ImageLoaderUtil(mContext);
		}
		return imageLoaderUtil;
	}

	public void loader(String imgeUrl, ImageView imageView) {
		// A null or empty URL leaves the view as it is, and the failure callback does nothing, so
		// a failed load keeps whatever the view already showed.
		if(!Utils.isEmpty(imgeUrl)){
			imageLoader.displayImage(imgeUrl, imageView, new SimpleImageLoadingListener(){
				public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason){
				
			}
		});
		}
	}
	
	public void loader(String imgeUrl, ImageView imageView,int defResid) {
		// A negative defResid selects R.drawable.img_none; for example, -1 shows img_none, while
		// any other id is used as given. The same choice is applied to an empty URL and to a
		// failed load.
		if (Utils.isEmpty(imgeUrl)) {
			imageView.setImageResource(defResid < 0 ? R.drawable.img_none : defResid);
		} else {
			System.out.println("Iamge Url :"+imgeUrl);
			imageLoader.displayImage(imgeUrl, imageView,
					new SimpleImageLoadingListener() {
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							imageView.setImageResource(defResid < 0 ? R.drawable.img_none : defResid);
						}

					});
		}

	}
}
