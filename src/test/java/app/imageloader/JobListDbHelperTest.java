package app.imageloader;

import static org.junit.Assert.*;

import app.model.JobDetail;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recently-viewed store: one row per job ref, read back newest ref first, deleted by ref. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JobListDbHelperTest {
    private static JobDetail job(String ref, String title) {
        JobDetail j = new JobDetail();
        j.setCompany(ref);
        j.setWebsite(title);
        j.setAddress("公司");
        j.setZipCode("2026-12-01");
        return j;
    }

    @Test
    public void keepsOneRowPerRefAndDeletesByRef() {
        JobListDbHelper db = new JobListDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.insertIfAbsent(job("100", "文員")));
        assertFalse(db.insertIfAbsent(job("100", "文員")));
        assertTrue(db.insertIfAbsent(job("200", "司機")));

        List<JobDetail> jobs = db.getJobs();
        assertEquals(2, jobs.size());
        assertEquals("200", jobs.get(0).getCompany());
        assertEquals("司機", jobs.get(0).getWebsite());

        assertTrue(db.deleteJob(jobs.get(0)));
        assertFalse(db.deleteJob(jobs.get(0)));
        assertEquals(1, db.getJobs().size());
    }
}
