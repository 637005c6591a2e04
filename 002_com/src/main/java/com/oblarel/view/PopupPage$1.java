package com.oblarel.view;

/**
 * Builds the date page when run. popupPage must be set before this runs.
 */
class PopupPage$1 implements Runnable {
    PopupPage popupPage;
    @Override
    public void run() {

        popupPage.initDatePage();
    }
}
