/*
 * Base activity that builds a shared title bar and routes login for the screens extending it.
 * Callers set titleText, showLogin, showQuickLogin, confirmExit and analyticsLabel, set their
 * layout, then call setupTitleBar, which reads the session through globalApp assigned in onCreate.
 * The login links open LoginActivity with request code 1000, and onActivityResult turns a
 * RESULT_OK for that code into onLoginDone. onResume re-checks the session to re-sync the login
 * links and sends a view event, while onKeyDown can swallow back or ask before exiting.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import session.Analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;
import com.zalmerio.android.global.GlobalAppQuick;

public class TitleBarActivity extends FragmentActivity {
	private ImageView logoImageView;
	private ImageView backImageView;
	private TextView loginView;
	private TextView quickLoginView;
	private ImageView sidebarImageView;
	private TextView titleTextView;
	
	public String titleText;	
	public boolean exitGuard;
	public boolean showLogin=true;
	public boolean showQuickLogin=false;
	protected FrameLayout titleBar;

	protected ProgressBar loadingBar=null;
	protected AppBase appContext;

	protected GlobalAppQuick globalApp;
	protected String analyticsLabel=null;
	protected boolean confirmExit =false;
	/**
	 * Uses request code 1000, which onActivityResult checks before running onLoginDone.
	 */
	protected void openLogin(){
		Intent i=new Intent();
		i.setClass(this,LoginActivity.class);
		startActivityForResult(i, 1000);
		overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
	}
	
	/**
	 * Looks the bar up lazily and caches it; if the layout has no such view the call does nothing
	 * and the lookup is retried next time.
	 */
	protected void showLoading(int visibility){
		if(loadingBar==null)
			loadingBar=(ProgressBar)findViewById(R.id.loading_progressbar);

		if(loadingBar!=null){
			loadingBar.setVisibility(visibility);		
			return;
		}
	}
	/**
	 * Needs setContentView and onCreate to have run first, since it finds views in the current
	 * layout and reads the session through globalApp. Views are cached in fields, so repeat calls
	 * reuse them; the login click handlers and their first visibility are set only on the call
	 * that finds the view still null.
	 */
	protected void setupTitleBar(boolean hasBackground) {		
		titleBar=(FrameLayout)findViewById(R.id.titlebar);
		if(sidebarImageView==null)
			sidebarImageView=(ImageView)findViewById(R.id.titlebar_sidebar_imageview);
		sidebarImageView.setVisibility(View.GONE);		
		if(backImageView==null)
			backImageView=(ImageView)findViewById(R.id.titlebar_back_imageview);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new  View.OnClickListener() {
			 @Override
			 public void onClick(View view) {	
				 Log.d("hlj","title back btn clicked");
				 finish();
				 overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
			 }
		});
		

		
		
		if(logoImageView==null)
			logoImageView=(ImageView)findViewById(R.id.titlebar_logo_imageview);
		if(titleTextView==null)
			titleTextView=(TextView)findViewById(R.id.titlebar_title_textview);
		
		// A null titleText shows the logo in place of text; onCreate resets titleText to null, so
		// a caller must set it after super.onCreate and before this call.
		if(titleText==null){
			logoImageView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.INVISIBLE);
		}else{			
			logoImageView.setVisibility(View.INVISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(titleText);
		}
		
		
		// The link is hidden when the session is already logged in; onResume repeats this check
		// each time the activity returns to the front.
		if(showLogin&&loginView==null){
			loginView=(TextView) findViewById(R.id.titlebar_login_imageview);
			loginView.setOnClickListener(new  View.OnClickListener() {
				 @Override
				 public void onClick(View view) {			 
					 openLogin();
				 }
			});
			if(globalApp.getSessionInfo().isLoggedIn())
				loginView.setVisibility(View.INVISIBLE);
			else
				loginView.setVisibility(View.VISIBLE);
		}
		
		if(showQuickLogin&&quickLoginView==null){
			quickLoginView=(TextView) findViewById(R.id.titlebar_login_quick_imageview);
			quickLoginView.setOnClickListener(new  View.OnClickListener() {
				 @Override
				 public void onClick(View view) {			 
					 openLogin();
				 }
			});
			if(globalApp.getSessionInfo().isLoggedIn())
				quickLoginView.setVisibility(View.INVISIBLE);
			else
				quickLoginView.setVisibility(View.VISIBLE);
		}

		
		if(hasBackground)	
			titleBar.setBackgroundResource(R.drawable.wentitle);			
		
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Done here because an override configuration can only be applied before the activity
		// first uses its resources; later it would throw.
		equalizeConfigOnNewSDK(newBase);
	}
	// Keeps the font scale at 1.0 regardless of the system font size setting.
	private void equalizeConfigOnNewSDK(Context newBase) {
		Configuration override = new Configuration(newBase.getResources().getConfiguration());
		override.fontScale = (float) 1.0;
		applyOverrideConfiguration(override);
	}

	/**
	 * Always false in this class, so the exitGuard branch of onKeyDown only consumes back when a
	 * subclass returns true.
	 */
	public boolean canHandleBack(){
		return false;
	}

	/**
	 * Finds the login view afresh instead of using the cached field, which stays null when
	 * showLogin was false; when mainActivity2 is null only the link is hidden.
	 */
	public void onLoginDone(){
		loginView=(TextView) findViewById(R.id.titlebar_login_imageview);
		loginView.setVisibility(View.INVISIBLE);		
		if(globalApp.mainActivity2!=null)
			globalApp.mainActivity2.showBehindMenu(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if(requestCode == 1000) { 
			if(resultCode == RESULT_OK){
				onLoginDone();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AAActivity", getClass().getSimpleName());
		titleText=null;
		exitGuard=false;
		appContext=(AppBase) getApplication();
		globalApp=(GlobalAppQuick)getApplication();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed with no action when exitGuard is set and canHandleBack agrees;
		// otherwise, with confirmExit, a dialog attached to mainActivity2 asks first.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (exitGuard&&canHandleBack()){
				return true;
			}
			if (confirmExit)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(globalApp.mainActivity2).create();
				alertDialog.setTitle("");
				alertDialog.setMessage(getResources().getString(R.string.prompt_exitapp));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", 
			    		new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			    	  // Only the positive button finishes this activity; the negative one just
			    	  // lets the dialog close.
			    	  finish();
			      }});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "關閉", 
			    		new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			      }
			   });  		
				alertDialog.show();				
				// Returning true consumes the key, so the activity stays open until a dialog
				// button is chosen.
				return true;
			}
		}
		// Reached only when no exit dialog is shown, so the default back action runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
	    super.onPause();		
	   // Hides a visible loading bar so it is not left showing when the activity comes back.
	   if(loadingBar!=null&&loadingBar.getVisibility()==View.VISIBLE)
		   loadingBar.setVisibility(View.GONE);
	}
	@Override
    public void onResume() {
        super.onResume();        
        Analytics.resumeTracking();        
        // Re-syncs the login links, since the user may have logged in on another screen while this
        // one was paused.
        if(showLogin&&loginView!=null){
	        if(globalApp.getSessionInfo().isLoggedIn())
	        	loginView.setVisibility(View.INVISIBLE);
	        else
	        	loginView.setVisibility(View.VISIBLE);
        }
      
        if(showQuickLogin&&quickLoginView!=null){
	        if(globalApp.getSessionInfo().isLoggedIn())
	        	quickLoginView.setVisibility(View.INVISIBLE);
	        else
	        	quickLoginView.setVisibility(View.VISIBLE);
        }
      
       // A view event is sent only when a non-empty label was set.
       if(analyticsLabel!=null&&analyticsLabel.length()>0) {
    	   GlobalAppQuick.tracker2.send(new HitBuilders.EventBuilder().setCategory("View").setLabel(analyticsLabel).build());
    	   
       }     
	}

}
