// Stand-in for the com.pl.wheelview wheel picker; a small drag-to-select list of strings.
package com.pl.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pl.whellview.R;

import java.util.ArrayList;

public class WheelView extends View {

    private ArrayList<String> dataList = new ArrayList<>();
    private int selected = 0;
    private boolean isScrolling = false;

    private int itemNumber;
    private float unitHeight;
    private float normalTextSize;
    private float selectedTextSize;
    private int normalTextColor;
    private int selectedTextColor;
    private int lineColor;
    private float lineHeight;

    private float downY;
    // Drag distance not yet turned into a change of selection.
    private float moveLen;

    private Paint textPaint;
    private Paint linePaint;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        itemNumber = a.getInt(R.styleable.WheelView_itemNumber, 5);
        unitHeight = a.getDimension(R.styleable.WheelView_unitHeight, dp(40));
        normalTextSize = a.getDimension(R.styleable.WheelView_normalTextSize, sp(14));
        selectedTextSize = a.getDimension(R.styleable.WheelView_selectedTextSize, sp(20));
        normalTextColor = a.getColor(R.styleable.WheelView_normalTextColor, 0xff999999);
        selectedTextColor = a.getColor(R.styleable.WheelView_selectedTextColor, 0xff000000);
        lineColor = a.getColor(R.styleable.WheelView_lineColor, 0xffcccccc);
        lineHeight = a.getDimension(R.styleable.WheelView_lineHeight, dp(1));
        a.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineHeight);
    }

    public void setData(ArrayList<String> data) {
        dataList = data == null ? new ArrayList<String>() : data;
        if (selected >= dataList.size()) {
            selected = dataList.isEmpty() ? 0 : dataList.size() - 1;
        }
        moveLen = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        selected = index;
        moveLen = 0;
        invalidate();
    }

    /**
     * Index of the selected item, or -1 when there is no data.
     */
    public int getSelected() {
        return dataList.isEmpty() ? -1 : selected;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                isScrolling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - downY;
                downY = event.getY();
                // Dragging down shows earlier items; the ends do not wrap.
                while (moveLen > unitHeight / 2 && selected > 0) {
                    selected--;
                    moveLen -= unitHeight;
                }
                while (moveLen < -unitHeight / 2 && selected < dataList.size() - 1) {
                    selected++;
                    moveLen += unitHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                isScrolling = false;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemNumber * unitHeight);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float offset = Math.max(-unitHeight / 2, Math.min(unitHeight / 2, moveLen));
        int half = itemNumber / 2;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            boolean isSelected = i == 0;
            textPaint.setTextSize(isSelected ? selectedTextSize : normalTextSize);
            textPaint.setColor(isSelected ? selectedTextColor : normalTextColor);
            float baseline = centerY + i * unitHeight + offset
                    - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(dataList.get(index), centerX, baseline, textPaint);
        }
        canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, linePaint);
        canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, linePaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
