package com.oblarel.sharepreferences;

import java.util.Comparator;

/**
 * Both arguments are cast to SceneStore, so any other type throws ClassCastException.
 */
public class SceneStoreComparator implements Comparator<Object> {

    @Override
    public int compare(Object obj1, Object obj2) {
        int result = compareBySaveTime ((SceneStore)obj1, (SceneStore)obj2);
        return result;
    }

    /**
     * Sorts descending by saveTime, putting the newest scene first.
     */
    public int compareBySaveTime (SceneStore sceneStore1, SceneStore sceneStore2) {
        if (sceneStore1.getSaveTime() < sceneStore2.getSaveTime()) {
            return 1;
        } else if (sceneStore1.getSaveTime() > sceneStore2.getSaveTime()) {
            return -1;
        }
        return 0;
    }

}
