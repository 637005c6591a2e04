/*
 * Switches the title from its text view to the edit field. It copies the text, puts the cursor at
 * the end, focuses the field and opens the keyboard.
 */
package com.oblarel.view;

import android.view.View;
import com.oblarel.utility.Utility;

/**
 * A tap on the title opens its editor with the current title.
 */
class AMapTripEditActivity$8 implements View.OnClickListener {
   final AMapTripEditActivity activity;

   AMapTripEditActivity$8(AMapTripEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.titleView.setVisibility(View.GONE);
      this.activity.titleEditLayout.setVisibility(View.VISIBLE);
      this.activity.titleEdit.setText(this.activity.titleView.getText());
      // Puts the cursor after the last character, so a 12-character title gets selection 12.
      this.activity.titleEdit.setSelection(this.activity.titleEdit.getText().length());
      this.activity.titleEdit.requestFocus();
      this.activity.editingTitle = true;
      Utility.showInput(this.activity.titleEdit, this.activity.activity);
   }
}
