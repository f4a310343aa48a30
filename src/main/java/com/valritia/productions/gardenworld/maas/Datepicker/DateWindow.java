/*
 * Shows a full-width popup with year, month and day wheels above cancel and confirm buttons, and
 * reports the chosen date to an IPickDate listener. The wheels hold zero-based indexes, and the
 * confirm handler turns them into a year, a 1-12 month and a 1-based day. Year and month share one
 * listener that rebuilds the day wheel, so its length keeps matching the chosen month.
 */
package com.valritia.productions.gardenworld.maas.Datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 选择日期的弹出窗口：年、月、日三个滚轮，确定时回调 onPickDate(年, 月(1-12), 日)，取消时回调 onCancelPickDate()
 */
public class DateWindow extends PopupWindow {
	/** 可选的年份范围：今年前后各10年 */
	private static final int YEAR_SPAN = 10;
	private final Context context;
	private final int minYear;
	private final WheelView wvYear, wvMonth, wvDay;

	public DateWindow(Context context, final IPickDate pickDate) {
		super(context);
		this.context = context;
		Calendar c = Calendar.getInstance();
		// If this year is Y, minYear is Y-10 and the year wheel spans Y-10 to Y+10, which is 21
		// items, so index YEAR_SPAN (10) is Y.
		minYear = c.get(Calendar.YEAR) - YEAR_SPAN;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout wheels = new LinearLayout(context);
		root.addView(wheels);
		wvYear = addWheel(wheels, new NumericAdapter(minYear, minYear + 2 * YEAR_SPAN, "年"), false);
		wvMonth = addWheel(wheels, new NumericAdapter(1, 12, "月"), true);
		wvDay = addWheel(wheels, new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"), true);
		wvYear.setCurrentItem(YEAR_SPAN);
		// Calendar.MONTH is zero-based like the month wheel index, so it is used as is; the day of
		// month is shifted down by one.
		wvMonth.setCurrentItem(c.get(Calendar.MONTH));
		wvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		// 年或月变化时更新当月天数
		OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Attached only after the initial setCurrentItem calls, so placing the start date fires no
		// day update and the day wheel keeps the current month's length.
		wvYear.addChangingListener(daysUpdater);
		wvMonth.addChangingListener(daysUpdater);

		LinearLayout buttons = new LinearLayout(context);
		root.addView(buttons);
		addButton(buttons, "取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				pickDate.onCancelPickDate();
			}
		});
		addButton(buttons, "确定").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Converts indexes back to a date: year index 3 gives minYear + 3, month index 1
				// gives 2 and day index 27 gives 28. The wheels keep their values after dismiss(),
				// so reading them after closing still works.
				pickDate.onPickDate(minYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
						wvDay.getCurrentItem() + 1);
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private WheelView addWheel(LinearLayout parent, WheelViewAdapter adapter, boolean cyclic) {
		WheelView wheel = new WheelView(context);
		// Month and day wheels wrap from last to first when dragged; the year wheel stops at its
		// ends.
		wheel.setCyclic(cyclic);
		wheel.setViewAdapter(adapter);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(context);
		button.setText(text);
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// The day is set to 1 so that a current date such as the 31st cannot roll a lenient
		// Calendar into the next month before the maximum is read.
		c.set(minYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int maxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day index is clamped before the adapter is swapped. Moving from the 31st to a 28-day
		// February gives min(30, 27) = 27, which is day 28. setViewAdapter then re-applies the
		// index against the new count.
		wvDay.setCurrentItem(Math.min(wvDay.getCurrentItem(), maxDays - 1));
		wvDay.setViewAdapter(new NumericAdapter(1, maxDays, "日"));
	}

	/** 数字滚轮项，如 "2016年" */
	private class NumericAdapter implements WheelViewAdapter {
		/**
		 * Inclusive range: items run from min to max, so the count is max - min + 1, and 1 to 12
		 * gives 12.
		 */
		private final int min, max;
		private final String label;

		NumericAdapter(int min, int max, String label) {
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// 数据固定不变，无需通知
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// convertView is ignored; getEmptyItem always builds a fresh centered TextView, which
			// is then labeled. For example, index 0 with min 1 and label "月" shows "1月".
			TextView tv = (TextView) getEmptyItem(convertView, parent);
			tv.setText((min + index) + label);
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// WheelView also uses this on its own as a blank row past the ends of a non-cyclic
			// wheel, so blank rows get the same padding as labeled ones.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setPadding(0, 20, 0, 20);
			return tv;
		}
	}
}
