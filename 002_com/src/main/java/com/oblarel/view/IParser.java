/*
 * Parses a string response into item data for BaseRecyclerAdapter lists.
 */
package com.oblarel.view;

import java.util.List;

public interface IParser {

    List<BaseRecyclerAdapter.IItemDataType> parseItems(String response);

}
