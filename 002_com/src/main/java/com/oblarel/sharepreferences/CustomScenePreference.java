package com.oblarel.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps Java-serialized SceneStore objects as Base64 strings in "scene_description_history". The
 * SharedPreferences handle is static, so the most recently constructed instance sets it for every
 * caller.
 */
public class CustomScenePreference {

    private Context context;

    private static SharedPreferences sharedPreferences;

    public <T> List<T> loadScenes(String name) {

        @SuppressWarnings("rawtypes")
        Map keysMap = sharedPreferences.getAll();
        List<T> scenes = new ArrayList<T>();
        Iterator it = keysMap.values().iterator();
        while (it.hasNext()) {
            String saveSceneString = (String) it.next();
            // Base64.DEFAULT here must match the flag used when encoding in saveScene.
            byte[] mobileBytes = Base64.decode(saveSceneString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);

            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                scenes.add((T) ois.readObject());
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The result is ordered newest first by save time.
        sortScenes(scenes);
        return scenes;
    }

    private <T> void sortScenes(List<T> scenes) {
        List<SceneStore> sortList = new ArrayList<SceneStore>();
        // Every element must be a SceneStore, or this cast and the comparator throw
        // ClassCastException.
        sortList.addAll((Collection<? extends SceneStore>) scenes);
        SceneStoreComparator sceneStoreComparator = new SceneStoreComparator();
        Collections.sort(sortList, sceneStoreComparator);

        scenes.clear();
        scenes.addAll((Collection<? extends T>) sortList);
    }

    public void saveScene(String name, Object preObj) {
        SharedPreferences.Editor editor = null;
        if (null != sharedPreferences) {
            editor = sharedPreferences.edit();
        }

        List<SceneStore> scenes = loadScenes("scene_description_history");
        // With more than 14 stored, the oldest entry is removed first. Its key is rebuilt as
        // storeValue + "_scene_description", so only entries saved under that name pattern are
        // ever trimmed.
        if (scenes.size() > 14) {
            removeObjectPre(scenes.get(scenes.size() - 1).getStoreValue() + "_scene_description");

        }
        if (null != editor) {
            if (null != preObj) {
                ((SceneStore) preObj).setSaveTime(getCurrentTime());
                // The save time is stamped before serializing, so this entry sorts first on the
                // next load.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream out = null;
                try {
                    out = new ObjectOutputStream(baos);
                    out.writeObject(preObj);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] b = baos.toByteArray();
                editor.putString(name, new String(Base64.encode(b, Base64.DEFAULT)));
            }
            // commit writes synchronously, so a following loadScenes sees the new entry.
            editor.commit();
        }
    }

    /**
     * A CustomScenePreference must have been constructed first, because the editor is used without
     * a null check.
     */
    public static void removeObjectPre(String key) {
        SharedPreferences.Editor editor = null;
        if (null != sharedPreferences) {
            editor = sharedPreferences.edit();
        }
        editor.remove(key);
        editor.commit();
    }

    public CustomScenePreference(Context context) {
        this.context = context;
        // From Honeycomb on, MODE_MULTI_PROCESS lets other processes see changes. Older releases
        // use MODE_WORLD_READABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPreferences = context.getSharedPreferences("scene_description_history",
                    Context.MODE_MULTI_PROCESS);
        } else {
            sharedPreferences = context.getSharedPreferences("scene_description_history",
                    Context.MODE_WORLD_READABLE);
        }
    }

    private long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }
}
