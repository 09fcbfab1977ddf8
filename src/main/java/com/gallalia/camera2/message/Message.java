/*
 * Base type for commands that each act on one native instance, chosen by instanceId, when process
 * runs.
 */
package com.gallalia.camera2.message;

public abstract class Message {
    abstract public void process(int instanceId);
}
