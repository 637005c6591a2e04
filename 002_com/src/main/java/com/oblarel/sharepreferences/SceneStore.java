package com.oblarel.sharepreferences;

import java.io.Serializable;

/**
 * Serialized by CustomScenePreference. With no serialVersionUID, changing this class leaves stored
 * entries unreadable, and loads skip them.
 */
public class SceneStore implements Serializable {

    private String storeValue;
    
    private long saveTime;

    public String getStoreValue() {
        return storeValue;
    }

    public void setStoreValue(String storeValue) {
        this.storeValue = storeValue;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
