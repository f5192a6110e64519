/*
 * Shows one random job each time the phone is shaken. While the activity is resumed, the
 * accelerometer listener watches for a shake, vibrates and posts message 10 to shakeHandler. The
 * handler stops listening, slides the info panel out of view and calls loadJobs. loadJobs fetches
 * a job as JSON, stores it in jobs, starts listening again, fills the text views and slides the
 * panel up into view. Tapping the panel hands the list to the job detail screen and closes this
 * one. Bad-status replies and network failures share one failCount, and each kind is retried up to
 * five tries.
 */
package com.zalmerio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Job;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenShakeActivity extends JobBaseActivity {

	private SensorManager sensorManager;
	private Vibrator vibrator;
	List<Job> jobs;
	public TextView titleTextView, locationTextView, salaryTextView,
			dateTextView;
	LinearLayout itemInfoLayout;
	FrameLayout containerLayout;
	/**
	 * Count of failed tries in the current load; it goes back to 0 once a load succeeds or gives
	 * up.
	 */
	int failCount = 0;
	/**
	 * True while the info panel is slid up into view; the handler uses it to slide the panel away
	 * before the next load.
	 */
	Boolean isInfoShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wenshake);

		this.showLoginButton = false;

		title = null;

		this.setupTitleBar(true);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		titleTextView = (TextView) findViewById(R.id.listitem_wenjoblist_title_textview);
		locationTextView = (TextView) findViewById(R.id.listitem_wenjoblist_location_textview);
		salaryTextView = (TextView) findViewById(R.id.listitem_wenjoblist_salary_textview);
		dateTextView = (TextView) findViewById(R.id.listitem_wenjoblist_date_textview);

		itemInfoLayout = (LinearLayout) findViewById(R.id.iteminfo_layout);
		itemInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// There is nothing to open until a load has stored a list.
				if (jobs == null)
					return;

				// Shares the list through the app object; the detail screen opens position 0, the
				// only job this screen shows.
				app.recordListG = jobs;

				Bundle bundle = new Bundle();
				bundle.putInt("position", 0);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(WenShakeActivity.this, WenJobDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tab_slide_left_in,
						R.anim.tab_slide_left_out);

				// Closes this screen, so going back from the detail screen does not return here.
				finish();
			}
		});

		containerLayout = (FrameLayout) findViewById(R.id.containerlayout);
		containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The layout listener fires on every layout pass; this flag limits the
					// repositioning to the first pass, when the container's height is first known.
					boolean firstLayout = true;

					@Override
					public void onGlobalLayout() {

						// start with the info panel just below the container
						if (firstLayout) {
							firstLayout = false;

							// Setting y to the container's height puts the panel's top edge at the
							// container's bottom, out of sight until a job is loaded.
							itemInfoLayout.setY(containerLayout.getHeight());
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Listening only between onResume and onPause stops shake detection while the screen is
		// not in front.
		if (sensorManager != null)
			sensorManager.registerListener(
					sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			// Threshold in m/s² on any single axis. A phone at rest reads about 9.8 on its upward
			// axis, so only a sharp shake passes 19.
			int medumValue = 19;// 这里可以自己控制
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = 10;
				// The handler does the work; 10 is the only code it acts on.
				shakeHandler.sendMessage(msg);

			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	Handler shakeHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				Log.i("jobapp", "检测到摇晃，执行操作！");
				// Stops listening during the load so repeated shakes do not start more requests;
				// onSuccess registers the listener again.
				if (sensorManager != null)
					sensorManager.unregisterListener(sensorListener);

				if (isInfoShown) {
					isInfoShown = false;
					itemInfoLayout.animate().y(containerLayout.getHeight());
				}

				loadJobs(true);
			}
		}

	};

	private void loadJobs(final Boolean showLoading) {

		if (showLoading)
			setLoadingVisibility(View.VISIBLE);

		AsyncHttpClient httpClient = HttpClientHolder.getClient();
		// Timeout is 40000 ms, and the shared client also gets the app's cookie store.
		httpClient.setTimeout(40000);
		httpClient.setCookieStore(app.primaryStore);

		String url = "https://www.sitetwo.example/whistle/jobs?random=true";

		httpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {

						if (showLoading)
							setLoadingVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String ref) {

						Log.d("jobapp", "response=" + ref);
						List<Job> beans = new ArrayList<Job>();

						try {
							JSONObject responseObject = new JSONObject(ref);
							int status = responseObject.getInt("Status");

							Log.d("jobapp", " status=" + status);
							// A Status outside 200 to 299 counts as a failed try and the jobs are
							// fetched again, up to five tries.
							if (status < 200 || status > 299) {
								Log.d("jobapp", "download fail ref=" + ref);

								failCount++;

								// Each load gets five tries; failCount starts again at 0 when
								// a load ends.
								if (failCount >= 5) {
									failCount = 0;
									return;
								}
								Log.d("jobapp",
										"re download  search information");

								loadJobs(true);
								return;
							}

							JSONObject body = responseObject
									.getJSONObject("Body");
							JSONArray jobArray = body.getJSONArray("jobs");

							// Only the first job in the array is kept, so jobs holds at most one
							// entry.
							if (jobArray.length() > 0) {
								JSONObject item = (JSONObject) jobArray.opt(0);
								Job bean = new Job();
								bean.setId(item.getInt("id"));
								bean.setTitle(item.getString("title"));
								bean.setCompany(item.getString("company"));
								bean.setContent(item.getString("content"));
								bean.setLocation(item.getString("location"));
								bean.setPostingDate(item.getString("posting_date"));
								bean.setSalaryType(item.getString("salary_type"));
								bean.setSalaryFrom(item.getInt("salary_from"));
								bean.setSalaryTo(item.getInt("salary_to"));
								bean.setHours(item.getString("hours"));
								bean.setTel(item.getString("tel"));
								bean.setApplyEmail(item.getString("apply_email"));
								bean.setApplyPhone(item.getString("apply_whatsapp"));
								bean.setApplyWhatsapp(item.getString("apply_whatsapp"));
								bean.setPayBy(item.getString("pay_by"));
								bean.setEmployment(item.getString("employment"));

								Log.d("jobapp", "title=" + bean.getTitle());
								beans.add(bean);
							}

							// If parsing throws, this line is skipped and jobs keeps its earlier
							// list.
							jobs = beans;
						} catch (JSONException e) {
							Log.d("newsapp", "jsonexception=" + e);
							e.printStackTrace();
						}
						failCount = 0;

						// Shake detection resumes once a response has been handled, before the
						// panel is filled.
						if (sensorManager != null)
							sensorManager.registerListener(
									sensorListener,
									sensorManager
											.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
									SensorManager.SENSOR_DELAY_NORMAL);
						
						if(jobs == null || jobs.isEmpty())
							return;

						Job bean = jobs.get(0);

						titleTextView.setText(bean.getTitle());
						locationTextView.setText(bean.getLocation());

						String salary = "";
						// Any salary type other than Monthly or Daily is shown as hourly. Equal
						// ends give a single amount: hourly 80 to 80 shows $80, while 80 to 100
						// shows $80-$100. An hourly 0 to 0 shows the negotiable label instead of
						// $0.
						if (bean.getSalaryType().equals("Monthly")) {
							if (bean.getSalaryFrom() == bean.getSalaryTo())
								salary = "月薪 $" + bean.getSalaryFrom();
							else
								salary = "月薪 $" + bean.getSalaryFrom() + "-$"
										+ bean.getSalaryTo();
						} else if (bean.getSalaryType().equals("Daily")) {
							if (bean.getSalaryFrom() == bean.getSalaryTo())
								salary = "日薪 $" + bean.getSalaryFrom();
							else
								salary = "日薪 $" + bean.getSalaryFrom() + "-$"
										+ bean.getSalaryTo();
						} else {
							if (bean.getSalaryFrom() == bean.getSalaryTo()) {
								if (bean.getSalaryFrom() > 0)
									salary = "時薪 $" + bean.getSalaryFrom();
								else
									salary = "時薪 薪金面議";

							} else
								salary = "時薪 $" + bean.getSalaryFrom() + "-$"
										+ bean.getSalaryTo();
						}
						salaryTextView.setText(salary);

						Log.d("jobapp",
								"(bean.getPosting_date()="
										+ bean.getPostingDate());
						// Keeps the first ten characters of the posting date string.
						String posting_date = "刊登日期:"
								+ bean.getPostingDate().substring(
										0, 10);

						dateTextView.setText(posting_date);

						isInfoShown = true;
						// Slides the panel up until its bottom meets the container's bottom: with
						// a container 800 high and a panel 200 high, y goes to 600.
						itemInfoLayout.animate().y(
								containerLayout.getHeight()
										- itemInfoLayout.getHeight());
					}

					@Override
					public void onFailure(Throwable error, String content) {

						// Retries pass false, so they neither show nor hide the loading indicator;
						// the first call's own onFinish hides it.
						failCount++;
						if (failCount >= 5) {
							// The error message is shown on the fifth failed try, after which the
							// count resets and loading stops.
							if (failCount == 5)
								showMessage("", "網絡故障");

							failCount = 0;
							return;
						}

						loadJobs(false);
					}
				});
	}

}
