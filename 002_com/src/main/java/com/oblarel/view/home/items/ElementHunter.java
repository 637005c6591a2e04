/*
 * Groups a list of ElementHunterItem entries under the inherited title fields and reports item
 * type 4.
 */
package com.oblarel.view.home.items;

import java.util.ArrayList;
import java.util.List;

/**
 * 这些猎人
 */
public class ElementHunter extends HunterHomeTitleItem implements IHunterHomeItem {
    private List<ElementHunterItem> items = new ArrayList<>();

    public List<ElementHunterItem> getItems() {
        return items;
    }

    public void setItems(List<ElementHunterItem> items) {
        // Replaces the list reference rather than copying its entries.
        this.items = items;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
