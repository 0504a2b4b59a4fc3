/*
 * Holds a gift catalog category read either from JSON or from a Parcel. It keeps a name, a title,
 * a gift list, and a SparseArray that indexes the same gifts by gift id. Both constructors fill
 * items and cache together, so when there is no item list both stay null. writeToParcel writes
 * only the list, and the Parcel constructor rebuilds the index from it.
 */
package com.renlaria.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCategory extends Model implements Parcelable{
    public String name;
    public String title;
    @Nullable
    public List<CatalogedGift> items;

    @Nullable
    public SparseArray<CatalogedGift> cache;

    public GiftCategory(JSONObject src){
        name=src.optString("name");
        title=src.optString("title");
        JSONArray items_ =src.optJSONArray("items");
        if(items_ !=null) {
            items = new ArrayList<>(items_.length());

            // Gifts with the same id keep only the last one in cache, while items keeps every one.
            cache=new SparseArray<>(items_.length());
            for (int i = 0; i< items_.length(); i++) {
                JSONObject obj= items_.optJSONObject(i);
                // Entries that are not objects are skipped, so items can be shorter than the JSON
                // array.
                if (obj != null) {
                    CatalogedGift gift=new CatalogedGift(obj);
                    items.add(gift);
                    cache.put(gift.gift.id,gift);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        // A size of -1 marks a null list, unlike 0, which restores as an empty list with an empty
        // cache.
        dest.writeInt(items==null?-1:items.size());
        if (items != null)
            dest.writeList(this.items);
    }

    public GiftCategory(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        int size=in.readInt();
        if(size>=0) {
            items=new ArrayList<>(size);
            // readList appends into the new list, and the size given above only sets its starting
            // capacity.
            in.readList(this.items, CatalogedGift.class.getClassLoader());

            cache=new SparseArray<>(size);
            for(CatalogedGift itm: items)
                cache.put(itm.gift.id,itm);
        }

    }

    public static final Parcelable.Creator<GiftCategory> CREATOR = new Parcelable.Creator<GiftCategory>() {
        @Override
        public GiftCategory createFromParcel(Parcel source) {
            return new GiftCategory(source);
        }

        @Override
        public GiftCategory[] newArray(int size) {
            return new GiftCategory[size];
        }
    };
}
