/*
 * SQLite helper for the maas.db file holding the DownloadImg table, which stores an image path
 * with its image bytes as a BLOB.
 */
package com.valritia.productions.gardenworld.maas.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：缓存已下载的图片(DownloadImg)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "maas.db";
	/**
	 * Raising this makes onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS DownloadImg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, imgpath TEXT, resource_img BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every cached image, then recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS DownloadImg");
		onCreate(db);
	}
}
