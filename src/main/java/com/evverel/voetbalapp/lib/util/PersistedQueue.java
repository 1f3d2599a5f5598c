/*
 * Keeps integer-keyed FIFO queues of serializable objects, grouped under a namespace. Each queue
 * is also stored in the database as Base64-encoded Java serialization. The constructor loads every
 * stored queue of the namespace. add rewrites the whole stored queue, and removeQueue deletes it
 * from memory and storage.
 */
package com.evverel.voetbalapp.lib.util;

import android.util.SparseArray;

import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.iab.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class PersistedQueue<T extends Serializable> {

    /**
     * Maps queue id to its queue; it mirrors the stored rows for this namespace.
     */
    private SparseArray<LinkedList<T>> mQueues;
    private String mNamespace;

    public PersistedQueue(String namespace) {
        mNamespace = namespace;
        mQueues = new SparseArray<LinkedList<T>>();
        initializeQueues();
    }

    private void initializeQueues() {
        // Reads from the database on the calling thread during construction.
        SparseArray<String> serializedQueues = DatabaseAdapter.getInstance().getAllPersistedQueues(mNamespace);
        for (int i = 0; i < serializedQueues.size(); i++) {
            int queueId = serializedQueues.keyAt(i);
            String serializedQueue = serializedQueues.get(queueId);
            // A row that fails to decode becomes null here, and getQueue then replaces it with an
            // empty queue.
            LinkedList<T> queue = fromString(serializedQueue);
            mQueues.put(queueId, queue);
        }
    }

    /**
     * Appends, then serializes and stores the entire queue, so each add costs time proportional to
     * the queue's size.
     */
    public void add(int queueId, T object) {
        getQueue(queueId).add(object);
        persistQueue(queueId);
    }

    /**
     * Returns the live list and creates an empty one if it is missing. The new list and any
     * changes made through it are stored only on the next add.
     */
    public LinkedList<T> getQueue(int queueId) {
        LinkedList<T> queue = mQueues.get(queueId);
        if (queue == null) {
            queue = new LinkedList<T>();
            mQueues.put(queueId, queue);
        }
        return queue;
    }

    /**
     * Does nothing for an id with no queue in memory, including its database row.
     */
    public void removeQueue(int queueId) {
        LinkedList<T> queue = mQueues.get(queueId);
        if (queue != null) {
            mQueues.delete(queueId);
            DatabaseAdapter.getInstance().deletePersistedQueue(mNamespace, queueId);
        }
    }

    /**
     * Checks membership with equals, and an unknown id gives false without creating a queue.
     */
    public boolean contains(int queueId, T object) {
        LinkedList<T> queue = mQueues.get(queueId);
        return queue != null && queue.contains(object);
    }

    private void persistQueue(int queueId) {
        LinkedList<T> queue = mQueues.get(queueId);
        DatabaseAdapter.getInstance().insertPersistedQueue(mNamespace, queueId, toString(queue));
    }

    /**
     * Returns null on any decode or deserialization error after printing the stack trace.
     */
    private LinkedList<T> fromString(String serializedQueue) {
        LinkedList<T> result = null;
        try {
            byte[] data = Base64.decode(serializedQueue);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            @SuppressWarnings("unchecked")
            LinkedList<T> casted = (LinkedList<T>) ois.readObject();
            result = casted;
            ois.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null if serialization fails, for example when an element's object graph is not
     * serializable.
     */
    private String toString(LinkedList<T> queue) {
        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(queue);
            oos.close();
            result = new String(Base64.encode(baos.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
