/*
 * Stores job rows in one SQLite table and maps them to and from JobDetail objects. Each public
 * method opens its own database handle and closes it, along with any cursor, in a finally block,
 * so callers hold no connection between calls. The ref column, filled from JobDetail's company
 * value, acts as the key: insertIfAbsent checks it before inserting, deleteJob removes rows by it,
 * and getJobs sorts on it.
 */
package app.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.JobDetail;

import java.util.ArrayList;
import java.util.List;

public class JobListDbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "hlj_dbb";

    private static final String TABLE_JOB_LIST = "tbl_JobListItemBeans";

    private static final String JOB_LIST_ID = "id";
    private static final String JOB_LIST_DATE = "date";
    private static final String JOB_LIST_REF = "ref";
    private static final String JOB_LIST_TITLE = "title";
    private static final String JOB_LIST_COMPANY = "company";

    public JobListDbHelper(Context context)
    {
        // Schema version 1; raising it makes SQLiteOpenHelper run onUpgrade, which drops the table
        // and every saved row before recreating it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The id column autoincrements, so inserts leave it out and SQLite assigns it; all other
        // columns are TEXT.
        String CREATE_JOB_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_JOB_LIST + "("
                + JOB_LIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + JOB_LIST_DATE +" TEXT," + JOB_LIST_REF + " TEXT, " + JOB_LIST_TITLE
                + " TEXT, " +JOB_LIST_COMPANY+" TEXT)";

        db.execSQL(CREATE_JOB_LIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_LIST);
        // Create tables again
        onCreate(db);
    }

    public List<JobDetail> getJobs()
    {
        List<JobDetail> jobs = new ArrayList<JobDetail>();
        Cursor c = null;
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();
            // Rows come back sorted by ref descending as text, so a ref of "9" comes before "10".
            c = db.query(TABLE_JOB_LIST, new String[] { JOB_LIST_ID, JOB_LIST_DATE, JOB_LIST_REF,JOB_LIST_TITLE,JOB_LIST_COMPANY}, null, null, null, null, "ref desc");
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                JobDetail job = new JobDetail();
                // Indexes follow the projection above: 1 date, 2 ref, 3 title, 4 company, each
                // copied through the setter on its line; index 0, the id, is not read.
                job.setZipCode(c.getString(1));
                job.setCompany(c.getString(2));
                job.setWebsite(c.getString(3));
                job.setAddress(c.getString(4));
                jobs.add(job);

                c.moveToNext();
            }
            // The finally block still runs before this list reaches the caller, closing both
            // cursor and database.
            return jobs;
        }
        catch (SQLiteException ex)
        {
            Log.e("DbHelper", ex.getMessage());
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
        // Reached only when the query throws SQLiteException, so callers get null on failure but
        // an empty list when there are no rows.
        return null;
    }


    public boolean deleteJob(JobDetail job)
    {
        SQLiteDatabase db = null;
        boolean deleted = false;
        long result = 0;

        try
        {
            db = this.getWritableDatabase();
            // Deletes every row whose ref equals the job's company value; the value is bound as an
            // argument rather than joined into the SQL text.
            result = db.delete(TABLE_JOB_LIST, JOB_LIST_REF+ "=?", new String[] { job.getCompany() });
            // delete returns the number of rows removed, so true means at least one matched; an
            // SQLiteException caught below leaves deleted false.
            deleted = result > 0 ? true : false;
        }
        catch (SQLiteException ex)
        {

        }
        finally
        {
            if (db != null && db.isOpen())
                db.close();
        }
        return deleted;
    }


    /**
     * 插入一条记录，如果存在返回false
     */
    public Boolean insertIfAbsent(JobDetail job)
    {
        Cursor c = null;
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();
            // Looks up rows by the same ref key that deleteJob uses; only whether a row exists
            // matters, not the columns fetched.
            c = db.query(TABLE_JOB_LIST, new String[] { JOB_LIST_ID, JOB_LIST_DATE, JOB_LIST_REF,JOB_LIST_TITLE,JOB_LIST_COMPANY}, JOB_LIST_REF + "=?",
                    new String[] { job.getCompany() }, null, null, "id asc");
            c.moveToFirst();
            Log.d("hlj","1 if (!c.isAfterLast())");
            // A match means the job is already stored, so nothing is inserted and false is
            // returned, with the finally block still closing cursor and database.
            if (!c.isAfterLast())
                return false;
            Log.d("hlj","222 if (!c.isAfterLast())");
            // Fields go into columns in the same pairing getJobs reads back: zip code to date,
            // company to ref, website to title, address to company.
            ContentValues values = new ContentValues();
            values.put(JOB_LIST_DATE, job.getZipCode());
            values.put(JOB_LIST_REF, job.getCompany());
            values.put(JOB_LIST_TITLE, job.getWebsite());
            values.put(JOB_LIST_COMPANY, job.getAddress());

            long result = db.insert(TABLE_JOB_LIST, null, values);
            Log.d("hlj","long result="+result+" ref="+job.getCompany());
            return true;
        }
        catch (SQLiteException ex)
        {
            Log.e("DbHelper", ex.getMessage());
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
        // Reached only after an SQLiteException, so false covers both an existing job and a
        // failure.
        return false;
    }


}
