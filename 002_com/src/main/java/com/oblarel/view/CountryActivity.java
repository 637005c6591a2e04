/*
 * Lets the user pick a country code from a searchable list grouped by first letter and returns the
 * choice as the activity result. onCreate binds the views and loads the list from a serialized
 * cache file; if the cache is missing or empty, it loads the list from a bundled asset instead. It
 * then attaches the listeners. The text watcher filters names by substring into filteredCountries,
 * and the adapter shows either that list or the full one. A tapped row is looked up against those
 * same two lists, and the search and back icons swap the title bar and search bar.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.net.BeanFactory;
import com.oblarel.utility.FileUtil;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.PinnedListView;
import com.oblarel.view.customview.TipScrollBar;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends BaseActivity {

    private ImageView backButton;
    private PinnedListView listView;
    private TextView coverTextView;
    private CountryAdapter adapter;
    /**
     * The full list, filled by loadCountries; it is cleared and set to null once a country is
     * selected.
     */
    private List<CountryCode> countries;
    /**
     * Matches for the current query; it is empty while the search text is empty, which makes item
     * clicks fall back to countries.
     */
    private List<CountryCode> filteredCountries = new ArrayList<>();

    private EditText searchEditText;

    private LinearLayout emptyLayout;

    private RelativeLayout titleBar;
    private LinearLayout searchBar;
    private ImageView searchIcon;
    private ImageView searchBackIcon;

    private TipScrollBar tipScrollBar = null;//滑块

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_activity);

        // initViews must run first because loadCountries uses listView and coverTextView, and
        // loadCountries creates the adapter and countries that the listeners read.
        initViews();
        loadCountries();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_country_empty);
        coverTextView = (TextView) findViewById(R.id.tv_country_cover);
        tipScrollBar = (TipScrollBar) findViewById(R.id.tsb_city_scrollbar);
        tipScrollBar.setVisibility(View.VISIBLE);
        listView = (PinnedListView) findViewById(android.R.id.list);
        listView.setCoverTextView(coverTextView);
        listView.setTipScrollBar(tipScrollBar);
        searchEditText = (EditText) findViewById(R.id.et_county_search);
        titleBar = (RelativeLayout) findViewById(R.id.rlTitleBar);
        searchBar = (LinearLayout) findViewById(R.id.llSearchBar);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        searchBackIcon = (ImageView) findViewById(R.id.iv_search_back);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // After a selection countries is null, so any further clicks are ignored.
                if (countries == null) {
                    return;
                }
                // The list position counts header views, so it is shifted to a data index; for
                // example, with one header, a tap at position 3 reads index 2.
                position -= listView.getHeaderViewsCount();
                CountryCode code = null;
                // The filtered list is used only when it has an entry at this index; with no
                // search text it is empty, so the full list is used.
                if (filteredCountries != null && filteredCountries.size() > position) {
                    code = filteredCountries.get(position);
                } else {
                    code = countries.get(position);
                }
                Intent intent = new Intent();
                // The caller reads the chosen CountryCode from the result intent under this key.
                intent.putExtra("extra_countrycode_key", code);
                CountryActivity.this.setResult(RESULT_OK, intent);
                countries.clear();
                countries = null;
                CountryActivity.this.finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search restores the full list, hides the empty layout and shows the
                // cover text again if there are any countries.
                if(s.length() == 0) {
                    emptyLayout.setVisibility(View.GONE);
                    filteredCountries.clear();
                    adapter.updateAndnotifyDataSetChanged(countries);
                    if (countries.size() > 0) {
                        coverTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    filteredCountries.clear();
                    for (CountryCode code : countries) {
                        // A case-sensitive substring test, so a query matches anywhere in the
                        // name, not just at its start.
                        if (code.getName().contains(s)) {
                            filteredCountries.add(code);
                        }
                    }
                    adapter.updateAndnotifyDataSetChanged(filteredCountries);
                    emptyLayout.setVisibility(filteredCountries.size() == 0 ? View.VISIBLE : View.GONE);
                    // INVISIBLE hides the cover text without freeing its space while nothing
                    // matches.
                    coverTextView.setVisibility(filteredCountries.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //搜索按钮点击切换标题栏和搜索条
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                titleBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                // The letter scroll bar is hidden in search mode, and the back icon shows it
                // again.
                tipScrollBar.setVisibility(View.INVISIBLE);
            }
        });

        //返回按钮点击切换标题栏和搜索条
        searchBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                searchBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                tipScrollBar.setVisibility(View.VISIBLE);
                // Leaving search also closes the keyboard the search field opened.
                hideSoftInputWindow(v);
            }
        });
    }
    public void hideSoftInputWindow(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active; flags 0 requests no special
        // hide behaviour.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(v.getWindowToken(),
                    0);
        }

    }

    private void loadCountries() {
        // The cache lives in the app's private files directory.
        File file = new File(getFilesDir(), "country.cache");
        Object caches = FileUtil.readObject(file.getAbsolutePath());
        // The instanceof test also rejects null, so a cache of any other type is ignored.
        if (caches != null && caches instanceof List) {
            this.countries = (List<CountryCode>) caches;
        }
        // When the cache gives nothing, the asset is parsed and written back to the cache, so
        // later starts read the file instead.
        if (this.countries == null || this.countries.size() == 0) {
            this.countries = BeanFactory.parseCountryCodes(FileUtil.readAsset(this, "country.txt").toString());
            FileUtil.writeObject(countries, file.getAbsolutePath());
        }
        adapter = new CountryAdapter();
        listView.setAdapter(adapter);
        adapter.updateAndnotifyDataSetChanged(countries);
        if (countries != null && countries.size() > 0) {
            coverTextView.setVisibility(View.VISIBLE);
        }
    }

    private class CountryAdapter extends BaseAdapter {
        private List<CountryCode> items;
        private LayoutInflater inflater;

        public CountryAdapter() {
            items = new ArrayList<CountryCode>();
            inflater = getLayoutInflater();
        }

        /**
         * The codes are copied into the adapter's own list, so clearing filteredCountries later
         * does not empty what is on screen until the next update.
         */
        public void updateAndnotifyDataSetChanged(List<CountryCode> codes) {
            items.clear();
            items.addAll(codes);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position past the end of the list.
            return (this.items == null || position >= this.items.size()) ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view; the ViewHolder stored in
            // the tag avoids repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.country_list_item, parent, false);
                viewHolder.firstLetter = (TextView) convertView.findViewById(R.id.tv_country_first_letter);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_country_name);
                viewHolder.code = (TextView) convertView.findViewById(R.id.tv_country_code);
                viewHolder.splitLine = convertView.findViewById(R.id.view_split_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CountryCode code = (CountryCode) getItem(position);
            viewHolder.firstLetter.setText(code.getFirstLetter());
            viewHolder.name.setText(code.getName());
            viewHolder.code.setText(String.format(getResources().getString(R.string.country_code_format), code.getCode()));
            // The first item of each letter group shows its letter, plus a split line above it
            // unless it is the very first row.
            if (code.isFirstInGroup()) {
                viewHolder.firstLetter.setVisibility(View.VISIBLE);
                if (position > 0) {
                    viewHolder.splitLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.splitLine.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE keeps the letter column's width, so names stay aligned across rows.
                viewHolder.firstLetter.setVisibility(View.INVISIBLE);
                viewHolder.splitLine.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView firstLetter;
            TextView name;
            TextView code;
            View splitLine;
        }
    }
}
