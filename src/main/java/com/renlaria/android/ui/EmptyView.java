/*
 * Stacks a centred TextView and a Button with a 12-unit top margin in a vertical layout with 16
 * units of padding. The setters pass text, button label, visibility and click listener straight to
 * those two views.
 */
package com.renlaria.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.R;

/** The text of an empty list (or of a failed load), with an optional button under it. */
public class EmptyView extends LinearLayout {

	/**
	 * Both views are created once in the constructor, and every accessor relies on them.
	 */
	private TextView text;
	private Button button;

	public EmptyView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(Global.scale(16), Global.scale(16), Global.scale(16), Global.scale(16));
		text = new TextView(context);
		text.setTextAppearance(context, R.style.EmptyTextView);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The button starts visible; callers hide it with setButtonVisible(false).
		button = new Button(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Global.scale(12);
		addView(button, lp);
	}

	public static EmptyView create(Context context) {
		return new EmptyView(context);
	}

	/**
	 * res is a string resource id, as in TextView.setText(int).
	 */
	public void setText(int res) {
		text.setText(res);
	}

	public void setText(CharSequence s) {
		text.setText(s);
	}

	public CharSequence getText() {
		return text.getText();
	}

	public void setButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button frees its space and margin in the layout.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setButtonText(int res) {
		button.setText(res);
	}

	public void setOnBtnClickListener(View.OnClickListener l) {
		button.setOnClickListener(l);
	}
}
