/*
 * Handles confirmation of the storage choice: reads the checked radio button and compares that
 * storage's free bytes with the activity's total resource size. If space is short, it shows a
 * localized out-of-space dialog and stops; otherwise it saves StoragePaths.rootPath under
 * USER_PATH and starts an ObbExtractTask with the progress views shown.
 */
package com.zalrinia.steinsgate;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;

import app.paths.StoragePaths;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

class StoragePathListener implements OnClickListener { 
	final SteinsGateMain activity;
	final RadioGroup pathGroup;
	
	@Override
	public void onClick(View v) {
		int nLanguage = GlobalMacro.getLangIndex();
		
		// Check the free space of the chosen storage before extracting the resources
		RadioGroup rg = pathGroup;
        int radioButtonId = rg.getCheckedRadioButtonId();
        // Any other id, including -1 when no button is checked, takes the internal-storage branch.
        if ( radioButtonId == R.id.Defrost_external ) {
        	activity.dialog.dismiss();
        	long exCapacity = StoragePaths.getExternalFreeBytes();
        	if (exCapacity < activity.getTotalResourceSize()) {
				final int[] arrResId = 
	    			{
	    				R.string.msg_sdcard_memory, R.string.msg_sdcard_memory_en, R.string.msg_sdcard_memory_ko	    			
	    			};
	    		// The array is ordered by language index 0, 1, 2; an index outside that range
	    		// throws ArrayIndexOutOfBoundsException.
	    		int resID = arrResId[nLanguage];
				
				String strText = activity.getResources().getString(resID);
				SteinsGateMain.showInternalMemoryDialog(activity, strText );
        		return;
        	}
        }
        else {
        	activity.dialog.dismiss();
        	long inCapacity = StoragePaths.getInternalFreeBytes();
        	if (inCapacity < activity.getTotalResourceSize()) {
				final int[] arrResId = 
					{
						R.string.msg_internal_memory,R.string.msg_internal_memory_en,R.string.msg_internal_memory_ko
					};
	    		int resID = arrResId[nLanguage];
				
				String strText = activity.getResources().getString(resID);
				SteinsGateMain.showInternalMemoryDialog(activity, strText);
        		return;
        	}
        }
                
		// Stores the current rootPath, which this method does not change, and commit writes it
		// synchronously before extraction starts.
		activity.prefEditor.putString("USER_PATH", StoragePaths.rootPath);
		activity.prefEditor.commit();
         
		activity.dialog.dismiss();
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.percentText.setVisibility(View.VISIBLE);
		activity.downloadTask = new ObbExtractTask(activity);
		activity.downloadTask.execute(null,null,null);
	}

	StoragePathListener(SteinsGateMain act, RadioGroup radioGroup) {
		activity = act;
		pathGroup = radioGroup;
	}
}
