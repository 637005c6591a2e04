package com.oblarel.view.customview.banner.holder;

/**
 * Makes one page holder (a {@link Holder}) for each page the banner shows.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
