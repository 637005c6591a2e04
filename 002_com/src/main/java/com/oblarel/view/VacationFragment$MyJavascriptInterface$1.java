package com.oblarel.view;

/**
 * Shows or hides the page's loading indicator on the page's thread.
 */
class VacationFragment$MyJavascriptInterface$1 implements Runnable {
    final VacationFragment$MyJavascriptInterface bridge;
    final boolean show;

    VacationFragment$MyJavascriptInterface$1(VacationFragment$MyJavascriptInterface bridge, boolean show) {
        this.bridge = bridge;
        this.show = show;
    }

    @Override
    public void run() {
        bridge.fragment.showProgress(show);
    }
}
