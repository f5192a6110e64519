/*
 * Lists the jobs the user has viewed, read from JobListDbHelper, and adds a banner ad to
 * adbannercontainer. A GestureDetector on the list turns a single tap into openJobAt, which starts
 * JobDetailActivity. A horizontal fling in either direction over one row calls removeJobAt, which
 * drops the job from the list, the adapter and the database. Saving goes through toggleSaveJob:
 * with no login it records the row, opens login and sets pendingSave, and onResume finishes the
 * save once a session exists. onJobIdSet then flips the row's icon and its savedJobIds entry.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.imageloader.JobListDbHelper;
import app.list.ViewedJobAdapter;
import app.model.JobDetail;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;

import java.util.List;

public class ViewedJobActivity extends JobBaseActivity {

	/*—— [START] "Save job" for anonymous user​ ——*/
	boolean pendingSave = false;
	/**
	 * Row index of a pending save, with -1 meaning none; onResume reads it after login returns.
	 */
	int pendingPosition = -1;
	String pendingJobId = null;
	ImageView savedIcon;
	/*—— [END] "Save job" for anonymous user​ ——*/

	/*—— [START] adView ——*/
	private com.google.android.gms.ads.doubleclick.PublisherAdView adView;
	/*—— [END] adView ——*/


	List<JobDetail> jobs;
	/**
	 * Used to load the list in onCreate and to delete a row in removeJobAt.
	 */
	JobListDbHelper viewedJobStore;

	ViewedJobAdapter jobAdapter;

	ListView jobListView;

	// minimum horizontal distance of a fling, in pixels
    private int swipeDistance;

    // maximum vertical drift allowed for a horizontal fling, in pixels
    private int maxFlingOffset;

    // minimum fling velocity, in pixels per second
    private int minFlingVelocity;

    /***
     * Opens a job detail with specified position of the job list.
     *
     * @param position  position in the job list. If unable to get the view for the
     *                  corresponding position (e.g. view not displayed on screen), will not open
     *                  job detail.
     */
    private void openJobAt(int position) {
    	// pointToPosition returns -1 when the tap is not on a row, so such taps open nothing.
    	if (position < 0) return;

    	openJobDetail(jobAdapter, position);
    }

    private void setupListView() {
    	jobListView = (ListView) this.findViewById(R.id.item_listview);
    	jobAdapter = new ViewedJobAdapter(this);
		// The adapter is given this.jobs; removeJobAt removes from this.jobs and passes it to
		// setJobs again.
		jobAdapter.setJobs(this.jobs);
		jobListView.setAdapter(jobAdapter);

	}

	public void toggleSaveJob(ImageView imageView, int position, String jobId) {
		this.savedIcon = imageView;
		this.pendingJobId = jobId;
		this.pendingPosition = position;

		// Without a session the request is parked: pendingSave makes onResume call saveJob for
		// pendingPosition once the user is logged in.
		if (!app.getSessionInfo().isLoggedIn()) {
			pendingSave = true;
			openLogin();
			return;
		}

		JobDetail job = jobs.get(position);
		// savedJobIds is keyed by the company value. No entry means the job is not saved yet, so
		// saveJob gets true; an existing entry gives false.
		Object isSavedJob = jobAdapter.savedJobIds.get(job.getCompany());
    	this.saveJob(job.getCompany(), isSavedJob == null ? true: false);
	}

	public void openJobDetail(ViewedJobAdapter adapter, int position) {
		// Offset the position by the header count
    	int actualPosition = position
    			- (this.jobListView.getFirstVisiblePosition()
    			- this.jobListView.getHeaderViewsCount());
    	// Example: position 12, first visible position 10 and one header give 12 - (10 - 1) = 3,
    	// which is valid if at least four children are on screen. A row scrolled off screen gives
    	// a value outside 0..childCount-1, and nothing opens.
    	if (actualPosition < 0 || actualPosition >= this.jobListView.getChildCount()){
    		Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
            return;
    	}
    	@SuppressWarnings("unused")
		View desiredView = this.jobListView.getChildAt(actualPosition);

    	// Hands the adapter's full list to the application object, which the detail screen gets
    	// alongside the position extra.
    	app.setCategories(this.jobAdapter.getJobs());

    	Bundle bundle = new Bundle();
    	// from is 4 and position is the list index; no other extras are sent.
    	bundle.putInt("from", 4);
    	bundle.putInt("position", position);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(ViewedJobActivity.this, JobDetailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}

	@Override
	protected void onJobIdSet(String jobId) {
		// A missing entry means the job was not saved before, so the pending icon turns on and the
		// pending id is recorded. Otherwise the entry is removed and the icon turns off.
		if (this.jobAdapter.savedJobIds.get(jobId) == null) {
	    	// 如果為null的話，換下級image
			if (this.savedIcon == null || this.pendingJobId == null) {
				return;
			}
			savedIcon.setImageResource(R.mipmap.savejob_on);
	    	this.jobAdapter.savedJobIds.put(this.pendingJobId, "YES");
	    } else {
	    	this.jobAdapter.savedJobIds.remove(jobId);
	    	// 如果唔為null的話，換上級image
			if (this.savedIcon != null) {
				savedIcon.setImageResource(R.mipmap.savejob_off);
			}
	    }
		// Clearing both ties each toggleSaveJob to a single callback.
		this.savedIcon = null;
		this.pendingJobId = null;
	}

	public void removeJobAt(boolean left, int position) {
		// Offset the position by the header count
    	int actualPosition = position
    			- (this.jobListView.getFirstVisiblePosition()
    			- this.jobListView.getHeaderViewsCount());
    	// Same on-screen check as openJobDetail, so a fling on a row that is not displayed deletes
    	// nothing.
    	if (actualPosition < 0 || actualPosition >= this.jobListView.getChildCount()){
    		Log.w("hlj", "Unable to get view for desired position, because it's not being displayed on screen.");
            return;
    	}
    	@SuppressWarnings("unused")
		View desiredView = this.jobListView.getChildAt(actualPosition);
    	JobDetail deletedJob;
    	// The job is taken before removal so the same object can be passed to deleteJob
    	// afterwards.
    	deletedJob = jobs.get(position);

    	jobs.remove(position);
		jobAdapter.setJobs(jobs);
		// Redraws the list so the removed row disappears at once.
		jobAdapter.notifyDataSetChanged();
		viewedJobStore.deleteJob(deletedJob);
		Toast.makeText(this, "Item deleted", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewedjob);
		pageLabel = "Viewed Jobs View";
		title = "最近瀏覽記錄";
		boolean shareOption = false;
		setupTitleBar(shareOption);

		float density = this.getResources().getDisplayMetrics().densityDpi;
		// densityDpi / 160 is the scale factor, and adding 0.5 before the int cast rounds to the
		// nearest value. At 480 dpi this gives swipeDistance 360 px, maxFlingOffset 750 px and
		// minFlingVelocity 600 px/s.
		this.swipeDistance = (int) (density * 120 / 160 + 0.5);
		this.maxFlingOffset = (int) (density * 250 / 160 + 0.5);
		this.minFlingVelocity = (int) (density * 200 / 160 + 0.5);

		viewedJobStore = new JobListDbHelper(this.getApplicationContext());
		this.jobs = viewedJobStore.getJobs();
		// A null or empty list shows a prompt whose OK button closes the activity; setupListView
		// still runs below.
		if (jobs == null || jobs.size() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(ViewedJobActivity.this).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(this.getResources().getString(R.string.prompt_noviewjobs));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"確定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
				}
			});
			alertDialog.show();
		}
		this.setupListView();

		/*—— [START] adView ——*/
		this.adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSizes(AdSize.SMART_BANNER);

	    RelativeLayout adBannerContainer = (RelativeLayout) this.findViewById(R.id.adbannercontainer);
	    adBannerContainer.addView(adView);

	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	    adView.loadAd(adRequest);
		/*—— [END] adView ——*/
	}

	@Override
	public void onResume() {
		super.onResume();
		final GestureDetector gestureDetector;
		// Each resume builds a new detector and touch listener that replace the previous ones.
		gestureDetector = new GestureDetector(new ViewedJobActivity.GestureListener());

		View.OnTouchListener gestureListener;
		gestureListener = new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // A false result from onTouch hands the event on to the ListView, so it still
	            // scrolls normally.
	            return gestureDetector.onTouchEvent(event);
	        }
	    };

	    this.jobListView.setOnTouchListener(gestureListener);

		/*—— [START] "Save job" for anonymous user​ ——*/
		if (pendingSave && this.app.getSessionInfo().isLoggedIn()) {
			// The pending save always saves (true), keyed by the company of the stored row. The
			// flags are then cleared so the save runs only once.
			this.saveJob(this.jobs.get(pendingPosition).getCompany(), true);
			this.pendingSave = false;
			this.pendingPosition = -1;
		}
		/*—— [END] "Save job" for anonymous user​ ——*/
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Row under the finger at touch-down, or -1 if none.
		 */
		private int downPosition = -1;

        @Override
        public boolean onDown(MotionEvent e) {
        	this.downPosition = ViewedJobActivity.this.jobListView.pointToPosition((int)e.getX(), (int)e.getY());

            return super.onDown(e);
        }

        @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	float dY = Math.abs(e1.getY() - e2.getY());

        	// A swipe that drifts vertically more than maxFlingOffset is left to the list as a
        	// scroll.
        	if (dY > ViewedJobActivity.this.maxFlingOffset) return false;

        	// Either direction needs more than swipeDistance of horizontal travel and a speed
        	// above minFlingVelocity; at 480 dpi that is 360 px and 600 px/s.
        	if (e1.getX() - e2.getX() > ViewedJobActivity.this.swipeDistance
            		&& Math.abs(velocityX) > ViewedJobActivity.this.minFlingVelocity) {
            	//left fling. Remove from viewed jobs
        		int desiredPosition = ViewedJobActivity.this.jobListView.pointToPosition((int)e1.getX(), (int) e2.getY());
            	// The row is looked up at the start x and end y and must equal downPosition, so a
            	// fling that crosses rows removes nothing.
            	if (desiredPosition >= 0 && this.downPosition == desiredPosition) {
            		removeJobAt(false, desiredPosition);
            	}

            } else if (e2.getX() - e1.getX() > ViewedJobActivity.this.swipeDistance
            		&& Math.abs(velocityX) > ViewedJobActivity.this.minFlingVelocity) {
            	//right fling. Remove from viewed jobs
            	int desiredPosition = ViewedJobActivity.this.jobListView.pointToPosition((int)e1.getX(), (int) e2.getY());
            	if (desiredPosition >= 0 && this.downPosition == desiredPosition) {
            		removeJobAt(true, desiredPosition);
            	}
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	int desiredPosition = ViewedJobActivity.this.jobListView.pointToPosition((int) e.getX(), (int) e.getY());
        	openJobAt(desiredPosition);

            // Returning true marks the tap as handled by the detector.
            return true;
        }


	}
}
