/*
 * Creates and reads two tables: advertisements and notifications. Ads are written from AdsModel
 * fields in ADS_COLUMNS order and read back by the same column positions, with a newer copy of an
 * ad replacing the stored one. Notifications get an auto-increment id on insert and come back
 * newest first. onUpgrade drops both tables and builds them again, so a version change loses all
 * stored rows.
 */
package com.calraro.cgptia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calraro.cgptia.custom_interface.CONSTANT;
import com.calraro.cgptia.model.AdsModel;
import com.calraro.cgptia.notification.NotificationModel;

import java.util.ArrayList;

/**
 * The app's SQLite store: advertisements and notifications, in CONSTANT's tables and columns.
 * Callers pass a null name, so the file name is fixed here; a null name would give a database that
 * is gone once closed.
 */
public class MyDBHandler extends SQLiteOpenHelper implements CONSTANT {

    /**
     * This fixed file name is used in place of the constructor's name argument.
     */
    private static final String DATABASE_NAME = "cgptia.db";

    /**
     * The order here is the schema: it matches the values array in insertAdsData and the cursor
     * positions in getAdsData, and the first column is the primary key.
     */
    private static final String[] ADS_COLUMNS = {ADS_ID, ADS_COMP_ID, ADS_USER_ID, ADS_IMAGE_PATH, ADS_DATE_START,
            ADS_DATE_END, ADS_GRADE, ADS_NAME, ADS_NUMBER, ADS_WEBSITE, ADS_IS_VISIBLE, ADS_CREATED_AT, ADS_UPDATE_AT};

