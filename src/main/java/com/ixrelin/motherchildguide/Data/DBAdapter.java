/*
 * Stores magazines and coupons in a local SQLite database and reads them back, through a nested
 * DBHelper that builds both tables from DBContract. The read methods turn every row into a
 * Magazine or Coupon, sorted by publish date and then id, newest first. Reading coupons also
 * deletes expired rows and their local image files. The insert methods write the caller's ids and
 * skip any row whose insert fails, while the update and delete methods change one column of one
 * row or clear whole tables.
 */
package com.ixrelin.motherchildguide.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrelin.motherchildguide.Models.Coupon;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.Utilities.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DBAdapter {

    /**
     * Every method opens the database through this helper's getWritableDatabase, which
     * SQLiteOpenHelper keeps open and returns again after the first call.
     */
    private DBHelper helper;

    public DBAdapter(Context context){
        helper = new DBHelper(context);
    }

    public ArrayList<Magazine> getAllMagazines(){
        ArrayList<Magazine> mags = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Publish dates are stored as varchar text, so this sort compares them as strings; the id
        // is the tie-break when two rows share a date.
        String sort = DBContract.magazines_table_publish_date + " DESC, " + DBContract.magazines_table_id + " DESC";
        // Null columns, selection, groupBy and having return every column of every row, in the
        // order given by sort.
        Cursor cursor = db.query(
                DBContract.magazines_table_name,
                null,
                null,
                null,
                null,
                null,
                sort
        );

        // Column positions are looked up once before the loop, because they are the same for every
        // row of the cursor.
        int id          = cursor.getColumnIndex(DBContract.magazines_table_id);
        int name_en     = cursor.getColumnIndex(DBContract.magazines_table_name_en);
        int name_ar     = cursor.getColumnIndex(DBContract.magazines_table_name_ar);

        int cover_path      = cursor.getColumnIndex(DBContract.magazines_table_cover_path);
        int cover_path_local= cursor.getColumnIndex(DBContract.magazines_table_cover_path_local);
        int pdf_path        = cursor.getColumnIndex(DBContract.magazines_table_pdf_path);
        int pdf_path_local  = cursor.getColumnIndex(DBContract.magazines_table_pdf_path_local);
        int publish_date    = cursor.getColumnIndex(DBContract.magazines_table_publish_date);

        while (cursor.moveToNext()) {
            Magazine mag = new Magazine();
            mag.setId(cursor.getLong(id));
            mag.setName_en(cursor.getString(name_en));
            mag.setName_ar(cursor.getString(name_ar));
            mag.setCover_path(cursor.getString(cover_path));
            mag.setCover_path_local(cursor.getString(cover_path_local));
            mag.setPdf_path(cursor.getString(pdf_path));
            mag.setPdf_path_local(cursor.getString(pdf_path_local));
            mag.setPublish_date(cursor.getString(publish_date));
            mags.add(mag);
        }
        // The cursor is closed only after the loop has copied every row into a Magazine, so the
        // list returned does not depend on it.
        cursor.close();
        return mags;
    }
    public ArrayList<Coupon> getAllCoupons(){
        ArrayList<Coupon> coupons = new ArrayList<>();

        SQLiteDatabase db = helper.getWritableDatabase();
        String sort = DBContract.coupons_table_publish_date + " DESC, " + DBContract.coupons_table_id + " DESC";
        Cursor cursor   = db.query(
                DBContract.coupons_table_name,
                null,
                null,
                null,
                null,
                null,
                sort
        );

        int id                  = cursor.getColumnIndex(DBContract.coupons_table_id);

        int desc_en             = cursor.getColumnIndex(DBContract.coupons_table_description_en);
        int desc_ar             = cursor.getColumnIndex(DBContract.coupons_table_description_ar);
        int name_en             = cursor.getColumnIndex(DBContract.coupons_table_name_en);
        int name_ar             = cursor.getColumnIndex(DBContract.coupons_table_name_ar);
        int image_path          = cursor.getColumnIndex(DBContract.coupons_table_image_path);
        int image_path_local    = cursor.getColumnIndex(DBContract.coupons_table_image_path_local);
        int exp_date            = cursor.getColumnIndex(DBContract.coupons_table_expiration_date);
        int publish_date        = cursor.getColumnIndex(DBContract.coupons_table_publish_date);

        // The current time is read once, so every coupon in this pass is checked against the same
        // instant.
        Date now = new Date(System.currentTimeMillis());

        while (cursor.moveToNext()) {
            long coupon_id = cursor.getLong(id);
            String expDate = cursor.getString(exp_date);
            String imageLocal = cursor.getString(image_path_local);
            // A negative result from Constants.compareDates means the row is removed from the
            // table and left out of the returned list.
            if(Constants.compareDates(expDate, now) < 0){
                //Day passed, delete it
                String where = DBContract.coupons_table_id + " = " + coupon_id;

                // The id is concatenated as a long, so the where clause is always a plain number
                // such as "id = 42".
                helper.getWritableDatabase().delete(DBContract.coupons_table_name,where, null);

                // Only an existing regular file at the stored local path is deleted; a null path,
                // a missing file or a directory is left alone.
                if(imageLocal != null){
                    File f = new File(imageLocal);
                    if (f.isFile()){
                        f.delete();
                    }
                }
                continue;
            }

            // Only coupons that passed the expiry check reach this point, so the list holds only
            // rows that are still stored.
            Coupon coupon = new Coupon();
            coupon.setId(coupon_id);
            coupon.setExpiration_date(expDate);
            coupon.setName_en(cursor.getString(name_en));
            coupon.setName_ar(cursor.getString(name_ar));
            coupon.setDescription_en(cursor.getString(desc_en));
            coupon.setDescription_ar(cursor.getString(desc_ar));
            coupon.setImage_path(cursor.getString(image_path));
            coupon.setImage_path_local(imageLocal);
            coupon.setExpiration_date(cursor.getString(exp_date));
            coupon.setPublish_date(cursor.getString(publish_date));
            coupons.add(coupon);
        }
        cursor.close();

        return coupons;
    }

    /**
     * Writes the whole list in one transaction, so the rows are committed together rather than one
     * at a time.
     */
    public void insertMagazines(ArrayList<Magazine> mags){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try{
            for(Magazine mag : mags){

                ContentValues values = new ContentValues();
                values.put(DBContract.magazines_table_id, mag.getId());
                values.put(DBContract.magazines_table_cover_path, mag.getCover_path());
                values.put(DBContract.magazines_table_cover_path_local, mag.getCover_path_local());
                values.put(DBContract.magazines_table_name_ar, mag.getName_ar());
                values.put(DBContract.magazines_table_name_en, mag.getName_en());
                values.put(DBContract.magazines_table_pdf_path, mag.getPdf_path());
                values.put(DBContract.magazines_table_pdf_path_local, mag.getPdf_path_local());

                values.put(DBContract.magazines_table_publish_date, mag.getPublish_date());
                // Each row has its own catch, so one failing insert (most often an id that is
                // already stored) is logged and skipped, and the loop goes on.
                try {
                    db.insertOrThrow(DBContract.magazines_table_name, null, values);
                }catch (SQLException ex){
                    Log.d(Constants.LOG_TAG, mag.getId()+ " magazine already exists");
                     /*
                         done this to catched the "already exists exception"
                         which happens when inserting an existing key in primary key field
                     */
                }
            }
            // This is reached even when some rows failed, because those exceptions were caught
            // inside the loop, so every row that did insert is committed.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns true only when the row was written; on any SQLException, such as a duplicate id, the
     * stored row is left unchanged and false is returned.
     */
    public boolean insertMagazine(Magazine mag){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBContract.magazines_table_id, mag.getId());
        values.put(DBContract.magazines_table_cover_path, mag.getCover_path());
        values.put(DBContract.magazines_table_cover_path_local, mag.getCover_path_local());
        values.put(DBContract.magazines_table_name_ar, mag.getName_ar());
        values.put(DBContract.magazines_table_name_en, mag.getName_en());
        values.put(DBContract.magazines_table_pdf_path, mag.getPdf_path());
        values.put(DBContract.magazines_table_pdf_path_local, mag.getPdf_path_local());

        values.put(DBContract.magazines_table_publish_date, mag.getPublish_date());
        boolean result = false;
        try {
            db.insertOrThrow(DBContract.magazines_table_name, null, values);
            result = true;
        }catch (SQLException ex){
            Log.d(Constants.LOG_TAG, mag.getId()+ " magazine already exists");
             /*
                 done this to catched the "already exists exception"
                 which happens when inserting an existing key in primary key field
             */
        }
        return result;
    }

    /**
     * Same flow as insertMagazines: one transaction, a failed row is logged and skipped, and the
     * successful rows are committed together.
     */
    public void insertCoupons(ArrayList<Coupon> coupons){

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try{
            for(Coupon coupon : coupons){

                ContentValues values = new ContentValues();
                values.put(DBContract.coupons_table_id, coupon.getId());
                values.put(DBContract.coupons_table_description_en, coupon.getDescription_en());
                values.put(DBContract.coupons_table_description_ar, coupon.getDescription_ar());
                values.put(DBContract.coupons_table_name_en, coupon.getName_en());
                values.put(DBContract.coupons_table_name_ar, coupon.getName_ar());
                values.put(DBContract.coupons_table_image_path, coupon.getImage_path());
                values.put(DBContract.coupons_table_image_path_local, coupon.getImage_path_local());
                values.put(DBContract.coupons_table_expiration_date, coupon.getExpiration_date());
                values.put(DBContract.coupons_table_publish_date, coupon.getPublish_date());

                try {
                    db.insertOrThrow(DBContract.coupons_table_name, null, values);
                }catch (SQLException ex){
                    Log.d(Constants.LOG_TAG, coupon.getId()+ " coupon already exists");
                     /*
                         done this to catched the "already exists exception"
                         which happens when inserting an existing key in primary key field
                     */
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }
    /**
     * Returns true only if the coupon row was inserted, and false if insertOrThrow raised an
     * SQLException such as a primary key clash.
     */
    public boolean insertCoupon(Coupon coupon){

        SQLiteDatabase db = helper.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(DBContract.coupons_table_id, coupon.getId());
        values.put(DBContract.coupons_table_description_en, coupon.getDescription_en());
        values.put(DBContract.coupons_table_description_ar, coupon.getDescription_ar());
        values.put(DBContract.coupons_table_name_en, coupon.getName_en());
        values.put(DBContract.coupons_table_name_ar, coupon.getName_ar());
        values.put(DBContract.coupons_table_image_path, coupon.getImage_path());
        values.put(DBContract.coupons_table_image_path_local, coupon.getImage_path_local());
        values.put(DBContract.coupons_table_expiration_date, coupon.getExpiration_date());
        values.put(DBContract.coupons_table_publish_date, coupon.getPublish_date());

        boolean result = false;
        try {
            db.insertOrThrow(DBContract.coupons_table_name, null, values);
            result = true;
        }catch (SQLException ex){
            Log.d(Constants.LOG_TAG, coupon.getId()+ " coupon already exists");
             /*
                 done this to catched the "already exists exception"
                 which happens when inserting an existing key in primary key field
             */
        }
        return result;
    }


    /**
     * field must be a column name of the magazines table, such as
     * DBContract.magazines_table_pdf_path_local. The value is stored as text. The id is bound as a
     * query argument, and if no row has that id, nothing changes.
     */
    public void updateFieldForMagazine(long id, String field, String newValue){
        ContentValues data = new ContentValues();
        data.put(field, newValue);
        helper.getWritableDatabase().update(
                DBContract.magazines_table_name,
                data,
                DBContract.magazines_table_id +" = ?",
                new String[] {Long.toString(id)});
    }

    /**
     * Same as updateFieldForMagazine but for the coupons table: it sets one named column of the
     * coupon whose id matches.
     */
    public void updateFieldForCoupon(long id, String field, String newValue){
        ContentValues data = new ContentValues();
        data.put(field, newValue);
        helper.getWritableDatabase().update(
                DBContract.coupons_table_name,
                data,
                DBContract.coupons_table_id +" = ?",
                new String[] {Long.toString(id)});
    }


    /**
     * Drops both tables, then calls onCreate directly to build them again from DBContract, so the
     * result is an empty, current schema.
     */
    public void deleteAllData(){
        helper.getWritableDatabase().execSQL(DBContract.delete_magazines_table);
        helper.getWritableDatabase().execSQL(DBContract.delete_coupons_table);
        helper.onCreate(helper.getWritableDatabase());
    }
    public void deleteAllMagazines(){
        // Unlike deleteAllData, this removes the rows but keeps the table and its schema.
        helper.getWritableDatabase().execSQL("DELETE FROM " + DBContract.magazines_table_name);
    }
    public void deleteAllCoupons(){
        helper.getWritableDatabase().execSQL("DELETE FROM " + DBContract.coupons_table_name);
    }

    /**
     * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when its stored
     * version is lower than DBContract.database_version.
     */
    public static class DBHelper extends SQLiteOpenHelper{

        public DBHelper(Context context) {
            super(context, DBContract.database_name, null, DBContract.database_version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Each table is created in its own try block, so a failure on magazines still lets
            // coupons be created; errors are only logged.
            try {
                sqLiteDatabase.execSQL(DBContract.create_magazines_table);
                Log.d(Constants.LOG_TAG, "Magazines TABLE CREATED");
            }catch(SQLException ex){

                Log.d(Constants.LOG_TAG, "Error creating magazines: " + ex.getMessage());
            }

            try {
                sqLiteDatabase.execSQL(DBContract.create_coupons_table);
                Log.d(Constants.LOG_TAG, " Coupons TABLE CREATED");
            }catch (SQLException ex){

                Log.d(Constants.LOG_TAG, "Error creating coupons table: " + ex.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Every upgrade, from any older version, drops both tables and all their rows and then
            // recreates them, so nothing is migrated.
            try {
                Log.d(Constants.LOG_TAG, "On upgrade called");
                sqLiteDatabase.execSQL(DBContract.delete_magazines_table);
                sqLiteDatabase.execSQL(DBContract.delete_coupons_table);
                this.onCreate(sqLiteDatabase);
            }catch (SQLException ex){
                Log.d(Constants.LOG_TAG, "Error deleting database: " + ex.getMessage());
            }
        }
    }
}
