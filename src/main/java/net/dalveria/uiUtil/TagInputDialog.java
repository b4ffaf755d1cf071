package net.dalveria.uiUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.user.AppPrefs;
import net.dalveria.wbzy.R;

/**
 * Wraps an AlertDialog built from dialog_addtag. Mode 1 shows a message with two buttons, mode 2
 * an edit box with two buttons, and mode 3 a message with only the confirm button. The view fields
 * stay null until createDialog runs.
 */
public class TagInputDialog
{
	private Activity activity;

	public TextView title;
	public EditText tagName;
	public TextView note;
	public TextView message;
	public Button addButton;
	public Button clearButton;

	/**
	 * Default limit. Counting and trimming start only after setMaxLength is called.
	 */
	int maxLength = 1000;

	public TagInputDialog(Activity activity) {
		this.activity = activity;
	}

    AlertDialog dialog = null;
	/**
	 * Uses the default cancel and confirm labels, but sets no title and binds no listeners.
	 */
	public void showDefault(int mode){
		createDialog(mode,"取消","确定");
	}
	public void showWithButtons(int mode, String clear, String add, String title,
                                String msg, View.OnClickListener addListener, View.OnClickListener clearListener){

		createDialog(mode,clear,add);
		bindButtons(mode,title,msg,addListener, clearListener);
	}
	/**
	 * The dialog must be shown before its window can be sized and given content. The width is the
	 * screen width minus 100, e.g. 980 on a 1080-wide screen. Not cancelable, so the back key does
	 * not close it.
	 */
	public void createDialog(int mode,String clear,String add){
	
		 dialog = new AlertDialog.Builder(activity).create();
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_addtag, null);
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.setCancelable(false);

		// Only mode 2 has an edit box, so only mode 2 opens the soft keyboard on show and hides it
		// on dismiss.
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
					imm.hideSoftInputFromWindow( tagName.getWindowToken(), 0);
				}
			});
		}
		dialog.show();

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = AppPrefs.getScreenWidth(activity)-100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// Replaces the view passed to setView. The fields below come from this content, not from
		// dialogView.
		window.setContentView(R.layout.dialog_addtag);

		title = window.findViewById(R.id.alert_Title);
		tagName = window.findViewById(R.id.alert_tagName);
		note = window.findViewById(R.id.txtNote);
		message = window.findViewById(R.id.alert_message);
		addButton = window.findViewById(R.id.alert_add);
		clearButton = window.findViewById(R.id.alert_clear);

		addButton.setText(add);
		clearButton.setText(clear);

	}
	public void setInputText(String title,String emptyHint){
		tagName.setText(title);
		tagName.setHint(emptyHint);
	}

	public String getInput(){
		return tagName.getText().toString();
	}

    /**
     * Call after createDialog, because it uses the views found there. Any other mode sets only the
     * title.
     */
    void bindButtons(int mode, String txt_title,String msg,View.OnClickListener addListen, View.OnClickListener cancelListener){
        title.setText(txt_title);
        switch (mode) {
            case 1: // 显示消息，两个按钮
                message.setText(msg);

                tagName.setVisibility(View.GONE);
                addButton.setOnClickListener(addListen);
                clearButton.setOnClickListener(cancelListener);
                break;
            case 2://，一个编辑框

                message.setVisibility(View.GONE);
                addButton.setOnClickListener(addListen);
                clearButton.setOnClickListener(cancelListener);
                break;
            case 3://，只有确定按钮
                message.setText(msg);
                tagName.setVisibility(View.GONE);
                addButton.setOnClickListener(addListen);
                clearButton.setVisibility(View.GONE);

                break;
        }
    }

	public interface BooleanCallback {
		void onClick(Boolean b);
	}
    /**
     * Shows a "len/max" counter in note. Each call adds another watcher to the edit box.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        note.setVisibility(View.VISIBLE);
        tagName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = tagName.getText().toString();
                        int len = text.length();
                        note.setText(len + "/" + TagInputDialog.this.maxLength);
                        // Cuts the text back to the limit, e.g. 1003 characters with max 1000
                        // keeps the first 1000. setText re-enters this watcher and writes the
                        // count, then the red warning set below replaces it.
                        if (len > TagInputDialog.this.maxLength) {
                            tagName.setText(text.substring(0, TagInputDialog.this.maxLength));
                            note.setTextColor(Color.RED);
                            note.setText("最多允许输入" + TagInputDialog.this.maxLength + "个字！");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }
                });
    }
	/**
	 * Requires an earlier createDialog; before that, dialog is null.
	 */
	public void dismiss(){
		dialog.dismiss();
	}
}
