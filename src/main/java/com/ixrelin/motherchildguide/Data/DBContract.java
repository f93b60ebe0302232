/*
 * Holds the database file name, schema version, table and column names, and the SQL that creates
 * and drops the magazines and coupons tables for DBAdapter.
 */
package com.ixrelin.motherchildguide.Data;

public class DBContract {
    public static final String database_name    = "magazine";
    /**
     * Raising this number makes DBHelper.onUpgrade run on devices with an older database, and it
     * drops all stored magazines and coupons; a schema change to the create statements needs a
     * raise to reach existing installs.
     */
    public static final int database_version    = 9;

    public static final String magazines_table_name           = "magazines";
    public static final String magazines_table_id             = "id";
    public static final String magazines_table_name_en        = "name_en";
    public static final String magazines_table_name_ar        = "name_ar";
    public static final String magazines_table_pdf_path       = "pdf_path";
    public static final String magazines_table_pdf_path_local = "pdf_path_local";
    public static final String magazines_table_cover_path     = "cover_path";
    public static final String magazines_table_cover_path_local = "cover_path_local";
    public static final String magazines_table_publish_date   = "publish_date";

    public static final String coupons_table_name             = "coupons";
    public static final String coupons_table_description_en   = "description_en";
    public static final String coupons_table_description_ar   = "description_ar";
    public static final String coupons_table_name_en          = "name_en";
    public static final String coupons_table_name_ar          = "name_ar";
    public static final String coupons_table_image_path       = "image_path";
    public static final String coupons_table_image_path_local = "image_path_local";
    public static final String coupons_table_expiration_date  = "expiration_date";
    public static final String coupons_table_publish_date     = "publish_date";
    /**
     * Both tables use the same names "id", "name_en", "name_ar" and "publish_date", but each table
     * has its own constant, so the columns can be renamed separately.
     */
    public static final String coupons_table_id               = "id";



    /**
     * id is INTEGER PRIMARY KEY, so inserting an id that is already stored fails, which the insert
     * methods catch. SQLite does not enforce varchar lengths, so the numbers only set text
     * affinity.
     */
    public static final String create_magazines_table = "CREATE TABLE IF NOT EXISTS " + DBContract.magazines_table_name + "" +
            " (" + DBContract.magazines_table_id + " INTEGER PRIMARY KEY," +
            DBContract.magazines_table_name_en + " varchar(45)," +
            DBContract.magazines_table_name_ar + " varchar(45)," +
            DBContract.magazines_table_pdf_path + " varchar(200)," +
            DBContract.magazines_table_pdf_path_local + " varchar(200)," +
            DBContract.magazines_table_cover_path + " varchar(200)," +
            DBContract.magazines_table_cover_path_local + " varchar(200)," +
            DBContract.magazines_table_publish_date + " varchar(20) );";

    /**
     * IF EXISTS lets this run on a database where the table was never created, as in onUpgrade and
     * deleteAllData.
     */
    public static final String delete_magazines_table = "DROP TABLE IF EXISTS " + magazines_table_name + ";";


    /**
     * Expiration and publish dates are kept as text of up to 20 characters, and getAllCoupons
     * compares expiration_date with the current time through Constants.compareDates.
     */
    public static final String create_coupons_table = "CREATE TABLE IF NOT EXISTS " + DBContract.coupons_table_name + "" +
            " (" +
            DBContract.coupons_table_id + " INTEGER PRIMARY KEY," +
            DBContract.coupons_table_name_en + " varchar(200)," +
            DBContract.coupons_table_name_ar + " varchar(200)," +
            DBContract.coupons_table_description_en + " text," +
            DBContract.coupons_table_description_ar + " text," +
            DBContract.coupons_table_image_path + " varchar(200)," +
            DBContract.coupons_table_image_path_local + " varchar(200)," +
            DBContract.coupons_table_expiration_date + " varchar(20)," +
            DBContract.coupons_table_publish_date + " varchar(20) " +
            ");";
    public static final String delete_coupons_table = "DROP TABLE IF EXISTS " + coupons_table_name + ";";
}
