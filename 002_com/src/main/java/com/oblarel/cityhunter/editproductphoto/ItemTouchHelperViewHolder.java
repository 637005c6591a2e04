/*
 * Hooks a row's view holder uses to react when a drag picks it up or releases it.
 */
package com.oblarel.cityhunter.editproductphoto;

/**
 * @ function：拖动ViewHolder接口
 */

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
