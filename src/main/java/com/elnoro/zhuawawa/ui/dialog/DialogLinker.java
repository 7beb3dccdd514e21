/*
 * Keeps a singly linked chain of StackedDialog objects, joined through their parent pointers, and
 * shows them on the main thread one at a time, each 500 ms after it is scheduled.
 */
package com.elnoro.zhuawawa.ui.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the appended dialogs one after another; the next one is shown once the previous is dismissed.
 */
public class DialogLinker {

	private final String tag = "DialogLinker";
	private DialogBuilder.StackedDialog firstDialog;
	private DialogBuilder.StackedDialog lastDialog;
	private boolean started = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The new dialog becomes the parent of the current tail; a null argument is linked but never
	 * becomes the tail, so it ends the chain at that point.
	 */
	public void append(DialogBuilder.StackedDialog dialog){
		if(lastDialog == null){
			firstDialog = dialog;
			lastDialog = firstDialog;
		}else{
			lastDialog.setParentDialog(dialog);
			if(dialog != null){
				lastDialog = dialog;
			}
		}
	}

	public void start(){
		// The flag stops a second start from showing the chain twice; it is cleared when the chain
		// runs out, which allows starting again.
		if(!started){
			started = true;
			showDialog(firstDialog);
		}
	}

	private synchronized void showDialog(final DialogBuilder.StackedDialog dialog){
		if(dialog!=null) {
			// On dismissal, the listener detaches itself and shows that dialog's parent, so the
			// chain advances only as each dialog closes.
			dialog.setDismissListener(new DialogBuilder.DismissListener() {
				@Override
				public void onDismiss(DialogBuilder.StackedDialog whichDialog) {
						if (whichDialog != null) {
							whichDialog.setDismissListener(null);
							showDialog(whichDialog.getParentDialog());
						}
					}});
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},500);

		}else{
			started = false;
		}
	}
}
