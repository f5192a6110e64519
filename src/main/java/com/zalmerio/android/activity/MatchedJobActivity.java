/*
 * Lets the user set up a saved job-matching filter: one keyword field and four pick lists
 * (industry, job nature, qualification, job type). The options for the lists arrive asynchronously
 * through loadReference and onReferenceLoaded. Each selection is held as an index into its list.
 * saveSearch and the clear button persist these as string settings, and restoreState reads them
 * back in onCreate before the lists are requested. The picker dialogs report back through
 * onSelectionChanged, and search turns the keyword and selected indexes into a map of labels that
 * openJobList hands to JobListActivity.
 */
package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import session.Analytics;
import app.imageloader.SelectItemDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalmerio.android.R;

import app.model.Tag;

import java.util.HashMap;
import java.util.List;

public class MatchedJobActivity extends JobBaseActivity {
	EditText keywordEditText;
	
	LinearLayout industryLayout, jobNatureLayout, qualificationLayout, jobTypeLayout;
	TextView industryTextView, jobNatureTextView, qualificationTextView, jobTypeTextView;
	Button searchButton, saveButton, clearButton;
	
	List<Tag> industries, jobNatures, qualifications, jobTypes;
	/**
	 * -1 means nothing is selected. Any other value is a position in the matching Tag list, not an
	 * identifier, so a stored value only means the same thing while the downloaded list keeps the
	 * same order.
	 */
	int selectedIndustry = -1, selectedJobNature = -1, selectedQualification = -1, selectedJobType = -1;
	/**
	 * matchSaved is read once in restoreState and checked again at the end of onCreate; keyword is
	 * refreshed from the text field by validateInput before saveSearch writes it.
	 */
	String matchSaved, keyword;
	/**
	 * One counter is shared by all four reference downloads and is never reset, so failures in
	 * different categories add up toward the same limit of 5.
	 */
	int failureCount = 0;
	
	private PublisherAdView adView;

