/*
 * Inflates a title bar row with a back icon, a name label, a settings icon and a full-screen icon,
 * and sets them up from XML attributes when it is built with an AttributeSet. Every constructor
 * calls initView first, which looks up the four child views once, so the later code and
 * setOnClickListener can rely on them. One listener is shared by all four children, and it
 * receives whichever child view was clicked.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.util.L;

import io.zendavel.joylite.R;

public class TitleBarLayout extends LinearLayout implements View.OnClickListener {
	private ImageView backButton;
	private ImageView setCamButton;
	private TextView camNameText;
	private ImageView fullScreenButton;

	public TitleBarLayout(Context context) {
		super(context);
		initView(context);
		L.i("TitleBarLayout", "TitleBarLayout 2");
	}

	private void initView(Context context) {
		// Inflating with this as the root attaches the layout's children directly to this
		// LinearLayout, so the findViewById lookups below search those children.
		View v = View.inflate(context, R.layout.common_layou_title_bar, this);
		backButton = (ImageView) v.findViewById(R.id.img_title_back);
		camNameText = (TextView) v.findViewById(R.id.txt_cam_name);
		setCamButton = (ImageView) v.findViewById(R.id.img_set_cam);
		fullScreenButton = (ImageView) v.findViewById(R.id.img_full_screen);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Overrides the View method so the listener goes to the four children rather than to the bar
	 * itself. A null argument falls back to this class's onClick, which does nothing with the
	 * click.
	 */
	public void setOnClickListener(@Nullable View.OnClickListener li) {
		OnClickListener listener;
		if (null == li)
			listener = this;
		else {
			listener = li;
		}
		backButton.setOnClickListener(listener);
		camNameText.setOnClickListener(listener);
		setCamButton.setOnClickListener(listener);
		fullScreenButton.setOnClickListener(listener);
	}

	public TitleBarLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// Attribute values are read through the R.styleable.TitleBarLayout_ indices that aapt
		// generates from the TitleBarLayout styleable entries.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBarLayout);
		if (ta != null) {
			// The back icon is visible by default. INVISIBLE keeps its layout space, so the title
			// does not shift when the icon is hidden.
			boolean backVisible = ta.getBoolean(R.styleable.TitleBarLayout_titleBackVisible, true);
			backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);

			String titleText = ta.getString(R.styleable.TitleBarLayout_titleNameText);
			camNameText.setText(titleText);
			// -1 marks an absent attribute. When no drawable is given, the label's compound
			// drawables are cleared instead.
			int drawableRid = ta.getResourceId(R.styleable.TitleBarLayout_titleNameDrawable, -1);
			if (drawableRid != -1) {
				camNameText.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						ContextCompat.getDrawable(context,
								drawableRid), null);
			} else {
				camNameText.setCompoundDrawables(null, null, null, null);
			}

			// A missing icon resource hides the button but keeps its layout space, the same way
			// the back icon is hidden.
			int camSetIconRes = ta.getResourceId(R.styleable.TitleBarLayout_titleCamSetIcon, -1);
			if (camSetIconRes != -1) {
				setCamButton.setImageResource(camSetIconRes);
			} else {
				setCamButton.setVisibility(View.INVISIBLE);
			}

			int fullScreenIconRes = ta.getResourceId(R.styleable.TitleBarLayout_titleFullScreenIcon, -1);
			if (fullScreenIconRes != -1) {
				fullScreenButton.setImageResource(fullScreenIconRes);
			} else {
				fullScreenButton.setVisibility(View.INVISIBLE);
			}
		}
		ta.recycle();
	}

	/**
	 * This constructor does not read the styled attributes, so the XML settings only take effect
	 * through the two-argument constructor.
	 */
	public TitleBarLayout(Context context, @Nullable AttributeSet attrs,
						  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

}
