/*
 * Popup date picker with three wheels: year (1890 up to the current year), month and day. A change
 * on any wheel re-derives the number of days for the chosen year and month, clamps the day, and
 * rebuilds all three adapters so the highlighted row follows the selection. Save converts the
 * wheel indices back to calendar values and passes them to the listener. show makes the anchor
 * view visible, and every dismissal hides it again.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.wheelview.OnWheelChangedListener;
import com.obbetia.wheelview.WheelView;
import com.obbetia.wheelview.adapter.ArrayWheelAdapter;
import com.obbetia.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayPicker {
    private Context context;

    private View pickerView;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView yearWheel;
    private ArrayList<String> monthNames;
    /**
     * Upper bound of the year wheel, read once when the views are built.
     */
    private int currentYear;

    private OnBirthdaySetListener listener;
    private View anchorView;
    private PopupWindow popupWindow;

    /**
     * Selected date in calendar terms; the constructor overwrites these defaults, and save
     * rewrites them from the wheel positions.
     */
    private int selectedYear = 1890;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    
    public BirthdayPicker(Context context, OnBirthdaySetListener listener, int year, int month, int day
    		, View v) {
        this.context = context;
        this.listener = listener;
        this.anchorView = v;
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
		Log.i("hq", "mYear=" + this.selectedYear + " mMonth=" + this.selectedMonth + " mDay=" + this.selectedDay);
        // initViews must run before initPopup, because the popup wraps pickerView.
        initViews();
        initPopup();
    }
    
    public void show() {
    	// The anchor stays visible while the popup shows; the dismiss listener hides it again.
    	anchorView.setVisibility(View.VISIBLE);
    	showPopup();
    }

    private void initViews() {
        pickerView = View.inflate(context, R.layout.birthday_picker, null);
        pickerView.findViewById(R.id.cancel).setOnClickListener(clickListener);
        pickerView.findViewById(R.id.save).setOnClickListener(clickListener);

        // One listener is shared by all three wheels, so any change re-derives the day range and
        // redraws every wheel.
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateWheels(yearWheel, monthWheel, dayWheel);
            }
        };

        monthWheel = (WheelView) pickerView.findViewById(R.id.month);
        yearWheel = (WheelView) pickerView.findViewById(R.id.year);
        dayWheel = (WheelView) pickerView.findViewById(R.id.day);

        Calendar c = Calendar.getInstance();

        monthNames = new ArrayList<String>();
        for (int i = 1; i < 13; i++)
            monthNames.add("" + i + "月");
        // Wheel index is month - 1; the third argument marks which row is drawn highlighted.
        monthWheel.setViewAdapter(new DateArrayAdapter(context, monthNames, selectedMonth - 1));
        monthWheel.setCurrentItem(selectedMonth - 1);
        monthWheel.setVisibleItems(7);
        monthWheel.addChangingListener(changedListener);

        currentYear = c.get(Calendar.YEAR);
        // Wheel index is year - 1890, so 1990 is index 100; the range ends at the current year.
        yearWheel.setViewAdapter(new DateNumericAdapter(context, 1890, currentYear, selectedYear - 1890));
        yearWheel.setCurrentItem(selectedYear - 1890);
        yearWheel.setVisibleItems(7);
        yearWheel.addChangingListener(changedListener);

        // The day range depends on the year and month wheels, so those wheels are positioned
        // first.
        int curMonthMaxDays = daysInMonth(yearWheel, monthWheel);
        dayWheel.setViewAdapter(new DateNumericAdapter(context, 1, curMonthMaxDays, selectedDay - 1));
        dayWheel.setCurrentItem(selectedDay - 1);
        dayWheel.setVisibleItems(7);
        dayWheel.addChangingListener(changedListener);
    }

    /**
     * Clamps the day, then rebuilds every adapter with its wheel's current index so the highlight
     * follows the selection. Example: day index 30 (the 31st) with the month moved to April gives
     * min(30, 31) - 1 = 29, the 30th.
     */
    void updateWheels(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        int curMonthMaxDays = daysInMonth(yearWheel, monthWheel);
        dayWheel.setCurrentItem(Math.min(curMonthMaxDays, dayWheel.getCurrentItem() + 1) - 1, true);
        yearWheel.setViewAdapter(new DateNumericAdapter(context, 1890, currentYear, yearWheel.getCurrentItem()));
        monthWheel.setViewAdapter(new DateArrayAdapter(context, monthNames, monthWheel.getCurrentItem()));
        dayWheel.setViewAdapter(new DateNumericAdapter(context, 1, curMonthMaxDays, dayWheel.getCurrentItem()));
    }

    private int daysInMonth(WheelView yearWheel, WheelView monthWheel) {
        int maxDays = 0;
        // Turns wheel indices back into calendar values with the same 1890 and 1 offsets used in
        // initViews.
        int curYear = 1890 + yearWheel.getCurrentItem();
        int curMonth = 1 + monthWheel.getCurrentItem();

        switch (curMonth) {
            case 2:
                // Gregorian leap rule: 2000 gives 29, 1900 gives 28, 1996 gives 29.
                maxDays = ((curYear % 4 == 0) && !(curYear % 100 == 0)) || (curYear % 400 == 0) ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                maxDays = 30;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDays = 31;
                break;
        }
        return maxDays;
    }

    private void initPopup() {
        popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupBottomAnimation);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set together with outside touchability, so a touch
        // outside the popup can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // Cancel, save and outside touches all close the popup, and each of those dismissals
        // reaches this listener.
        popupWindow.setOnDismissListener(dismissListener);
    }

    private void showPopup() {
        // Focusability is set before showAtLocation, because changing it after the window is shown
        // does not affect that window.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    popupWindow.dismiss();
                    break;
                case R.id.save:
                    // With no listener set, save only closes the popup, and the selected fields
                    // keep their prior values.
                    popupWindow.dismiss();
                    if (listener != null) {
                        // Example: indices 100, 2 and 14 give 1990, 3 and 15.
                        selectedYear = 1890 + yearWheel.getCurrentItem();
                        selectedMonth = 1 + monthWheel.getCurrentItem();
                        selectedDay = 1 + dayWheel.getCurrentItem();
                        listener.onDateSet(BirthdayPicker.this, selectedYear, selectedMonth, selectedDay);
                    }
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
        	// Hides the anchor that show made visible.
        	anchorView.setVisibility(View.GONE);
        }
    };
    

    public interface OnBirthdaySetListener {
        public void onDateSet(BirthdayPicker birthday, int year, int month, int day);
    }
    
    
    /**
     * Numeric wheel adapter that draws every row in the default color and the row at selectedIndex
     * in a highlight color, all in a sans-serif face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        int currentIndex;
        int selectedIndex;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.selectedIndex = current;
            setTextSize(20);
            setTextColor(Color.parseColor("#cccccc"));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentIndex holds the index passed to the latest getItem, so this check compares
            // the row being built with the selected one.
            if (currentIndex == selectedIndex) {
                view.setTextColor(Color.parseColor("#444444"));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is recorded before delegating, so that a configureTextView call made while
            // this row is built sees the right index.
            currentIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Same highlighting as DateNumericAdapter, applied to the month-name strings.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentIndex;
        int selectedIndex;

        public DateArrayAdapter(Context context, List<String> items, int current) {
            super(context, items);
            this.selectedIndex = current;
            setTextSize(20);
            setTextColor(Color.parseColor("#cccccc"));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentIndex == selectedIndex) {
                view.setTextColor(Color.parseColor("#444444"));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
