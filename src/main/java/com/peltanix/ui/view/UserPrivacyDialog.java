/*
 * Shows a consent dialog with privacy text that contains a tappable policy link, plus two buttons,
 * all built through the nested Builder. The Builder setters store the button text and listeners,
 * and create() inflates the layout and wires up the views. show() calls create(), displays the
 * dialog unless the owning Activity is finishing, and keeps the dialog in the Builder so that
 * dismiss() can close it. Tapping confirm runs the positive listener and then stores consent as
 * true in the default preferences under PREF_RIGHT_ALLOWED. Neither button closes the dialog by
 * itself.
 */
package com.peltanix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltanix.ui.activity.WebActivity;
import com.peltanix.utils.PrefUtil;

import io.zendavel.joylite.R;

@SuppressLint("InflateParams")
public class UserPrivacyDialog extends Dialog {

    /**
     * In this file this key is written with true only by the confirm button, through
     * setRightAllowed.
     */
    public static final String PREF_RIGHT_ALLOWED = "pref_right_allowed";

    public UserPrivacyDialog(Context context, int theme) {
        super(context, theme);
    }

    public UserPrivacyDialog(Context context, int theme,
            boolean isFullScreen) {
        super(context, theme);
        if (isFullScreen) {
            // A true flag requires an Activity context; any other Context throws
            // ClassCastException on this cast.
            setOwnerActivity((Activity) context);
        }

    }

    public UserPrivacyDialog(Context context) {
        super(context);
    }

    /**
     * Builds the text in one TextView as content2, then the policy title as a link, then content3.
     * Any failure is caught and printed, which can leave the text only partly set.
     */
    private static void setPrivacyPolicyText (final Context context, TextView textView) {
        try {
            SpannableString valueSpannable = new SpannableString(context.getResources().getString(R.string.camera_setting_privacy_policy_title));
            // Tapping the link opens WebActivity with FLAG set to 2 in its extras. A launch
            // failure is only printed.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Intent in = new Intent(context, WebActivity.class);
                        Bundle bn = new Bundle();
                        bn.putInt("FLAG", 2);
                        in.putExtras(bn);
                        context.startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_5190FF));
                    ds.setUnderlineText(true);
                }
            };
            // The span covers the whole policy title, so the full link text is clickable and drawn
            // in the link color with an underline.
            valueSpannable.setSpan(clickableSpan, 0, valueSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(context.getResources().getString(R.string.dialog_user_privacy_content2));
            // append keeps the span carried by the SpannableString, so only the title part acts as
            // a link.
            textView.append(valueSpannable);
            String string = context.getResources().getString(R.string.dialog_user_privacy_content3);
            textView.append(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRightAllowed(Context context, boolean allowed) {
        PrefUtil.writeBooleanToDefault(context, PREF_RIGHT_ALLOWED, allowed);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder implements OnKeyListener {

        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Assigned only by show(). create() builds its own local dialog, so dismiss() relies on
         * show() having run first.
         */
        private UserPrivacyDialog dialog;
        private boolean cancelable = false;
        /**
         * Read only in create(), where it decides whether the dialog gets an owner Activity. It
         * must therefore be set before create() or show().
         */
        private boolean fullscreen = false;
        /**
         * Tracks calls to show and dismiss, not the window's real state. It becomes true even when
         * a finishing Activity prevents the dialog from being displayed.
         */
        private boolean showing = false;
        private boolean disableBackKey = false;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public UserPrivacyDialog create() {
            final UserPrivacyDialog dialog = new UserPrivacyDialog(context, R.style.Dialog_General,
                    fullscreen);
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.dialog_alert_privacy, null);
            dialog.setContentView(layout);
            // Cancelable defaults to false, and taps outside the dialog never cancel it.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            // The Builder acts as the key listener, so back-key handling follows disableBackKey.
            dialog.setOnKeyListener(this);

            TextView confirmTv = (TextView) layout.findViewById(R.id.tv_user_privacy_confirm);
            TextView logOutTv = (TextView) layout.findViewById(R.id.tv_user_privacy_exit);

            confirmTv.setText(positiveButtonText);
            logOutTv.setText(negativeButtonText);

            final CheckBox cb = (CheckBox) layout.findViewById(R.id.cb_privacy_agree);
            final TextView textView = (TextView) layout.findViewById(R.id.tv_text_agree);
            TextView content = (TextView) layout.findViewById(R.id.message2);
            setPrivacyPolicyText(context, content);
            confirmTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                    // Consent is saved after the positive listener returns, even if that listener
                    // has already dismissed the dialog.
                    setRightAllowed(context, true);
                }
            });
            logOutTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            return dialog;
        }

        public void dismiss() {
            // Skips the window call for a non-Activity or finishing context, but still clears the
            // showing flag.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
            setDialogShowing(false);
        }

        public boolean isIsFullscreen() {
            return fullscreen;
        }

        public boolean isShowing() {
            return showing;
        }

        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
            // Only the first back event of a press is decided here: returning true consumes it
            // when back is disabled. Repeats and other keys fall through to the dialog's default
            // handling.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0) {
                return disableBackKey;
            }
            return false;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public void setDialogShowing(boolean showing) {
            this.showing = showing;
        }

        public Builder setDisableBackKey(boolean disableBackKey) {
            this.disableBackKey = disableBackKey;
            return this;
        }

        /**
         * Resolves the message resource; the message is not shown
         */
        public Builder setMessage(int message) {
            String messageText = context.getString(message);
            return this;
        }


        /**
         * Set the negative button text from resource and its listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the positive button text from resource and its listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public void setIsFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        /**
         * Ignores its argument and only returns this for chaining, as setTitle(String) and
         * setTitleIcon also do.
         */
        public Builder setMessage(String message) {
            return this;
        }


        /**
         * Resolves the title resource; the title is not shown
         */
        public Builder setTitle(int title) {
            String titleText = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setTitleIcon(int resId) {
            return this;
        }

        public UserPrivacyDialog show() {

            dialog = create();

            // Uses the same guard as dismiss(), so nothing is shown on a finishing Activity, but
            // the showing flag is still set to true.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
            setDialogShowing(true);
            return dialog;
        }
    }
}
