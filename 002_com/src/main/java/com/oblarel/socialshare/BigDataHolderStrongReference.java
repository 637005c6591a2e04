/*
 * A process-wide singleton map that keeps objects under string keys with strong references until
 * clear removes them. ShareActivity reads a bundle from it under "id_bundle" and then clears that
 * key.
 */
package com.oblarel.socialshare;

import java.util.HashMap;
import java.util.Map;

/**
 * 大数据引用管理类
 */
public class BigDataHolderStrongReference {

    private Map<String, Object> dataMap = new HashMap<String, Object>();

    private BigDataHolderStrongReference() {
    }

    public static BigDataHolderStrongReference getInstance() {
        return SingleBigDataHolder.instance;
    }

    public void put(String key, Object value) {
        dataMap.put(key, value);
    }

    public void clear(String key) {
        dataMap.remove(key);
    }

    public Object get(String key) {
        return dataMap.get(key);
    }


    /**
     * The holder-class idiom means the instance is created on the first getInstance call, and JVM
     * class initialization makes that creation happen only once.
     */
    private static class SingleBigDataHolder {

        private static final BigDataHolderStrongReference instance = new BigDataHolderStrongReference();
    }
}
