package com.quabenia.radio.apps;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class RadioPreference {
    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    private String name;
    private String path;

    private Map<String, Object> values = new HashMap<>();

    public RadioPreference(Context mContext, String name) {
        this.name = name;
        this.path = mContext.getApplicationInfo().dataDir + "/radio";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        File conf_file = new File(path + "/" + name + ".z");
        if (conf_file.exists()) {
            load();
        } else {
            save();
        }
    }

    public  void load() {
        try {
            ois = new ObjectInputStream(new FileInputStream(new File(path + "/" + name + ".z")));
            values = (Map<String, Object>) ois.readObject();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
            values = new HashMap<>();
        }
    }

    public void put(String key, Object value) {
        if (values == null) {
            values = new HashMap<>();
        }
        if (values.containsKey(key)) {
            values.remove(key);
        }
        values.put(key, value);
        save();
    }

    public void save() {
        try {
            oos = new ObjectOutputStream(new FileOutputStream(new File(path + "/" + name + ".z")));
            oos.writeObject(values);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean containsKey(String key) {
        if (values == null) {
            return false;
        }
        return values.containsKey(key);
    }

    public Object get(String key) {
        if (values == null) {
            return null;
        }
        return values.get(key);
    }

    public void remove(String key) {
        if (values != null) {
            values.remove(key);
            save();
        }
    }

    public void removeAll() {
        values.clear();
        save();
    }
}
