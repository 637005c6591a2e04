package com.oblarel.view;

import android.widget.PopupWindow;

class PopupPage$4 implements PopupWindow.OnDismissListener{
    PopupPage popupPage;

                /**
                 * Drops any unsaved pending dates and tags, scales the content back, then notifies
                 * the callback.
                 */
                @Override
                public void onDismiss () {
                    popupPage.pendingDates = null;
                    popupPage.calendarView.clearSelection();
                    popupPage.pendingTags = null;
                    popupPage.animateContent(popupPage.contentView, false);
                    popupPage.callback.onDismissed();
                }

}
