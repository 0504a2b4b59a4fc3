/*
 * Shows a single fragment full-screen over the system bars, with the fragment class chosen by name
 * from the launching intent. onCreate picks one of three content-container setups by API level,
 * and on newer levels these hand the status-bar, navigation-bar and action-bar sizes to the
 * fragment through setPaddings so it can pad its own chrome. Closing is routed through finish,
 * which waits for the fragment's exit animation before the activity really ends, while forceFinish
 * skips that wait.
 */
package com.renlaria.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renlaria.android.fragments.PhotoViewerFragment;

public class PhotoViewerActivity extends Activity
{
	
	private Fragment fragment;
	private FrameLayout contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// The up arrow is shown only when another activity sits below this one in the task, since
		// there is something to go back to.
		if(!this.isTaskRoot())
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// On Lollipop and later the window draws its own transparent bar backgrounds, and the
		// insets listener below lays the content out under those bars.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			contentView=new FrameLayout(this);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// Negative margins cancel the decor padding set below, so the wrapper still
					// covers the full screen. For example, with a 24px status bar and a 48px
					// navigation bar, the margins are -24 and -48 and the padding is 24 and 48.
					flp.topMargin=-insets.getSystemWindowInsetTop();
					flp.bottomMargin=-insets.getSystemWindowInsetBottom();
					findViewById(R.id.fragment_wrapper).setLayoutParams(flp);
					getWindow().getDecorView().setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
					((ViewGroup)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).setClipToPadding(false);
					((ViewGroup)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).setClipChildren(false);
					((ViewGroup)getWindow().getDecorView()).setClipToPadding(false);
					((ViewGroup)getWindow().getDecorView()).setClipChildren(false);
					((PhotoViewerFragment) fragment).setPaddings(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom(), 0);
					// Top and bottom insets are consumed here because the fragment already
					// received them; only left and right insets pass on to children.
					return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
				}
			});
		}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			// On KitKat the incoming top inset covers the status bar plus the overlaid action bar.
			// With top 80 and a 24px status bar, abHeight is 56. Top and bottom are zeroed before
			// layout so the content is not pushed inward.
			contentView=new FrameLayout(this){
				@Override
				protected boolean fitSystemWindows(Rect insets) {
					int abHeight=insets.top-ViewUtils.getStatusBarHeight();
					((PhotoViewerFragment) fragment).setPaddings(ViewUtils.getStatusBarHeight(), insets.bottom, abHeight);
					Rect newInsets=new Rect(insets);
					newInsets.bottom=0;
					newInsets.top=0;
					return super.fitSystemWindows(newInsets);
				}
			};
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}else{
			contentView=new FrameLayout(this);
		}
		// The id lets the insets listener find this container and is the target of the fragment
		// transaction below.
		contentView.setId(R.id.fragment_wrapper);
		
		setContentView(contentView);

		Bundle args=getIntent().getBundleExtra("args");
		String className=getIntent().getStringExtra("class");
		
		try
		{
			// The name is resolved only inside the fragments package. Any failure, such as an
			// unknown class or a failed instantiation, shows an error toast and finishes.
			Class<?> fragmentClass=Class.forName("com.renlaria.android.fragments."+className);
			fragment=(Fragment) fragmentClass.newInstance();
			fragment.setArguments(getIntent().getBundleExtra("args"));
			getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fragment, "news").commit();
		}
		catch(Exception x)
		{
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((PhotoViewerFragment) fragment).onPrepareDismiss();
	}

	/**
	 * This stays overridden so every close path first plays the fragment's exit animation.
	 */
	@Override
	public void finish() {
		// No fragment to animate if it could not be created
		if(fragment==null){
			super.finish();
			return;
		}
		((PhotoViewerFragment) fragment).animateOut(new Runnable() {
			@Override
			public void run() {
				// The real finish runs only once the animation calls back.
				// overridePendingTransition(0, 0) then suppresses the window transition so it does
				// not play on top of it.
				PhotoViewerActivity.super.finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home/up item behaves exactly like the back button.
		if(item.getItemId()==android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the activity at once, without the exit animation.
	 */
	public void forceFinish(){
		super.finish();
	}
}
