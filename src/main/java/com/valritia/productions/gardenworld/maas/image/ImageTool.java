/*
 * Makes circular and round-cornered copies of bitmaps, decodes image files or byte arrays at a
 * reduced power-of-two scale, and saves a video's thumbnail as a JPEG. Both decode overloads run
 * two passes. The first pass only fills the options' outWidth and outHeight. calculateInSampleSize
 * reads those to choose the factor, and the second pass decodes the pixels with it.
 */
package com.valritia.productions.gardenworld.maas.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 图片处理工具：圆形、圆角、按尺寸采样解码、视频缩略图
 */
public class ImageTool {

	/** 把图片裁成圆形(取中间的正方形) */
	public static Bitmap transformCircle(Bitmap source) {
		// The circle's diameter is the shorter side, and x and y offset the copy so the centred
		// square is used. For example, 200x100 gives size 100, x 50 and y 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as a mask, then SRC_IN keeps source pixels only where the mask
		// is opaque, so the order of the two draws matters.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(x, y, x + size, y + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Uses the same mask-then-SRC_IN technique as transformCircle, with pixels as both the
		// horizontal and vertical corner radius.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 按需要的宽高采样解码文件 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode allocates no pixels and returns no bitmap.
		// It must be cleared before the second decode, or that call would also return no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按需要的宽高采样解码字节数组 */
	public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the factor while halving once more would still leave both sides at or above the
		// request. For 4000x3000 and a request of 800x600: factor 1 passes (1500, 2000), factor 2
		// passes (750, 1000), factor 4 fails (375 < 600), so it returns 4.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 生成视频缩略图并保存为jpg
	 * 
	 * @return 缩略图路径，生成失败返回null
	 */
	public static String getVideoThumbnail(String videoPath, Context context) {
		// Returns null before creating anything on disk when no frame can be extracted from the
		// video.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Constants.OTHERIMG);
		dir.mkdirs();
		// A random UUID name means each call writes a new file instead of overwriting an earlier
		// thumbnail.
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality is 90. Any exception while opening or writing the file makes the method
			// return null instead of a path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
