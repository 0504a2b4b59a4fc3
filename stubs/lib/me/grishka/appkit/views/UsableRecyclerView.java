// Stands in for AppKit's UsableRecyclerView (me.grishka.appkit, not served by any registry): a RecyclerView
// whose item holders that implement Clickable get their onClick when the item is tapped.
package me.grishka.appkit.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UsableRecyclerView extends RecyclerView {

	public interface Clickable {
		void onClick();
	}

	public UsableRecyclerView(Context context) {
		super(context);
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			public void onChildViewAttachedToWindow(View view) {
				final ViewHolder holder = getChildViewHolder(view);
				if (holder instanceof Clickable) {
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							((Clickable) holder).onClick();
						}
					});
				}
			}

			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}
}
