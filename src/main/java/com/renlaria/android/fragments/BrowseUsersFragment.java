/*
 * Runs a people search screen: a search field in the action bar, a results list, and a filter
 * panel for country, city, gender, age and relationship. On phones the panel is a slide-down
 * overlay; on tablets it is a fixed column on the right. Query edits, filter changes and closing
 * the panel each end in SearchRunner, which calls loadData(true) and clears the list only when the
 * query and filters changed. loadData asks for 100 rows (50 when preloading), shows at most 50 and
 * keeps the rest in preloadedResults, so the next scroll to the end can append them at once while
 * another page loads. UsersAdapter draws rows from searchResults, and onSubscribeClick changes a
 * row's subscription state before the server answers.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.MultiSectionImageLoaderAdapter;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.ViewUtils;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.execute.SetSubscriptionStatus;
import com.renlaria.android.api.users.UsersSearch;
import com.renlaria.android.data.VKList;
import com.renlaria.android.data.database.City;
import com.renlaria.android.data.database.Country;
import com.renlaria.android.ui.EmptyView;
import com.renlaria.android.ui.Fonts;
import com.renlaria.android.ui.LoadMoreFooterView;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.OverlayTextView;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

public class BrowseUsersFragment extends VKFragment implements BackListener {
    /**
     * Rows the list shows; UsersAdapter and UserPhotosAdapter both index into it, so it must be
     * changed on the UI thread and followed by updateList.
     */
    private ArrayList<UserProfile> searchResults = new ArrayList<UserProfile>();
    /**
     * Rows already fetched but not yet shown; they are appended to searchResults the next time the
     * user reaches the end of the list.
     */
    private ArrayList<UserProfile> preloadedResults = new ArrayList<UserProfile>();
    private FrameLayout content;
    private FrameLayout wrap;

    private ListView list;
    private EmptyView empty;
    private ProgressBar progress;
    private LoadMoreFooterView loadMoreView;
    private UsersAdapter adapter;

    /**
     * True from the moment loadData sends a request until its callback runs; onCreateView reads it
     * to choose between the spinner and the list.
     */
    private boolean dataLoading;
    /**
     * Recomputed after each successful page: the capped total is larger than the shown count and
     * the last page was not empty.
     */
    private boolean moreAvailable;
    /**
     * Server offset for the next page, counted in requested rows, not received ones: a reload of
     * 100 sets it to 100, and a later 50-row preload moves it to 150.
     */
    private int offset;
    private int total;
    /**
     * True while the request in flight is a 50-row preload whose rows go to preloadedResults
     * instead of the list.
     */
    private boolean preloading;
    /**
     * Set when the user reaches the end during a preload; the preload's rows then go straight to
     * the list and a new preload starts after them.
     */
    private boolean preloadOnReady;

    /**
     * True when the last search had no query and no filters; the section header then shows the
     * "now on site" title instead of a result count.
     */
    private boolean isEmpty=false;

    private ListImageLoaderWrapper imgLoader;
    private APIRequest currentReq;
    private SearchView searchView;
    private String query="";

    private View extParamsView;
    private OverlayTextView paramsBtn;
    /**
     * Filter values from the panel; 0 means unset for each of them. Ages are real years (14 to
     * 80), and relation is the spinner position.
     */
    private int country, city, relation, ageFrom, ageTo;

    /**
     * The one pending debounced search, or null; searchDelayed reuses it so that only one is ever
     * queued on the handler.
     */
    private Runnable delayedSearch;

    /**
     * Hash of the query and parameters from the last reload; -1 before any search, so the first
     * reload always runs.
     */
    private int prevHash=-1;

    private Handler handler=new Handler();

    @Override
    public void onAttach(Activity act)
    {
        // Sets up the action bar here rather than in onCreateView, so the first loadData below
        // runs before any view exists, with extParamsView null and no filters sent.
        super.onAttach(act);
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        setTitle(R.string.search);

        // The themed context gives the search field the action bar's colours instead of the
        // fragment's.
        searchView=new SearchView(getActivity().getActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_people));
        searchView.setIconified(false);
        // Swap the search icon and tint the hint text through private SearchView fields
        try
        {
            // Reaches private SearchView fields by name; if a platform build lacks them, the
            // exception is swallowed and the default icon and hint colour stay.
            Field searchField=SearchView.class.getDeclaredField("mSearchButton");
            searchField.setAccessible(true);
            ImageView searchIcon=((ImageView)searchField.get(searchView));
            searchIcon.setImageResource(R.drawable.ic_ab_search);
            searchField=SearchView.class.getDeclaredField("mSearchPlate");
            searchField.setAccessible(true);
            ((TextView)((LinearLayout)searchField.get(searchView)).getChildAt(0)).setHintTextColor(0x80ffffff);
        }catch(Exception ignore){}
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting hides the keyboard and clears focus, so the results are not covered
                // by the keyboard.
                View focus=getActivity().getCurrentFocus();

                BrowseUsersFragment.this.query=query;
                if (focus!=null)
                {
                    InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    focus.clearFocus();
                }

                // A search that is waiting for its 700 ms delay is cancelled and run now instead
                // of running twice; otherwise a fresh runner starts. Either way loadData skips the
                // reload if nothing changed.
                if(delayedSearch!=null){
                    handler.removeCallbacks(delayedSearch);
                    delayedSearch.run();
                    delayedSearch=null;
                }else{
                    new SearchRunner().run();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Only clearing the field starts a search on its own; other typing waits for
                // submit. It is skipped while a request is loading.
                if (newText.length()==0 && !dataLoading)
                {
                    query=newText;
                    searchDelayed();
                }
                // Returning false leaves the suggestion and other default handling to SearchView.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener(){
            @Override
            public boolean onClose()
            {
                // Returning true consumes the close, so SearchView does not clear and collapse
                // itself and the field stays expanded in the bar.
                return true;
            }
        });
        // A very large maximum width lets the expanded field stretch across the whole custom area
        // of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE-10);
        searchView.onActionViewExpanded();
        getActivity().getActionBar().setCustomView(searchView);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        setHasOptionsMenu(true);
        // A "q" argument pre-fills the query; setQuery with false only shows the text, and the
        // loadData call after it performs the search.
        if(getArguments()!=null && getArguments().containsKey("q")){
            query=getArguments().getString("q");
            searchView.setQuery(query, false);
        }

        loadData(true);
    }

    @Override
    public void onDetach(){
        // Removes the search field from the activity's action bar so it does not remain on the
        // next screen.
        getActivity().getActionBar().setCustomView(null);
        getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration cfg)
    {
        super.onConfigurationChanged(cfg);

        // Only the tablet layout depends on orientation: in portrait (width < height) the panel is
        // a narrow column with stacked fields; in landscape it is wider with fields side by side.
        if (Global.isTablet)
        {
            DisplayMetrics dm=getResources().getDisplayMetrics();
            ((LinearLayout) extParamsView.findViewById(R.id.region_wrap)).setOrientation((dm.widthPixels<dm.heightPixels ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
            ((LinearLayout) extParamsView.findViewById(R.id.gender_wrap)).setOrientation((dm.widthPixels<dm.heightPixels ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
            int panelWidth=(dm.widthPixels<dm.heightPixels ? Global.scale(200) : Global.scale(370));
            {
                FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
                // The list area keeps a right margin equal to the panel width so the two do not
                // overlap.
                lp.rightMargin=panelWidth;
                wrap.setLayoutParams(lp);
            }
            {
                FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.RIGHT);
                extParamsView.setLayoutParams(lp);
            }
            ((ViewGroup.MarginLayoutParams)progress.getLayoutParams()).rightMargin=panelWidth/2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds all views in code: content holds wrap (list plus empty view) and the spinner, and
        // then the filter views for the current device type.
        content=new FrameLayout(getActivity());
        content.setBackgroundColor(getResources().getColor(R.color.cards_bg));

        wrap=new FrameLayout(getActivity());
        list=new ListView(getActivity());
        wrap.addView(list);
        empty=EmptyView.create(getActivity());
        empty.setText(R.string.nothing_found);
        empty.setButtonVisible(false);
        wrap.addView(empty);
        // The ListView shows the "nothing found" view itself whenever the adapter has no rows.
        list.setEmptyView(empty);
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(0));
        content.addView(wrap);
        loadMoreView=new LoadMoreFooterView(getActivity());
        // Footer is added before setAdapter and is not selectable; loadData toggles its visibility
        // with moreAvailable.
        list.addFooterView(loadMoreView, null, false);

        progress=new ProgressBar(getActivity());
        // The first loadData from onAttach usually is still running here, so the spinner starts
        // visible and the list hidden.
        progress.setVisibility(dataLoading ? View.VISIBLE : View.GONE);
        wrap.setVisibility(dataLoading ? View.GONE : View.VISIBLE);
        content.addView(progress, new FrameLayout.LayoutParams(Global.scale(40), Global.scale(40), Gravity.CENTER));


        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> listView, View view, int position, long itemID){
                Bundle args=new Bundle();
                // Item ids come from UsersAdapter.getItemId, which returns the user's uid, so the
                // profile screen receives the clicked user's id.
                args.putInt("id", (int)itemID);
                Navigate.to("ProfileFragment", args, getActivity());
            }
        });

        extParamsView=inflater.inflate(R.layout.search_ext_params, null);
        extParamsView.setBackgroundColor(0xffffffff);
        if (!Global.isTablet)
        {
            // On phones the panel is wrapped in a vertical layout with a shadow below it. Any
            // touch that reaches the wrapper itself, not one of the inputs, closes the panel.
            // Returning true for every event keeps touches from reaching the list underneath.
            LinearLayout ll=new LinearLayout(getActivity()){
                @Override
                public boolean onTouchEvent(MotionEvent ev){
                    if(ev.getAction()==MotionEvent.ACTION_DOWN){
                        toggleExtParams();
                        requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
            };
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(extParamsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView shadow=new ImageView(getActivity());
            shadow.setImageResource(R.drawable.full_width_shadow);
            shadow.setScaleType(ImageView.ScaleType.FIT_XY);
            ll.addView(shadow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top padding matches the 48-pixel-scaled button height so the panel opens just
            // below the button.
            ll.setPadding(0, Global.scale(48), 0, 0);
            extParamsView=ll;

            extParamsView.setVisibility(View.GONE);

            ImageView btnShadow=new ImageView(getActivity());
            btnShadow.setImageResource(R.drawable.full_width_shadow);
            btnShadow.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            lp.topMargin=Global.scale(48);
            btnShadow.setLayoutParams(lp);


            paramsBtn=new OverlayTextView(getActivity());
            paramsBtn.setText(R.string.search_params);
            paramsBtn.setTextColor(0xff86888a);
            paramsBtn.setBackgroundColor(0xfff0f1f2);
            paramsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            paramsBtn.setGravity(Gravity.LEFT|Gravity.CENTER);
            paramsBtn.setPadding(Global.scale(12), 0, Global.scale(12), 0);
            paramsBtn.setOverlay(R.drawable.highlight);
            Drawable arrow=getResources().getDrawable(R.drawable.ic_search_arrow_down);
            arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
            paramsBtn.setCompoundDrawables(null, null, arrow, null);

            // The list starts below the button strip so the button never covers the first row.
            lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            lp.topMargin=Global.scale(48);
            wrap.setLayoutParams(lp);

            paramsBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    toggleExtParams();
                }
            });

            // Order matters: FrameLayout draws later children on top, so the button stays above
            // the open panel and the panel above the shadow.
            content.addView(btnShadow);
            content.addView(extParamsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(paramsBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.scale(48), Gravity.TOP));
        }
        else
        {
            DisplayMetrics dm=getResources().getDisplayMetrics();
            ((LinearLayout) extParamsView.findViewById(R.id.region_wrap)).setOrientation((dm.widthPixels<dm.heightPixels ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
            ((LinearLayout) extParamsView.findViewById(R.id.gender_wrap)).setOrientation((dm.widthPixels<dm.heightPixels ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
            int panelWidth=(dm.widthPixels<dm.heightPixels ? Global.scale(200) : Global.scale(370));
            {
                FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
                lp.rightMargin=panelWidth;
                wrap.setLayoutParams(lp);
            }
            // On tablets the panel sits permanently at the top right with the width chosen from
            // orientation, the same rule onConfigurationChanged applies on rotation.
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.RIGHT);
            ((ViewGroup.MarginLayoutParams)progress.getLayoutParams()).rightMargin=panelWidth/2;
            content.addView(extParamsView, lp);
        }

        list.setAdapter(adapter=new UsersAdapter());
        imgLoader=new ListImageLoaderWrapper(new UserPhotosAdapter(), list, new ListImageLoaderWrapper.Listener(){
            @Override
            public void onScrolledToLastItem()
            {
                // Ignores the end of the list while a normal page is loading or when nothing
                // remains; during a preload it still goes on.
                if ((dataLoading && !preloading) || !moreAvailable)
                    return;

                // Reached the end while a preload is still running: marks that preload's rows for
                // the list and asks for a new preload once it finishes.
                if(preloading){
                    preloading=false;
                    preloadOnReady=true;
                }else if(preloadedResults.size()>0){
                    searchResults.addAll(preloadedResults);
                    updateList();
                    preloadedResults.clear();
                    preloading=true;
                    loadData(false);
                }else{
                    // Nothing preloaded (a short first page, for example): fetch the next page
                    // normally.
                    loadData(false);
                }
            }

            @Override
            public void onScrollStarted(){
                // Any scroll of the list hides the keyboard so the results are not covered.
                View focus=getActivity().getCurrentFocus();
                if(focus!=null){
                    InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    focus.clearFocus();
                }
            }
            @Override
            public void onScrollStopped(){

            }
        });

        final Spinner countrySpinner=(Spinner)extParamsView.findViewById(R.id.country_spinner);
        final ArrayList<Country> countries=Country.getCountries(true, true, getString(R.string.edit_choose_country));
        // Country list from the local database, with a prompt entry first; getItemId returns the
        // country id, which the selection listener and loadData both read.
        ArrayAdapter<Country> countryAdapter=new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_spinner_item, countries.toArray(new Country[0])){
            @Override
            public long getItemId(int pos){
                return getItem(pos).id;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent){
                View v=super.getDropDownView(position, convertView, parent);
                if(v instanceof TextView){
                    ((TextView)v).setTypeface(getItem(position).important ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                return v;
            }
        };
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Spinners report a selection when first laid out too; comparing with the stored
                // id keeps that from resetting the city or starting a search.
                if (country!=id)
                {
                    country=(int)id;
                    // A new country makes the old city invalid, so it is reset and the city button
                    // is enabled only once a real country (id > 0) is chosen.
                    city=0;
                    ((TextView) extParamsView.findViewById(R.id.city_btn)).setText(R.string.edit_choose_city);
                    extParamsView.findViewById(R.id.city_btn).setEnabled(country>0);
                    searchDelayed();
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        View.OnClickListener genderClickListener=new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Keeps exactly one of the three gender views selected; loadData reads the choice
                // from their selected state, not from a field.
                View[] views={extParamsView.findViewById(R.id.gender_any), extParamsView.findViewById(R.id.gender_male), extParamsView.findViewById(R.id.gender_female)};
                for (View view : views)
                {
                    view.setSelected(view==v);
                }
                // On tablets the change searches after the debounce; on phones the search runs
                // when the panel is closed.
                if (Global.isTablet)
                    searchDelayed();
            }
        };
        extParamsView.findViewById(R.id.gender_any).setSelected(true);
        extParamsView.findViewById(R.id.gender_any).setOnClickListener(genderClickListener);
        extParamsView.findViewById(R.id.gender_male).setOnClickListener(genderClickListener);
        extParamsView.findViewById(R.id.gender_female).setOnClickListener(genderClickListener);

        ArrayAdapter<String> ageAdapterFrom=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        ageAdapterFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageAdapterFrom.add(getResources().getString(R.string.from));
        ArrayAdapter<String> ageAdapterTo=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        ageAdapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageAdapterTo.add(getResources().getString(R.string.to));
        // Both spinners hold a label at position 0 followed by ages 14 to 80, so position p stands
        // for age p+13.
        for (int i=14; i<=80; i++)
        {
            ageAdapterFrom.add(getString(R.string.age_from, i));
            ageAdapterTo.add(getString(R.string.age_to, i));
        }
        ((Spinner) extParamsView.findViewById(R.id.age_from)).setAdapter(ageAdapterFrom);
        ((Spinner) extParamsView.findViewById(R.id.age_to)).setAdapter(ageAdapterTo);

        AdapterView.OnItemSelectedListener ageSelListener=new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Position 0 is the "any" entry; the rest start at age 14
                int age=pos>0 ? (pos+13) : 0;
                if (parent.getId()== R.id.age_from)
                {
                    // Stops the loop that setSelection starts, since moving the other spinner
                    // calls this listener again.
                    if (ageFrom==age)
                        return;
                    ageFrom=age;
                    if (ageTo<ageFrom && ageTo>0)
                        ((Spinner) extParamsView.findViewById(R.id.age_to)).setSelection(ageFrom-13);
                }
                else
                {
                    if (ageTo==age)
                        return;
                    ageTo=age;
                    if (ageFrom>ageTo && ageTo>0)
                        ((Spinner) extParamsView.findViewById(R.id.age_from)).setSelection(ageTo-13);
                }
                if (Global.isTablet)
                    searchDelayed();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        };
        ((Spinner) extParamsView.findViewById(R.id.age_from)).setOnItemSelectedListener(ageSelListener);
        ((Spinner) extParamsView.findViewById(R.id.age_to)).setOnItemSelectedListener(ageSelListener);

        ArrayAdapter<CharSequence> relationAdapter=ArrayAdapter.createFromResource(getActivity(), R.array.edit_relation_m, android.R.layout.simple_spinner_item);
        relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) extParamsView.findViewById(R.id.relation_spinner)).setAdapter(relationAdapter);
        ((Spinner) extParamsView.findViewById(R.id.relation_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // The relation is kept as the spinner position, with position 0 meaning no filter;
                // loadData sends it as "status" only when greater than 0.
                if (relation!=pos)
                {
                    relation=pos;
                    if (Global.isTablet)
                        searchDelayed();
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        extParamsView.findViewById(R.id.city_btn).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The city button is enabled only once a country is chosen, so the picker always
                // gets a country id.
                selectCity();
            }
        });

        return content;
    }

    private void selectCity()
    {
        CitySelectFragment fragment=new CitySelectFragment();
        Bundle args=new Bundle();
        args.putString("hint", getString(R.string.edit_choose_city));
        args.putInt("country", country);
        // The "none" entry is offered only when a city is already set, so the user can clear it.
        args.putBoolean("show_none", city>0);
        fragment.setArguments(args);
        fragment.setCallback(new CitySelectFragment.CityCallback()
        {
            public void onItemSelected(City item)
            {
                // An item with id 0 or less clears the city filter and restores the prompt text on
                // the button.
                city=item.id;
                if (city>0)
                    ((TextView) extParamsView.findViewById(R.id.city_btn)).setText(item.title);
                else
                    ((TextView) extParamsView.findViewById(R.id.city_btn)).setText(R.string.edit_choose_city);
                if (Global.isTablet)
                    searchDelayed();
            }
        });
        fragment.show(getFragmentManager(), "city");
    }

    /**
     * Debounces searches: each call pushes the one pending SearchRunner 700 ms into the future, so
     * a burst of changes gives one search.
     */
    private void searchDelayed(){
        if(delayedSearch!=null){
            handler.removeCallbacks(delayedSearch);
        }else{
            delayedSearch=new SearchRunner();
        }
        handler.postDelayed(delayedSearch, 700);
    }

    private void toggleExtParams()
    {
        if (extParamsView!=null)
        {
            // The panel is shown or hidden by its visibility alone; on phones paramsBtn always
            // exists here, since toggling is only reachable from phone views.
            if (extParamsView.getVisibility()==View.GONE)
            {
                extParamsView.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    // On API 14 and later the panel fades in while sliding down from 100 scaled
                    // pixels above, and the list dims to 15% so the panel stands out.
                    extParamsView.setAlpha(0f);
                    extParamsView.setTranslationY(Global.scale(-100f));
                    ViewPropertyAnimator anim=extParamsView.animate().alpha(1f).translationY(0f).setDuration(250);
                    // withLayer exists from API 16 and draws the view in a hardware layer during
                    // the animation.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        anim.withLayer();
                    anim.start();
                    anim=wrap.animate().alpha(0.15f).setDuration(250);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        anim.withLayer();
                    anim.start();
                }
                Drawable arrow=getResources().getDrawable(R.drawable.ic_search_arrow_up);
                arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                paramsBtn.setCompoundDrawables(null, null, arrow, null);
                if (getActivity().getCurrentFocus()!=null)
                {
                    InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }
            }
            else
            {
                // Closing reverses the animation in 200 ms; the panel becomes GONE only after
                // that, with an end action on API 16 and later or a 200 ms delayed post before it,
                // so it does not vanish at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    ViewPropertyAnimator anim=extParamsView.animate().alpha(0f).translationY(Global.scale(-100f)).setDuration(200);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        anim.withLayer();
                    anim.start();
                    anim=wrap.animate().alpha(1f).setDuration(200);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        anim.withEndAction(new Runnable(){
                            @Override
                            public void run(){
                                extParamsView.setVisibility(View.GONE);
                            }
                        }).withLayer();
                    else
                        extParamsView.postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                extParamsView.setVisibility(View.GONE);
                            }
                        }, 200);
                    anim.start();
                }
                else
                    extParamsView.setVisibility(View.GONE);
                Drawable arrow=getResources().getDrawable(R.drawable.ic_search_arrow_down);
                arrow.setBounds(0,0,arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                paramsBtn.setCompoundDrawables(null, null, arrow, null);
                // Closing the panel applies the phone filters right away; loadData returns early
                // when nothing changed.
                new SearchRunner().run();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the image loader before its views go, then drops every view reference; callbacks
        // check these for null or check the activity before use.
        imgLoader.deactivate();
        list=null;
        wrap=null;
        content=null;
        extParamsView=null;
        imgLoader=null;
        adapter=null;
        progress=null;
        loadMoreView=null;
        empty=null;
        // Cancels the running search so its callback does not update views that no longer exist.
        if (currentReq!=null)
        {
            currentReq.cancel();
            currentReq=null;
        }
    }

    private void updateList()
    {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; the
        // adapter check skips views destroyed in the meantime.
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (adapter!=null)
                {
                    adapter.notifyDataSetChanged();
                    imgLoader.updateImages();
                }
            }
        });
    }

    /**
     * Returns false only when a reload has the same query and filters as the last one, and
     * SearchRunner then leaves the list as it is. A page load (reload false) always sends.
     */
    private boolean loadData(boolean reload)
    {
        Bundle xparams=new Bundle();
        // Filters come from the panel views; before onCreateView has run the panel is null and the
        // search has no filters.
        if (extParamsView!=null)
        {
            // Reads the country from the spinner's item id, not the country field; the city is
            // sent only together with a country.
            int country=(int) ((Spinner) extParamsView.findViewById(R.id.country_spinner)).getSelectedItemId();
            if (country>0)
            {
                xparams.putInt("country", country);
                if (city>0)
                    xparams.putInt("city", city);
            }
            if (ageFrom>0)
                xparams.putInt("age_from", ageFrom);
            if (ageTo>0)
                xparams.putInt("age_to", ageTo);
            // Gender is sent as "sex" 2 for male or 1 for female and left out for "any".
            if (extParamsView.findViewById(R.id.gender_male).isSelected())
                xparams.putInt("sex", 2);
            else if (extParamsView.findViewById(R.id.gender_female).isSelected())
                xparams.putInt("sex", 1);
            if (relation>0)
                xparams.putInt("status", relation);
        }
        // Skip a reload when the query and parameters are unchanged
        if (reload)
        {
            // Fingerprint of query and parameters: the query hash plus each key's and value's
            // hashes, so the order of keys does not change it.
            int hash=query.hashCode();
            Set<String> keys=xparams.keySet();
            for(String key : keys){
                hash+=key.hashCode()+xparams.get(key).hashCode();
            }
            if (hash==prevHash)
                return false;
            prevHash=hash;
            // A new search replaces whatever is still loading, a preload included.
            if (currentReq!=null)
                currentReq.cancel();
            preloading=false;
            preloadOnReady=false;
        }
        isEmpty=query.length()==0 && xparams.size()==0;
        dataLoading=true;
        // The request sends the text currently in the field, while the hash above and isEmpty use
        // the stored query.
        String searchText=searchView.getQuery().toString();
        // Preloads fetch 50 rows (one screenful) and normal requests 100, of which the list shows
        // 50 at once.
        final int count=preloading ? 50 : 100;
        currentReq=new UsersSearch(searchText, xparams, reload ? 0 : offset, count).setCallback(new Callback<VKList<UserProfile>>() {
            public void success(VKList<UserProfile> results) {
                dataLoading=false;
                currentReq=null;
                if(getActivity()!=null) {
                    // The new offset assumes every requested row came back: a reload sets it to
                    // count, and a page adds count.
                    if(reload) {
                        offset=count;
                    }else {
                        offset+=count;
                    }
                    ViewUtils.setVisibilityAnimated(wrap, View.VISIBLE);
                    ViewUtils.setVisibilityAnimated(progress, View.GONE);
                    total=results.total();

                    if(preloading){
                        preloadedResults.addAll(results);
                    }else{
                        // A normal 100-row page shows its first 50 rows and stores the rest as the
                        // next preload; a short page shows everything.
                        if(results.size()>50){
                            searchResults.addAll(results.subList(0, 50));
                            preloadedResults.addAll(results.subList(50, results.size()));
                        }else{
                            searchResults.addAll(results);
                        }
                    }

                    preloading=false;
                    // The user reached the end during this load, so the next preload starts right
                    // away at the advanced offset.
                    if(preloadOnReady){
                        preloading=true;
                        preloadOnReady=false;
                        loadData(false);
                    }

                    // The reported total is capped at 1000, and that capped value is shown in the
                    // section title too.
                    total=Math.min(1000, total);
                    // Example: total 230 with 150 shown and a non-empty last page leaves more
                    // available; an empty page ends paging whatever the total says.
                    moreAvailable=total>searchResults.size() && results.size()>0;
                    loadMoreView.setVisible(moreAvailable);

                    updateList();
                }
            }

            public void fail(APIRequest.ErrorResponse error){
                dataLoading=false;
                currentReq=null;
                if(getActivity()!=null) {
                    // A failure just shows the list again with the rows it already had; paging
                    // flags stay so a later scroll can try again.
                    wrap.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            }
        }).exec(getActivity());
        return true;
    }

    /**
     * Supplies one photo URL per row to the list image loader, reading the same searchResults as
     * UsersAdapter.
     */
    protected class UserPhotosAdapter extends MultiSectionImageLoaderAdapter
    {
        public int getItemCount(int section){
            return searchResults.size();
        }

        public int getImageCountForItem(int section, int item)
        {
            return 1;
        }

        public String getImageURL(int section, int item, int image)
        {
            return searchResults.get(item).photo;
        }

        public void imageLoaded(int item, int image, Bitmap bitmap)
        {
            if (list!=null)
            {
                // Loader indices do not count header rows, so the header count is added to get the
                // list position; rows that are off screen are skipped and drawn from the loader's
                // cache in getView.
                item+=list.getHeaderViewsCount();
                if (item>=list.getFirstVisiblePosition() && item<=list.getLastVisiblePosition())
                {
                    View v=list.getChildAt(item-list.getFirstVisiblePosition());
                    if (v!=null)
                    {
                        View vv=v.findViewById(R.id.flist_item_photo);
                        if (vv!=null)
                            ((ImageView) vv).setImageBitmap(bitmap);
                    }
                }
            }
        }

        public int getSectionCount() {
            return 1;
        }

        public boolean isSectionHeaderVisible(int s) {
            // Follows UsersAdapter so both adapters agree on whether the section header takes a
            // row.
            return adapter.isSectionHeaderVisible(s);
        }
    }

    protected class UsersAdapter extends MultiSectionAdapter{
        public int getItemCount(int section){
            return searchResults.size();
        }

        public Object getItem(int section, int position){
            return searchResults.get(position);
        }

        public long getItemId(int section, int position){
            // Positions outside the results, as for the footer, give id 0; other rows give the
            // user's uid, used to open the profile.
            return position>=0 && position<searchResults.size() ? searchResults.get(position).uid : 0;
        }

        public View getView(int section, int position, View convertView) {
            View view=convertView;
            // Listeners are attached only when a row is inflated; the button's tag is rewritten to
            // the current position on every bind, so a recycled row reports its new position.
            if(view==null){
                view=View.inflate(getActivity(), R.layout.suggest_list_item, null);
                ((TextView) view.findViewById(R.id.flist_item_subtext)).setTypeface(Fonts.getRobotoLight());
                view.findViewById(R.id.flist_item_online).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        int p=(Integer)v.getTag();
                        onSubscribeClick(p);
                    }
                });
            }
            // The first, middle and last rows get different backgrounds so the list looks like one
            // card; a single row uses the top background.
            if(position==0){
                view.setBackgroundResource(R.drawable.bg_post_comments_top);
            }else if(position==searchResults.size()-1){
                view.setBackgroundResource(R.drawable.bg_post_comments_btm);
            }else{
                view.setBackgroundResource(R.drawable.bg_post_comments_mid);
            }

            UserProfile u=searchResults.get(position);

            CharSequence name;
            // Verified users get a non-breaking space and a one-character span drawn as the badge,
            // so the badge is not wrapped apart from the name.
            if(u.extra!=null && u.extra.getBoolean("verified")){
                SpannableStringBuilder bldr=new SpannableStringBuilder(u.fullName);
                Spannable sp=Spannable.Factory.getInstance().newSpannable("F");
                Drawable d=getResources().getDrawable(R.drawable.ic_user_verified);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                sp.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                bldr.append("\u00A0");
                bldr.append(sp);
                name=bldr;
            }else{
                name=u.fullName;
            }

            ((TextView) view.findViewById(R.id.flist_item_text)).setText(name);
            ((TextView) view.findViewById(R.id.flist_item_subtext)).setText(u.university);

            // Uses the cached bitmap when the loader has one; otherwise a placeholder, which is
            // chosen by the sign of the uid, until imageLoaded fills it in.
            if(imgLoader.isAlreadyLoaded(u.photo))
                ((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(u.photo));
            else
                ((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(u.uid<0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
            view.findViewById(R.id.flist_item_online).setTag(position);
            boolean added;
            // online holds the subscription state: 0 is none, 1 is subscribed, 2 and -2 are
            // waiting for the server. Positive values show as added, -2 as not added, and 0
            // follows the friend flag.
            if(u.online==0){
                added=u.isFriend;
            }else if(u.online>0){
                added=true;
            }else{
                added=false;
            }
            ((ImageView) view.findViewById(R.id.flist_item_online)).setImageResource(added || u.isFriend ? R.drawable.ic_suggest_added : R.drawable.ic_suggest_add);
            // The button is hidden on the viewer's own row and disabled for friends, who always
            // show as added.
            view.findViewById(R.id.flist_item_online).setVisibility(u.uid!=Global.uid ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.flist_item_online).setEnabled(!u.isFriend);

            return view;
        }

        public String getSectionTitle(int section) {
            // Example: total 1 and total 5 pick different plural forms of "people found"; searches
            // with no query and no filters show a "now on site" title instead.
            return isEmpty ? getString(R.string.now_on_site) : getResources().getQuantityString(R.plurals.people_found, total, total);
        }

        public int getSectionCount() {
            return 1;
        }

        public boolean isSectionHeaderVisible(int s) {
            return searchResults.size()>0;
        }

        @Override
        public int getHeaderLayoutResource(){
            return R.layout.list_cards_section_header;
        }
    }

    protected void onSubscribeClick(int pos){
        final UserProfile p=searchResults.get(pos);
        // 2 and -2 mark a subscription change still in progress
        if(p.online==2 || p.online==-2)
            return;

        boolean needSubscribe;
        // Sets the pending state before the request so the row redraws at once: 0 goes to 2
        // (subscribing), anything else to -2 (unsubscribing).
        if(p.online==0){
            p.online=2;
            adapter.notifyDataSetChanged();
            needSubscribe=true;
        }else{
            p.online=-2;
            adapter.notifyDataSetChanged();
            needSubscribe=false;
        }
        final boolean subscribe=needSubscribe;

        new SetSubscriptionStatus(p.uid, needSubscribe).setCallback(new SimpleCallback<Integer>(getActivity()){
            @Override
            public void success(Integer result){
                // On success the row keeps the final state; positive and negative pending values
                // already drew the same icon as the results.
                p.online=subscribe ? 1 : 0;
            }

            @Override
            public void fail(APIRequest.ErrorResponse err){
                // On failure the previous state is restored and redrawn before the default failure
                // handling of SimpleCallback runs.
                p.online=subscribe ? 0 : 1;
                adapter.notifyDataSetChanged();
                super.fail(err);
            }
        }).exec(getActivity());
    }

    @Override
    public boolean onBackPressed(){
        // On phones Back closes an open panel and is consumed, which applies its filters;
        // otherwise Back goes to the host.
        if(!Global.isTablet && extParamsView.getVisibility()==View.VISIBLE){
            toggleExtParams();
            return true;
        }
        return false;
    }

    /**
     * Runs a reload from the debounce, the submit or the panel closing; the list is cleared and
     * the spinner shown only when loadData actually sent a new search.
     */
    private class SearchRunner implements Runnable {
        @Override
        public void run(){
            // Cleared first so the next searchDelayed makes a new runner instead of reposting one
            // that has already run.
            delayedSearch=null;
            if(getActivity()!=null){
                if(loadData(true)){
                    searchResults.clear();
                    preloadedResults.clear();
                    wrap.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    updateList();
                }
            }
        }
    }
}
