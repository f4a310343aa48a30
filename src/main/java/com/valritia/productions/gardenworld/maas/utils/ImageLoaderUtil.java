/*
 * Returns the process-wide Universal Image Loader. On the first call it configures the loader with
 * the application context and a disk cache that has no size limit.
 */
package com.valritia.productions.gardenworld.maas.utils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.File;

/**
 * 图片加载器(Universal Image Loader)，首次使用时初始化，磁盘缓存在 Constants.BASE_IMAGE_CACHE
 */
public class ImageLoaderUtil {

	public static ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Later calls skip init, so the configuration from the first call lasts for the life of
		// the process.
		if (!imageLoader.isInited()) {
			// UnlimitedDiskCache evicts nothing by size, so the cache directory keeps every
			// downloaded image.
			imageLoader.init(new ImageLoaderConfiguration.Builder(BaseApplication.getInstance())
					.diskCache(new UnlimitedDiskCache(new File(Constants.BASE_IMAGE_CACHE)))
					.build());
		}
		return imageLoader;
	}
}
