/*
 * Position-based hooks that let touch gestures move or remove list items.
 */
package com.oblarel.cityhunter.editproductphoto;

/**
 * @ function：拖动接口
 */

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
