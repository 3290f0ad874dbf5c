/*
 * Draws a horizontal timeline with one tick per minute of a day and lets the user drag it
 * sideways; dragging moves the view itself with setX. The minute under the screen centre is worked
 * out from that offset. intentParameter supplies the screen width, the drawn width and pixels per
 * minute, and hooks the touch listener onto a separate ImageView, so it must be called before
 * dragging or drawing do anything. setTimeMillisList turns timestamps into minute-of-day lists,
 * which onDraw paints as marker columns and highlight lines. While dragging, a label shows HH:mm,
 * and a background thread posts the selected time to the given Handler once touches stop for more
 * than a second.
 */
package com.nordavik.Library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.Library.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 时间轴控件
 *
 */

public class TimePanel extends View implements View.OnTouchListener {

    //需要传递进来的参数
    private int width, height;
    private int lineAreaWidth = 0;  //需要绘制的刻度区域宽度
    private int pixelsPerMinute = 0;//每分钟占用几个像素宽度
    /**
     * Values are minutes of the day, 0 to 1439, in timeZoneId; drawPanel matches them exactly
     * against each tick's minute.
     */
    private List<Integer> startMinuteList = new ArrayList<>();//开始的时间点
    private List<Integer> endMinuteList = new ArrayList<>(); //结束的时间点
    private int textColor = Color.WHITE;  //标记点字体的颜色
    private int lineColor = 0x66ffffff;   //线段刻度的颜色
    private int markerColor = 0x590251DE; //标记覆盖区域的颜色
    private int highlightColor = Color.RED;//标记高亮区域的颜色
    /**
     * When null, date2TimeMillis and timeMillis2MinutesList use the device's default zone.
     */
    private String timeZoneId; //时区id


    //时间轴属性控制相关
    private float previousX, currentX;
    private OnActionListen onActionListener;
    private Handler handler;
    private ImageView touchView;
    private TextView textLabel;
    /**
     * Tags the idle message, and on touch any queued message with this tag is removed.
     */
    private int messageWhat;
    private String selectedTime;
    private long selectedMillis;
    /**
     * The minute of the day under the horizontal centre of the screen, updated on every move.
     */
    private int selectedMinutes;
    /**
     * Written on the UI thread and polled by the idle thread to detect a pause in touching.
     */
    private long lastTouchTime = 0L;
    private Context context;

    /**
     * Non-null while an idle timer runs; the thread clears it when it fires, so the next drag can
     * start a new one.
     */
    private Thread idleThread;
    /**
     * Built as year-month-day from the first converted timestamp; it prefixes selectedTime before
     * parsing into selectedMillis.
     */
    private String dateText = "";
    /**
     * Reset by setTimeMillisList so that the first timestamp of the new lists sets dateText again.
     */
    private boolean dateSet = false;


    public TimePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 时间轴动作监听接口类
     */
    public interface OnActionListen{
        //时间轴移动时触发
        void onMoving();
    }

