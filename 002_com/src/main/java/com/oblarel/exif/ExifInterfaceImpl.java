package com.oblarel.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's EXIF reader and writer, plus getAttributeNames(): the tags the photo holds, so
 * that one photo's EXIF can be copied to another.
 */
public class ExifInterfaceImpl extends ExifInterface {
    private static String[] allTags;

    public ExifInterfaceImpl(String filename) throws IOException {
        super(filename);
    }

    /** The names of the tags that have a value in this photo. */
    public String[] getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (String tag : allTags()) {
            if (getAttribute(tag) != null) {
                names.add(tag);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    private static synchronized String[] allTags() {
        if (allTags == null) {
            List<String> tags = new ArrayList<String>();
            for (Field field : ExifInterface.class.getFields()) {
                if (field.getName().startsWith("TAG_") && field.getType() == String.class
                        && Modifier.isStatic(field.getModifiers())) {
                    try {
                        String tag = (String) field.get(null);
                        if (!tags.contains(tag)) {
                            tags.add(tag);
                        }
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            allTags = tags.toArray(new String[tags.size()]);
        }
        return allTags;
    }
}
