/* Stand-in for the map engine's label (com.renvinor core, outside code): the title and description shown for an
 * element when it is tapped. The stand-in renderer draws none. */
package com.renvinor.ui;

public class Label {
    private final String title;
    private final String description;

    public Label(String title, String description) {
        this.title = title;
        this.description = description;
    }

}
