/*
 * Hosts a search screen whose toolbar SearchView drives two panels: a list of recent searches or
 * live suggestions while the user types, and a two-tab pager of result fragments once a query is
 * submitted. Typing goes through onQueryTextChange, which stores the text in queryString, switches
 * to the list panel and asks SuggestionRepository for suggestions. Submitting goes through
 * onQueryTextSubmit, which moves the query to the top of the history and passes it to every
 * registered Search. Tapping a history or suggestion entry resubmits it through the SearchView, so
 * every path ends in the same submit. With the fromPlayer extra, the saved search string is
 * restored, and leaving the screen restarts MainActivity as a fresh task.
 */
package com.hd.deebplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.Config;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.hd.deebplayer.R;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.fragments.SearchGalleryFragment;
import com.hd.deebplayer.fragments.SearchYoutubeFragment;
import com.hd.deebplayer.provider.SearchHistory;
import com.hd.deebplayer.search.FragmentListener;
import com.hd.deebplayer.search.Search;
import com.hd.deebplayer.suggestion.SuggestionAdapter;
import com.hd.deebplayer.suggestion.SuggestionRepository;
import com.hd.deebplayer.utils.ATEUtils;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.Helpers;
import com.hd.deebplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchTabActivity extends BaseActivity implements
        SearchView.OnQueryTextListener, View.OnTouchListener,
        FragmentListener, SuggestionAdapter.OnItemClickListener {
    private static final String TAG = SearchTabActivity.class.getSimpleName();

    /**
     * Page indexes in the pager. getItem and getPageTitle map them to fragments and titles, and
     * getCount has to stay in step with them.
     */
    private static final int YOUTUBE_TAB = 0;
    private static final int GALLERY_TAB = 1;

    public static final String FIELD_NAME = "name";
    public static final String FIELD_ID = "_id";

    /**
     * Text last accepted by onQueryTextChange, which onQueryTextSubmit, the pager adapter and
     * hideInputManager all read. It is null until the first change, unless it is restored from
     * preferences for a launch from the player.
     */
    public String queryString = null;

    private SearchView mSearchView;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Receivers registered through addSearch. Each one gets onTextQuery on every submit, in
     * registration order.
     */
    private ArrayList<Search> mSearches = new ArrayList<>();
    private boolean mFromPlayer;
    private int mAccentColor;
    /**
     * Panel holding the tabs and pager; the code toggles it opposite mSearchListRoot.
     */
    @BindView(R.id.tab_root)
    LinearLayout mTabRoot;
    @BindView(R.id.suggestions_list)
    RecyclerView mSearchResultList;
    @BindView(R.id.suggestions_history_list)
    RecyclerView mSearchHistoryRV;
    @BindView(R.id.search_root)
    LinearLayout mSearchListRoot;
    @BindView(R.id.recent_header)
    RelativeLayout mRecentHeader;
    @BindView(R.id.btn_clear)
    Button mBtnClearAll;
    private TabLayout mTabLayout;
    /**
     * Recent searches in display order: onCreate reverses the stored array, and each submit
     * inserts at index 0.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    private SuggestionAdapter mSuggestionAdapter;

    @Override
    public void addSearch(Search search) {
        mSearches.add(search);
    }

    @Override
    public void removeSearch(Search search) {
        mSearches.remove(search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tab);
        // Must run right after setContentView, because it fills the @BindView fields that the
        // click listener and the later steps use.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
        Log.e("SearchDebug", "" + mFromPlayer);

        // From the player, the previous search is restored so that it appears in the SearchView
        // and reaches the pager's first fragments.
        if (mFromPlayer)
            queryString = PreferencesUtility.getSearchString();

        String ateKey = Helpers.getATEKey(this);
        ATEUtils.setStatusBarColor(this, ateKey, Config.primaryColor(this, ateKey));
        mAccentColor = Config.accentColor(this, ateKey);

        // Wipes both the stored history and the in-memory list, then hides the recent header and
        // list, since an empty history has nothing to show.
        mBtnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeebUtils.deleteSuggestionHistory(SearchTabActivity.this);
                mSearchHistoryList.clear();
                mSuggestionAdapter.notifyDataSetChanged();
                mRecentHeader.setVisibility(View.GONE);
                mSearchHistoryRV.setVisibility(View.GONE);
            }
        });

        final ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager gets the initial query here, so fragments created now receive it through
        // newInstance.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), queryString, mFromPlayer);
        viewPager.setAdapter(viewPagerAdapter);

        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(viewPager);

        // Each tab gets its own inflated TextView. updateTabTextColor casts getCustomView to
        // TextView, so this loop has to run before any color update.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            title.setAllCaps(true);

            title.setTextColor(Color.GRAY);
            mTabLayout.getTabAt(i).setCustomView(title);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Whenever the page changes, the selected tab's text takes the accent color and the
            // rest turn gray.
            @Override
            public void onPageSelected(int position) {
                updateTabTextColor(position);
                mTabLayout.setSelectedTabIndicatorColor(mAccentColor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set default on create
        viewPager.setCurrentItem(YOUTUBE_TAB);
        // The listener above only reacts to page changes, so the starting tab is colored here
        // directly.
        updateTabTextColor(YOUTUBE_TAB);
        mTabLayout.setSelectedTabIndicatorColor(mAccentColor);

        PlaylistLoader.preFetchYoutubePlayList(this, false);

        // History is shown in reverse of the stored order, e.g. stored [x, y, z] shows as [z, y,
        // x]. With no stored history, the recent header and list are hidden.
        String[] searchItems = DeebUtils.getSuggestionHistory(this);
        if (searchItems != null) {
            mSearchHistoryList.addAll(Arrays.asList(searchItems));
            Collections.reverse(mSearchHistoryList);
        } else {
            mRecentHeader.setVisibility(View.GONE);
            mSearchHistoryRV.setVisibility(View.GONE);
        }
        // This activity is the adapter's click listener, so tapping a history entry comes back
        // through onItemClick.
        mSuggestionAdapter = new SuggestionAdapter(this, mSearchHistoryList, this);
        mSearchHistoryRV.setAdapter(mSuggestionAdapter);

    }

    /**
     * Paints the tab at position in the accent color and every other tab gray. For example, with
     * position 1 of two tabs, tab 0 turns gray and tab 1 takes the accent.
     */
    private void updateTabTextColor(int position) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TextView title = (TextView) mTabLayout.getTabAt(i).getCustomView();
            if (i == position) {
                title.setTextColor(mAccentColor);
            } else {
                title.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Supplies the two result pages. FragmentPagerAdapter calls getItem only when a page's
     * fragment does not exist yet, so the stored term reaches only fragments created after it is
     * set. Queries reach existing fragments through the Search listeners instead.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private String mSearchTerm;
        private boolean mFromPlayer;

        private ViewPagerAdapter(FragmentManager fragmentManager, String searchTerm, boolean fromPlayer) {
            super(fragmentManager);
            mSearchTerm = searchTerm;
            mFromPlayer = fromPlayer;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = SearchYoutubeFragment.newInstance(mSearchTerm, mFromPlayer);

            if (position == YOUTUBE_TAB) {
                fragment = SearchYoutubeFragment.newInstance(mSearchTerm, mFromPlayer);
            } else if (position == GALLERY_TAB) {
                fragment = SearchGalleryFragment.newInstance(mSearchTerm);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == YOUTUBE_TAB) {
                return getString(R.string.youtube);
            } else if (position == GALLERY_TAB) {
                return getString(R.string.gallery);
            }
            // Positions beyond the two known tabs get no title.
            return null;
        }

        private void setTextQueryChanged(String query) {
            this.mSearchTerm = query;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Builds the SearchView and opens it expanded and focused. A non-empty restored query is put
     * in the field without being submitted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem mSearchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        // Detaches the magnifier icon from its parent so it is no longer drawn in the field.
        ImageView magImage = mSearchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        ((ViewGroup) magImage.getParent()).removeView(magImage);

        mSearchView.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, R.color.window_background_black));
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads the tapped row from the SearchView's suggestion cursor by its FIELD_NAME
                // column, which throws if the column is absent. It then resubmits the row so the
                // normal change and submit path runs.
                Cursor cursor = mSearchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                String suggestion = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_NAME));
                mSearchView.setQuery(suggestion, true);
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setIconified(false);
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view leaves the screen. Returning false keeps the view
                // from collapsing while the activity finishes.
                finish();
                return false;
            }
        });
        mSearchView.requestFocus();
        mSearchItem.expandActionView();

        //Set the search string
        if (TextUtils.isEmpty(queryString)) {
            mSearchView.setQueryHint(getString(R.string.search_library));
        } else {
            // setQuery fires onQueryTextChange, but the text equals queryString, so that handler
            // returns early and the panels stay as they are.
            mSearchView.setQuery(queryString, false);
            hideInputManager();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from a player launch starts MainActivity with NEW_TASK and CLEAR_TASK, which clears
        // the current task so MainActivity becomes its root. This activity then finishes.
        if (item.getItemId() == android.R.id.home) {
            if (mFromPlayer) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Reads queryString, which onQueryTextChange updated as the text was typed or set, rather
        // than the query argument.
        mTabRoot.setVisibility(View.VISIBLE);
        mSearchListRoot.setVisibility(View.GONE);
        if (queryString != null) {
            DeebUtils.saveSuggestionHistory(this, queryString);
            if (mSearchHistoryList != null) {
                // Moves the query to the top of the list, because reversing, appending and
                // reversing back inserts at index 0. For [c, b, a] and query b: remove gives [c,
                // a], reverse gives [a, c], append gives [a, c, b], and reverse gives [b, c, a].
                if (mSearchHistoryList.contains(queryString)) {
                    mSearchHistoryList.remove(queryString);
                    Collections.reverse(mSearchHistoryList);
                    mSearchHistoryList.add(queryString);
                    Collections.reverse(mSearchHistoryList);
                } else {
                    Collections.reverse(mSearchHistoryList);
                    mSearchHistoryList.add(queryString);
                    Collections.reverse(mSearchHistoryList);
                }
            } else {
                mSearchHistoryList = new ArrayList<>();
                mSearchHistoryList.add(queryString);
            }

            mSuggestionAdapter.notifyDataSetChanged();
            // Only pages the pager creates later see this term; the Search listeners below receive
            // it now.
            viewPagerAdapter.setTextQueryChanged(queryString);
        }

        // Runs even when queryString is null, and then hands null to each listener.
        for (Search search : mSearches) {
            search.onTextQuery(queryString);
        }

        // Hiding the keyboard also records the query in SearchHistory.
        hideInputManager();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning early on unchanged text keeps a programmatic setQuery with the current query
        // from switching panels. From the player, an emptied field is ignored, which keeps the
        // restored query.
        if (query.equals(queryString)) {
            return true;
        } else if (mFromPlayer && TextUtils.isEmpty(query)) {
            return true;
        }
        queryString = query;
        mTabRoot.setVisibility(View.GONE);
        mSearchListRoot.setVisibility(View.VISIBLE);
        // Empty text shows the recent-history list and non-empty text shows live suggestions. The
        // next check also hides the history when there is none.
        if (TextUtils.isEmpty(queryString)) {
            mSearchResultList.setVisibility(View.GONE);
            mRecentHeader.setVisibility(View.VISIBLE);
            mSearchHistoryRV.setVisibility(View.VISIBLE);
        } else {
            mSearchResultList.setVisibility(View.VISIBLE);
            mRecentHeader.setVisibility(View.GONE);
            mSearchHistoryRV.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(queryString) && mSearchHistoryList.size() == 0) {
            mRecentHeader.setVisibility(View.GONE);
            mSearchHistoryRV.setVisibility(View.GONE);
        }

        // Runs on every accepted change, including one that empties the field.
        getSuggestions();
        return true;
    }

    /**
     * Each call registers a new observer on the repository's LiveData for the current query. The
     * observer is tied to this activity's lifecycle, so it is dropped when the activity is
     * destroyed.
     */
    private void getSuggestions() {
        SuggestionRepository.getInstance().getSuggestions(queryString).observe(SearchTabActivity.this,
                new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        if (s != null) {
                            JsonParser parser = new JsonParser();
                            JsonArray json_array = parser.parse(s).getAsJsonArray();
                            // Flattens the JSON array, nested arrays included, into one list by
                            // stripping brackets and quotes and splitting on commas. For example,
                            // ["q",["q a","q b"]] becomes q,q a,q b and then three entries, shown
                            // through a fresh adapter each time.
                            String modifiedStr = json_array.toString().replace("[", "").replace("]", "")
                                    .replace("\"", "");
                            List<String> elements = Arrays.asList(modifiedStr.split(","));
                            SuggestionAdapter suggestionAdapter = new SuggestionAdapter(SearchTabActivity.this
                                    , elements, SearchTabActivity.this);
                            mSearchResultList.setAdapter(suggestionAdapter);
                            Log.e("SearchDebug", "fga");
                        }
                    }
                });
    }

    /**
     * An entry with text is submitted through the SearchView, which runs onQueryTextChange and
     * then onQueryTextSubmit. An empty entry only returns to the tabs.
     */
    @Override
    public void onItemClick(int position, String query) {
        if (!TextUtils.isEmpty(query))
            mSearchView.setQuery(query, true);

        mSearchListRoot.setVisibility(View.GONE);
        mTabRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard on any touch of a view this listener is attached to. Returning false lets
     * the touch still reach that view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        hideInputManager();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before onCreateOptionsMenu has created the SearchView. Otherwise it hides the
     * soft keyboard, drops focus and saves queryString in SearchHistory.
     */
    public void hideInputManager() {
        if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(
                        mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
            SearchHistory.getInstance(this).addSearchString(queryString);
        }
    }

    @Override
    public void onBackPressed() {
        // From the player, back rebuilds MainActivity as a new task. Otherwise an open suggestion
        // panel is first closed back to the tabs, and only while the tabs are shown does back
        // leave normally.
        if (mFromPlayer) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else
            if (!mTabRoot.isShown()) {
            // Back and display appropriate items
            mSearchListRoot.setVisibility(View.GONE);
            mTabRoot.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
