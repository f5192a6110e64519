/*
 * Opens a date wheel dialog at the bottom of the screen and routes its result back to the
 * activity. show stores the listener and request code and builds the dialog, passing it this
 * controller; confirm reports the selected date with that request code and closes the dialog,
 * while dismiss only closes it.
 */
package app.imageloader;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

import com.zalmerio.android.activity.JobBaseActivity;
import com.zalmerio.android.whellview.WheelDialog;

import java.util.Calendar;

/**
 * A dialog controller for WheelDialog.
 *   
 */
public class WheelDialogController {
	
	JobBaseActivity listener;
	int requestCode;
	/**
	 * Set by show and cleared by dismiss or confirm, so each of those must follow a show and be
	 * called at most once per show.
	 */
	WheelDialog wheelDialog;
	
	public WheelDialog show(Activity activity, JobBaseActivity listener, Calendar calendar, int id, int requestCode) {
		this.listener = listener;
		this.requestCode = requestCode;
		
		wheelDialog = new WheelDialog(activity, this, calendar, id);
		WindowManager.LayoutParams wmlp = (wheelDialog.getWindow()
				.getAttributes());
		wmlp.x = 0;  
		wmlp.y = -1000;   
		wmlp.gravity = Gravity.BOTTOM;
		wheelDialog.onWindowAttributesChanged(wmlp);
		wheelDialog.setCanceledOnTouchOutside(true);
		wheelDialog.setCancelable(true);
		wheelDialog.show();
		return wheelDialog;
	}
	
	public void dismiss() {
		wheelDialog.dismiss();
		wheelDialog = null;
	}
	
	public void confirm() {
		listener.onDateSet(wheelDialog.getSelectedDate(), requestCode);
		wheelDialog.dismiss();
		wheelDialog = null;
	}
	
}
