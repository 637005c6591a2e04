/*
 * Contract for a layout that switches between content, loading, empty and error states, with
 * settable texts for empty and error.
 */
package com.oblarel.view;

public interface ILoadLayoutUi {

    enum State {
        NORMAL, LOADING, EMPTY, ERROR
    }

    void setErrorText(String errorText);

    void showError(String errorText);

    void showError();

    void setEmptyText(String emptyText);

    void showEmpty(String emptyText);

    void showEmpty();

    void showLoading(boolean isFirstPageLoading);

    void hideError();

    void hideEmpty();

    void showContent();
}
