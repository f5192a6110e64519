/*
 * Shows a title-less dialog with two lines of text passed to the constructor and two buttons from
 * the custom_dialog_onebutton layout. The yes button finishes the owning activity; the no button
 * only closes the dialog. onCreate wires both buttons to this object's onClick, and every click
 * ends in dismiss().
 */
package com.zalmerio.android.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmerio.android.R;

public class ConfirmExitDialog extends Dialog implements View.OnClickListener {
	public Button yesButton;
	public Button noButton;
	public Activity activity;
	public String primaryText;
	public String secondaryText;
	
	public ConfirmExitDialog(Activity act, String pt, String st) {
		super(act);
		primaryText=pt;
		secondaryText=st;
		activity=act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_onebutton);
		// The layout must contain txt_dia, txt_dia2, btn_yes and btn_no; a missing id makes
		// findViewById return null, and the calls that follow throw.
		TextView primaryView=(TextView)findViewById(R.id.txt_dia);
		TextView secondaryView=(TextView)findViewById(R.id.txt_dia2);
		primaryView.setText(primaryText);
		secondaryView.setText(secondaryText);
		yesButton=(Button)findViewById(R.id.btn_yes);
		noButton=(Button)findViewById(R.id.btn_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_no :
			dismiss();
			break;
		// Yes finishes the activity first and then, like every branch, reaches the dismiss() after
		// the switch, so the dialog closes as well.
		case R.id.btn_yes :			
			activity.finish();			
			break;
		default:
		}				
		dismiss();
	}
}
