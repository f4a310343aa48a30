/*
 * Stores downloaded images in the DownloadImg SQLite table and reads them back as
 * DownLoadImageEntity objects, found by row id, by image path or all at once. The constructor
 * opens one writable database that every method shares, so a manager is used from construction
 * until closeDB.
 */
package com.valritia.productions.gardenworld.maas.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.entity.DownLoadImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private static final String TAG = "DBManager";

    public DBManager(Context context) {
        helper = new DatabaseHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        // 所以要确保context已初始化,可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * 记录下载图片的信息
     * 
     * @param evnet
     */
    public void addDownLoasImage(DownLoadImageEntity evnet) {
        db.beginTransaction(); // 开始事务
        try {
            // The null first value lets SQLite assign _id, and the two placeholders fill path then
            // resource, so this relies on the table having exactly those three columns in that
            // order.
            db.execSQL("INSERT INTO DownloadImg VALUES(null, ?,?)", new Object[] { evnet.getPath(),
                    evnet.getResource() });
            db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * 删除图片数据
     * 
     * @param person
     */
    public void deleteNotifice(DownLoadImageEntity person) {
        // Only the entity's id picks the row; its path and image are ignored.
        db.delete("DownloadImg", "_id = ?", new String[] { String.valueOf(person.getId()) });
    }

    /**
     * 通过路径查询返回图片对象
     */
    public DownLoadImageEntity queryDownLoadimg(String path) {
        DownLoadImageEntity person = new DownLoadImageEntity();
        Cursor cursor = null;
        try {
            cursor = db.query("DownloadImg", null, "imgpath=?", new String[] { String.valueOf(path) }, null, null, null);
            // Only the first row matching the path is read; if none matches or the query throws,
            // the caller gets an entity with default fields, never null.
            if (cursor.moveToFirst()) {
                person.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                person.setPath(cursor.getString(cursor.getColumnIndex("imgpath")));
                person.setResource(cursor.getBlob(cursor.getColumnIndex("resource_img")));
            }
        } catch (Exception e) {
            Log.e(TAG, "查询图片游标出错：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return person;
    }

    /**
     * 查询全部
     */
    public List<DownLoadImageEntity> queryAllDownLoadimg() {
        ArrayList<DownLoadImageEntity> persons = new ArrayList<DownLoadImageEntity>();
        Cursor c = db.rawQuery("SELECT * FROM DownloadImg", null);
        // Each row becomes a new entity that carries its image blob, so the whole table is held in
        // memory at once.
        while (c.moveToNext()) {
            DownLoadImageEntity person = new DownLoadImageEntity();
            person.setId(c.getInt(c.getColumnIndex("_id")));
            person.setPath(c.getString(c.getColumnIndex("imgpath")));
            person.setResource(c.getBlob(c.getColumnIndex("resource_img")));
            persons.add(person);
        }
        c.close();
        return persons;
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Closes the shared database; later calls on this manager would use a closed handle, which
        // SQLite rejects.
        db.close();
    }

}