    /**
     * 将时间字符串按时区转换为时间戳
     */
    public long date2TimeMillis(String dateTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long time = (long)0;
        try {
            if(timeZoneId!=null)
                f.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            // A parse failure is caught below, leaving the result at 0.
            Date date = f.parse(dateTime);
            time=date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 时间轴传递参数，传进对应于屏幕的参数，以便控件的绘制，以及时间轴的移动
     * @param width             时间轴控件的宽度
     * @param lineAreaWidth     刻度区域的宽度
     * @param pixelsPerMinute   每分钟对应的像素数目
     * @param touchView         需要监听的控件
     */
    public void intentParameter(int width,int lineAreaWidth,int pixelsPerMinute,ImageView touchView) {
        this.width = width;
        this.lineAreaWidth = lineAreaWidth;
        this.pixelsPerMinute = pixelsPerMinute;
        this.touchView = touchView;
        this.touchView.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawPanel(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        getWidth();
        // Height is cached here for drawPanel; width comes only from intentParameter.
        height = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        lastTouchTime = System.currentTimeMillis(); //记录触摸的时间，防止在非触摸空闲时间内发送去更新

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Baseline for the horizontal deltas computed on each move.
                previousX = event.getX();

                if(handler!=null) {
                    // Drops any selection message still queued, so a new drag does not deliver a
                    // stale time.
                    handler.removeMessages(messageWhat);
                }

                if(textLabel!=null) {
                    textLabel.setText("");
                    textLabel.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if(handler!=null) {
                    handler.removeMessages(messageWhat);
                }

                currentX = event.getX();
                // Shifts the view by the finger's movement since the last event; moveBy clamps the
                // result.
                moveBy(currentX - previousX);
                // Inverse of toTargetPosition: the centre pixel relative to the view's left edge,
                // divided by pixels per minute and rounded. Example: width 1080, 10 px per minute,
                // getX -4460 gives (4460 + 540) / 10 = 500, so 08:20.
                selectedMinutes = Math.round((-(int) getX() + width / 2) / (pixelsPerMinute*1.0f));
                updateLabel(selectedMinutes);
                selectedTime = minutes2Time(selectedMinutes);
                selectedMillis = date2TimeMillis(dateText + " " + selectedTime);

                previousX = currentX;

                // Only one idle timer runs per drag; later moves just refresh lastTouchTime, which
                // pushes back when it fires.
                if(idleThread==null)
                    startIdleTimer();

                if(onActionListener!=null){
                    onActionListener.onMoving(); //此时表示时间轴正在移动
                }

                break;

            case MotionEvent.ACTION_UP:
                previousX = 0.0f;
                currentX = 0.0f;

                selectedTime = minutes2Time(selectedMinutes);//时间轴的终点时间
                selectedMillis = date2TimeMillis(dateText + " " + selectedTime);

                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move and up
        // events coming to this listener.
        return true;
    }


    /**
     * 将数字分钟转化为时间字符串
     * @param minute 根据分钟来计算出来时间字符串
     * @return
     */
    public String minutes2Time(int minute) {
        // Example: 500 gives min 20 and h 8, so "08:20:00".
        int min = minute % 60;
        int h = minute / 60;
        String hourText = String.valueOf(h);
        String minuteText = String.valueOf(min);
        if (Integer.parseInt(minuteText) < 10) { //补齐分钟
            minuteText = "0" + minuteText;
        }
        if (Integer.parseInt(hourText) < 10) {//补齐小时
            hourText = "0" + hourText;
        }
        return hourText + ":" + minuteText + ":00";
    }

    /**
     * 设置时间轴的颜色
     * @param textColor     字体的颜色
     * @param lineColor     刻度线的颜色
     * @param markerColor   标记区域的颜色
     */
    public void setColor(int textColor,int lineColor,int markerColor){
        // This does not trigger a redraw, so the new colours show on the next onDraw;
        // highlightColor is not set here.
        this.textColor = textColor;
        this.lineColor = lineColor;
        this.markerColor = markerColor;
    }

    /**
     * @param handler       外部handler对象
     * @param messageWhat   时间轴静止后发送出去的时间数据标识
     */
    public void setHandler(Handler handler,int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    /**
     * 时间轴滚动，接口监听栏目
     * @param onActionListener
     */
    public void setOnActionListen(OnActionListen onActionListener){
        this.onActionListener = onActionListener;
    }

    /**
     * 设置显示时间的文本控件
     * @param textLabel
     */
    public void setTextLabel(TextView textLabel){
        this.textLabel = textLabel;
    }


    /**
     * 将存储的开始，结束时间戳转化成为需要表现的标记点
     * @param startList    开始时间戳的集合
     * @param endList      结束时间戳的集合
     * @param timeZoneId   时区id
     */
    public void setTimeMillisList(List<Long> startList, List<Long> endList, String timeZoneId) {
        this.timeZoneId = timeZoneId;
        dateSet = false;
        // Because dateSet was cleared, dateText comes from the first start timestamp, or from the
        // first end timestamp if the start list is empty.
        startMinuteList = timeMillis2MinutesList(startList);
        endMinuteList = timeMillis2MinutesList(endList);
        invalidate();
    }


    /**
     * 时间戳转化成时区中当天的分钟数
     * @param minutesMillis
     * @return
     */
    public int timeMillis2Minutes(long minutesMillis){
        // Seconds are dropped; for example 13:05:59 gives 13 * 60 + 5 = 785.
        Calendar cal=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        cal.setTimeInMillis(minutesMillis);
        return cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);
    }


    /**
     * 时间戳集合转化成时区中当天的分钟数集合
     * @param minutesMillisList
     * @return
     */
    public List<Integer> timeMillis2MinutesList(List<Long> minutesMillisList){
        List<Integer> minuteList = new ArrayList<Integer>();
        Calendar cal;
        if(timeZoneId!=null)
            cal=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        else
            cal=Calendar.getInstance();
        minuteList.clear();
        for (Long minutesMillis : minutesMillisList) {

            cal.setTimeInMillis(minutesMillis);
            if (!dateSet) {//取第一个时间戳的日期
                int date = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded.
                dateText = year + "-" + month + "-" + date;
                dateSet = true;
            }

            int minute= cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);

            minuteList.add(minute);
        }
        return minuteList;
    }


    /**
     * 时间轴滑动到某一个指定的点，此方法用来作为指定时间快捷按钮的快捷移动调用
     * @param minute 指定点所需要对应的分钟数
     */
    public void toTargetPosition(int minute){
        // Places the given minute at the screen centre. Example: width 1080, 10 px per minute,
        // minute 500 gives 540 - 5000 = -4460. This does not update selectedMinutes.
        int targetX = width / 2 - (minute*pixelsPerMinute);
        animate().setDuration(700).translationX(targetX); //带动画
        if(textLabel!=null) {
            textLabel.setText("");
            textLabel.setVisibility(View.GONE);
        }
    }


    /**
     * 绘制时间轴的线段，标记时间轴，同样使用时间戳（毫秒差）集合来进行绘制
     * @param canvas
     */
    private void drawPanel(Canvas canvas) {
        // index is the x pixel of the current tick and minute its minute of the day. One tick is
        // drawn per minute until lineAreaWidth is reached, so 14400 px at 10 px per minute gives
        // 1440 ticks.
        int index = 0;
        int minute = 0;
        int leftLineHeight, rightLineHeight, lineHeight, top, bottom;
        lineHeight = height;

        Log.i("WL", "drawPanelLine start");

        while (index < lineAreaWidth) {//最多绘制宽度到指定表示的最大宽度
            // Each tick is two segments, one down from the top and one up from the bottom, of
            // length height/3 on the hour, height/5 every ten minutes and height/7 otherwise. With
            // height 210 these are 70, 42 and 30 px.
            leftLineHeight = height / 7;//根据分钟长度 映射lineHeight长度
            int index_m = minute % 60;//用以判断分钟是不是60
            if (index_m == 0) {
                leftLineHeight = height / 3;//遇整点，刻度长度变长
                rightLineHeight = leftLineHeight;
            } else if (minute % 10 == 0) {
                leftLineHeight = height / 5;//遇十分，刻度长度变长
                rightLineHeight = leftLineHeight;
            } else {
                rightLineHeight = leftLineHeight;
            }


            top = 0 + leftLineHeight;
            bottom = lineHeight - rightLineHeight;

            // indexOf only answers whether this minute is in the list, with a linear search for
            // each tick; a start minute gets a marker column.
            int _index = startMinuteList.indexOf(minute);
            if (_index > -1 && _index < startMinuteList.size()) {
                drawMarkerLine(index, 0, lineHeight, canvas);
            }

            // An end minute gets a one-pixel highlight line at the tick position.
            _index = endMinuteList.indexOf(minute);
            if (_index > -1 && _index < endMinuteList.size()) {
                drawHighlightLine(index, 0, lineHeight, canvas);
            }

            // The tick is drawn after the marker and highlight so it stays visible on top of them.
            drawTickLine(index,0,top,bottom,lineHeight,canvas);

            if (index_m == 0)
                drawLabel(index, top, int2TimeStr(minute), canvas);

            index += pixelsPerMinute;
            minute += 1;
        }
        Log.i("WL", "drawPanelLine stop");
    }

    /**
     * 根据分钟值，返回字符串的时刻显示值
     *
     * @param minute
     * @return
     */
    public String int2TimeStr(int minute) {
        // Only whole hours are shown. Example: 780 gives h 13 and "13:00"; three-digit hours give
        // an empty string.
        int h = minute / 60;
        String hourText = String.valueOf(h);

        if (hourText.length() == 1) {
            hourText = "0" + hourText + ":00";
            return hourText;
        } else if (hourText.length() == 2) {
            hourText = hourText + ":00";
            return hourText;
        } else {
            hourText = "";
            return hourText;
        }
    }

    /**
     * @param x         每个刻度数的加起来的总和
     * @param startLine 刻度线的start点y坐标，假定统一从zero开始。
     * @param stopLine  设置刻度线的终点
     * @param canvas    画布对象
     */
    private void drawMarkerLine(int x, int startLine, int stopLine, Canvas canvas) {

        Paint mPaint = new Paint();
        mPaint.setColor(markerColor);
        // With a stroke as wide as one minute, centred at x + pixelsPerMinute/2, the column fills
        // the space between this tick and the next.
        mPaint.setStrokeWidth(pixelsPerMinute);
        canvas.drawLine(x + pixelsPerMinute / 2, startLine, x + pixelsPerMinute / 2, stopLine, mPaint);
    }

    /**
     * @param x         每个刻度数的加起来的总和
     * @param startLine 刻度线的start点y坐标，假定统一从zero开始。
     * @param stopLine  设置刻度线的终点
     * @param canvas    画布对象
     */
    private void drawHighlightLine(int x, int startLine, int stopLine, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(highlightColor);
        mPaint.setStrokeWidth(1);
        canvas.drawLine(x, startLine, x, stopLine, mPaint);
    }

    /**
     * 画刻度线，分上下两段绘制
     * @param x         刻度线的x坐标
     * @param startLine 刻度线的start点y坐标，假定统一从zero开始。
     * @param stop1     上段刻度线的终点
     * @param start2    下段刻度线的起点
     * @param stopLine  设置刻度线的终点
     * @param canvas    画布对象
     */
    private void drawTickLine(int x, int startLine,int stop1, int start2, int stopLine, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        canvas.drawLine(x, startLine, x, stop1, mPaint);
        canvas.drawLine(x, start2, x, stopLine, mPaint);
    }

    /**
     * 时间轴刻度注释
     *
     * @param x
     * @param y
     * @param text
     * @param canvas
     */
    private void drawLabel(int x, int y, String text, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(textColor);
        mPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        // y is the text baseline, so the label's glyphs sit above the tick end.
        canvas.drawText(text, x + 5, y, mPaint);
    }

    /**
     * 启动timer 防止时间轴移动太快来不及更新
     */
    private void startIdleTimer() {
        idleThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Polls every 600 ms and fires once more than 1000 ms have passed since the last
                // touch, so the message arrives roughly 1 to 1.6 s after the finger stops. It
                // reads fields written on the UI thread.
                while (idleThread != null) {
                    long now = System.currentTimeMillis();

                    try {
                        if (now-lastTouchTime > 1000) {//超过一秒无触摸操作，发送选中的时间

                            if(handler!=null) {
                                Message message = handler.obtainMessage();
                                message.what = messageWhat;
                                // Format: "HH:mm:00@minutes@millis", taken from the latest
                                // move or ACTION_UP.
                                message.obj = selectedTime + "@" + selectedMinutes + "@" + selectedMillis;
                                // sendMessage hands the message to the Handler's own looper, so
                                // the receiver does not run on this thread.
                                handler.sendMessage(message);
                            }

                            // Clearing the field both ends this loop and lets onTouch start a
                            // fresh timer on the next move.
                            idleThread = null;
                            break;
                        }
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        idleThread.start();
    }


    /**
     * 时间轴屏幕移动范围
     * @param offset
     */
    private void moveBy(float offset) {
        // The x position is clamped between width/2, which puts minute 0 at the centre, and
        // width/2 - lineAreaWidth + pixelsPerMinute, which puts the last drawn tick there.
        // Example: width 1080, 14400 px, 10 px per minute gives a range of -13850 to 540, and
        // -13850 maps back to minute 1439.
        int maxPos = width / 2;
        int currentPos = (int) getX();
        int move = (int)(getX() + offset);

        if (move > maxPos) {
            move = maxPos;
        }

        if (move < maxPos - lineAreaWidth + pixelsPerMinute) {
            move = maxPos - lineAreaWidth + pixelsPerMinute;
        }

        // setX is skipped when the clamped position equals the current one, so drags against a
        // limit cause no extra layout change.
        if (move != currentPos) {
            setX(move);
        }
    }

    /**
     * 更新时间标签的显示
     */
    private void updateLabel(int minute) {
        if(textLabel!=null) {
            String _hour = "" + minute / 60;
            String _minute = "" + minute % 60;
            // Example: 500 formats as "08:20".
            String text = String.format("%02d:%02d", Integer.parseInt(_hour), Integer.parseInt(_minute));
            textLabel.setText(text);
        }
    }
}
