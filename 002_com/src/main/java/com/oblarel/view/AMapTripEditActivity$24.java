/*
 * Click handler for links in trip items: it reads the link and a flag from the view's tags and
 * opens the link in a browser or an in-app web view.
 */
package com.oblarel.view;

import android.text.TextUtils;
import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.Utility;

class AMapTripEditActivity$24 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$24(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // the trip adapter stores the link and how to open it as view tags
      String link = (String)view.getTag(R.id.trackmiddle_tag);
      // The remoteflag_tag must be set on the view, since it is unboxed before the link is
      // checked.
      boolean openExternally = ((Boolean)view.getTag(R.id.remoteflag_tag)).booleanValue();
      // An empty or missing link does nothing.
      if(!TextUtils.isEmpty(link)) {
         if(openExternally) {
            Utility.openInBrowser(this.activity.activity, link);
         } else {
            Utility.openWebView(this.activity.activity, link, true);
         }
      }

   }
}
