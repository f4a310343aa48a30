/*
 * Loads MP4 entries from the media store on a worker thread and hands them to the caller's
 * Handler. It also makes video thumbnails on demand.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maas.entity.VideoInfo;

import java.util.List;

/**
 * 本地 mp4 视频列表与缩略图
 */
public class VideoListUtil {

	/** 在子线程中查询媒体库的 mp4 视频填入 list，完成后发送 what=1、obj=list */
	public static void getVideoList(final Context context, final List<VideoInfo> list, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// Queries path, title, duration and size for MIME type video/mp4, newest
				// modification first. The column order here fixes the indexes read below.
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
								MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE },
						MediaStore.Video.Media.MIME_TYPE + "=?", new String[] { "video/mp4" },
						MediaStore.Video.Media.DATE_MODIFIED + " DESC");
				// query can return null; the message is still sent with whatever the list already
				// holds.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						VideoInfo info = new VideoInfo();
						info.setPath(cursor.getString(0));
						info.setTitle(cursor.getString(1));
						info.setDuration(cursor.getLong(2));
						info.setSize(cursor.getLong(3));
						// The caller's list is filled from this worker thread, so it should not be
						// read elsewhere until the message arrives.
						list.add(info);
					}
					cursor.close();
				}
				// what=1 signals completion, and obj is the same list instance that was passed in.
				handler.sendMessage(handler.obtainMessage(1, list));
			}
		}.start();
	}

	public static Bitmap getVideoThumbnail(String path) {
		// Decodes a frame from the file, so this belongs off the main thread; it returns null when
		// no frame can be extracted.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
