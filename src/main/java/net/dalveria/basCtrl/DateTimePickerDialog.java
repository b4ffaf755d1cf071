/*
 * Bottom-sheet dialog that edits one Date and hands it to OnConfirmListener on confirm. In time
 * mode it adds a 24-hour TimePicker beside the DatePicker. The constructor only stores state.
 * onCreate inflates the layout and calls initPickers before setting the title, because initPickers
 * creates the formatter the title uses; it then wires the buttons. Each picker change writes
 * straight into selectedDate and rewrites the title as the formatted date plus DateFormatter's day
 * label.
 */
package net.dalveria.basCtrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import net.dalveria.wbzy.R;
import app.user.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimePickerDialog extends Dialog {
	SimpleDateFormat formatter;
	TextView titleView;
	Date selectedDate;
	boolean timeMode;
	boolean confirmed;
	private OnConfirmListener listener;
	TimePicker timePicker;
	DatePicker datePicker;
	ViewGroup contentContainer;
	public DateTimePickerDialog(Context context,Date selected, boolean timeMode,OnConfirmListener listener) {
		super(context, R.style.MyDialogStyleBottom2);//使用自定义Dialog样式
		this.timeMode = timeMode;
		this.listener = listener;
		// A null date starts at the current time. A non-null one is kept as the same object, so
		// picker moves change the caller's Date even if the dialog is cancelled.
		selectedDate= (selected==null)?new Date():selected;
		System. out. println(selectedDate);   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		setContentView(R.layout.date_dialog);
		titleView=(TextView)findViewById(R.id.tvTitle);
		initPickers();
		// The vCancel view is both the parent the confirm handler adds a view to and a tap area
		// that cancels.
		contentContainer=(ViewGroup)findViewById(R.id.vCancel);
		 findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = new EditText(getContext());
				contentContainer.addView(et);
				et.requestFocus();
				// The listener is called without a null check, so it must be supplied; the dialog
				// closes right after.
				listener.onClick(selectedDate);
				cancel();
			}
		});
		DateFormatter df = new DateFormatter(selectedDate);
		titleView.setText(formatter.format(selectedDate)+" "+df.getDayLabel());
		
	}

	private void initPickers() {
		if (timeMode){
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm" );
			timePicker=(TimePicker)findViewById(R.id.tp);
			timePicker.setVisibility(View.VISIBLE);
			timePicker.setIs24HourView(true);
			// Hour and minute come from selectedDate; in date-only mode its time fields are left
			// as they were.
			timePicker.setCurrentHour(selectedDate.getHours());
			timePicker.setCurrentMinute(selectedDate.getMinutes());
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hour,int minute) {
					applyTime(hour,minute);
				}
			});
		}
		else
			formatter = new SimpleDateFormat("yyyy-MM-dd" );
		datePicker=(DatePicker)findViewById(R.id.dp);
		long from=	DateFormatter.createDate(1900, 1, 1, 0, 0, 0).getTime();
		long to=	DateFormatter.createDate(5000, 1, 1, 0, 0, 0).getTime();
		datePicker.setMaxDate(to);
		datePicker.setMinDate(from);
		datePicker.setVisibility(View.VISIBLE);
		DateFormatter df = new DateFormatter(selectedDate);
		// Years of 1900 or earlier are replaced by 1990-01-01 before the picker is initialised.
		if (df.getYear()<=1900) {
			selectedDate=DateFormatter.createDate(1990, 1, 1, 0, 0, 0);
			df=new DateFormatter(selectedDate);
		}
		// DateFormatter months are 1-based here while DatePicker uses 0-based months, so April (4)
		// becomes 3.
		datePicker.init(df.getYear(), df.getMonth()-1, df.getDay(), new DatePicker.OnDateChangedListener() {	
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				applyDate(year, monthOfYear, dayOfMonth);
			}
		});
	}
	
	private void applyDate(int year, int monthOfYear, int dayOfMonth) {
		// 先设为1日，避免切换年月时日期溢出到下个月
		selectedDate.setDate(1);
		selectedDate.setYear(year-1900);
		selectedDate.setMonth(monthOfYear);
		selectedDate.setDate(dayOfMonth);
		// The label is built from the picker values, turning the 0-based month back to 1-based:
		// monthOfYear 11 becomes 12.
		DateFormatter df = new DateFormatter(year, monthOfYear+1, dayOfMonth, 0, 0, 0);
		titleView.setText(formatter.format(selectedDate)+" "+df.getDayLabel());
	
	}
	
	private void applyTime(int hour, int minute) {
		selectedDate.setHours(hour);
		selectedDate.setMinutes(minute);
		DateFormatter df = new DateFormatter(selectedDate);
		titleView.setText(formatter.format(selectedDate)+" "+df.getDayLabel());
	}

	public interface OnConfirmListener{
		public void onClick(Date date); 
	}
}
