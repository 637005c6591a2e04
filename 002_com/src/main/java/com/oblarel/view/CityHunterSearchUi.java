/*
 * Binds the search bar of the host activity: a back button, the search field and a divider. Field
 * events become calls on CityHunterSearchUiController: a search-key or enter press sends the
 * trimmed text to onSearchClicked, and emptying a non-empty field calls onSearchCleared. The
 * activity drives everything else through the public methods, which set the shown word, the
 * cursor, the keyboard and the divider.
 */
package com.oblarel.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CityHunterSearchUi {
    private TextView backButton;
    private EditText searchEdit;
    private Activity activity;
    /**
     * Text before the latest edit, kept so afterTextChanged can tell that a non-empty field became
     * empty.
     */
    private String lastText;
    private CityHunterSearchUiController controller;
    private SearchResultFragment searchFragment;
    /**
     * Static, so the value written by setBts is shared by every instance.
     */
    static String bts;
    private View divider;

    /**
     * The activity must already have its content view, since the constructor looks up views in it.
     */
    public static CityHunterSearchUi create(Activity activity, CityHunterSearchUiController controller) {
        return new CityHunterSearchUi(activity, controller);
    }

    private CityHunterSearchUi(Activity activity, CityHunterSearchUiController controller) {
        this.activity = activity;
        this.controller = controller;

        bindViews();
        setListeners();
    }

    private void bindViews() {
        backButton = (TextView) this.activity.findViewById(R.id.cc_search_back);
        searchEdit = (EditText) activity.findViewById(R.id.edit_search);
        divider =  this.activity.findViewById(R.id.divider);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                activity.finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires only on the change to empty: deleting the last character of "a" fires it,
                // typing into an empty field does not, and setSearchWord(null) on a filled field
                // also fires it.
                if (!TextUtils.isEmpty(lastText) && TextUtils.isEmpty(editable.toString())) {
                    controller.onSearchCleared();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported when the enter key triggers the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    String keyWord = VdsAgent.trackEditTextSilent(searchEdit).toString();
                    // Empty text is ignored and whitespace-only text shows a toast; anything else
                    // is trimmed, so "  sushi " is sent as "sushi".
                    if (!keyWord.isEmpty()) {
                        if (keyWord.trim().length() == 0) {
                            Utility.showToastMessage(activity.getApplicationContext(), activity.getString(R.string.search_not_empty));
                        } else {
                            final String searchWord = keyWord.trim();
                            controller.onSearchClicked(searchWord);
                            hideKeyboard();
                        }
                    }
                    // Every editor action is reported as handled, so the input method's default
                    // handling for it does not run.
                    return true;
                }
                return true;
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showEditCursor(true);
                // Returning false lets the field still process the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });
    }

    public void setBts(String bts){
        CityHunterSearchUi.bts = bts;
    }

    public void setSearchWord(String word) {
        // Null is shown as an empty field.
        searchEdit.setText(word == null ? "" : word);
    }

    public void placeCursorAtEnd() {
        final EditText edit = this.searchEdit;
        // Moves the cursor after the last character, e.g. to index 4 for "park"; an empty field is
        // left alone.
        if (edit != null && VdsAgent.trackEditTextSilent(edit) != null && !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(edit).toString())) {
            edit.setSelection(VdsAgent.trackEditTextSilent(edit).toString().length());
        }
    }

    public void showEditCursor(boolean show) {
        searchEdit.setCursorVisible(show);
    }

    public void hideKeyboard() {
        Utility.hideSoftInput(searchEdit, activity);
    }

    /**
     * Called from the activity's onPause, so the keyboard is closed when the screen pauses.
     */
    public void pause() {
        hideKeyboard();
    }

    public SearchResultFragment getSearchFragment(){
        return this.searchFragment;
    }

    public void setSearchFragment(SearchResultFragment searchFragment){
        this.searchFragment = searchFragment;
    }

    public void showKeyboard(){
        Utility.showInput(searchEdit, activity);
        showEditCursor(true);
    }

    public void hideDivider(){
        divider.setVisibility(View.GONE);
    }

    public void showDivider(){
        divider.setVisibility(View.VISIBLE);
    }
}
