/*
 * Shows today's and upcoming birthdays from the local cache as two card sections, each with its
 * own header row. onStart marks the fragment active and, while no result is held, starts a
 * background Loader that reads both lists. The Loader stores the lists in the shared result field
 * only if the fragment still exists and is active, then refreshes the merged adapter. Two section
 * adapters read that field and are chained in a MergeAdapter for the list; ImagesAdapter wrappers
 * over the same two adapters, added in the same order, feed avatar loading. Rows cache their
 * formatted subtitle on the entry's tag.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.background.AsyncTask;
import com.renlaria.android.cache.Cache;
import com.renlaria.android.ui.MergeAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;
import com.renlaria.android.ui.imageloader.MergeImageLoaderAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdaysFragment extends BaseListFragment {
   private MergeAdapter mAdapter;
   private TodayAdapter mTodayAdapter;
   private UpcomingAdapter mUpcomingAdapter;
   /**
    * True only between onStart and onStop; the Loader reads it before applying a result or error.
    */
   private boolean mActive;
   /**
    * Null until the first successful load; both section adapters treat null as empty, so the list
    * has no rows until then.
    */
   private Result result;
   /**
    * Indexed by bMonth-1, so month 1 maps to the first entry of the array.
    */
   private String[] mMonths;
   private MergeImageLoaderAdapter imageLoaderAdapter;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRefreshEnabled(false);
      mMonths = getResources().getStringArray(R.array.months_full);
      // The null checks build the adapters only once per instance, which fixes the section order
      // as today first, then upcoming.
      if (mAdapter==null) {
         mAdapter=new MergeAdapter();
         mAdapter.addAdapter(mTodayAdapter=new TodayAdapter());
         mAdapter.addAdapter(mUpcomingAdapter=new UpcomingAdapter());
      }
      if (imageLoaderAdapter==null) {
         imageLoaderAdapter=new MergeImageLoaderAdapter();
         // Added in the same order as the section adapters so the image positions line up with the
         // list sections.
         imageLoaderAdapter.addAdapter(new ImagesAdapter(mTodayAdapter));
         imageLoaderAdapter.addAdapter(new ImagesAdapter(mUpcomingAdapter));
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      getActivity().getActionBar().setDisplayShowTitleEnabled(true);
      setTitle(R.string.birthdays_title);
   }

   @Override
   public void onStart() {
      super.onStart();
      mActive=true;
      // A held result is kept across stop and start; a load happens only while nothing has arrived
      // yet.
      if (result==null) loadData();
   }

   @Override
   public void onStop() {
      super.onStop();
      mActive=false;
   }

   @Override
   public void setListViewAppearance(ListView v) {
      super.setListViewAppearance(v);
      contentView.setBackgroundColor(getResources().getColor(R.color.cards_bg));
      v.setDivider(null);
      v.setDividerHeight(0);
      v.setHeaderDividersEnabled(false);
      v.setSelector(android.R.color.transparent);
      v.setDrawSelectorOnTop(true);
   }

   @Override
   protected void onDataLoaded(List d) {
      super.onDataLoaded(d);
      invalidate();
   }

   @Override
   protected ListAdapter getAdapter() {
      return mAdapter;
   }

   @Override
   protected void doLoadData() {
      new Loader(this).execPool();
   }

   @Override
   public void onActivityCreated(Bundle state) {
      super.onActivityCreated(state);
      // When the view is recreated with a result already held, the adapter is only notified, with
      // no reload.
      if (result==null) loadData();
      else invalidate();
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      UserProfile profile=(UserProfile) mAdapter.getItem(position);
      if (profile != null) openProfile(profile.uid);
   }

   private void invalidate() {
      mAdapter.notifyDataSetChanged();
   }

   @Override
   protected ListImageLoaderAdapter getImageLoaderAdapter() {
      return imageLoaderAdapter;
   }

   private void showGiftsCatalog(UserProfile user) {
      Bundle args=new Bundle();
      args.putParcelable("user", user);
      Navigate.to("GiftsCatalogFragment", args, getActivity());
   }

   private void openProfile(int user_id) {
      Bundle args=new Bundle();
      args.putInt("id", user_id);
      Navigate.to("ProfileFragment", args, getActivity());
   }

   private static class Result {
      public final List<Cache.BirthdayEntry> today;
      public final List<Cache.BirthdayEntry> upcoming;

      private Result(List<Cache.BirthdayEntry> today, List<Cache.BirthdayEntry> upcoming) {
         this.today=today;
         this.upcoming=upcoming;
      }
   }

   private static class Loader extends AsyncTask<Void, Void, Result> {
      private final WeakReference<BirthdaysFragment> mFragment;

      private Loader(BirthdaysFragment fragment) {
         mFragment=new WeakReference<BirthdaysFragment>(fragment);
      }

      @Override
      protected Result doInBackground(Void... args) throws Throwable {
         // Both cache reads run on the background thread; a throw from either goes to onError and
         // no partial Result is kept.
         return new Result(Cache.getTodayBirthdays(), Cache.getUpcomingBirthdays());
      }

      @Override
      protected void onError(Throwable ex) {
         BirthdaysFragment fragment=mFragment.get();
         // The WeakReference keeps the task from holding the fragment. Results are applied only
         // between onStart and onStop; one that comes while stopped is dropped and onStart loads
         // again.
         if (fragment!=null&&fragment.mActive) {
            // Every failure reaches the base fragment as the same generic ErrorResponse; the
            // Throwable itself is not passed on.
            fragment.onError(new APIRequest.ErrorResponse(0, ""));
         } else if (fragment!=null) {
            // Clears the loading flag even though the outcome is dropped, so the load is marked as
            // finished.
            fragment.dataLoading=false;
         }
      }

      @Override
      protected void onPostExecute(Result result) {
         BirthdaysFragment fragment=mFragment.get();
         if (fragment!=null&&fragment.mActive) {
            fragment.result=result;
            // The empty list only drives the base callback; the rows are read from the result just
            // stored.
            fragment.onDataLoaded(new ArrayList());
         } else if (fragment!=null) {
            fragment.dataLoading=false;
         }
      }
   }

   /**
    * Position 0 is the header and entry i sits at position i+1; with 3 entries getCount is 4 and
    * getItem(2) returns today.get(1).
    */
   private class TodayAdapter extends BaseAdapter {
      private final static int TYPE_HEADER=0;
      private final static int TYPE_ITEM=1;

      @Override
      public int getCount() {
         // An empty or missing list gives 0 rows, so no header is shown for an empty section.
         return isEmpty() ? 0 : result.today.size()+1;
      }

      @Override
      public Cache.BirthdayEntry getItem(int position) {
         return result.today.get(position-1);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public boolean isEmpty() {
         return result==null||result.today==null||result.today.isEmpty();
      }

      @Override
      public int getItemViewType(int position) {
         return position > 0 ? TYPE_ITEM : TYPE_HEADER;
      }

      @Override
      public int getViewTypeCount() {
         // Both section adapters use one numbering of view types: header 0, today row 1, upcoming
         // row 2, hence 3 types each.
         return 3;
      }

      @Override
      public boolean isEnabled(int position) {
         // Headers are disabled, so list clicks only reach entry rows.
         return getItemViewType(position)!=TYPE_HEADER;
      }

      @Override
      public boolean areAllItemsEnabled() {
         return false;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         int type=getItemViewType(position);
         View view=null;
         switch (type) {
            case TYPE_HEADER:
               TextView v=(TextView) convertView;
               if (v==null) {
                  v=(TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_cards_section_header, parent, false);
               }
               v.setText(R.string.today);
               view=v;
               break;

            case TYPE_ITEM:
               TodayHolder holder;
               // A recycled item view carries its holder in its tag, set in TodayHolder.inflate.
               if (convertView==null)
                  holder=new TodayHolder().inflate(parent);
               else holder=(TodayHolder) convertView.getTag();
               view=holder.setData(getItem(position));
               break;
         }
         return view;
      }
   }

   /**
    * Binds one today row; the holder is stored as the view's tag and also listens for clicks on
    * the action button.
    */
   private class TodayHolder implements View.OnClickListener {
      private ImageView avatar;
      private TextView title;
      private TextView subtitle;
      private View action;
      private View convertView;

      public TodayHolder inflate(ViewGroup root) {
         convertView=LayoutInflater.from(root.getContext())
               .inflate(R.layout.list_item_today_birthday, root, false);
         avatar=(ImageView) convertView.findViewById(R.id.avatar);
         title=(TextView) convertView.findViewById(R.id.title);
         subtitle=(TextView) convertView.findViewById(R.id.subtitle);
         action=convertView.findViewById(R.id.action);
         action.setOnClickListener(this);
         convertView.setTag(this);
         return this;
      }

      public View setData(Cache.BirthdayEntry data) {
         // Only a bitmap the loader already holds is shown; otherwise the placeholder stays until
         // ImagesAdapter.imageLoaded sets the bitmap on the visible row.
         avatar.setImageDrawable(imgLoader.isAlreadyLoaded(data.photo)
               ? new BitmapDrawable(imgLoader.get(data.photo))
               : avatar.getResources().getDrawable(R.drawable.user_placeholder));

         title.setText(data.fullName);
         // The subtitle is built once per entry and cached in its tag, so later binds reuse the
         // same text, age included.
         SpannableStringBuilder sb=(SpannableStringBuilder) data.getTag();
         if (sb==null) {
            sb=new SpannableStringBuilder();
            // A year above 0 means the age can be computed; otherwise the subtitle is only the
            // "today" string.
            if (data.bYear > 0) {
               sb.append(getString(R.string.birthday_subtitle_today));
               int age=TimeUtils.getAge(data.bDay, data.bMonth, data.bYear);
               CharSequence s=getResources().getQuantityString(R.plurals.profile_age_years, age, age);
               sb.append(s);
               // The bold span covers just the age text appended last: with sb 20 chars long and s
               // 8 chars, it spans 12 to 20.
               sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length()-s.length(), sb.length(), 0);
            } else {
               sb.append(getString(R.string.today));
            }
            data.setTag(sb);
         }
         subtitle.setText(sb);
         // The entry is stored on the button so onClick can read back which row was tapped.
         action.setTag(data);
         return convertView;
      }

      @Override
      public void onClick(View v) {
         if (v==action) {
            // The tag holds the Cache.BirthdayEntry set in setData, cast here to UserProfile for
            // the gifts catalog.
            UserProfile profile=(UserProfile) v.getTag();
            showGiftsCatalog(profile);
         }
      }
   }

   /**
    * Same header-plus-rows layout as TodayAdapter, but with row type 2 and card backgrounds chosen
    * by position.
    */
   private class UpcomingAdapter extends BaseAdapter {
      private final static int TYPE_HEADER=0;
      private final static int TYPE_ITEM=2;

      @Override
      public int getCount() {
         return isEmpty() ? 0 : result.upcoming.size()+1;
      }

      @Override
      public Cache.BirthdayEntry getItem(int position) {
         return result.upcoming.get(position-1);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public boolean isEmpty() {
         return result==null||result.upcoming==null||result.upcoming.isEmpty();
      }

      @Override
      public int getItemViewType(int position) {
         return position > 0 ? TYPE_ITEM : TYPE_HEADER;
      }

      @Override
      public int getViewTypeCount() {
         return 3;
      }

      @Override
      public boolean isEnabled(int position) {
         return getItemViewType(position)!=TYPE_HEADER;
      }

      @Override
      public boolean areAllItemsEnabled() {
         return false;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         int type=getItemViewType(position);
         View view=null;
         switch (type) {
            case TYPE_HEADER:
               TextView v=(TextView) convertView;
               if (v==null) {
                  v=(TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_cards_section_header, parent, false);
               }
               v.setText(R.string.upcoming_birthdays);
               view=v;
               break;

            case TYPE_ITEM:
               UpcomingHolder holder;
               if (convertView==null)
                  holder=new UpcomingHolder().inflate(parent);
               else holder=(UpcomingHolder) convertView.getTag();
               convertView=holder.setData(getItem(position));
               // A single entry gets the full card; otherwise position 1 is the top, getCount()-1
               // the bottom, and the rest the middle. With 3 entries (count 4): 1 top, 2 middle, 3
               // bottom.
               convertView.setBackgroundResource(result.upcoming.size()==1
                     ? R.drawable.bg_post
                     : position==1
                     ? R.drawable.bg_post_comments_top
                     : position==getCount()-1
                     ? R.drawable.bg_post_comments_btm
                     : R.drawable.bg_post_comments_mid);
               view=convertView;
               break;
         }
         return view;
      }
   }

   /**
    * Binds one upcoming row; the holder is kept as the view's tag for reuse.
    */
   private class UpcomingHolder {
      private ImageView avatar;
      private TextView title;
      private TextView subtitle;
      private View convertView;

      public UpcomingHolder inflate(ViewGroup root) {
         convertView=LayoutInflater.from(root.getContext())
               .inflate(R.layout.list_item_upcoming_birthday, root, false);
         avatar=(ImageView) convertView.findViewById(R.id.avatar);
         title=(TextView) convertView.findViewById(R.id.title);
         subtitle=(TextView) convertView.findViewById(R.id.subtitle);
         convertView.setTag(this);
         return this;
      }

      public View setData(Cache.BirthdayEntry data) {
         avatar.setImageDrawable(imgLoader.isAlreadyLoaded(data.photo)
               ? new BitmapDrawable(imgLoader.get(data.photo))
               : avatar.getResources().getDrawable(R.drawable.user_placeholder));

         title.setText(data.fullName);
         SpannableStringBuilder sb=(SpannableStringBuilder) data.getTag();
         if (sb==null) {
            sb=new SpannableStringBuilder();

            // Builds midnight of tomorrow; Calendar is lenient by default, so adding one to
            // DAY_OF_YEAR on the last day of the year rolls over to January 1 of the next year.
            Calendar tomorrow=Calendar.getInstance();
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            tomorrow.set(Calendar.DAY_OF_YEAR, tomorrow.get(Calendar.DAY_OF_YEAR)+1);

            Calendar bday=Calendar.getInstance();
            bday.set(Calendar.MONTH, data.bMonth-1);
            bday.set(Calendar.DAY_OF_MONTH, data.bDay);
            bday.set(Calendar.MINUTE, 0);
            bday.set(Calendar.HOUR_OF_DAY, 0);
            bday.set(Calendar.SECOND, 0);
            bday.set(Calendar.MILLISECOND, 0);
            // The birthday takes tomorrow's year, not today's, so on the last day of the year a
            // January 1 birthday still equals tomorrow.
            bday.set(Calendar.YEAR, tomorrow.get(Calendar.YEAR));

            // An exact millisecond match at midnight shows the "tomorrow" string; otherwise the
            // day number and full month name, such as "5 " plus mMonths[2] for 5 March.
            if (bday.getTimeInMillis()==tomorrow.getTimeInMillis()) {
               sb.append(getString(R.string.tomorrow));
            } else {
               sb.append(String.valueOf(data.bDay));
               sb.append(' ');
               sb.append(mMonths[data.bMonth-1]);
            }

            if (data.bYear > 0) {
               sb.append(getString(R.string.birthday_subtitle_upcoming));
               // One is added to the value TimeUtils.getAge returns, and the sum is what the
               // subtitle shows for the coming birthday.
               int age=TimeUtils.getAge(data.bDay, data.bMonth, data.bYear)+1;
               CharSequence s=getResources().getQuantityString(R.plurals.profile_age_years, age, age);
               sb.append(s);
               // As in today rows, only the trailing age text is made bold.
               sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length()-s.length(), sb.length(), 0);
            }

            data.setTag(sb);
         }
         subtitle.setText(sb);
         return convertView;
      }
   }

   /**
    * Presents one section adapter to the image loader, asking for one photo per entry row and none
    * for the header.
    */
   private class ImagesAdapter implements ListImageLoaderAdapter {
      private final ListAdapter mAdapter;

      private ImagesAdapter(ListAdapter adapter) {
         mAdapter=adapter;
      }

      @Override
      public int getCount() {
         return mAdapter.getCount();
      }

      @Override
      public int getImageCountForItem(int position) {
         // Position 0 is the section header, which has no avatar.
         return position > 0 ? 1 : 0;
      }

      @Override
      public String getImageURL(int position, int index) {
         Cache.BirthdayEntry entry=(Cache.BirthdayEntry) mAdapter.getItem(position);
         // Gives null when the wrapped adapter returns no entry.
         return entry!=null ? entry.photo : null;
      }

      @Override
      public void imageLoaded(int position, int index, Bitmap bitmap) {
         // Adds the ListView's header view count to turn the position into a list position, then
         // ignores rows outside the visible range; rows scrolled in later get the bitmap from
         // setData.
         int pos=position+list.getHeaderViewsCount();
         if (pos < list.getFirstVisiblePosition()||pos > list.getLastVisiblePosition()) return;
         // Child views are indexed from the first visible position, so the offset is subtracted.
         View v=list.getChildAt(pos-list.getFirstVisiblePosition());
         if (v==null) return;
         v=v.findViewById(R.id.avatar);
         if (v==null) return;
         ((ImageView) v).setImageBitmap(bitmap);
      }
   }
}
