/*
 * Binds a game feed entry to a list row. inflate must run first: it looks up the text, user photo
 * and app icon views and attaches the profile click handler to the photo. setData then fills those
 * views, building the styled text once per entry with formatText and caching it in the entry's
 * tag. formatText either builds a sentence from string resources or fills the {name} placeholders
 * of the entry's template with styled values.
 */
package com.renlaria.android.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.data.GameFeedEntry;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameFeedHolder extends ListHolder<GameFeedEntry> {

    private ImageView icon, photo;
    private TextView text;
    private final View.OnClickListener mProfileHandler;

    public GameFeedHolder(@NonNull Context ctx, @Nullable ListImageLoaderWrapper imgLoader, View.OnClickListener mProfileHandler) {
        super(ctx, imgLoader);
        this.mProfileHandler = mProfileHandler;
    }

    @Override
    public GameFeedHolder inflate() {
        setContentView(R.layout.apps_feed_item);
        text = (TextView) findViewById(R.id.nc_user_name);
        photo = (ImageView) findViewById(R.id.nc_user_photo);
        icon = (ImageView) findViewById(R.id.nc_post_photo);
        photo.setOnClickListener(mProfileHandler);
        return this;
    }

    @Override
    public View setData(GameFeedEntry data) {
        // The user's uid is stored on the photo view, so the single shared click handler can tell
        // which row was tapped.
        photo.setTag(data.user.uid);
        CharSequence formatted = (CharSequence) data.getTag();
        // Once cached, the text is reused as is on every later bind of the same entry.
        if (formatted == null) {
            formatted = formatText(data);
            data.setTag(formatted);
        }
        text.setText(formatted);

        setImage(photo, data.user.photo, R.drawable.user_placeholder);
        // Index 4 is read directly, so the icons array needs at least five entries.
        setImage(icon, data.app.icons[4], R.drawable.group_placeholder);
        return super.setData(data);
    }

    CharSequence formatText(GameFeedEntry data) {
        SpannableStringBuilder res;
        // With no template, or no parameters to fill it, the sentence is built from the user's
        // name, a gendered resource string and the app title.
        if (TextUtils.isEmpty(data.text_format) || data.text_parameters == null) {
            res = new SpannableStringBuilder(data.user.firstName);
            // The name length is kept so the black span covers only the name, not the text
            // appended after it.
            int userL = res.length();
            res.append(" ");
            String tmp;
            // type 1: game installed, otherwise level reached
            if (data.type == 1)
                tmp = getString(data.user.f ? R.string.games_installed_f : R.string.games_installed_m);
            else tmp = getString(data.user.f ? R.string.games_level_f : R.string.games_level_m, data.level);
            // The bold tags are removed as literal text, so the resource sentence appears
            // unstyled.
            tmp = tmp.replace("<b>", "");
            tmp = tmp.replace("</b>", "");
            Spannable sp = Spannable.Factory.getInstance().newSpannable(tmp);
            res.append(sp);

            res.append(" ");
            res.setSpan(new ForegroundColorSpan(Color.BLACK), 0, userL, 0);

            Spannable sp1 = Spannable.Factory.getInstance().newSpannable(data.app.title);
            sp1.setSpan(new ForegroundColorSpan(getResources().getColorStateList(R.color.link).getDefaultColor()), 0, sp1.length(), 0);
            res.append(sp1);
        } else {
            Pattern pattern = Pattern.compile("\\{([a-zA-Z0-9_]+)\\}");
            Matcher matcher = pattern.matcher(data.text_format);
            int offset = 0;
            res = new SpannableStringBuilder(data.text_format);
            while (matcher.find()) {
                CharacterStyle style;
                String tmp;
                switch (matcher.group(1)) {
                    case "user_name":
                        style = new ForegroundColorSpan(Color.BLACK);
                        tmp = data.user.firstName;
                        break;
                    case "app_name":
                        style = new ForegroundColorSpan(getResources().getColorStateList(R.color.link).getDefaultColor());
                        tmp = data.app.title;
                        break;
                    default:
                        style = new StyleSpan(Typeface.BOLD);
                        // Any other placeholder is looked up by its name in the parameters. A key
                        // for which opt returns null becomes the text "null".
                        tmp = String.valueOf(data.text_parameters.opt(matcher.group(1)));
                        break;
                }
                // Match positions refer to the original template, so offset shifts them by the
                // growth so far. For "{user_name} got {level}" with user "Ann", the first match
                // 0–11 becomes 3 characters, so offset is -8. The second match 16–23 then becomes
                // 8–15.
                int start = offset + matcher.start(), end = offset + matcher.end();
                res.replace(start, end, tmp);
                res.setSpan(style, start, start + tmp.length(), 0);
                offset += tmp.length() - (end - start);
            }
        }
        return res;
    }

}
