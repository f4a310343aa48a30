/*
 * Static helpers for local gallery images. getMediaImage reads every image path from the media
 * store into a position-keyed map, and toListStringImagePath flattens that map into a URL list.
 * resizeImageByWidth scales a bitmap to a target width, and compressAndGenImage writes a bitmap as
 * a JPEG file under a size limit. The methods share no state and can be called in any order.
 */
package com.valritia.productions.gardenworld.maas.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地相册图片读取、缩放和压缩
 */
public class ImageUtils {

	/**
	 * 读取手机相册中的图片(新的在前)
	 * 
	 * @return 位置 -> 图片(url为file://地址, absolutePath为文件路径, 未选中)
	 */
	public static HashMap<Integer, ImgCheckModel> getMediaImage(Context context) {
		HashMap<Integer, ImgCheckModel> images = new HashMap<Integer, ImgCheckModel>();
		// Only the DATA column is requested, so column 0 holds the file path; rows come back
		// newest-modified first.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty map rather than an exception.
		if (cursor == null) {
			return images;
		}
		int i = 0;
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Keys run 0, 1, 2 … in cursor order, and toListStringImagePath depends on that.
			images.put(i++, new ImgCheckModel("file://" + path, path, false));
		}
		cursor.close();
		return images;
	}

	/** 按位置顺序取出图片的url列表 */
	public static ArrayList<String> toListStringImagePath(HashMap<Integer, ImgCheckModel> mediaImage) {
		ArrayList<String> list = new ArrayList<String>();
		// Requires keys 0..size-1 with no gaps, as getMediaImage builds them; a map with other
		// keys makes get() return null.
		for (int i = 0; i < mediaImage.size(); i++) {
			list.add(mediaImage.get(i).url);
		}
		return list;
	}

	/** 按宽度等比缩放 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
		// A non-positive width returns the input bitmap unscaled.
		if (width <= 0) {
			return bitmap;
		}
		// The long cast keeps height*width from overflowing int; e.g. 800x600 scaled to width 400
		// gives 600*400/800 = 300.
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		// Clamped to at least 1 because createScaledBitmap rejects a zero height, which a very
		// wide image would otherwise produce.
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	/** 读取图片文件 */
	public static Bitmap getBitmap(String imgPath) {
		return BitmapFactory.decodeFile(imgPath);
	}

	/**
	 * 压缩图片质量直到不大于maxSize(KB)并保存到outPath
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// The KB test uses integer division, so 2047 bytes counts as 1 KB. Quality steps 100, 90,
		// … down to 10, and the last attempt is written even if it is still too large.
		while (os.size() / 1024 > maxSize && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		// Only the final encoded bytes reach the file.
		FileOutputStream fos = new FileOutputStream(outPath);
		fos.write(os.toByteArray());
		fos.close();
	}
}
