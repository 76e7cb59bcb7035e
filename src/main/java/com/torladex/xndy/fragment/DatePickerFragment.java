package com.torladex.xndy.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.torladex.xndy.fragmentinterface.DateCallBackListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	int _year = 1970;
	int _month = 0;
	int _day = 0;
	DateCallBackListener mActivity;

	// The system re-creates a shown dialog through this one, without the values it needs;
	// onCreateDialog then closes it.
	public DatePickerFragment() {
	}

	/**
	 * month is 1-based here and stored 0-based for DatePickerDialog. A year or day of 0, or a
	 * month of 0 (stored as -1), means "use the default".
	 */
	public DatePickerFragment(DateCallBackListener _activityObj, int year,
			int month, int day) {
		mActivity = _activityObj;
		_year = year;
		_month = month-1;
		_day = day;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mActivity == null) {
			dismiss();
		}
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		// The default year is 20 years before the current one. Month and day default to today's.
		int year = _year == 0 ? (c.get(Calendar.YEAR) - 20) : _year;
		int month = _month == -1 ? c.get(Calendar.MONTH) : _month;
		int day = _day == 0 ? c.get(Calendar.DAY_OF_MONTH) : _day;

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		final Calendar c = Calendar.getInstance();

		// The result is clamped to between the current year minus 60 and minus 18.
		int MAX = c.get(Calendar.YEAR) - 18;
		int MIN = c.get(Calendar.YEAR) - 60;
		_year = year;
		_month = month + 1;
		_day = day;
		if (year > MAX) {
			mActivity.onDateCallBack(MAX, _month, _day);
		} else if (year < MIN) {
			mActivity.onDateCallBack(MIN, _month, _day);
		} else {
			mActivity.onDateCallBack(_year, _month, _day);
		}

	}
}
