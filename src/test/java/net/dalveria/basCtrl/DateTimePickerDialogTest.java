package net.dalveria.basCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.user.DateFormatter;
import net.dalveria.wbzy.R;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Date confirmed;

    private DateTimePickerDialog open(Date date, boolean timeMode) {
        DateTimePickerDialog dlg = new DateTimePickerDialog(activity, date, timeMode,
                new DateTimePickerDialog.OnConfirmListener() {
                    @Override
                    public void onClick(Date d) {
                        confirmed = d;
                    }
                });
        dlg.show();
        return dlg;
    }

    private static String title(DateTimePickerDialog dlg) {
        return ((TextView) dlg.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void confirmGivesBackTheCallersDateChanged() {
        Date date = DateFormatter.createDate(2020, 1, 31, 8, 30, 0);
        DateTimePickerDialog dlg = open(date, true);
        assertEquals("2020-01-31 08:30 星期五", title(dlg));
        // from the 31st to a shorter month: no overflow into March
        ((DatePicker) dlg.findViewById(R.id.dp)).updateDate(2021, 1, 28);
        ((TimePicker) dlg.findViewById(R.id.tp)).setHour(17);
        ((TimePicker) dlg.findViewById(R.id.tp)).setMinute(45);
        assertEquals("2021-02-28 17:45 星期日", title(dlg));
        dlg.findViewById(R.id.btnConfirm).performClick();
        assertSame(date, confirmed);
        assertEquals("2021-02-28 17:45:00", DateFormatter.format(date));
        assertFalse(dlg.isShowing());
    }

    @Test
    public void dateModeCancelsAndOldYearsFallBackTo1990() {
        DateTimePickerDialog dlg = open(DateFormatter.createDate(2020, 5, 6, 0, 0, 0), false);
        assertEquals(View.GONE, dlg.findViewById(R.id.tp).getVisibility());
        assertEquals("2020-05-06 星期三", title(dlg));
        dlg.findViewById(R.id.vCancel).performClick();
        assertFalse(dlg.isShowing());
        dlg = open(DateFormatter.createDate(2020, 5, 6, 0, 0, 0), false);
        dlg.findViewById(R.id.btnCancel).performClick();
        assertFalse(dlg.isShowing());
        assertNull(confirmed);

        Date old = DateFormatter.createDate(1900, 12, 31, 0, 0, 0);
        dlg = open(old, false);
        assertEquals("1990-01-01 星期一", title(dlg));
        dlg.findViewById(R.id.btnConfirm).performClick();
        assertNotSame(old, confirmed);
        assertEquals("1990-01-01 00:00:00", DateFormatter.format(confirmed));
        assertEquals("1900-12-31 00:00:00", DateFormatter.format(old));
    }
}
