/*
 * Puts a loading, an empty and an error view into one container and shows at most one of them at a
 * time, alongside or instead of a separate content view. The Builder gathers the context,
 * controller, container, content view and optional layout ids. build() creates the three views,
 * hides them and adds them to the container. Every public show or hide call goes through
 * show(State), which records the state and sets all visibilities from it, so the hide methods can
 * check the current state before going back to NORMAL.
 */
package com.oblarel.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.LoadAnimationView;

/**
 * Switches a screen area between its content and a loading, empty or error view. The three views
 * go into the given container; the error view's button asks the controller to reload.
 */
public class LoadLayoutUi implements ILoadLayoutUi {
    private final ILoadLayoutController controller;
    private final ViewGroup container;
    private final View contentView;
    private final LoadAnimationView loadingView;
    private final View emptyView;
    private final TextView emptyTextView;
    private final View errorView;
    private final TextView errorTextView;
    /**
     * The state last passed to show(State). hideLoading, hideEmpty and hideError compare against
     * it so that each one undoes only its own state.
     */
    private State state = State.NORMAL;

    private LoadLayoutUi(Builder builder) {
        Context context = builder.context;
        this.controller = builder.controller;
        this.container = builder.container;
        this.contentView = builder.contentView;
        LayoutInflater inflater = LayoutInflater.from(context);

        loadingView = new LoadAnimationView(context);

        // A layout id of 0 means there is no custom layout, and the empty view is then a centred
        // column holding one TextView.
        if (builder.emptyLayoutId != 0) {
            emptyView = inflater.inflate(builder.emptyLayoutId, container, false);
            // findViewById can return null when textId is not in the layout, which is why
            // setEmptyText checks emptyTextView for null.
            emptyTextView = (TextView) emptyView.findViewById(builder.emptyTextId);
        } else {
            LinearLayout layout = centeredColumn(context);
            emptyTextView = new TextView(context);
            // Without a layout, emptyTextId is read as a string resource rather than a view id.
            // With both left at 0 the text is R.string.loading_no_data.
            emptyTextView.setText(builder.emptyTextId != 0 ? builder.emptyTextId : R.string.loading_no_data);
            layout.addView(emptyTextView);
            emptyView = layout;
        }

        View reloadButton;
        if (builder.reloadLayoutId != 0) {
            errorView = inflater.inflate(builder.reloadLayoutId, container, false);
            errorTextView = (TextView) errorView.findViewById(builder.reloadTextId);
            reloadButton = errorView.findViewById(builder.reloadButtonId);
        } else {
            LinearLayout layout = centeredColumn(context);
            errorTextView = new TextView(context);
            errorTextView.setText(R.string.network_error);
            layout.addView(errorTextView);
            Button button = new Button(context);
            button.setText(R.string.load_layout_reload);
            layout.addView(button);
            reloadButton = button;
            errorView = layout;
        }
        // A custom error layout without the given button id yields null here, and then no reload
        // listener is attached.
        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null controller the reload button does nothing.
                    if (controller != null) {
                        controller.reload();
                    }
                }
            });
        }

        // Each build adds these three views to the container: hidden at first, filling it and
        // centred. show(State) later makes one of them visible.
        for (View view : new View[]{loadingView, emptyView, errorView}) {
            view.setVisibility(View.GONE);
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    private static LinearLayout centeredColumn(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * Sets every view from the one state. For example, ERROR stops and hides the loading view,
     * hides the empty view, shows the error view, shows the container and hides the content.
     * NORMAL hides all three views and the container, and shows the content.
     */
    private void show(State newState) {
        state = newState;
        loadingView.setVisibility(newState == State.LOADING ? View.VISIBLE : View.GONE);
        if (newState == State.LOADING) {
            loadingView.startLoading();
        } else {
            // stopLoading runs for every state other than LOADING, whether or not the animation
            // was running.
            loadingView.stopLoading();
        }
        emptyView.setVisibility(newState == State.EMPTY ? View.VISIBLE : View.GONE);
        errorView.setVisibility(newState == State.ERROR ? View.VISIBLE : View.GONE);
        container.setVisibility(newState == State.NORMAL ? View.GONE : View.VISIBLE);
        if (contentView != null) {
            // LOADING and NORMAL leave the content VISIBLE, and only EMPTY and ERROR hide it.
            contentView.setVisibility(newState == State.EMPTY || newState == State.ERROR ? View.GONE : View.VISIBLE);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Shows the loading view. Loading the first page hides the content; a later page keeps it
     * visible under the indicator.
     */
    @Override
    public void showLoading(boolean isFirstPageLoading) {
        show(State.LOADING);
        // This has to follow show(State), which has just made the content VISIBLE. INVISIBLE hides
        // the content but keeps its space in the layout.
        if (isFirstPageLoading && contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideLoading() {
        // This only leaves LOADING, so calling it after showError keeps the error view up.
        if (state == State.LOADING) {
            show(State.NORMAL);
        }
    }

    @Override
    public void showContent() {
        show(State.NORMAL);
    }

    public void showContentView() {
        showContent();
    }

    @Override
    public void setEmptyText(String emptyText) {
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
    }

    public void showEmpty() {
        show(State.EMPTY);
    }

    public void showEmptyView() {
        showEmpty();
    }

    @Override
    public void showEmpty(String emptyText) {
        // The text is set before the view is made visible.
        setEmptyText(emptyText);
        showEmpty();
    }

    @Override
    public void hideEmpty() {
        if (state == State.EMPTY) {
            show(State.NORMAL);
        }
    }

    @Override
    public void setErrorText(String errorText) {
        if (errorTextView != null) {
            errorTextView.setText(errorText);
        }
    }

    public void showError() {
        show(State.ERROR);
    }

    @Override
    public void showError(String errorText) {
        setErrorText(errorText);
        showError();
    }

    public void showLoadFailed() {
        showError();
    }

    /** Shows the error view, whose button lets the user load the content again. */
    public void refresh() {
        showError();
    }

    /** Leaves the error (or a pending loading) state for the content. */
    @Override
    public void hideError() {
        // Unlike hideLoading and hideEmpty, this also returns from LOADING to the content.
        if (state == State.ERROR || state == State.LOADING) {
            show(State.NORMAL);
        }
    }

    /**
     * Collects the settings for one LoadLayoutUi. The layout and view ids stay 0 unless set, and 0
     * selects the built-in views.
     */
    public static class Builder {
        private final Context context;
        private final ILoadLayoutController controller;
        private final ViewGroup container;
        private final View contentView;
        private int emptyLayoutId;
        private int emptyTextId;
        private int reloadLayoutId;
        private int reloadTextId;
        private int reloadButtonId;

        private Builder(Context context, ILoadLayoutController controller, ViewGroup container, View contentView) {
            this.context = context;
            this.controller = controller;
            this.container = container;
            this.contentView = contentView;
        }

        public static Builder create(Context context, ILoadLayoutController controller, ViewGroup container, View contentView) {
            return new Builder(context, controller, container, contentView);
        }

        /** An empty view from a layout; textId is its TextView for the empty text. */
        public Builder setEmptyLayout(int layoutId, int textId) {
            this.emptyLayoutId = layoutId;
            this.emptyTextId = textId;
            return this;
        }

        /** An error view from a layout, with its TextView for the message and its reload button. */
        public Builder setReloadView(int layoutId, int textId, int buttonId) {
            this.reloadLayoutId = layoutId;
            this.reloadTextId = textId;
            this.reloadButtonId = buttonId;
            return this;
        }

        public LoadLayoutUi build() {
            return new LoadLayoutUi(this);
        }
    }
}
