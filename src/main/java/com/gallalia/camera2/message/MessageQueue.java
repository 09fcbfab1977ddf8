/*
 * Thread-safe first-in, first-out queue of messages; poll returns null when the queue is empty
 * instead of blocking, and add rejects null.
 */
package com.gallalia.camera2.message;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {
    ConcurrentLinkedQueue<Message> mQueue = new ConcurrentLinkedQueue<Message>();

    public void add(Message m) {
        mQueue.add(m);
    }

    public Message poll() {
        return mQueue.poll();
    }
}
