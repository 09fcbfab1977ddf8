/*
 * Base type for messages processed against the main activity instead of an instance id.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public abstract class NativeMessage {
    abstract public void process(MainActivity mainActivity);
}
