/*
 * Application that sets up the global Universal Image Loader with its default configuration at
 * process start. It also holds app-wide static state: a back-key flag and a shared helper that
 * builds image display options.
 */
package cc.mivito.wangyizb.base;

import android.app.Application;

import cc.mivito.wangyizb.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class WangyiApplication extends Application {

	/** 从逛逛进入主界面时，返回键只关闭主界面 */
	public static boolean fromStroll = false;
	public static LoaderUtils loaderUtils = new LoaderUtils();

	@Override
	public void onCreate() {
		super.onCreate();
		// Configuring the singleton here, at process start, has it ready before any screen asks it
		// to display an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static class LoaderUtils {

		/**
		 * 摄像头图片：加载中、无地址或失败时显示默认摄像头图片
		 */
		public DisplayImageOptions getDefaultDisplayCameraOptions() {
			// Builds a new options object on each call. Each one shows the default camera drawable
			// while loading, for an empty URI and on failure, and caches in memory and on disk.
			return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.camera_default)
					.showImageForEmptyUri(R.drawable.camera_default).showImageOnFail(R.drawable.camera_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
	}
}
