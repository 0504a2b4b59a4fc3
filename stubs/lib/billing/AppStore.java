// Stands in for the app store's in-app billing service: a purchase always answers unpaid.
// Only a test's own call (setPurchasedForTest) marks a product paid.
package billing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AppStore {

	private static final Set<String> purchased = new HashSet<>();

	public static void setPurchasedForTest(String sku) {
		purchased.add(sku);
	}

	public static boolean isPurchased(String sku) {
		return purchased.contains(sku);
	}

	/** Answers through the fragment's onActivityResult, as the store's purchase screen does. */
	public static void buy(final Fragment fragment, final String sku, final int requestCode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				fragment.onActivityResult(requestCode, isPurchased(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("sku", sku));
			}
		});
	}
}
