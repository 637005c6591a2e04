/*
 * Builds RecyclerData from a string response.
 */
package com.oblarel.view;

public interface IRecyclerParser {

    RecyclerData parseRecycler(String response);

}
