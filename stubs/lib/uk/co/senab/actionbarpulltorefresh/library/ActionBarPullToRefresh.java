// Stand-in for ActionBar-PullToRefresh (not taken from a registry): sets a PullToRefreshLayout up with
// its listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {

		private OnRefreshListener listener;

		/**
		 * Does nothing here; the library marks every child of the layout as pullable.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(final PullToRefreshLayout layout) {
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					if (listener != null)
						listener.onRefreshStarted(layout);
				}
			});
		}
	}
}
