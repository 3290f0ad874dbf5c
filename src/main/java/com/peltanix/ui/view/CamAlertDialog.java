/*
 * Builds and manages a themed alert dialog with an optional title, icon, message or two-option
 * radio choice, and up to two text buttons. Callers set fields on the Builder and then call
 * create() or show(). create() inflates a fresh layout on every call, stores the inflated views in
 * the Builder and applies each setting, hiding any part whose text is blank or whose icon id is
 * not positive. show() dismisses the dialog it showed before, then creates and shows a new one,
 * and keeps a showing flag that dismiss() clears. In select mode the Builder listens to both radio
 * buttons, keeps them mutually exclusive and passes the chosen index to the positive listener.
 */
package com.peltanix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavik.Library.util.ScreenUtils;

import io.zendavel.joylite.R;

@SuppressLint("InflateParams")
public class CamAlertDialog extends Dialog
{

    public CamAlertDialog(Context context)
    {
        super(context);
    }

    public CamAlertDialog(Context context, int theme)
    {
        super(context, theme);
    }
    
    /**
     * When isSetWidth is true the context is cast to Activity and becomes the owner activity, so
     * it must be an Activity in that case.
     */
    public CamAlertDialog(Context context, int theme, boolean isSetWidth)
    {
        super(context, theme);
        if (isSetWidth) 
        {
            setOwnerActivity((Activity)context);
        }
        
    }

    /**
     * Holds the dialog settings and the views found by the last create(). It is also the
     * radio-change listener and key listener of every dialog it builds, so one Builder instance
     * serves the dialog it created most recently.
     */
    public static class Builder implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnKeyListener
    {
        private Context context;

        private String title;

        private String message;

        private String positiveText;

        private String negativeText;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private RelativeLayout title_bar;

        private TextView titleView;

        private ImageView title_image;

        private TextView messageView;

        private TextView positive_btn;

        private TextView negative_btn;
        
        /**
         * Passed to Dialog.setCancelable on each create(); the default true lets Back cancel the
         * dialog unless onKey consumes the key first.
         */
        private boolean cancelable = true;

        private int titleIcon;
        
        private RadioButton chinaRadio;
        
        private RadioButton foreignRadio;
        
        private boolean isFullscreen = false;
    private boolean showing = false;
        
        private int pos = 0; // default:0 for foreignRadio ,1 for chinaRadio
        
        /**
         * Returned by onKey for a first Back press: true consumes the key so Back does nothing,
         * and false leaves Back to the dialog's normal handling.
         */
        private boolean bsEnableBackKey = false;
        
        /**
         * Chooses the radio-selection layout instead of the message layout. It is fixed at
         * construction, and every create() relies on it to decide which views exist.
         */
        private boolean bsSelectType = false;
        // create alert dialog object
        private CamAlertDialog dialog = null;
        
        
        /**
         * Defaults to the message layout rather than the radio-selection layout.
         */
        public Builder(Context context)
        {
            this(context, false);
           
        }
        public Builder(Context context,boolean bsSelectStyle)
        {
            this.context = context;
            this.bsSelectType = bsSelectStyle;
           
        }

        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }
        
        /**
         * The value is stored as given and later returned by onKey for Back, so passing true
         * blocks Back and passing false leaves it to the dialog.
         */
        public Builder setDisableBackKey(boolean bsEnableBackKey)
        {
            this.bsEnableBackKey = bsEnableBackKey;
            return this;
        }
        
        public Builder setIsError(boolean bsError)
        {
           
            return this;
        }
        /**
         * Takes effect only on the next create(), where it becomes the isSetWidth argument; true
         * makes the context the owner activity, so the context must then be an Activity.
         */
        public void setIsFullscreen(boolean isFull)
        {
            isFullscreen = isFull;
        }

