/*
 * Custom View that draws the selected month as a grid of 6 rows by 7 columns. The selection (year,
 * zero-based month, day) is read at construction from the default SharedPreferences key
 * "selectedDate" in "y-m-d" form. Each onDraw recomputes the cell sizes and rebuilds dayTable,
 * which maps cells to day numbers. It then draws circles, event dots and the numbers, and fills
 * the optional year-month and week labels. A tap goes through onTouchEvent to onCellTapped, which
 * looks up dayTable, saves the date, redraws and notifies the listener. A tap therefore relies on
 * at least one earlier draw.
 */
package com.peltanix.ui.dataPicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * 日历
 * 
 */
public class MonthDateView extends View {
	private Paint textPaint, circlePaint;
	private Context context;
	private DisplayMetrics displayMetrics;

	/**
	 * Position of ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
	 */
	private int touchDownX = 0, touchDownY = 0;

	// 保存月份天的每个格子的宽高.
	private int cellHeight;
	private int cellWidth;

	/**
	 * One-based grid row of the most recently circled day, shown as the week label.
	 */
	private int weekNumber;

	// 月视图 天数字颜色
	private int dayColor = 0xFF000000;

	// 月视图 选中圆底色
	private int selectBGColor = 0xffffffff;

	private int currentDayColor = 0xffff0000;

	// 月视图 字体大小
	private int daySize = 18;

	/**
	 * Months are zero-based, as in Calendar.MONTH.
	 */
	private int todayYear, todayMonth, todayDay, mSelYear, mSelMonth, mSelDay;

	/**
	 * Indexed [row][column]; 0 marks a blank cell.
	 */
	private int[][] dayTable = new int[6][7];

	/**
	 * Day numbers that get a small red dot; null or empty means none.
	 */
	private List<Integer> daysHasThing;

	// 月视图 选中圆半径
	private int circleRadius = 0;

	private DateClick dateClickListener;
	private TextView yearMonthText;
	private TextView weekText;

	private String selectedDate;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Color.parseColor("#FFFFFFFF");
		Color.parseColor("#FFFF0000");
		// Both colours become red, replacing the field initialisers.
		this.selectBGColor = Color.parseColor("#FFFF0000");
		this.currentDayColor = Color.parseColor("#FFFF0000");
		this.daySize = 18;
		this.circleRadius = 0;
		this.weekNumber = 0;

		this.touchDownX = 0;
		this.touchDownY = 0;

