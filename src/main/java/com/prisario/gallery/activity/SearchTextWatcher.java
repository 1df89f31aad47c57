/*
 * Relays edits of the search field to SearchActivity: empty text resets the search panels, while
 * any other text shows the clear button and queues a non-deferred search.
 */
package com.prisario.gallery.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            SearchActivity.resetSearchView(this.activity);
            return;
        }else {
            SearchActivity.getClearTextButton(this.activity).setVisibility(View.VISIBLE);
            // Posting runs the search after this callback returns, once the edit is complete.
            SearchActivity.getSearchEditText(this.activity).post(() -> SearchActivity.refreshSearchResults(activity, false));
        }
    }
}
