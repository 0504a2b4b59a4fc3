/*
 * Configured with chained setters before show(). show() wraps the single-line field in a padded
 * frame, builds the dialog and, when text is required, keeps the OK button enabled only while the
 * field has text. The listener gets the field's text when OK is pressed, and cancel just closes
 * the dialog.
 */
package com.renlaria.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;

/** A dialog asking for one line of text. */
public class PromptDialog {

	public interface Listener {
		void onFinish(CharSequence text);
	}

	private final Context context;
	private final EditText edit;
	/**
	 * A string resource id; 0 means no title is set.
	 */
	private int title;
	private boolean requireText;
	private Listener listener;

	public PromptDialog(Context context) {
		this.context = context;
		// The field is created here, so setHint works before show.
		edit = new EditText(context);
		edit.setSingleLine();
	}

	public PromptDialog setTitle(int title) {
		this.title = title;
		return this;
	}

	public PromptDialog setHint(int hint) {
		edit.setHint(hint);
		return this;
	}

	public PromptDialog requireText() {
		requireText = true;
		return this;
	}

	public PromptDialog setInputListener(Listener l) {
		listener = l;
		return this;
	}

	public AlertDialog show() {
		FrameLayout wrap = new FrameLayout(context);
		// The horizontal and top padding is scaled with Global.scale; there is no bottom padding.
		wrap.setPadding(Global.scale(16), Global.scale(8), Global.scale(16), 0);
		wrap.addView(edit);
		VKAlertDialog.Builder b = new VKAlertDialog.Builder(context);
		if (title != 0)
			b.setTitle(title);
		final AlertDialog dialog = b.setView(wrap)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The listener receives the field's Editable itself, not a String copy.
						if (listener != null)
							listener.onFinish(edit.getText());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		if (requireText) {
			// getButton returns the button only after the dialog is shown, so the state is set
			// once here and then kept in step with every edit.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(edit.length() > 0);
			edit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Trimming means whitespace alone keeps OK disabled.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
				}
			});
		}
		return dialog;
	}
}
