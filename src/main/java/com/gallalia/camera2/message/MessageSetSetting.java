/*
 * Sets one string setting, as a key and value, on the native instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageSetSetting extends Message {
    private String mKey;
    private String mValue;

    public MessageSetSetting(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public void process(int instanceId) {
        NativeLib.setSettingString(instanceId, mKey, mValue);
    }
}
