package com.beltetix.filecache;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A small persistent object cache: each key is one JSON file in the cache folder, holding an
 * object or a list of objects of a given class.
 */
public class VCacheObject {
    private static final String TAG = "VCacheObject";
    private final File folder;
    private final ObjectMapper mapper;

    public VCacheObject(String folderPath) {
        folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);
    }

    private File fileOf(String key) {
        return new File(folder, key + ".json");
    }

    /** Stores obj under key; null removes the entry. */
    public synchronized void putSerialObj(String key, Object obj) {
        if (obj == null) {
            clearCache(key);
            return;
        }
        try {
            folder.mkdirs();
            mapper.writeValue(fileOf(key), obj);
        } catch (Exception e) {
            Log.e(TAG, "put " + key + " failed", e);
        }
    }

    /** The object stored under key, or null when there is none or it cannot be read. */
    public synchronized <T> T getSerialObj(String key, Class<T> cls) {
        File f = fileOf(key);
        if (!f.exists()) {
            return null;
        }
        try {
            return mapper.readValue(f, cls);
        } catch (Exception e) {
            Log.e(TAG, "get " + key + " failed", e);
            return null;
        }
    }

    public synchronized <T> void putSerialObjList(String key, List<T> list) {
        putSerialObj(key, list == null ? new ArrayList<T>() : list);
    }

    /** The list stored under key; an empty (modifiable) list when there is none. */
    public synchronized <T> List<T> getSerialObjList(String key, Class<T> cls) {
        File f = fileOf(key);
        if (f.exists()) {
            try {
                CollectionType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, cls);
                List<T> list = mapper.readValue(f, type);
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                Log.e(TAG, "get list " + key + " failed", e);
            }
        }
        return new ArrayList<T>();
    }

    public synchronized void clearCache(String key) {
        File f = fileOf(key);
        if (f.exists()) {
            f.delete();
        }
    }
}
