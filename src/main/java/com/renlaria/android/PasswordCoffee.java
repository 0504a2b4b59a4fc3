/*
 * Runs the PIN flow for an activity, and the constructor's mode picks the path. Mode 0 launches
 * the PIN entry screen when a PIN is on but not yet entered. Mode 1 opens a dialog to set a first
 * PIN or change the stored one. Each dialog checks its input through PinCodeData, saves the new
 * PIN there, and sends a broadcast so listeners can refresh. On bad input the dialog is simply
 * shown again.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PasswordCoffee {

	/**
	 * Exact number of characters each PIN field must hold; shorter and longer input are both
	 * rejected.
	 */
	private static final int MAX_INPUT = 4;

	/**
	 * Host activity that every dialog and toast is attached to.
	 */
	private Activity activity;

	/**
	 * Any mode other than 0 or 1 only shows an error toast.
	 */
	public PasswordCoffee(Activity ctx, int mode) {
		activity = ctx;
		if (mode == 0) {
			if (PinCodeData.pinCode()) {
				if (!PinCodeData.entered()) {
					Intent pinCheck = new Intent(ctx, PinCodeViewCoffee.class);
					// NO_HISTORY keeps the PIN screen out of the back stack, so it cannot be
					// returned to with Back.
					pinCheck.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					ctx.startActivity(pinCheck);
				}
			}
		} else if (mode == 1) {
			// With no PIN stored yet there is no old PIN to ask for, so the dialog for setting a
			// first PIN is shown instead.
			if (PinCodeData.isEmptyPinCode()) {
				setPinCode();
			} else {
				changePinCode();
			}
		} else {
			Toast.makeText(ctx, "Входящий параметр в конструктор неверный",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a dialog with three stacked fields: old PIN, new PIN and confirmation. The positive
	 * button saves only when all three checks pass.
	 */
	private void changePinCode() {
		VKAlertDialog.Builder alertDialog = new VKAlertDialog.Builder(activity);

		alertDialog.setTitle("Изменение pin-кода");

		alertDialog
				.setMessage("Внимание! Pin-код должен иметь не более и не менее 4 знаков");

		final EditText oldPinCode = new EditText(activity);
		// Numeric keypad with masked input; the signed and decimal flags also allow '-' and '.' to
		// be typed.
		oldPinCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		final EditText setPinCode = new EditText(activity);
		setPinCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		final EditText confirmSetPinCode = new EditText(activity);
		confirmSetPinCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		oldPinCode.setSingleLine();
		setPinCode.setSingleLine();
		confirmSetPinCode.setSingleLine();

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.addView(oldPinCode);
		ll.addView(setPinCode);
		ll.addView(confirmSetPinCode);

		oldPinCode.setHint("Введите старый pin-код");
		setPinCode.setHint("Введите новый pin-код");
		confirmSetPinCode.setHint("Подтвердите новый pin-код");

		alertDialog.setView(ll);

		alertDialog.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alertDialog.setPositiveButton("Установить",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Non-short-circuit & evaluates all three length checks. For example,
						// inputs of 4, 4 and 3 characters fail here, before any PIN comparison.
						if (oldPinCode.getText().toString().length() == MAX_INPUT
								& setPinCode.getText().toString().length() == MAX_INPUT
								& confirmSetPinCode.getText().toString()
										.length() == MAX_INPUT) {
							// The old PIN must match the stored one and the new entry must equal
							// its confirmation before anything is saved.
							if (PinCodeData.checkNormalPinCode(oldPinCode
									.getText().toString())
									&& setPinCode
											.getText()
											.toString()
											.equals(confirmSetPinCode.getText()
													.toString())) {
								PinCodeData.setPinCode(setPinCode.getText()
										.toString());
								// The permission argument limits delivery to receivers that hold
								// it.
								VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.PIN_UPDATE_LABEL"),"com.renlaria.android.permission.ACCESS_DATA");
							} else {
								// Re-checks the old PIN so the toast names the failed check. A
								// wrong old PIN is reported first, even if the new entries also
								// differ.
								if (!PinCodeData.checkNormalPinCode(oldPinCode
										.getText().toString())) {
									Toast.makeText(activity, "Старый pin-код не правильный",
											Toast.LENGTH_SHORT).show();
									// Builds and shows a fresh dialog; the values just typed are
									// not carried over.
									changePinCode();
								} else {
									Toast.makeText(activity,
											"Pin-код не совпадает с подтверждением",
											Toast.LENGTH_SHORT).show();
									changePinCode();
								}
							}
						} else {
							Toast.makeText(activity, "Недопустимое количество знаков",
									Toast.LENGTH_SHORT).show();
							changePinCode();
						}
					}
				});

		alertDialog.show();
	}

	/**
	 * Same flow as changePinCode, but with no old-PIN field, for when no PIN is stored yet.
	 */
	private void setPinCode() {
		VKAlertDialog.Builder alertDialog = new VKAlertDialog.Builder(activity);

		alertDialog.setTitle("Установка pin-кода");

		alertDialog
				.setMessage("Внимание! Pin-код должен иметь не более и не менее 4 знаков");

		final EditText setPinCode = new EditText(activity);
		setPinCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		final EditText confirmSetPinCode = new EditText(activity);
		confirmSetPinCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		setPinCode.setSingleLine();
		confirmSetPinCode.setSingleLine();

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.addView(setPinCode);
		ll.addView(confirmSetPinCode);

		setPinCode.setHint("Введите pin-код");
		confirmSetPinCode.setHint("Подтвердите pin-код");

		alertDialog.setView(ll);

		alertDialog.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alertDialog.setPositiveButton("Установить",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both fields must be exactly MAX_INPUT long before they are compared.
						if (setPinCode.getText().toString().length() == MAX_INPUT
								& confirmSetPinCode.getText().toString()
										.length() == MAX_INPUT) {
							if (setPinCode
									.getText()
									.toString()
									.equals(confirmSetPinCode.getText()
											.toString())) {
								PinCodeData.setPinCode(setPinCode.getText()
										.toString());
								Toast.makeText(activity, "Pin-код установлен",
										Toast.LENGTH_SHORT).show();
								VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.PIN_UPDATE_LABEL"),"com.renlaria.android.permission.ACCESS_DATA");
							} else {
								Toast.makeText(activity,
										"Pin-код не совпадает с подтверждением",
										Toast.LENGTH_SHORT).show();
								// On a mismatch the dialog is rebuilt empty, so both fields must
								// be typed again.
								setPinCode();
							}
						} else {
							Toast.makeText(activity, "Недопустимое количество знаков",
									Toast.LENGTH_SHORT).show();
							setPinCode();
						}
					}
				});

		alertDialog.show();
	}
}
