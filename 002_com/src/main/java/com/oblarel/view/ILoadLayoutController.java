/*
 * Lets a loading layout ask its controller to reload content.
 */
package com.oblarel.view;

public interface ILoadLayoutController {

    void reload();

}
