/*
 * Models one gift in a catalog with its price, read from JSON or restored from a Parcel. The
 * Parcel constructor reads id, thumb, price and priceStr in the same order writeToParcel writes
 * them, so the two must change together.
 */
package com.renlaria.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlaria.android.Global;

import org.json.JSONObject;

public class CatalogedGift extends Model implements Parcelable {

    /**
     * Holds only the gift's id and the single thumbnail URL chosen for the screen.
     */
    public static class Gift {
        public int id;
        public String thumb;
    }

    public Gift gift = new Gift();
    public int price;
    public String priceStr;

    public CatalogedGift(JSONObject src) {
        JSONObject g = src.optJSONObject("gift");
        if (g != null) {
            gift.id = g.optInt("id");
            // Screens denser than 1.5 get thumb_256 and others thumb_96, with thumb_48 as the
            // fallback and null after that; without a gift object, id stays 0 and thumb stays
            // null.
            gift.thumb = g.optString(Global.displayDensity > 1.5f ? "thumb_256" : "thumb_96", null);
            if (gift.thumb == null)
                gift.thumb = g.optString("thumb_48", null);
        }
        price = src.optInt("price");
        // priceStr is null when absent, while price defaults to 0.
        priceStr = src.optString("price_str", null);
    }

    protected CatalogedGift(Parcel in) {
        gift.id = in.readInt();
        gift.thumb = in.readString();
        price = in.readInt();
        priceStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gift.id);
        dest.writeString(gift.thumb);
        dest.writeInt(price);
        dest.writeString(priceStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds gifts through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CatalogedGift> CREATOR = new Parcelable.Creator<CatalogedGift>() {
        @Override
        public CatalogedGift createFromParcel(Parcel source) {
            return new CatalogedGift(source);
        }

        @Override
        public CatalogedGift[] newArray(int size) {
            return new CatalogedGift[size];
        }
    };
}
