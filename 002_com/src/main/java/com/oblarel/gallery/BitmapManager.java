package com.oblarel.gallery;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which worker threads may read photos: a screen allows its loader thread when it starts it and
 * cancels it when it closes; ImageManager gives a cancelled thread empty lists.
 */
public class BitmapManager {
    private static final BitmapManager INSTANCE = new BitmapManager();
    private final Map<Thread, Boolean> threads = Collections.synchronizedMap(new WeakHashMap<Thread, Boolean>());

    public static BitmapManager getInstance() {
        return INSTANCE;
    }

    public void allowThreadDecoding(Thread thread) {
        threads.put(thread, Boolean.TRUE);
    }

    public void cancelThreadDecoding(Thread thread) {
        threads.put(thread, Boolean.FALSE);
    }

    /** False only for a thread that was cancelled. */
    public boolean canThreadDecoding(Thread thread) {
        Boolean allowed = threads.get(thread);
        return allowed == null || allowed;
    }
}
