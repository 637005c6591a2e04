/*
 * Swaps the title label for its edit layout, copies the label text in, and puts focus and the
 * keyboard on it.
 */
package com.oblarel.view;

import android.view.View;
import com.oblarel.utility.Utility;

/**
 * A tap on the title opens its editor with the current title.
 */
class TripEditActivity$8 implements View.OnClickListener {
   final TripEditActivity tripEditActivity;

   TripEditActivity$8(TripEditActivity tripEditActivity) {
      this.tripEditActivity = tripEditActivity;
   }

   @Override
   public void onClick(View view) {
      this.tripEditActivity.tripNameText.setVisibility(View.GONE);
      this.tripEditActivity.titleEditLayout.setVisibility(View.VISIBLE);
      this.tripEditActivity.tripNameEdit.setText(this.tripEditActivity.tripNameText.getText());
      // A selection at the text length puts the cursor at the end: "Paris" leaves it at 5.
      this.tripEditActivity.tripNameEdit.setSelection(this.tripEditActivity.tripNameEdit.getText().length());
      this.tripEditActivity.tripNameEdit.requestFocus();
      // editingTitle marks the title as open for editing even before any key is typed.
      this.tripEditActivity.editingTitle = true;
      Utility.showInput(this.tripEditActivity.tripNameEdit, this.tripEditActivity.activity);
   }
}