    public MyDBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every notification column is text except the integer id, which SQLite numbers itself.
        db.execSQL("CREATE TABLE " + TBL_NOTIFICATION + " (" + NOTIFY_ID + " " + COLUMN_TYPE_INT
                + " PRIMARY KEY AUTOINCREMENT, " + NOTIFY_TYPE + " " + COLUMN_TYPE_TEXT + ", " + NOTIFY_GROUP_ID + " "
                + COLUMN_TYPE_TEXT + ", " + NOTIFY_GROUP_SUB_ID + " " + COLUMN_TYPE_TEXT + ", " + NOTIFY_DETAILS + " "
                + COLUMN_TYPE_TEXT + ", " + NOTIFY_DATE_TIME + " " + COLUMN_TYPE_TEXT + ", " + NOTIFY_READ + " "
                + COLUMN_TYPE_TEXT + ")");
        // ADS_ID is written first as the text primary key; the loop starts at 1 so it is not added
        // a second time.
        StringBuilder ads = new StringBuilder("CREATE TABLE " + TBL_ADVERTISEMENT + " (" + ADS_ID + " " + COLUMN_TYPE_TEXT + " PRIMARY KEY");
        for (int i = 1; i < ADS_COLUMNS.length; i++) {
            ads.append(", ").append(ADS_COLUMNS[i]).append(" ").append(COLUMN_TYPE_TEXT);
        }
        db.execSQL(ads.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: both tables are dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_ADVERTISEMENT);
        onCreate(db);
    }

    /**
     * Stores the ads; an ad that is already stored is replaced by its newer version.
     */
    public void insertAdsData(ArrayList<AdsModel> list) {
        SQLiteDatabase db = getWritableDatabase();
        for (AdsModel ad : list) {
            // These values must stay in the same order as ADS_COLUMNS, since the loop below pairs
            // them by index.
            String[] values = {ad.getAds_id(), ad.getCompany_id(), ad.getUser_id(), ad.getImage_path(), ad.getDate_start(),
                    ad.getDate_end(), ad.getGrade(), ad.getName(), ad.getNumber(), ad.getWebsite(), ad.getIsVisible(),
                    ad.getCreated_at(), ad.getUpdated_at()};
            ContentValues row = new ContentValues();
            for (int i = 0; i < ADS_COLUMNS.length; i++) {
                row.put(ADS_COLUMNS[i], values[i]);
            }
            // CONFLICT_REPLACE on the ADS_ID key deletes the old row and inserts this one, so a
            // stored ad gets all its fields from the new copy.
            db.insertWithOnConflict(TBL_ADVERTISEMENT, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The visible ads of one grade ("A" start-up, "B" search, "C" category).
     */
    public ArrayList<AdsModel> getAdsData(String grade) {
        ArrayList<AdsModel> list = new ArrayList<>();
        // Grade and visibility are compared as text, so only an is-visible value of exactly "1"
        // matches. Ordering by the text ADS_ID puts "10" before "9".
        Cursor cursor = getReadableDatabase().query(TBL_ADVERTISEMENT, ADS_COLUMNS, ADS_GRADE + " = ? AND "
                + ADS_IS_VISIBLE + " = ?", new String[]{grade, "1"}, null, null, ADS_ID);
        while (cursor.moveToNext()) {
            AdsModel ad = new AdsModel();
            // The positions 0 to 12 follow ADS_COLUMNS, which is also the projection of this
            // query.
            ad.setAds_id(cursor.getString(0));
            ad.setCompany_id(cursor.getString(1));
            ad.setUser_id(cursor.getString(2));
            ad.setImage_path(cursor.getString(3));
            ad.setDate_start(cursor.getString(4));
            ad.setDate_end(cursor.getString(5));
            ad.setGrade(cursor.getString(6));
            ad.setName(cursor.getString(7));
            ad.setNumber(cursor.getString(8));
            ad.setWebsite(cursor.getString(9));
            ad.setIsVisible(cursor.getString(10));
            ad.setCreated_at(cursor.getString(11));
            ad.setUpdated_at(cursor.getString(12));
            list.add(ad);
        }
        cursor.close();
        return list;
    }

    public void insertNotificationData(ArrayList<NotificationModel> list) {
        SQLiteDatabase db = getWritableDatabase();
        for (NotificationModel model : list) {
            ContentValues row = new ContentValues();
            row.put(NOTIFY_TYPE, model.getNotify_type());
            row.put(NOTIFY_GROUP_ID, model.getNotify_group_id());
            row.put(NOTIFY_GROUP_SUB_ID, model.getNotify_group_sub_id());
            row.put(NOTIFY_DETAILS, model.getNotify_details());
            row.put(NOTIFY_DATE_TIME, model.getNotify_date_time());
            row.put(NOTIFY_READ, model.getNotify_read());
            // A plain insert with only the auto id as key, so the same notification inserted twice
            // is stored twice.
            db.insert(TBL_NOTIFICATION, null, row);
        }
    }

    /**
     * Every stored notification, newest first.
     */
    public ArrayList<NotificationModel> getNotificationCount() {
        ArrayList<NotificationModel> list = new ArrayList<>();
        // Dates are compared as text, so newest first holds only for a format that sorts that way.
        // Equal dates put the later-inserted row first.
        Cursor cursor = getReadableDatabase().query(TBL_NOTIFICATION, new String[]{NOTIFY_ID, NOTIFY_TYPE, NOTIFY_GROUP_ID,
                        NOTIFY_GROUP_SUB_ID, NOTIFY_DETAILS, NOTIFY_DATE_TIME, NOTIFY_READ}, null, null, null, null,
                NOTIFY_DATE_TIME + " DESC, " + NOTIFY_ID + " DESC");
        while (cursor.moveToNext()) {
            NotificationModel model = new NotificationModel();
            // The id is read as an int, the only column that is not text.
            model.setNotify_id(cursor.getInt(0));
            model.setNotify_type(cursor.getString(1));
            model.setNotify_group_id(cursor.getString(2));
            model.setNotify_group_sub_id(cursor.getString(3));
            model.setNotify_details(cursor.getString(4));
            model.setNotify_date_time(cursor.getString(5));
            model.setNotify_read(cursor.getString(6));
            list.add(model);
        }
        cursor.close();
        return list;
    }
}
