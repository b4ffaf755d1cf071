package net.dalveria.uiUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.user.AppPrefs;
import net.dalveria.wbzy.R;

/**
 * Builds a dialog with a title and two buttons. Each create call replaces the stored dialog, so
 * dismiss closes only the most recent one.
 */
public class ProgressAlertDialog {
	private Activity activity;

	public TextView title;
	public Button positiveButton;
	public Button negativeButton;
	ProgressBar progressBar = null;
	public ProgressAlertDialog(Activity activity) {
		this.activity = activity;
	}

	AlertDialog dialog;
	/**
	 * In mode 2 the soft keyboard is toggled on both show and dismiss. The progress bar is not
	 * looked up here, so setProgress needs createWithProgress.
	 */
	public AlertDialog createWithButtons(int mode, String clear, String add){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		dialog = alertBuilder.create();

		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_progress_bar, null);
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.setCancelable(false);

		if(mode == 2) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
		// Shown first so that the window exists before it is sized to screen width minus 100 and
		// given its content. The button fields come from that content.
		dialog.show();

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = AppPrefs.getScreenWidth(activity)-100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.dialog_addtag);

		title = window.findViewById(R.id.alert_Title);

		positiveButton = window.findViewById(R.id.alert_add);
		negativeButton = window.findViewById(R.id.alert_clear);

		positiveButton.setText(add);
		negativeButton.setText(clear);
return dialog;
	}
	/**
	 * A null listener hides its button instead of binding it. Not cancelable, so only code can
	 * close the dialog.
	 */
	public AlertDialog createWithProgress(String title,  View.OnClickListener add,
										  View.OnClickListener cancel){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

		dialog = alertBuilder.create();

		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_progress_bar, null);
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.setCancelable(false);

		dialog.show();

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = AppPrefs.getScreenWidth(activity)-100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(R.layout.dialog_progress_bar);

		this.title = window.findViewById(R.id.alert_Title);

		positiveButton = window.findViewById(R.id.alert_add);
		negativeButton = window.findViewById(R.id.alert_clear);
		progressBar = window.findViewById(R.id.main_progressBar);

		this.title.setText(title);



		if(add != null)
			positiveButton.setOnClickListener(add);
		else
			positiveButton.setVisibility(View.GONE);
		if(cancel != null)
			negativeButton.setOnClickListener(cancel);
		else
			negativeButton.setVisibility(View.GONE);
		return dialog;
	}
	/**
	 * Valid only after createWithProgress has found the bar.
	 */
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}

	/**
	 * Does nothing if no dialog has been created yet.
	 */
	public void dismiss(){
		if(dialog != null)
			dialog.dismiss();
	}
}
