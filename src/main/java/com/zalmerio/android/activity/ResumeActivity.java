/*
 * Shows the user's uploaded résumé: its date, a disclosure switch, a button that opens the file
 * and a button that deletes it. onCreate binds the views and calls loadResume, which parses the
 * server's XML into an Option. Only a complete Option is kept in the resume field, and both
 * buttons check that field before acting. Deleting goes through a confirmation dialog to
 * deleteResume, whose successful reply closes this screen. Requests use the client from
 * HttpClientHolder with the app's cookie store and a 40-second timeout.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.model.Identifier;
import app.model.Option;
import app.xml.LoginResponseHandler;
import app.xml.ResumeHandler;

import com.zalmerio.android.R;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResumeActivity extends JobBaseActivity
{
	TextView dateView;
	TextView noResumeView;
	Option resume;
	Switch discloseSwitch;
	LinearLayout resumeLayout;
	/**
	 * Counts failed résumé downloads; loadResume keeps retrying until this reaches five.
	 */
	int retryCount = 0;
	
	/**
	 * Sends the delete request and reads the reply with LoginResponseHandler. A reply that yields
	 * no identifier shows the registration-failed prompt. A reply with an id shows its name in a
	 * dialog whose OK button finishes this activity with a right slide. A reply with a null id
	 * shows nothing.
	 */
	private void deleteResume()
	{
		String ref = "https://www.careerportal.example/api/api/resume/update?delete=true";
		this.setLoadingVisibility(View.VISIBLE);
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		
		client.get(ref, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
				setLoadingVisibility(View.GONE);
				
			}
			
			@Override
			public void onSuccess(String content) {
				
				Identifier identifier = null;
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser    sp = spf.newSAXParser();
					XMLReader    xr = sp.getXMLReader();
					LoginResponseHandler responseHandler = new LoginResponseHandler();
					xr.setContentHandler(responseHandler);
					xr.parse(new InputSource(new StringReader(content)));
					identifier = responseHandler.getIdentifier();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if(identifier==null){
					showMessage("", getResources().getString(R.string.prompt_registration_failed));
				}
				else if(identifier.getId()!=null){
					// The dialog is built on the main activity held by the app, not on this
					// activity.
					AlertDialog dialog = new AlertDialog.Builder(ResumeActivity.this.app.mainActivity).create();
					dialog.setTitle("");
					dialog.setMessage(identifier.getName());
					
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
									
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							ResumeActivity.this.finish();
							ResumeActivity.this.overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
						}
					});
					dialog.show();
					
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				
			}
		});
		
	}
	/**
	 * Downloads the résumé record. The Option's name field fills the date view, its type field is
	 * the path later passed to ShowResumeActivity, and a value of "true" turns the disclose switch
	 * on.
	 */
	private void loadResume()
	{
		String ref = "https://www.careerportal.example/api/api/resume/view";
		
		this.setLoadingVisibility(View.VISIBLE);
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		client.setCookieStore(app.primaryStore);
		
		client.get(ref, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
				setLoadingVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(String content) {
				
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser    sp = spf.newSAXParser();
					XMLReader    xmlReader = sp.getXMLReader();
					ResumeHandler responseHandler = new ResumeHandler();
					xmlReader.setContentHandler(responseHandler);
					xmlReader.parse(new InputSource(new StringReader(content)));
					Option temp = responseHandler.getResume();
					// A missing record, or one lacking a name or type, hides the résumé block and
					// shows the upload instructions. resume is left unchanged, so the buttons
					// still report that there is no résumé.
					if(temp==null || temp.getName()==null || temp.getType()==null)
					{
						resumeLayout.setVisibility(View.INVISIBLE);
						noResumeView.setVisibility(View.VISIBLE);
					}
					else{
						resume = temp;
						dateView.setText(resume.getName());
						// The switch is only ever turned on here; a value other than "true" leaves
						// it in whatever state the layout gave it.
						if(resume.getValue()!=null && resume.getValue().equals("true")){
							discloseSwitch.setChecked(true);
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
			

			@Override
			public void onFailure(Throwable error, String faildRef) {
				Log.d("hlj","download fail ref="+faildRef);
				retryCount +=1;
				// Failures one to four retry at once, the fifth shows the network-failure message,
				// and later ones do nothing.
				if(retryCount>=5){
					if(retryCount==5)
					showMessage("", "網絡故障");
				}else{
					Log.d("hlj","re download  personal information");
					loadResume(); //recall
				}
			}
		});
		
	}
	
	private void initViews()
	{
		dateView = (TextView) findViewById(R.id.resume_date_textview);
		discloseSwitch = (Switch) this.findViewById(R.id.resume_disclose_switch);
		resumeLayout = (LinearLayout) this.findViewById(R.id.ressume_show_linearlayout);
		noResumeView = (TextView) findViewById(R.id.resume_noresume_textview);
		
		// Html.fromHtml turns the br tags into line breaks for the upload instructions shown when
		// there is no résumé.
		Spanned txtString = Html.fromHtml("請透過電腦到www.careerportal.example網站上載你的履歷表，並依照以下程序﹕<br><br>"
                + "第一步： 從電腦瀏覽檔案並選取你的履歷表<br>"
                + "第二步： 你可以透過電腦使用以下格式上載你的履歷表: MS Office ( i.e. .doc, .docx, .xls, .xlsx, .ppt, .pptx ), Text ( i.e. .txt, .rft ), PDF ( i.e. .pdf ) <br>"
                + "第三步： 上載你的履歷表<br>"
                + "第四步： 儲存<br><br>完成以上步驟後，便可使用已上載的履歷表在此申請職位空缺");
		noResumeView.setText(txtString);

		Button viewButton = (Button) this.findViewById(R.id.resume_view_button);
		
		viewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A résumé without a type has no path to open, so it is handled the same as having
				// no résumé at all.
				if (resume == null || resume.getType() == null) {
					showMessage("", getResources().getString(R.string.prompt_noresume));
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("path", resume.getType());
					Intent detailIntent  = new Intent();
					detailIntent.putExtras(bundle);
					detailIntent.setClass(ResumeActivity.this,ShowResumeActivity.class);
					ResumeActivity.this.startActivity(detailIntent);
					overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
				}
			}
			
		});
		
		Button deleteButton = (Button) this.findViewById(R.id.resume_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The delete prompt appears only for a complete résumé; OK calls deleteResume, and
				// close just dismisses it.
				if(resume == null || resume.getType()==null){
					showMessage("", getResources().getString(R.string.prompt_noresume));
				}
				else{
					AlertDialog dialog = new AlertDialog.Builder(ResumeActivity.this).create();
					dialog.setTitle("");
					dialog.setMessage(ResumeActivity.this.getResources().getString(R.string.prompt_deleteresume));
					
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",new DialogInterface.OnClickListener() {
									
						public void onClick(DialogInterface dialog, int which) {
							deleteResume();
						}

						
						});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "關閉",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						dialog.show();
					}
			}
		});

	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_resume);
		pageLabel = "Resume View";
		title = "履歷表";
		
		setupTitleBar(false);
		
		// initViews must come first, since loadResume's callback writes to the views it binds.
		initViews();
		loadResume();
	}
	
}
