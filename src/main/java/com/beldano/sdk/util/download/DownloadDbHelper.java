package com.beldano.sdk.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldano.sdk.bean.ProgressBean;

import java.io.File;

/**
 * The local record of download progress, keyed by file name.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download";

    public DownloadDbHelper(Context context) {
        super(context.getApplicationContext(), "aw_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (file_name TEXT PRIMARY KEY, path TEXT, size INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public ProgressBean findProgressByFileName(String fileName) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"path", "size", "progress"},
                "file_name = ?", new String[]{fileName}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new ProgressBean(c.getString(0), c.getLong(1), c.getLong(2));
        }
    }

    void saveProgress(ProgressBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_name", new File(bean.getPath()).getName());
        values.put("path", bean.getPath());
        values.put("size", bean.getSize());
        values.put("progress", bean.getProgress());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
