/*
 * Draws a ring centred on the view over its image, with a radius and colour set by addRadius.
 * setAddRadius stores the value and redraws. The ring's radius is addRadius plus half of
 * sendButtonWidth, and its colour comes from six colour resources chosen by 30-unit bands.
 * onLayout records the view size that sets the centre.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.zendavel.joylite.R;

public class RoundImageView extends ImageView
{
    private int sendButtonWidth;
    
    private Context context;
    
    private Paint paint = new Paint();
    
    private int viewWidth;

    private int viewHeight;
    
    private int addRadius;
    
    public RoundImageView(Context context)
    {
        this(context, null);
    }
    
    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    private void drawRing(Canvas canvas)
    {
        int ringColor;
        
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        
        // Bands are 1–30, 31–60, 61–90, 91–120 and 121–150; zero, negative values and anything
        // above 150 take circle_sound_color_6.
        if (addRadius > 0 && addRadius <= 30)
        {
            ringColor = R.color.color_19A4FF;
        }
        else if (addRadius > 30 && addRadius <= 60)
        {
            ringColor = R.color.circle_sound_color_2;
        }
        else if (addRadius > 60 && addRadius <= 90)
        {
            ringColor = R.color.circle_sound_color_3;
        }
        else if (addRadius > 90 && addRadius <= 120)
        {
            ringColor = R.color.circle_sound_color_4;
        }
        else if (addRadius > 120 && addRadius <= 150)
        {
            ringColor = R.color.circle_sound_color_5;
        }
        else
        {
            ringColor = R.color.circle_sound_color_6;
        }
        
        // getColor(int, Theme) exists from API 23; older versions use the deprecated
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 23)
        {
            paint.setColor(context.getResources().getColor(ringColor, null));
        }
        else
        {
            paint.setColor(context.getResources().getColor(ringColor));
        }
        
        // An addRadius of 0 gives a zero radius, so no ring is visible. Example: addRadius 40 and
        // sendButtonWidth 100 give a radius of 40 + 50 = 90 in circle_sound_color_2.
        int drawRadius = (addRadius == 0) ? 0 : addRadius + sendButtonWidth/2;
        canvas.drawCircle(viewWidth/2, viewHeight/2, drawRadius, paint);
        
    }
        
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawRing(canvas);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Cached on each layout, because drawRing uses these values for the centre; before the
        // first layout they are 0.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
    
    public void setAddRadius(int addRadius)
    {
        this.addRadius = addRadius;
        invalidate();
    }
    
    /**
     * Does not redraw by itself; the new width is used on the next draw, for example after
     * setAddRadius.
     */
    public void setSendButtonWidth(int sendButtonWidth)
    {
        this.sendButtonWidth = sendButtonWidth;
    }
}
