/*
 * Shows a bottom-anchored list dialog for picking from a list of Tags in one of two modes: mode 0
 * keeps one selected position, mode 1 keeps a map of picked entries. createDialog stores the mode,
 * index and callback in fields, builds the adapter for that mode, wires the buttons and item
 * clicks, then shows the dialog. Done reports the choice through
 * JobBaseActivity.onSelectionChanged along with the index, so the caller can tell which selector
 * answered; Clear resets the adapter without closing, and Cancel closes without reporting.
 */
package app.imageloader;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.list.ItemSelectAdapter;
import app.list.SelectItemAdapter;

import app.model.Tag;

import com.zalmerio.android.R;
import com.zalmerio.android.activity.JobBaseActivity;

import java.util.HashMap;
import java.util.List;

public class SelectItemDialog {
	
	/**
	 * Only the adapter matching mode is created; every listener checks mode before touching either
	 * one.
	 */
	SelectItemAdapter singleAdapter;
	ItemSelectAdapter mapAdapter;
	
	int mode;
	/**
	 * Passed back unchanged in each Done callback.
	 */
	int index;
	JobBaseActivity callback;
	Dialog dialog;
	
	Button doneButton;
	Button clearButton;
	Button cancelButton;
	
	ListView listView;    
	HashMap<Integer, String> labelMap;
	int selectedIndex;
	
	private void bindItemClick() {
		// Must run after the adapters are built, since the listener only forwards the tapped
		// position to the adapter for the current mode.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mode == 0) {
					singleAdapter.setSelectedPosition(position);
					
				} else if (mode == 1) {
					mapAdapter.toggleSelection(position);
				}
			}
		});
	}
	
	/**
	 * selectedIndex is used only by the single-choice adapter. In mode 1 a null labelMap is replaced
	 * by an empty map, so the adapter always has a map.
	 */
	public Dialog createDialog(Activity activity, JobBaseActivity callback,  int mode, final int index, List<Tag> tagList, int id, int selectedIndex, HashMap<Integer, String> labelMap) {
		 
		this.mode = mode;
		this.labelMap = labelMap;  
		if (this.mode == 1 && this.labelMap == null) {
			this.labelMap = new HashMap<Integer, String> ();  
		}
		
		this.selectedIndex = selectedIndex;
		this.callback = callback;
		this.index = index; 
		
		LayoutInflater layoutInflater = LayoutInflater.from(callback);
		LinearLayout root = (LinearLayout)layoutInflater.inflate(R.layout.dialog_selectsearchitem, null);
		
		// id is passed to Dialog as its theme resource.
		dialog = new Dialog(activity, id);
		 
		doneButton = (Button) root.findViewById(R.id.dlg_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				if (SelectItemDialog.this.mode == 0) {
					// Mode 0 reports the adapter's selected position and no map.
					SelectItemDialog.this.callback.onSelectionChanged(SelectItemDialog.this.mode, SelectItemDialog.this.index, singleAdapter.getSelectedPosition(), null);
				} else {
					// Mode 1 reports -1 as the position and hands over the adapter's selection map
					// instead.
					SelectItemDialog.this.callback.onSelectionChanged(SelectItemDialog.this.mode, SelectItemDialog.this.index, -1, mapAdapter.getSelected());
				}
				// Done and Cancel both drop the dialog reference after dismissing, so each
				// createDialog call serves one showing.
				dialog.dismiss();
				dialog = null; 
			}
		});
		 
		clearButton = (Button) root.findViewById(R.id.dlg_clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				if (SelectItemDialog.this.mode == 0) {
					singleAdapter.clearSelection();
				} else {
					mapAdapter.clearSelection();
				}
			}
		});
		
		cancelButton = (Button) root.findViewById(R.id.dlg_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null; 
			}
		});
		
		listView = (ListView) root.findViewById(R.id.dlg_listview); 
		if (this.mode == 0) {
			singleAdapter = new SelectItemAdapter(callback, this.selectedIndex);
			singleAdapter.setOptions(tagList);
			listView.setAdapter(singleAdapter);
		} else if (this.mode == 1) {
			mapAdapter = new ItemSelectAdapter(callback, this.labelMap);
			mapAdapter.setItems(tagList);
			listView.setAdapter(mapAdapter);
		}
		bindItemClick();
		// The window is anchored to the bottom edge with no horizontal offset; these attributes
		// are applied before setContentView and show.
		WindowManager.LayoutParams wmlp = (dialog.getWindow()
				.getAttributes());
		wmlp.x = 0;  
		wmlp.y = -1000;   
		wmlp.gravity = Gravity.BOTTOM;
		root.setMinimumWidth(10000);  
		dialog.onWindowAttributesChanged(wmlp);
		// Tapping outside or pressing back also closes the dialog, without any callback to the
		// activity.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(root);  
		dialog.show();
		// The returned Dialog is already showing.
		return dialog;
	}
}
