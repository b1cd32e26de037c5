/*
 * Stores favourite videos in one SQLite table. The constructor opens the database once into a
 * static handle that all instances share. Every add, check, delete and list method goes through
 * that handle. Rows are keyed by an autoincrement id. Lookups and deletes match on the video ID
 * column, which is declared INTEGER but passed in as a string. getAllFav returns the newest
 * favourites first and turns rows back into ModelVideo objects.
 */
package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "videos";
    private static final String TABLE_FAV_VIDEO = "fav_video";
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_VIDEO_TITLE = "video_title";
    private static final String KEY_VIDEO_THUMB_IMAGE = "thumb_image";
    private static final String KEY_VIDEO_PATH = "video_path";

    /**
     * Opened by the first constructor and reused by every later instance, so all queries here
     * share one connection; nothing in this class closes it.
     */
    private static SQLiteDatabase db;
    /**
     * Kept for Downloader, which starts the download service with it.
     */
    final Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        if (db == null) {
            db = getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the id column is a key; its growing values give the insertion order that getAllFav
        // sorts by.
        String CREATE_FAV_VIDEO_TABLE = "CREATE TABLE " + TABLE_FAV_VIDEO + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_VIDEO_ID + " INTEGER , " + KEY_VIDEO_TITLE + " TEXT , " + KEY_VIDEO_THUMB_IMAGE + " TEXT , " + KEY_VIDEO_PATH + " TEXT " + ")";
        db.execSQL(CREATE_FAV_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With DATABASE_VERSION at 1 this runs only after that constant is raised; every stored
        // favourite is dropped and the table recreated empty.
        DatabaseHandler.db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV_VIDEO);
        onCreate(db);
    }

    public void addToFav(ModelVideo modelVideo) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, modelVideo.getVideoID());
        values.put(KEY_VIDEO_TITLE, modelVideo.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getThumbImage());
        values.put(KEY_VIDEO_PATH, modelVideo.getVideoPath());
        // The returned row id, or -1 when the insert was ignored or failed, is only logged, so
        // callers learn nothing about the outcome.
        long myID = db.insertWithOnConflict(TABLE_FAV_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d("myInsertId", myID + "");
    }

    /**
     * Fills the same four columns as the other overload, from a ModelVideoList's id, name, image
     * URL and video URL.
     */
    public void addToFav(ModelVideoList modelVideo) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, modelVideo.getId());
        values.put(KEY_VIDEO_TITLE, modelVideo.getName());
        values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getImgurl());
        values.put(KEY_VIDEO_PATH, modelVideo.getVideourl());
        long myID = db.insertWithOnConflict(TABLE_FAV_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d("myInsertId", myID + "");
    }

    public boolean checkIsFav(String id) {
        // The string argument binds as text, and SQLite applies the column's INTEGER affinity when
        // comparing, so "42" matches a stored 42.
        String selectQuery = "Select * from " + TABLE_FAV_VIDEO + " where " + KEY_VIDEO_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }


    public void deleteFav(String id) {
        db.delete(TABLE_FAV_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public ArrayList<String> getAllFavIds() {
        ArrayList<String> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table leaves moveToFirst false, giving an empty list.
        if (cursor.moveToFirst()) {
            do {
                // getString on an integer column returns its decimal text, so IDs come back in the
                // same string form the other methods take.
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                list.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<ModelVideo> getAllFav() {
        ArrayList<ModelVideo> list = new ArrayList<>();
        // Newest favourite first, since id grows with each insert.
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO + " ORDER BY " + KEY_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String myId = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String thumb_image = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String video_path = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                // Rows with an empty thumbnail are skipped, so this list can be shorter than what
                // getAllFavIds returns.
                if (!thumb_image.equals("")) {
                    ModelVideo video = new ModelVideo();
                    video.setVideoID(myId);
                    video.setTitle(title);
                    video.setThumbImage(thumb_image);
                    video.setVideoPath(video_path);
                    // Every returned item is marked favourite because it was read from the
                    // favourites table.
                    video.setFav(true);
                    list.add(video);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

}
