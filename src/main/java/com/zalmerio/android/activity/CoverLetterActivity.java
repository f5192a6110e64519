/*
 * Shows the user's cover letter in an editable field and saves it back to the server. onCreate
 * builds the views, then calls loadCoverLetter, which fetches XML and parses it into the field.
 * The title-bar action calls saveCoverLetter, which sends the edited text as a query parameter and
 * shows the server's reply in a dialog. Only a reply id of "0" closes the screen. Both requests
 * show the loading indicator when they start and hide it in onFinish.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.model.Identifier;
import app.xml.ContentHandler;
import app.xml.LoginResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import com.zalmerio.android.R;
import com.zalmerio.android.global.HttpClientHolder;

import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CoverLetterActivity extends JobBaseActivity {
	
	EditText contentEdit;
	TextView titleFunc;
	
	/**
	 * Counts failed load attempts across all calls; loadCoverLetter keeps calling itself until
	 * this reaches 5.
	 */
	int retryCount = 0;
	
	/**
	 * 加載求職信
	 */
	private void loadCoverLetter(){
		setLoadingVisibility(View.VISIBLE);
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setTimeout(40000);
		// Attaching app.primaryStore makes the request carry the cookies held there.
		client.setCookieStore(app.primaryStore);
		
		String url = "https://www.careerboard.example/api/api/coverLetter/view";
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				
				String content = null;
				
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();

					XMLReader reader = parser.getXMLReader();
					ContentHandler cHandler = new ContentHandler();
					reader.setContentHandler(cHandler);
					// The response string is parsed in memory; any parse error is only printed,
					// which leaves content null.
					reader.parse(new InputSource(new StringReader(t)));
					
					content = cHandler.getContent();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A failed or empty parse clears the field instead of leaving earlier text in
				// place.
				if(content == null) content = "";
				contentEdit.setText(content);

			}

			@Override
			public void onFailure(Throwable t, String content) {
				retryCount++;
				
				// Worked count: failures 1 to 4 each call loadCoverLetter again, the fifth shows
				// one message and stops, and any later failure returns without a message.
				if(retryCount >= 5){
					if(retryCount == 5){
						showMessage("Prompt", "網絡故障");
					}
					return;
				}
				
				Log.d("hlj", "re download  personal information");
				
				loadCoverLetter();
			}
		});
	}
	

	

	private void initViews(){
		contentEdit = (EditText)findViewById(R.id.coverletter_content_edittext);
		
		// Pans the window so the soft keyboard does not cover the field being edited, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		titleFunc = (TextView) findViewById(R.id.titlebar_func_textview);
		
		titleFunc.setText("儲存");
		
		titleFunc.setVisibility(View.VISIBLE);
		
		titleFunc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCoverLetter();
			}
		});
		
	}
	
	
	
	private void saveCoverLetter(){
		setLoadingVisibility(View.VISIBLE);
		// The whole text goes in the query string of a GET. URLEncoder turns spaces into '+' and
		// escapes reserved characters such as '&', so the text cannot split the parameter.
		String url = String.format("https://www.careerboard.example/api/api/coverLetter/update?content=%s", 
				URLEncoder.encode(contentEdit.getText().toString()));
		
		AsyncHttpClient client = HttpClientHolder.getClient();
		client.setCookieStore(app.primaryStore);
		
		client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onFinish() {
				setLoadingVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				
				Identifier identifier = null;
				
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser parser = spf.newSAXParser();

					XMLReader reader = parser.getXMLReader();
					LoginResponseHandler cHandler = new LoginResponseHandler();
					reader.setContentHandler(cHandler);
					reader.parse(new InputSource(new StringReader(t)));
					identifier = cHandler.getIdentifier();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null identifier means the reply could not be parsed, so an error dialog is
				// shown and nothing else happens.
				if(identifier == null){
					final AlertDialog dlg = new AlertDialog.Builder(CoverLetterActivity.this).create();
					dlg.setTitle("");
					dlg.setMessage("網絡故障");
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					dlg.show();
					
					return;
				}
					
				
				if(identifier.getId() != null){
					final String code = identifier.getId();
					final AlertDialog dlg = new AlertDialog.Builder(CoverLetterActivity.this).create();
					dlg.setTitle("");
					dlg.setMessage(identifier.getName());
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Only a reply id of "0" closes the screen with a right-slide
							// animation; any other id just dismisses the dialog, so the user can
							// keep editing.
							if(code.equals("0")){
								finish();
								overridePendingTransition(R.anim.tab_slide_right_in, R.anim.tab_slide_right_out);
							}
						}
					});
					dlg.show();
				}
			}

			@Override
			public void onFailure(Throwable t, String content) {
				
			}
		});
	}

	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverletter);
		
		pageLabel = "Cover Letter View";
		
		title = "求職信";
		
		setupTitleBar(false);
		
		initViews();
		
			// Loading starts after initViews so that contentEdit is already set when the response
			// handler writes to it.
			loadCoverLetter();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
	}
}
