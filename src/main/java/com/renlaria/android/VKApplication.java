/*
 * At start, saves the application context in a static field for code with no Context of its own,
 * such as ViewUtils, and runs Global.load(). It also reports each activity's creation and
 * destruction to ActUt. The other lifecycle callbacks do nothing.
 */
package com.renlaria.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class VKApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Global.load();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				ActUt.add(activity);
			}
			public void onActivityDestroyed(Activity activity) {
				ActUt.remove(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
	}
}