		this.context = context;
		this.displayMetrics = this.getResources().getDisplayMetrics();
		Calendar calendar = Calendar.getInstance();
		textPaint = new Paint();
		circlePaint = new Paint();
		todayYear = calendar.get(Calendar.YEAR);
		todayMonth = calendar.get(Calendar.MONTH);
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		loadSelectedDate();
	}

	/**
	 * Here i is the row and j the column. With cellWidth 100 and a 20 px wide number, centerX is
	 * left+68, which is 8 px past the number's right edge. centerY sits about 8 px above the text
	 * top.
	 */
	private void drawThingMark(int i, int j, int day, int bgColor, Paint paint, Canvas canvas) {
		if (daysHasThing.contains(day)) {
			String text = dayTable[i][j] + "";
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			int textWidth = bounds.width();
			int textHeight = bounds.height();

			// Circle
			int left = cellWidth * j;
			int top = cellHeight * i;
			paint.setColor(bgColor);
			float centerX = left + textWidth + (cellWidth - textWidth) / 2 + 8;
			float centerY = top + (cellHeight - textHeight) / 2 - 8;
			setmCircleRadius(8);
			canvas.drawCircle(centerX, centerY, circleRadius, paint);
		}
	}

	private void loadSelectedDate() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// init selected date
		selectedDate = settings.getString("selectedDate", todayYear + "-" + todayMonth + "-" + todayDay);
		String[] selectedDateComponents = selectedDate.split("-");
		// 月份与保存时一样从0开始
		setSelectedDate(Integer.parseInt(selectedDateComponents[0]),// 年
				Integer.parseInt(selectedDateComponents[1]),// 月
				Integer.parseInt(selectedDateComponents[2]));// 日
	}

	public int getmSelDay() {
		return mSelDay;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/**
	 * 自定义绘制 .
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		updateCellSize();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Read again on every draw, so the ring follows the last saved tap; the empty default
		// matches no day.
		String selectedDate = settings.getString("selectedDate", "");
		// A fresh table per draw, so cells from the previous month do not linger.
		dayTable = new int[6][7];
		textPaint.setTextSize(daySize * this.displayMetrics.scaledDensity);

		// 当月天数.
		int days = DateUtils.getMonthDays(this.mSelYear, this.mSelMonth);
		// 获取每个月第一天是周几.
		int weekDay = DateUtils.getFirstDayWeek(this.mSelYear, this.mSelMonth);
		int rows;
		// 写入数字.
		for (int day = 0; day < days; day++) {
			String dayNumber = (day + 1) + "";
			// weekDay is treated as the first day's one-based column. With weekDay 3, day 1 lands
			// at column 2, row 0, and day 31 at index 32, which is column 4, row 4. The largest
			// index, 36, needs the sixth row.
			int lineIndex = day + weekDay - 1;
			int i = lineIndex % 7;// 每行星期标号（一行七个星期）
			int j = lineIndex / 7;// 每个月第几行标号（7*5-》需要7*6）
			// 保存到天数标号表 .
			dayTable[j][i] = day + 1;
			// 中心点 .

			int x = (int) (i * cellWidth + (cellWidth - textPaint.measureText(dayNumber)) / 2);

			// 确定纵坐标
			int y = (int) (cellHeight * j + cellHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2);

			// 选中点 .
			if (dayNumber.equals("" + mSelDay) && todayMonth == mSelMonth && todayDay == mSelDay) {
				// Filled only when the day and month equal today's; the year is not compared.
				circlePaint.setStyle(Paint.Style.FILL);
				drawCellCircle(j, i, selectBGColor, circlePaint, canvas);
				rows = j + 1;
				this.weekNumber = rows;
			}

			else if (selectedDate.equals(getmSelYear() + "-" + getmSelMonth() + "-" + dayNumber)) {
				// Outlined ring when the saved string matches the shown year, month and this day.
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(2);
				drawCellCircle(j, i, selectBGColor, circlePaint, canvas);
				rows = j + 1;
				this.weekNumber = rows;
			}

			// Thing mark
			if (daysHasThing != null && daysHasThing.size() > 0) {
				// Uses FILL so the dot is solid even after a STROKE ring was drawn.
				circlePaint.setStyle(Paint.Style.FILL);
				drawThingMark(j, i, dayTable[j][i], Color.RED, circlePaint, canvas);
			}

			// 点击选中的天数颜色不同 .
			if (dayNumber.equals("" + mSelDay)) {
				// The selected day and ordinary days both use dayColor. Only today, when it is not
				// selected and lies in the shown month, uses currentDayColor.
				textPaint.setColor(dayColor);
			} else if (dayNumber.equals("" + todayDay) && todayDay != mSelDay && mSelMonth == todayMonth) {
				textPaint.setColor(currentDayColor);
			}
			// 非选中的天数颜色 .
			else {
				textPaint.setColor(dayColor);
			}

			// 把日期写入Canvas中 .
			canvas.drawText(dayNumber, x, y, textPaint);

			if (yearMonthText != null) {
				// Runs once per day inside the loop. padMonth turns the zero-based month into two
				// digits.
				yearMonthText.setText(getmSelYear() + "-" + padMonth(getmSelMonth()));
			}
			if (weekText != null) {
				// If no cell was circled this draw, the previous week number remains.
				weekText.setText("第" + weekNumber + "周");
			}
		}

	}

	/**
	 * Steps back one month and clamps the day. January goes to December of the previous year.
	 * March with day above 28 takes February's length from DateUtils. From the 31st of May, July,
	 * October or December, the day becomes the previous month's length; for example, May 31
	 * becomes April 30.
	 */
	public void onLeftClick() {
		int year = mSelYear;
		int month = mSelMonth;
		int day = mSelDay;
		if (mSelMonth == 0) {
			year = mSelYear - 1;
			month = 11;
		} else if (mSelMonth == 2) {
			month = mSelMonth - 1;
			if (mSelDay > 28) {
				day = DateUtils.getMonthDays(year, month);
			}
		} else if (mSelMonth == 3 || mSelMonth == 1 || mSelMonth == 5 || mSelMonth == 8 || mSelMonth == 10) {
			month = mSelMonth - 1;
			day = mSelDay;
		} else {
			if (DateUtils.getMonthDays(year, mSelMonth) == mSelDay) {
				month = mSelMonth - 1;
				day = DateUtils.getMonthDays(year, month);
			} else {
				month = mSelMonth - 1;
			}
		}
		setSelectedDate(year, month, day);
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Mirror of onLeftClick. December goes to January of the next year. January with day above 28
	 * clamps to February's length. The last day of March, May, July, August or October becomes the
	 * next month's length; for example, March 31 becomes April 30.
	 */
	public void onRightClick() {
		int year = mSelYear;
		int month = mSelMonth;
		int day = mSelDay;
		if (mSelMonth == 11) {
			year = mSelYear + 1;
			month = 0;
		} else if (mSelMonth == 0) {
			month = mSelMonth + 1;
			if (mSelDay > 28) {
				day = DateUtils.getMonthDays(year, month);
			}
		} else if (mSelMonth == 3 || mSelMonth == 1 || mSelMonth == 5 || mSelMonth == 8 || mSelMonth == 10) {
			month = mSelMonth + 1;
			day = mSelDay;
		} else {
			if (DateUtils.getMonthDays(year, mSelMonth) == mSelDay) {
				month = mSelMonth + 1;
				day = DateUtils.getMonthDays(year, month);
			} else {
				month = mSelMonth + 1;
			}
		}
		setSelectedDate(year, month, day);
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			break;

		case MotionEvent.ACTION_UP:
			int touchUpX = (int) event.getX();
			int touchUpY = (int) event.getY();

			// only a tap that barely moved counts as a click
			if (Math.abs(touchUpX - touchDownX) < 10 && Math.abs(touchUpY - touchDownY) < 10) {
				performClick();
				// The tap position is the midpoint of the down and up points.
				onCellTapped((touchUpX + touchDownX) / 2, (touchUpY + touchDownY) / 2);
			}
		}
		// Returning true consumes ACTION_DOWN, so the view also receives the matching ACTION_UP.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * 设置事件点击监听.
	 */
	public void setDateClick(DateClick dateClick) {
		this.dateClickListener = dateClick;
	}

	/***
	 * 标识某天有事.
	 */
	public void setDaysHasThingList(List<Integer> daysHasThing) {
		// The list is stored, not copied, and there is no invalidate, so it shows at the next
		// redraw.
		this.daysHasThing = daysHasThing;
	}

	/***
	 * 设置显示年月和周数的文本框.
	 */
	public void setTextView(TextView dayText, TextView weekText) {
		yearMonthText = dayText;
		this.weekText = weekText;
		// Redraws so the labels are filled on the next pass.
		invalidate();
	}

	/**
	 * Does not write the preference, so the outlined ring stays on the last saved day.
	 */
	public void setTodayToView() {
		setSelectedDate(todayYear, todayMonth, todayDay);
		this.invalidate();
	}

	public void setmCircleRadius(int mCircleRadius) {
		this.circleRadius = mCircleRadius;
	}

	public void setmCurrentColor(int mCurrentColor) {
		this.currentDayColor = mCurrentColor;
	}

	public void setmDayColor(int mDayColor) {
		this.dayColor = mDayColor;
	}

	/**
	 * 日字体大小.
	 */
	public void setmDaySize(int mDaySize) {
		this.daySize = mDaySize;
	}

	/**
	 * Writes the same field as setmSelectDayColor.
	 */
	public void setmSelectBGColor(int mSelectBGColor) {
		this.selectBGColor = mSelectBGColor;
	}

	/**
	 * 选中天圆底色.
	 */
	public void setmSelectDayColor(int selectDayColor) {
		this.selectBGColor = selectDayColor;
	}

	/**
	 * 在格子中心画圆 .
	 */
	private void drawCellCircle(int i, int j, int circleColor, Paint paint, Canvas canvas) {
		// Here i is the row and j the column. The radius is half of the smaller cell side: a
		// 100x80 cell gives radius 40, centred at (j*100+50, i*80+40).
		int startX = j * cellWidth;
		int endX = startX + cellWidth;
		int startY = i * cellHeight;
		int endY = startY + cellHeight;
		paint.setColor(circleColor);
		float centerX = startX + Math.abs(endX - startX) / 2;
		float centerY = startY + Math.abs(endY - startY) / 2;
		if (cellWidth >= cellHeight) {
			setmCircleRadius(cellHeight / 2);
		} else {
			setmCircleRadius(cellWidth / 2);
		}
		canvas.drawCircle(centerX, centerY, circleRadius, paint);

	}

	private void updateCellSize() {
		// Integer division drops the remaining pixels at the right and bottom edges.
		cellWidth = getWidth() / 7;
		cellHeight = getHeight() / 6;
	}

	/**
	 * 设置选中日 .
	 */
	private void setSelectedDate(int year, int month, int day) {
		this.mSelYear = year;
		this.mSelMonth = month;
		this.mSelDay = day;
	}

	private void onCellTapped(int x, int y) {
		// Clamping puts taps in that leftover strip into the last row or column. For example, with
		// width 703 the cell width is 100, and x 702 gives 7, clamped to 6.
		int row = Math.min(y / cellHeight, 5);
		int col = Math.min(x / cellWidth, 6);
		// Blank cells hold 0, so taps on them are ignored.
		if (dayTable[row][col] <= 0) {
			return;
		}
		setSelectedDate(mSelYear, mSelMonth, dayTable[row][col]);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Saves the month zero-based, as loadSelectedDate expects; commit writes synchronously.
		editor.putString("selectedDate", mSelYear + "-" + mSelMonth + "-" + dayTable[row][col]);
		editor.commit();

		this.invalidate();
		if (dateClickListener != null) {
			// Called after the state and preference are updated.
			dateClickListener.onClickOnDate();
		}
	}

	private String padMonth(int mSelMonth) {

		// Converts the zero-based month to two digits: 0 gives "01" and 9 gives "10".
		return mSelMonth + 1 > 9 ? (mSelMonth + 1) + "" : "0" + (mSelMonth + 1);
	}

	public void setmCircleColor(int circleColor) {
	}

	/**
	 * 日期点击回调.
	 */
	public interface DateClick {
		public void onClickOnDate();
	}
}
