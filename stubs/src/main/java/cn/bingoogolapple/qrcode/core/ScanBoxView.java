// Stand-in for the BGA QR code library's scan frame overlay; draws the frame only.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanBoxView extends View {

    private int mRectWidth = 200;
    private int mRectHeight = 200;
    private int mTopOffset = 90;
    private Paint mPaint;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }

    public void setRectWidth(int rectWidth) {
        mRectWidth = rectWidth;
        invalidate();
    }

    public void setRectHeight(int rectHeight) {
        mRectHeight = rectHeight;
        invalidate();
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - mRectWidth) / 2;
        canvas.drawRect(left, mTopOffset, left + mRectWidth, mTopOffset + mRectHeight, mPaint);
    }
}
