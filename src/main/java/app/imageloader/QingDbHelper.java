/*
 * Keeps postings in one wide SQLite table and adds a posting only when no stored row shares its
 * order_id. The helper creates the table on first open and, at any version change, drops and
 * recreates it. insertIfAbsent opens a database handle, queries by order_id, inserts a row built
 * from Posting getters when none is found, and closes cursor and database in a finally block so no
 * connection outlives the call.
 */
package app.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.Posting;

public class QingDbHelper extends SQLiteOpenHelper
{
    /**
     * A different database file from the one JobListDbHelper opens, so the two helpers' schema
     * versions and upgrades are independent.
     */
    private static final String DATABASE_NAME = "hlj_db";

    private static final String TABLE_QING = "tbl_QingBean";

    private static final String ID = "id";
    private static final String TITLE= "title";
    private static final String CONTENT= "content";
    private static final String COMPANY= "company";
    private static final String APPLYTEL = "applytelno";
    private static final String APPLYEMAIIL = "applyemail";
    private static final String APPLYWHATSAPP = "applywhatsapp";
    private static final String APPLYWECHAT = "applywechat";

    private static final String CATE = "category";
    private static final String INDUSTRY = "industry";
    private static final String DISTRICT = "district";
    private static final String LOCATION = "location";
    private static final String WORKADDRESS = "workaddress";
    private static final String HOURS = "hours";
    private static final String SALARY_TYPE = "salary_type";
    private static final String SALARYFROM = "salaryfrom";
    private static final String SALARYTO = "salaryto";
    private static final String PACKAGE_ID = "package_id";
    private static final String NAME = "name";
    private static final String IDD = "idd";
    private static final String TELNO = "telno";
    private static final String EMAIL = "email";
    private static final String ORDER_ID = "order_id";

    private static final String EDUCATIONS= "educations";
    private static final String EXPERIENCES= "experiences";


    public QingDbHelper(Context context)
    {
        // Version 2; a device still holding version 1 passes through onUpgrade and loses every
        // stored posting.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // salaryfrom, salaryto, package_id and order_id are INTEGER; every other column besides
        // the autoincrement id is TEXT.
        String CREATE_QING_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QING + " ("
          + ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, "
                + TITLE + " TEXT,  "
                +  CONTENT + " TEXT, "
                + COMPANY + " TEXT, "
                + APPLYTEL + " TEXT, "
                + APPLYEMAIIL + " TEXT, "
                + APPLYWHATSAPP + " TEXT, "
                + APPLYWECHAT + " TEXT,  "

                + CATE+ " TEXT, "
                + INDUSTRY + " TEXT, "
                + DISTRICT + " TEXT, "
                + LOCATION + " TEXT, "
                + WORKADDRESS + " TEXT, "
                + HOURS + " TEXT, "

                + SALARY_TYPE + " TEXT, "
                + SALARYFROM + " INTEGER, "
                + SALARYTO + " INTEGER, "
                + PACKAGE_ID + " INTEGER, "
                + NAME + " TEXT, "
                + IDD + " TEXT, "
                + TELNO + " TEXT, "
                + EMAIL + " TEXT, "
                + ORDER_ID + " INTEGER, "
                + EDUCATIONS + " TEXT, "
                + EXPERIENCES + " TEXT)";

        db.execSQL(CREATE_QING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QING);
        // Create tables again
        onCreate(db);
    }


    /**
     * 插入一条记录，如果存在返回false  insertIfAbsent
     */
    public Boolean insertIfAbsent(Posting posting)
    {
        Cursor c = null;
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();
            // The duplicate check uses order_id alone; the rank is bound as a string, and SQLite
            // compares it numerically against the INTEGER column.
            c = db.query(TABLE_QING, new String[]{ID, TITLE, CONTENT,COMPANY, APPLYTEL,APPLYEMAIIL,APPLYWHATSAPP,APPLYWECHAT, CATE,INDUSTRY,DISTRICT,LOCATION,WORKADDRESS,HOURS,SALARY_TYPE,SALARYFROM,SALARYTO,PACKAGE_ID,NAME,IDD,TELNO,EMAIL,ORDER_ID,EDUCATIONS,EXPERIENCES}, ORDER_ID + "=?",
                    new String[]{posting.getRank()+""}, null, null, ID + " asc");
            c.moveToFirst();
            Log.d("hlj"," if (!c.isAfterLast())");
            // With no match the cursor sits after the last row and the insert path runs; any match
            // returns false before the table is touched.
            if (!c.isAfterLast())
                return false;
            Log.d("hlj"," 222if (!c.isAfterLast())");
          // ID is never put, so SQLite assigns it; any column not put below stays NULL.
          ContentValues values = new ContentValues();
            // Each column receives the Posting getter on its line, and the column names do not
            // describe those values, so readers of this table must follow this pairing, for
            // example title holds getWorkType().
            values.put(TITLE, posting.getWorkType());
            values.put(CONTENT, posting.getNotes());
            values.put(COMPANY, posting.getLocation());
            values.put(APPLYTEL, posting.getSalary());
            values.put(APPLYEMAIIL, posting.getAddress());
            values.put(APPLYWHATSAPP, posting.getDeadline());

            values.put(APPLYWECHAT,  posting.getEmail());
            values.put(CATE, posting.getPostingDate());
            values.put(INDUSTRY, posting.getJobId());

            values.put(INDUSTRY,posting.getCategory());
            values.put(DISTRICT, posting.getDescription());
            values.put(LOCATION, posting.getRequirements());

            values.put(WORKADDRESS,posting.getStatus());
            values.put(HOURS, posting.getWorkHours());

            values.put(SALARY_TYPE, posting.getBenefits());
            values.put(SALARYFROM, posting.getMinSalary());

            values.put(SALARYTO, posting.getMaxSalary());
            values.put(PACKAGE_ID, posting.getViewCount());
            values.put(NAME, posting.getSummary());
            values.put(IDD, posting.getIdd());
            values.put(TELNO, posting.getUpdatedDate());
            values.put(EMAIL, posting.getWorkHours());
            // order_id receives the same rank used for the lookup above, so a second call with the
            // same rank returns false.
            values.put(ORDER_ID, posting.getRank());
            values.put(EXPERIENCES, posting.getImageUrl());
            // The row id that insert returns is only logged; the true returned next does not
            // depend on it.
            long result = db.insert(this.TABLE_QING, null, values);
            Log.d("hlj", "long result=" + result +" order_id="+posting.getRank());
            return true;
        } catch (SQLiteException ex) {
            Log.e("hlj", ex.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Reached only after an SQLiteException, so false stands both for an existing order_id and
        // for a failed query or insert.
        return false;
    }

}
