package com.oblarel.view;

class LikedThemesFragment$MyJavascriptInterface$1 implements Runnable {

    final LikedThemesFragment$MyJavascriptInterface javascriptInterface;

    LikedThemesFragment$MyJavascriptInterface$1(LikedThemesFragment$MyJavascriptInterface javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
    }

    @Override
    public void run() {}
}
