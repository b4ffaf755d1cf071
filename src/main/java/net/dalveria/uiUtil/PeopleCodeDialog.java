package net.dalveria.uiUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.user.AppPrefs;
import net.dalveria.wbzy.R;

/**
 * Dialog with five editable fields and two buttons, built from dialog_peoplecode. The fields stay
 * null until create runs.
 */
public class PeopleCodeDialog {
    private Activity activity;

    public EditText nameEdit;
    public EditText telEdit;
    public EditText companyEdit;
    public EditText positionEdit;
    public EditText emailEdit;
    public Button addButton;
    public Button clearButton;

    public PeopleCodeDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * Shows the dialog before sizing its window to screen width minus 100 and setting its content.
     * The views are looked up in that content, not in dialogView. Not cancelable, so the back key
     * and outside touches do not close it.
     */
    public AlertDialog create(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        AlertDialog dialog = alertBuilder.create();

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_peoplecode, null);
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCancelable(false);

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = AppPrefs.getScreenWidth(activity)-100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_peoplecode);

        nameEdit = window.findViewById(R.id.code_peoplename);
        telEdit = window.findViewById(R.id.code_peopletel);
        companyEdit = window.findViewById(R.id.code_peopleCom);
        positionEdit = window.findViewById(R.id.code_peopleZhiwei);
        emailEdit = window.findViewById(R.id.code_peopleemail);
        addButton = window.findViewById(R.id.alert_add);
        clearButton = window.findViewById(R.id.alert_clear);

        return dialog;
    }
    /**
     * Call after create. Closing is left to the listeners; the dialog has no other way to close.
     */
    public void fillAndBind(String name, String tel, String company,String position,String email, View.OnClickListener addListen, View.OnClickListener cancelListener){
        nameEdit.setText(name);
        telEdit.setText(tel);
        companyEdit.setText(company);
        positionEdit.setText(position);
        emailEdit.setText(email);
        addButton.setOnClickListener(addListen);
        clearButton.setOnClickListener(cancelListener);
    }


}
