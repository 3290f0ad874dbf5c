/*
 * Draws one red, 5-pixel-wide, dashed straight line over the image on every draw. setSelectedPoint
 * stores the two end points and requests a redraw through postInvalidate, so it can be called from
 * any thread; onDraw draws the image first and then rebuilds the path from the stored points.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在图片上绘制一条虚线的自定义View
 *
 */
public class CrossLineImageView extends ImageView {


    private Paint paint;//画笔
    Path path;
    /**
     * End points in view pixels; until setSelectedPoint runs they are all 0, which gives an empty
     * line.
     */
    float startX,startY;
    float endX,endY;
    public CrossLineImageView(Context context){
        this(context,null);
    }
    public CrossLineImageView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public CrossLineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.RED);//设置画笔为红色
        paint.setStyle(Paint.Style.STROKE);// 设置填充样式
        paint.setStrokeWidth(5.0f);// 设置画笔粗细
        // Dashes and gaps of 20 pixels each, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[]{20, 20}, 0);
        paint.setPathEffect(effects);//设置画笔的路径效果

        paint.setAntiAlias(true);//抗锯齿
        path = new Path();//虚线
    }
    private void drawCrossLine(Canvas canvas){
        // The path object is reused, so resetting it first stops earlier segments from building up
        // across draws.
        clearDashLine();
        path.moveTo(startX,startY);
        path.lineTo(endX,endY);
        canvas.drawPath(path,paint);
    }
    public void clearDashLine() {
        if (null != path){
            path.reset();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//别遗漏，很重要
        drawCrossLine(canvas);
    }
    public void setSelectedPoint(float startX,float startY,float endX,float endY){
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        postInvalidate();
    }
}
