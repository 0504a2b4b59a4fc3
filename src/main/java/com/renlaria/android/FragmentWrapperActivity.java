package com.renlaria.android;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.renlaria.android.fragments.BackListener;
import com.renlaria.android.ui.ActivityResulter;

import java.util.ArrayList;

public class FragmentWrapperActivity extends VKActivity {

	private static final String[] PACKAGES = {"fragments", "fragments.userlist", "fragments.messages", "fragments.photos",
			"fragments.discussions", "fragments.settingscoffee", ""};

	private final ArrayList<ActivityResulter> resulters = new ArrayList<>();

	public static Class<?> findClass(String name) throws ClassNotFoundException {
		if (name.contains("."))
			return Class.forName(name);
		for (String pkg : PACKAGES) {
			try {
				return Class.forName("com.renlaria.android." + (pkg.length() > 0 ? pkg + "." : "") + name);
			} catch (ClassNotFoundException ignore) {
			}
		}
		throw new ClassNotFoundException(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout wrapper = new FrameLayout(this);
		wrapper.setId(R.id.fragment_wrapper);
		setContentView(wrapper);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			if (getIntent().getBooleanExtra("transparent", false))
				getActionBar().hide();
		}
		if (savedInstanceState != null)
			return;
		try {
			Fragment fragment = (Fragment) findClass(getIntent().getStringExtra("class")).newInstance();
			Bundle args = getIntent().getBundleExtra("args");
			fragment.setArguments(args != null ? args : new Bundle());
			getFragmentManager().beginTransaction().add(R.id.fragment_wrapper, fragment, "content").commit();
		} catch (Exception x) {
			Log.w("vk", x);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentByTag("content");
		if (fragment instanceof BackListener && ((BackListener) fragment).onBackPressed())
			return;
		super.onBackPressed();
	}

	public void registerActivityResult(ActivityResulter resulter) {
		resulters.add(resulter);
	}

	public void unregisterActivityResult(ActivityResulter resulter) {
		resulters.remove(resulter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityResulter resulter : new ArrayList<>(resulters))
			resulter.onActivityResult(requestCode, resultCode, data);
	}
}
