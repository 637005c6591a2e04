/*
 * Builds RecyclerData from a response object of any type.
 */
package com.oblarel.view;

public interface IRecyclerJsonParser {

    RecyclerData parseJson(Object response);

}
