/*
 * Clickable list row that shows a Data entry's text and runs that entry's click function when
 * tapped; bind keeps the last Data so onClick can reach it.
 */
package com.renlaria.android.ui.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.ViewUtils;
import com.renlaria.android.functions.VoidF0;

import me.grishka.appkit.views.UsableRecyclerView;

public class SettingsSelectFriendHolder extends RecyclerHolder<SettingsSelectFriendHolder.Data>
        implements UsableRecyclerView.Clickable {

    public static class Data {
        public final Object text; //int or string
        public final VoidF0 clickFunc;

        public Data(Object text, VoidF0 clickFunc) {
            this.text = text;
            this.clickFunc = clickFunc;
        }
    }

    final TextView textView;
    /**
     * Set only by bind; onClick dereferences it, so a click before the first bind throws
     * NullPointerException.
     */
    Data lastData;

    public SettingsSelectFriendHolder(ViewGroup parent) {
        super(R.layout.settings_select_friends, parent);

        textView = $(android.R.id.text1);
    }

    @Override
    public void bind(Data item) {
        lastData = item;
        ViewUtils.setText(textView, item.text);
    }

    @Override
    public void onClick() {
        lastData.clickFunc.f();
    }

}
