/*
 * Robolectric tests for the PIN lock. With the PIN on, choosing "Заблокировать" in the side menu
 * starts PinCodeViewCoffee, and entering a wrong code there counts one attempt without unlocking.
 * With the PIN off, pinLock starts no activity.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

	@Before
	public void session() {
		// Each test starts from the same stored session data.
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@Test
	public void menuPinEntryLocksAndWrongCodeCounts() {
		PinCodeData.onPinCode();
		MenuListData.returnPos("PIN");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.left_menu);
		// The entry is found by its title, so the test does not depend on the order of the menu.
		int pin = MenuTest.menuTitles(main).indexOf("Заблокировать");
		menu.performItemClick(null, pin, pin);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PinCodeViewCoffee.class.getName(), started.getComponent().getClassName());

		PinCodeViewCoffee lock = Robolectric.buildActivity(PinCodeViewCoffee.class, started).setup().get();
		// The code field is taken as the focused view inside the content root's first child.
		EditText field = (EditText) ((android.view.ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0).findFocus();
		// The code 1234 is taken as wrong here: one attempt is counted, PIN entry is not marked as
		// done, and the lock screen stays open.
		field.setText("1234");
		assertEquals(1, PinCodeData.getAttempsCount());
		assertFalse(PinCodeData.entered());
		assertFalse(lock.isFinishing());
	}

	@Test
	public void noLockWithoutPin() {
		PinCodeData.offPinCode();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GlobalMethodsCoffee.pinLock(main);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
