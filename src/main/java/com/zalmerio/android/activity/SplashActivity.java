/*
 * Shows a fading splash screen whose image depends on the display width, then opens either the
 * guide or the main screen 500 ms after the fade ends, choosing by a stored first-launch flag.
 * onCreate records the screen size on the application object, sets the image and starts the
 * animation. The animation listener posts a delayed Runnable on the handler, and that Runnable
 * reads the preferences and calls openGuide or openMain. onResume and onPause pair Config
 * lifecycle collection with JPushInterface, so each resume is matched by a pause.
 */
package com.zalmerio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.adobe.mobile.Config;
import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;

public class SplashActivity extends Activity {


	/**
	 * Built when the activity is constructed, on the UI thread, so the delayed redirect also runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	boolean firstIn = false;

	private void openGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	private void openMain(){
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
		// Calling finish after startActivity removes the splash from the back stack, so Back from
		// the main screen does not return here.
		super.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBase app = (AppBase) getApplication();
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;
		// Width goes into count3 and height into count4 on the application object; the image
		// choice below reads count3.
		app.count3=width;
		app.count4=height;
		try{
			View view = View.inflate(this, R.layout.activity_spalsh, null);
			setContentView(view);
			Config.setContext(getApplicationContext());
			Config.setDebugLogging(true);
			ImageView imgView=(ImageView) findViewById(R.id.splash_imageview);
			// pick the splash image matching the screen width
			if(app.count3>1000){
				// Example: a 1080-pixel-wide display takes this branch, 720 takes the next one
				// (700 < 720 < 721), 600 the one after, and 480 the last; other widths, such as
				// 800, set no image here.
				imgView.setImageResource(R.mipmap.splash_load_1080);
			}
			else if(app.count3>700&&app.count3<721){
				imgView.setImageResource(R.mipmap.splash_load_720);
			}
			else if(app.count3>580&&app.count3<601){
				imgView.setImageResource(R.mipmap.splash_load_600);
			}
			else if(app.count3>420&&app.count3<500){
				imgView.setImageResource(R.mipmap.splash_load_480);
			}
            Animation fadeIn = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha);
			view.startAnimation(fadeIn);
			fadeIn.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation arg0) {
					// redirect to MainActivity, or to the guide on first launch
					handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
							SharedPreferences itemPreferences = getSharedPreferences("first_pref",MODE_PRIVATE);
							// With no stored isFirstIn value the default true sends the user to
							// the guide; only a stored false leads to MainActivity.
							firstIn = itemPreferences.getBoolean("isFirstIn", true);
							if(!firstIn){
								openMain();
							}else{
								openGuide();
							}
					    }
					 }, 500);
				}


				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
            });
		}
		catch(Exception e){}

	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
        JPushInterface.onPause(this);
    }   

}
