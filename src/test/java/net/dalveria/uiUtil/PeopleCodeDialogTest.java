package net.dalveria.uiUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dalveria.wbzy.R;

@RunWith(RobolectricTestRunner.class)
public class PeopleCodeDialogTest {
    String read;

    @Test
    public void cardFormShowsTheValuesAndTheAddButtonReadsTheEditedFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PeopleCodeDialog form = new PeopleCodeDialog(activity);
        final AlertDialog dialog = form.create();
        form.fillAndBind("张三", "13800000000", "平安", "经理", "zs@example.com", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read = form.nameEdit.getText() + "|" + form.telEdit.getText() + "|" + form.companyEdit.getText()
                        + "|" + form.positionEdit.getText() + "|" + form.emailEdit.getText();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read = "cancel";
            }
        });
        assertTrue(dialog.isShowing());
        assertSame(form.positionEdit, dialog.findViewById(R.id.code_peopleZhiwei));
        assertEquals("经理", form.positionEdit.getText().toString());

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_clear).performClick();
        assertEquals("cancel", read);

        form.positionEdit.setText("总监");
        dialog.findViewById(R.id.alert_add).performClick();
        assertEquals("张三|13800000000|平安|总监|zs@example.com", read);
        assertFalse(dialog.isShowing());
    }
}
