/*
 * Collects named settings in two sorted maps and, when processed with an engine instance, passes
 * each integer setting to NativeLib.setSetting.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

import java.util.Map;
import java.util.TreeMap;

public class MessageOnSettingsLoaded extends Message{
    TreeMap<String, Integer> mIntSettings = new TreeMap<String, Integer>();
    TreeMap<String, String> mStringSettings = new TreeMap<String, String>();

    public void addSetting(String name, int value) {
        mIntSettings.put(name, value);
    }

    public void addSetting(String name, String value) {
        mStringSettings.put(name, value);
    }

    @Override
    public void process(int engineInstance) {
        // TreeMap order sends the keys alphabetically; string settings are kept but never sent,
        // and a name added twice sends only its last value.
        for (Map.Entry<String, Integer> entry: mIntSettings.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            NativeLib.setSetting(engineInstance, key, value);
        }

    }
}
