/*
 * Extends the platform PopupWindow with two behaviours: a mode where touches outside the content
 * do not dismiss the popup but the back key still does, and its own version of update on API level
 * 24. setTouchOutsideDismiss needs the content view to be set before it is called, because it adds
 * key, layout and touch listeners to that view. The touch interceptor reads the content size that
 * the layout listener records. The update path reads and writes PopupWindow's declared fields and
 * calls its declared methods by name through the reflection helpers, which print any failure and
 * return null, so callers fall back to zero.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 1.可控制点击外部是否消失
 * 2.控件点击等小范围内无法穿透
 */
public class PerfectPopupWindow extends PopupWindow {
    public PerfectPopupWindow(Context context) {
        super(context);
    }


    /**
     * 设置触摸外部是否消失
     *
     * @param touchable  是否消失
     */
    public void setTouchOutsideDismiss(boolean touchable) {
        // Focusable and a background drawable are set in both modes; with true the method stops
        // here and leaves outside touches to the platform's own handling.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (touchable) {
            return;
        }
        // The content view must be able to take focus, including in touch mode, to receive key
        // events, so the back key listener below can still dismiss the popup when outside touches
        // no longer do.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back is consumed; any other key returns false and continues through normal
                // dispatch.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });


        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is captured once,
                // after the first layout; later size changes of the content are not recorded.
                getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentWidth = getContentView().getMeasuredWidth();
                contentHeight = getContentView().getMeasuredHeight();
            }
        });


        // Until that first layout both sizes are 0, so the x >= contentWidth test is true for
        // every ACTION_DOWN and the touch is consumed; afterwards a down at x 150 in content 300
        // px wide returns false and reaches the content.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // 点击在内容区域之外时拦截
                    if (x < 0 || x >= contentWidth || y < 0 || y >= contentHeight) {
                        // Returning true consumes the event before the popup's own touch handling
                        // sees it.
                        return true;
                    }
                    return false;
                }

                // 当范围超出自身窗口时返回true无法window.hide
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }

                // Actions other than down and outside return false, so the popup processes them
                // normally.
                return false;
            }
        });
    }

    /**
     * Android7.0 系统bug修改
     *
     * @param x         the popup's x location
     * @param y         the popup's y location
     * @param width     the new width. If -1, the width does not change.
     * @param height    the new height. If -1, the height does not change.
     * @param updateLoc Whether the window layout should be updated even if nothing changed
     */
    @Override
    public void update(int x, int y, int width, int height, boolean updateLoc) {
        // On any API level other than 24 the platform update runs unchanged. On 24 the method
        // first records the requested size, then rebuilds the window layout params from the
        // popup's own state, and pushes them to the window manager only if a value differed or
        // updateLoc was set.
        if (Build.VERSION.SDK_INT != 24) {
            super.update(x, y, width, height, updateLoc);
            return;
        }

        // Negative sizes, including the -1 "no change" value, leave both the stored last size and
        // the popup's size untouched.
        if (width >= 0) {
            setPrivateField("mLastWidth", width);
            setWidth(width);
        }
        if (height >= 0) {
            setPrivateField("mLastHeight", height);
            setHeight(height);
        }


        Object object = getPrivateField("mContentView");
        View contentView = null;
        if (object instanceof View) {
            contentView = (View) object;
        }
        // A popup that is not showing only gets its stored size changed, because there is no
        // window to update yet.
        if (!isShowing() || contentView == null) {
            return;
        }
        object = getPrivateField("mDecorView");
        View decorView = null;
        if (object instanceof View) {
            decorView = (View) object;
        }
        // Edits go straight into the decor view's current layout params, and update records
        // whether any of them changed.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                decorView.getLayoutParams();
        boolean update = updateLoc;
        Object valInt = getPrivateField("mWidthMode");
        int mWidthMode = 0;
        if (valInt != null) {
            mWidthMode = (int) valInt;
        }


        valInt = getPrivateField("mLastWidth");
        int mLastWidth = 0;
        if (valInt != null) {
            mLastWidth = (int) valInt;
        }

        // A negative width mode is written as it is; otherwise the last explicit width applies.
        // For example, update(0, 0, 300, -1, false) with width mode 0 stores 300 as the last width
        // above, so finalWidth is 300, and a window that was 200 wide is resized; the height is
        // skipped because it is -1.
        int finalWidth = mWidthMode < 0 ? mWidthMode : mLastWidth;
        if (width != -1 && layoutParams.width != finalWidth) {
            layoutParams.width = finalWidth;
            setPrivateField("mLastWidth", finalWidth);
            update = true;
        }

        valInt = getPrivateField("mHeightMode");
        int mHeightMode = 0;
        if (valInt != null) {
            mHeightMode = (int) valInt;
        }

        valInt = getPrivateField("mLastHeight");
        int mLastHeight = 0;
        if (valInt != null) {
            mLastHeight = (int) valInt;
        }

        int finalHeight = mHeightMode < 0 ? mHeightMode : mLastHeight;
        if (height != -1 && layoutParams.height != finalHeight) {
            layoutParams.height = finalHeight;
            setPrivateField("mLastHeight", finalHeight);
            update = true;
        }

        if (layoutParams.x != x) {
            layoutParams.x = x;
            update = true;
        }

        if (layoutParams.y != y) {
            layoutParams.y = y;
            update = true;
        }

        // Animation style and flags are recomputed by PopupWindow's own methods from the current
        // flags; a null result from a failed call becomes 0 and is compared like any other value.
        valInt = (Integer) invokePrivateMethod(
                "computeAnimationResource"
                , new Class[]{int.class}, new Object[]{layoutParams.flags});

        int newAnim = 0;
        if (valInt != null) {
            newAnim = (int) valInt;
        }


        if (newAnim != layoutParams.windowAnimations) {
            layoutParams.windowAnimations = newAnim;
            update = true;
        }


        valInt = (Integer) invokePrivateMethod("computeFlags"
                , new Class[]{int.class}, new Object[]{layoutParams.flags});

        int newFlags = 0;
        if (valInt != null) {
            newFlags = (int) valInt;
        }

        if (newFlags != layoutParams.flags) {
            layoutParams.flags = newFlags;
            update = true;
        }

        if (update) {
            // Called with the current flags through reflection; a failed lookup or call is printed
            // and does not stop the layout update below.
            invokePrivateMethod("setLayoutDirectionFromAnchor"
                    , new Class[]{int.class}, new Object[]{layoutParams.flags});

            object = getPrivateField("mWindowManager");
            WindowManager windowManager = null;
            if (object instanceof WindowManager) {
                windowManager = (WindowManager) object;
            }

            if (windowManager != null) {
                windowManager.updateViewLayout(decorView, layoutParams);
            }
        }

    }

    /**
     * Looks the field up on PopupWindow itself only, not on this subclass or on higher
     * superclasses, and returns its boxed value; an empty name or any lookup or access error gives
     * null.
     */
    private Object getPrivateField(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Object val = null;
        try {
            Class<PopupWindow> clazz = PopupWindow.class;
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            val = field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }


    /**
     * Uses the same lookup as getPrivateField; the value must fit the field's type, and errors are
     * printed and ignored, leaving the field as it was.
     */
    private void setPrivateField(String fieldName, Object value) {
        if (TextUtils.isEmpty(fieldName)) {
            return;
        }
        try {
            Class<PopupWindow> clazz = PopupWindow.class;
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the method through findMethod starting at PopupWindow. When nothing is found, the
     * null method makes the call throw, and the catch turns that into a null result, as it does
     * for any failure inside the invoked method.
     */
    private Object invokePrivateMethod(String methodName, Class<?>[] argsType, Object[] argsValue) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        Object result = null;
        try {
            Class<PopupWindow> clazz = PopupWindow.class;
            Method method = findMethod(clazz, methodName, argsType);
            method.setAccessible(true);
            result = method.invoke(this, argsValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries methods declared on the class, then public ones including inherited ones, then repeats
     * the search on the superclass; it returns null once the chain is used up. Parameter types
     * must match exactly.
     */
    private Method findMethod(Class<?> clazz, String methodName, Class<?>[] argsType) {
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, argsType);
        } catch (NoSuchMethodException e) {
            try {
                method = clazz.getMethod(methodName, argsType);
            } catch (NoSuchMethodException e2) {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass == null) {
                    return null;
                }
                return findMethod(superClass, methodName, argsType);
            }
        }
        return method;
    }

    /**
     * Measured content size from the first global layout; both stay 0 until then, which makes the
     * touch interceptor consume every down.
     */
    private int contentWidth;
    private int contentHeight;


    public PerfectPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerfectPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PerfectPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PerfectPopupWindow(View contentView) {
        super(contentView);
    }

    public PerfectPopupWindow() {
    }

    public PerfectPopupWindow(int width, int height) {
        super(width, height);
    }

    public PerfectPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }


    public PerfectPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
