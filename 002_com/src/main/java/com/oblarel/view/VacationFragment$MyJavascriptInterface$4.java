package com.oblarel.view;

/**
 * Shows the page's dialog on the page's thread.
 */
class VacationFragment$MyJavascriptInterface$4 implements Runnable {
    final VacationFragment$MyJavascriptInterface bridge;
    final OblaRelAlertDialog dialog;

    VacationFragment$MyJavascriptInterface$4(VacationFragment$MyJavascriptInterface bridge, OblaRelAlertDialog dialog) {
        this.bridge = bridge;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