        public CamAlertDialog create()
        {
            // A dialog from an earlier create() is dismissed first, so every call builds a new
            // dialog and new views, and the null check below always passes.
            if(null != dialog)
            {
                dialog.dismiss();
                dialog = null;
            }
            Log.i("devlog", "showPwdErrorDialog mCamAlertDialog: "+ dialog);
            if(dialog== null)
            {
            	dialog = new CamAlertDialog(context, R.style.Dialog_General,isFullscreen);
            	View layout = LayoutInflater.from(context).inflate(bsSelectType ? R.layout.dialog_alert_general_select :R.layout.dialog_alert_general, null);
            	dialog.setContentView(layout);
            	
            	// get view id
            	title_bar = (RelativeLayout)layout.findViewById(R.id.title_bar);
            	titleView = (TextView)layout.findViewById(R.id.title);
            	title_image = (ImageView)layout.findViewById(R.id.title_image);
            	positive_btn = (TextView)layout.findViewById(R.id.positive_btn);
            	negative_btn = (TextView)layout.findViewById(R.id.negative_btn); 
            	// The radio buttons exist only in the select layout and messageView only in the
            	// message layout; each mode looks up only its own views and later reads only
            	// those.
            	if(bsSelectType)
            	{
            	    chinaRadio = (RadioButton)layout.findViewById(R.id.rb_china);
                    foreignRadio = (RadioButton)layout.findViewById(R.id.rb_foreign);
                    chinaRadio.setOnCheckedChangeListener(this);
                    foreignRadio.setOnCheckedChangeListener(this);
            	}
            	else
            	{
            	    messageView = (TextView)layout.findViewById(R.id.message);
            	}
            }
            
            // Touching outside never closes the dialog, whatever cancelable is set to.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            
            dialog.setOnKeyListener(this);
            
            // show titleIco
            if(titleIcon > 0)
            {
                // Only a positive resource id is applied; the default 0 hides the image view
                // instead.
                title_image.setImageResource(titleIcon);
            }
            else
            {
                title_image.setVisibility(View.GONE);
            }
            
            // show title
            if(title == null || title.toString().trim().equals(""))
            {
                // A null, empty or whitespace-only title hides the whole title bar rather than
                // showing an empty one.
                title_bar.setVisibility(View.GONE);
            }
            else
            {
                titleView.setText(title);
                title_bar.setVisibility(View.VISIBLE);
            }
            
            // show message
            if(!bsSelectType )
            {
            	// Uses the same blank test as the title. Select mode has no message view, so this
            	// block is skipped there.
            	if(message == null || message.toString().trim().equals(""))
                {
                    messageView.setVisibility(View.GONE);
                }
                else
                {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(message);
                }
            }
            
            // show positive text and listener 
            if(positiveText == null || positiveText.toString().trim().equals(""))
            {
                positive_btn.setVisibility(View.GONE);
            }
            else
            {
                positive_btn.setVisibility(View.VISIBLE);
                positive_btn.setText(positiveText);
                positive_btn.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // In select mode the listener receives pos (0 or 1, set by the radios);
                        // otherwise it receives -1, not BUTTON_POSITIVE. The dialog is dismissed
                        // after the listener runs, whether or not a listener was set.
                        if(positiveListener != null)
                        {
                            positiveListener.onClick(dialog,bsSelectType?pos:-1);
                        }
                        dialog.dismiss();
                    }
                });
            }
            
            // show negative text and listener 
            if(negativeText == null || negativeText.toString().trim().equals(""))
            {
                negative_btn.setVisibility(View.GONE);
                // A lone visible positive button gets a fixed size of 125 by 36 dp and zero
                // weight, instead of layout params that would stretch it across the row.
                if(positiveText != null && !positiveText.toString().trim().equals(""))
                {
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    para.width = (int)ScreenUtils.dp2px(context, 125);
                    para.height = (int)ScreenUtils.dp2px(context, 36);
                    para.weight = 0f;
                    positive_btn.setLayoutParams(para);
                }
            }
            else
            {
                negative_btn.setVisibility(View.VISIBLE);
                negative_btn.setText(negativeText);
                negative_btn.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if(negativeListener != null)
                        {
                            // Unlike the positive button, this always passes BUTTON_NEGATIVE as
                            // the which argument.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
            
            // The dialog is returned without being shown; callers show it themselves or call
            // show(), which also keeps the showing flag.
            return dialog;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * The int overloads resolve string resources immediately through context.getString, so the
         * text comes from the context at set time, not at create() time.
         */
        public Builder setMessage(int message)
        {
            this.message = context.getString(message);
            return this;
        }

        public Builder setTitle(int title)
        {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        /**
         * res is a drawable resource id; create() applies only positive values.
         */
        public Builder setTitleIcon(int res)
        {
            this.titleIcon = res;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener)
        {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener)
        {
            this.negativeText = context.getString(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener)
        {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener)
        {
            this.positiveText = context.getString(positiveText);
            this.positiveListener = listener;
            return this;
        }
        
        /**
         * The dialog last returned by show(); it is the same object that create() stores in
         * dialog.
         */
        private CamAlertDialog camDialog = null;
        
        public CamAlertDialog show() 
        {
            // Dismissing first stops two dialogs from show() from being open at once.
            dismiss();
            Log.i("devlog", "showPwdErrorDialog camDialog: "+ camDialog);
            camDialog = create();
            // Showing on a finishing Activity can fail with a window token error, so the call is
            // skipped; showing is still set true even then.
            if (context instanceof Activity && !((Activity) context).isFinishing()) 
            {
                camDialog.show();
            }
            setDialogShowing(true);
            return camDialog;
        }
        
        /**
         * Reports the flag, not Dialog.isShowing(). The flag stays true after a button closes the
         * dialog, because those clicks call the dialog's own dismiss() and not this method.
         */
        public boolean isShowing()
        {
            return showing;
        }
        
        public void setDialogShowing(boolean bs)
        {
            showing = bs;
        }
        
        /**
         * The dialog is only dismissed while the Activity is alive, so on a finishing Activity
         * camDialog is kept, yet showing is always cleared.
         */
        public void dismiss() 
        {
            if (context instanceof Activity
                    && !((Activity) context).isFinishing()) 
            {
                if(camDialog != null)
                {
                    camDialog.dismiss();
                    camDialog = null;
                }
                
            }
            setDialogShowing(false);
        }
        
        public boolean isIsFullscreen()
        {
            return isFullscreen;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Checking one radio unchecks the other, so the pair acts as a group: rb_china sets
            // pos to 1 and rb_foreign sets it to 0. The uncheck this causes fires this listener
            // again with isChecked false, which is ignored.
            switch (buttonView.getId())
            {
                case R.id.rb_china:
                    if(isChecked)
                    {
                        foreignRadio.setChecked(false);
                        pos = 1;
                    }
                                       
                    break;
                case R.id.rb_foreign:
                    if(isChecked)
                    {
                        chinaRadio.setChecked(false);
                        pos = 0;
                    }
                    
                    break;
                default:
                    break;
            }
        }
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Only the first Back event (repeat count 0) is decided here, and the return value
            // tells the dialog whether the key was consumed. Other keys, and repeats, return false
            // so the dialog handles them.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                return bsEnableBackKey;
            }
            return false;
        }

        
    }

}