	/**
	 * The conditions reach the next screen through app.setSettings, not as Intent extras; the
	 * Intent carries only the target class.
	 */
	private void openJobList(HashMap<String, String> conditions) {
		app.setSettings(conditions);
    	Intent nextScreen = new Intent();
    	nextScreen.setClass(quickApp, JobListActivity.class);
    	startActivity(nextScreen);
    	overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_left_out);
    }
	
	private void initViews() {
		keywordEditText = (EditText)findViewById(R.id.qs_keyword_edittext);
		
		industryLayout = (LinearLayout)findViewById(R.id.qs_jobindustry_linearlayout);
		industryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Each list stays null until onReferenceLoaded stores it, so a tap before the
				// download finishes shows a toast instead of opening an empty picker.
				if (industries == null) {
					Toast.makeText(MatchedJobActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}
					
				SelectItemDialog selectIndustry = new SelectItemDialog();
				// The values 1, 0, 2 and 3 passed in these four calls match the category numbers
				// that onSelectionChanged handles for the same lists. The current index is passed
				// so the dialog can start on the existing choice.
				selectIndustry.createDialog(MatchedJobActivity.this, MatchedJobActivity.this, 0, 1, industries, R.style.CustomDialogNew, selectedIndustry, null);
				
            }			
        });
		industryTextView = (TextView)findViewById(R.id.qs_jobindustry_selected_textview);
		
		jobNatureLayout = (LinearLayout)findViewById(R.id.qs_jobnature_linearlayout);
		jobNatureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (jobNatures == null) {
					Toast.makeText(MatchedJobActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}
				
				SelectItemDialog selectJobNature = new SelectItemDialog();
				selectJobNature.createDialog(MatchedJobActivity.this, MatchedJobActivity.this, 0, 0, jobNatures, R.style.CustomDialogNew, selectedJobNature, null);
				
            }			
        });
		jobNatureTextView = (TextView)findViewById(R.id.qs_jobnature_selected_textview);
		
		qualificationLayout = (LinearLayout)findViewById(R.id.qs_qualification_linearlayout);
		qualificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (qualifications == null) {
					Toast.makeText(MatchedJobActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}
					
				SelectItemDialog selectQualification = new SelectItemDialog();
				selectQualification.createDialog(MatchedJobActivity.this, MatchedJobActivity.this, 0, 2, qualifications, R.style.CustomDialogNew, selectedQualification, null);
            }			
        });
		qualificationTextView = (TextView)findViewById(R.id.qs_qualification_selected_textview);
		
		jobTypeLayout = (LinearLayout)findViewById(R.id.qs_jobtype_linearlayout);
		jobTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (jobTypes == null) {
					Toast.makeText(MatchedJobActivity.this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
					return;
				}
					
				SelectItemDialog selectJobType = new SelectItemDialog();
				selectJobType.createDialog(MatchedJobActivity.this, MatchedJobActivity.this, 0, 3, jobTypes, R.style.CustomDialogNew, selectedJobType, null);
            }			
        });
		jobTypeTextView = (TextView)findViewById(R.id.qs_jobtype_selected_textview);
		
		searchButton = (Button)findViewById(R.id.qs_matchedsearch_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				search();
            }			
        });
		
		saveButton = (Button)findViewById(R.id.qs_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				saveSearch();
            }			
        });
		
		clearButton = (Button)findViewById(R.id.qs_clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Clearing resets the on-screen state and writes match_saved as "NO", so
				// restoreState skips the other stored values on the next start.
				keywordEditText.setText("");
				
				selectedJobType = -1;
				selectedQualification = -1;
				selectedIndustry = -1;
				selectedJobNature = -1;
				
				jobNatureTextView.setText("");
				industryTextView.setText("");
				qualificationTextView.setText("");
				jobTypeTextView.setText("");
				
				app.writeSetting("match_saved", "NO");
				app.writeSetting("matched_keyword", keyword);
				app.writeSetting("matched_jobnatures", String.valueOf(selectedJobNature));
				app.writeSetting("matched_industry", String.valueOf(selectedIndustry));
				app.writeSetting("matched_qualification", String.valueOf(selectedQualification));
				app.writeSetting("matched_jobtype", String.valueOf(selectedJobType));
            }			
        });
		// The search button's width is only known after layout, so the bar height is computed in a
		// one-shot global layout listener rather than in initViews.
		final LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
		buttonLayout.getViewTreeObserver().addOnGlobalLayoutListener(
    		    new ViewTreeObserver.OnGlobalLayoutListener() { 
    		        @Override
    		        public void onGlobalLayout() {
    		        	DisplayMetrics metrics = new DisplayMetrics();
    		        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		        	int width = metrics.widthPixels;
    		        	int buttonWidth = searchButton.getWidth();
    		        	
    		        	// keep the button bar at the buttons' 354:132 aspect ratio
    		        	int buttonHeight = 132*buttonWidth/354;
    		        	
    		        	// Worked example: a 354-pixel-wide button gives 132*354/354 = 132, and a
    		        	// 300-pixel one gives 39600/354 = 111 after integer division.
    		        	ViewGroup.LayoutParams layoutParams = buttonLayout.getLayoutParams();
    		        	layoutParams.height = buttonHeight;
    		        	buttonLayout.setLayoutParams(layoutParams);
    		        	
    		            // only needed once, after the first layout pass
    		            buttonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		        }
    		    }
    		);
	}
	
	/**
	 * Only runs when match_saved is exactly "YES"; a missing setting leaves the -1 defaults. The
	 * text views are not filled here because the lists have not arrived yet; onReferenceLoaded
	 * shows the restored choices. Integer.parseInt throws on non-numeric text, and the values
	 * written by String.valueOf are always numeric.
	 */
	private void restoreState() {
		matchSaved = app.readSetting("match_saved");
		if (matchSaved != null && matchSaved.equals("YES")) {	
			keyword = app.readSetting("matched_keyword");
			keywordEditText.setText(keyword);
			
			String temp = app.readSetting("matched_jobnatures");
			if (temp != null) {
				selectedJobNature = Integer.parseInt(temp);
			}
			
			temp = app.readSetting("matched_industry");
			if (temp != null) {
				selectedIndustry = Integer.parseInt(temp);
			}
			
			temp = app.readSetting("matched_qualification");
			if (temp != null) {
				selectedQualification = Integer.parseInt(temp);
			}
			
			temp = app.readSetting("matched_jobtype");
			if (temp != null) {
				selectedJobType = Integer.parseInt(temp);
			}
		}
	}
	
	/**
	 * validateInput also copies the trimmed keyword into the keyword field, which must happen
	 * before the writes below. The dialog then offers to run search right away; the negative
	 * button just dismisses it.
	 */
	private void saveSearch() {
		if (!validateInput())
			return;
		
		app.writeSetting("match_saved", "YES");
		app.writeSetting("matched_keyword", keyword);
		app.writeSetting("matched_jobnatures", String.valueOf(selectedJobNature));
		app.writeSetting("matched_industry", String.valueOf(selectedIndustry));
		app.writeSetting("matched_qualification", String.valueOf(selectedQualification));
		app.writeSetting("matched_jobtype", String.valueOf(selectedJobType));
		
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
	    alertDialog.setTitle("儲存");
	    alertDialog.setMessage(getResources().getString(R.string.prompt_viewmatchedjobs));

	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) {  
	        	search();
				
	        }  
	    });  
	    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {  
	        public void onClick(DialogInterface dialog, int which) {  
	            return; 
	        }  
	    }); 
	    alertDialog.show();  
	}
	
	/**
	 * The analytics event is logged before any checks, so it is recorded even when the search is
	 * rejected.
	 */
	private void search() {
		HashMap<String, String> hConditions = new HashMap();
		hConditions.put("btn_name", "match");
		Analytics.logHidden(hConditions);
		
		String keywords = keywordEditText.getText().toString().trim();
		
		// Worked example: "java,sql,php" splits into 3 parts and is rejected. "java,sql," gives 2
		// because split drops trailing empty strings, and "" gives one empty string.
		String[] keywordList = keywords.split(",");
		if (keywordList != null) {
			if (keywordList.length > 2) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("");
				alertDialog.setMessage(getResources().getString(R.string.prompt_entertwokeywords));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
    				}  
                });
				alertDialog.show();  
    			return;
			}
		}
				
		// keywords comes from trim() and so is never null. The empty-length check, together with
		// the four -1 indexes, decides whether anything was entered at all.
		if ((keywords == null || keywords.length() == 0) 
				&& selectedQualification == -1
				&& selectedJobType == -1
				&& selectedJobNature == -1
				&& selectedIndustry == -1) {
			showMessage("", getResources().getString(R.string.view_quicksearch_prompt_null));
			return;
		}
		
		HashMap<String, String> conditions = new HashMap();
		// An empty first part, as from "" or ",sql", is skipped, so only non-empty keywords become
		// conditions. Inner spaces are not trimmed: "java, sql" yields keyword2 " sql".
		if (keywordList != null && keywordList[0] != null && keywordList[0].length() > 0) {
			conditions.put("keyword1", keywordList[0]);
		}
		if (keywordList != null && keywordList.length > 1 && keywordList[1] != null && keywordList[1].length() > 0) {
			conditions.put("keyword2", keywordList[1]);
		}
	
		
		// A restored index can exist before its list has downloaded, so the search waits rather
		// than indexing a null list.
		if ((selectedJobNature > -1 && jobNatures == null)
				|| (selectedIndustry > -1 && industries == null)
				|| (selectedQualification > -1 && qualifications == null)
				|| (selectedJobType > -1 && jobTypes == null)) {
			Toast.makeText(this, getResources().getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (selectedJobNature > -1) {
			// A stored index is used against the current list (its download is checked above). It
			// relies on the index still being in range.
			conditions.put("jobnature", jobNatures.get(selectedJobNature).getLabel());
		}
		// Conditions carry each Tag's getLabel, while the text views show getCode.
		if (selectedIndustry > -1) {
			conditions.put("industry", industries.get(selectedIndustry).getLabel());
		}
		
		if (selectedQualification > -1) {
			conditions.put("qualification", qualifications.get(selectedQualification).getLabel());
		}
		
		if (selectedJobType > -1) {
			conditions.put("jobtype", jobTypes.get(selectedJobType).getLabel());
		}
		
		openJobList(conditions);
	}
	
	
	/**
	 * Uses the same "nothing entered" rule as search but checks it before the keyword count, and
	 * reports both cases through showMessage instead of an AlertDialog.
	 */
	private boolean validateInput() {
		keyword = keywordEditText.getText().toString().trim();
		if ((keyword == null || keyword.length() == 0) 
				&& selectedQualification == -1
				&& selectedJobType == -1
				&& selectedIndustry == -1
				&& selectedJobNature == -1) {
			showMessage("", getResources().getString(R.string.view_quicksearch_prompt_null));
			return false;
		}
		
		String[] keywordList = keyword.split(",");
		if (keywordList != null) {
			if (keywordList.length > 2) {
				showMessage("", getResources().getString(R.string.prompt_entertwokeywords));
				return false;
			}
		}
		
		return true;
	}
	
	// category: 0 job nature, 1 industry, 2 qualification, otherwise job type
	@Override
    public void onSelectionChanged(int enterCategory, int category, int index, HashMap<Integer, String> enterFields) {
		// An index of -1 clears both the label and the stored selection and returns early.
		// Otherwise the list for that category is indexed directly, which relies on the dialog
		// only being opened once the list is non-null (see initViews).
		if (category == 0) {
			if (index == -1) {
				jobNatureTextView.setText("");
				selectedJobNature = -1;
				return;
			}
			Tag jobNature = jobNatures.get(index);
			jobNatureTextView.setText(jobNature.getCode());
			selectedJobNature = index;
		} else if (category == 1) {
			if (index == -1) {
				industryTextView.setText("");
				selectedIndustry = -1;
				return;
			}
			Tag industry = industries.get(index);
			industryTextView.setText(industry.getCode());
			selectedIndustry = index;
		} else if (category == 2) {
			if (index == -1) {
				qualificationTextView.setText("");
				selectedQualification = -1;
				return;
			}
			Tag qualification = qualifications.get(index);
			qualificationTextView.setText(qualification.getCode());
			selectedQualification = index;
		} else {
			if (index == -1) {
				jobTypeTextView.setText("");
				selectedJobType = -1;
				return;
			}
			Tag jobType = jobTypes.get(index);
			jobTypeTextView.setText(jobType.getCode());
			selectedJobType = index;
		}
    }
	
	// category: 1 job natures, 2 industries, 3 qualifications, otherwise job types
	@Override
	protected void onReferenceLoaded(int category, List<Tag> references) {
		// Null references mean the download failed, and the same category is requested again.
		// Reference categories here are numbered 1–4, unlike the 0–3 used by onSelectionChanged.
		// Example: industries failing three times and job types twice reaches 5. The message
		// appears once at exactly 5, and every later failure returns silently without retrying.
		if (references == null) {
			failureCount++;
			if (failureCount >= 5) {
				if (failureCount == 5) {
					showMessage("", "網絡故障");
				}
				return;
			}
			if (category == 1) {
				loadReference(1, "https://www.careers.example/api/api/refs/jobnatures");
			} else if (category == 2) {
				loadReference(2, "https://www.careers.example/api/api/refs/industries");
			} else if (category == 3) {
				loadReference(3, "https://www.careers.example/api/api/refs/educations");
			} else if (category == 4) {
				loadReference(4, "https://www.careers.example/api/api/refs/jobtypes");
			}
			
			return;
		}
		
		// Each list is stored before its selection is checked, so a restored index gets its text
		// filled in once its list arrives.
		if (category == 1) {
			jobNatures = references;
			if (selectedJobNature == -1) {
				return;
			}
			
			jobNatureTextView.setText(jobNatures.get(selectedJobNature).getCode());
		} else if (category == 2) {
			industries = references;
			if (selectedIndustry == -1) {
				return;
			}
			
			industryTextView.setText(industries.get(selectedIndustry).getCode());
		} else if (category == 3) {
			qualifications = references;
			if (selectedQualification == -1) {
				return;
			}
			
			qualificationTextView.setText(qualifications.get(selectedQualification).getCode());
		} else {
			jobTypes = references;
			if (selectedJobType == -1) {
				return;
			}
			
			jobTypeTextView.setText(jobTypes.get(selectedJobType).getCode());
		}
	}

	/**
	 * initViews must come before restoreState, which writes into keywordEditText. restoreState
	 * runs before the reference requests, so onReferenceLoaded already sees the restored indexes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchedjob);

        pageLabel = "Matched Jobs View";
        title = "設定職位配對";
        setupTitleBar(false);
        
        initViews();
        restoreState();
        
        // A smart-banner ad is created in code and added to the adbannercontainer layout before
        // the request is sent.
        adView = new PublisherAdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSizes(AdSize.SMART_BANNER);
        RelativeLayout bannerLinearLayout = (RelativeLayout)findViewById(R.id.adbannercontainer);
        bannerLinearLayout.addView(adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		// All four lists are requested together; each response arrives separately through
		// onReferenceLoaded with its category number.
		loadReference(2, "https://www.careers.example/api/api/refs/industries");
		loadReference(1, "https://www.careers.example/api/api/refs/jobnatures");
		loadReference(3, "https://www.careers.example/api/api/refs/educations");
		loadReference(4, "https://www.careers.example/api/api/refs/jobtypes");
		
		// A first-time prompt is shown only when no saved match was restored.
		if (matchSaved == null || !matchSaved.equals("YES")) {
			showMessage(getResources().getString(R.string.prompt_setupmatchedjobs), getResources().getString(R.string.prompt_setupmatchedjobscontent));
        }
 
    }
}
