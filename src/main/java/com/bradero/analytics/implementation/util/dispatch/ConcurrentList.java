/*
 * Holds a list of items that is meant to be worked on through callbacks run on an OperationQueue's
 * background thread, and can save the list to a file and append it back from that file with Java
 * serialization. asyncDispatch queues a Callback that receives this list. Inside that callback the
 * add and remove methods and trySynchronize act directly on the backing ArrayList, with no locking
 * of their own. The file holds a short item count followed by each item's serialized object. An
 * empty list is saved by deleting the file.
 */
package com.bradero.analytics.implementation.util.dispatch;

import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConcurrentList<T> {

    /**
     * Receives the ConcurrentList itself when the queued operation runs on the queue's thread.
     */
    public interface Callback<T> {
        void run(ConcurrentList<T> list);
    }

    private File storageFile;
    private ArrayList<T> internalList;
    private OperationQueue operationQueue;

    public ConcurrentList() {
        this(null);
    }

    public ConcurrentList(File storageFile) {
        if (storageFile == null)  throw new NullPointerException("'storageFile' is null");

        this.storageFile = storageFile;
        this.internalList = new ArrayList<T>();
        this.operationQueue = new OperationQueue();
    }

    /**
     * A null object is never stored, because the && stops before the list is touched.
     */
    public boolean addObject(T object) {
        Debug.assertNotNull(object, "object");
        return object != null && internalList.add(object);
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument.
     */
    public boolean removeObject(T object) {
        Debug.assertNotNull(object, "object");
        return object != null  && internalList.remove(object);
    }

    public boolean addAll(List<T> objects) {
        Debug.assertNotNull(objects, "objects");
        return objects != null && internalList.addAll(objects);
    }

    /**
     * removeAll drops every element equal to any member of objects, so duplicates in the list all
     * go.
     */
    public boolean removeObjects(List<T> objects){
        Debug.assertNotNull(objects, "objects");
        return objects != null && internalList.removeAll(objects);
    }

    /**
     * The callback runs later on the queue's thread, after the operations queued before it. A null
     * callback is accepted and its operation does nothing.
     */
    public void asyncDispatch(final Callback<T> operationBlock) {
        operationQueue.add(new Operation() {
            @Override
            public void run() {
                if (operationBlock != null) {
                    operationBlock.run(ConcurrentList.this);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the queue has nothing left to send or run.
     */
    public void waitUntilAllOperationsAreFinished() {
        operationQueue.waitUntilAllOperationsAreFinished();
    }

    public void cancelAllOperations() {
        operationQueue.cancelAllOperations();
    }

    // storage
    // -------------------------------------------------------------------------

    public boolean appendFromStorage() {
        // Items read from the file are added after the current ones; nothing already in the list
        // is replaced.
        return storageFile != null && appendFromFile(storageFile);
    }

    /**
     * Returns false when the file is missing. If reading fails partway, the items read before the
     * failure stay in the list and false is returned. A failure while closing also turns the
     * result to false.
     */
    private boolean appendFromFile(File file) {
        boolean result = false;
        if (file.exists()) {
            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file));
                ObjectInputStream ois = new ObjectInputStream(is);

                // The count is read as a short, matching the writeShort used when saving.
                int itemsCount = ois.readShort();
                for (int i = 0; i < itemsCount; i++) {
                    @SuppressWarnings("unchecked")
                    T object = (T) ois.readObject();
                    addObject(object);
                }

                result = true;
            } catch (Exception e) {
                Log.logException(e, "Can't append items from file: %s", file);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    Log.logException(e, "Can't append items from file: %s", file);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Differs from trySynchronize only by the debug assertion on a missing storage file.
     */
    public boolean synchronize() {
        Debug.assertNotNull(storageFile, "storagePath");
        return trySynchronize();
    }

    public boolean trySynchronize() {
        return storageFile != null && write(storageFile, internalList);
    }

    /**
     * A non-empty list overwrites the whole file. For an empty list the result is whatever
     * File.delete returns, and it is true when there was no file to delete.
     */
    private boolean write(File file, List<T> list) {
        boolean result = false;
        try {
            if (list.isEmpty()) {
                if (file.exists()) {
                    // TODO This can fail... but there's nothing to do here
                    result = file.delete();
                } else {
                    result = true;
                }
            } else {
                BufferedOutputStream os = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    ObjectOutputStream oos = new ObjectOutputStream(os);

                    write(oos, list);
                    os.flush();
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
                // Reached only after the stream has been flushed and closed without an exception.
                result = true;
            }
            return result;
        } catch (Exception e) {
            Log.logException(e, "Can't write items to a file: %s", file);
        }
        return result;
    }

    /**
     * Items are written in list order. Each must be Serializable or writeObject throws.
     */
    private void write(ObjectOutputStream oos, List<T> list) throws IOException, ClassNotFoundException {
        oos.writeShort(list.size());
        for (T o : list) {
            oos.writeObject(o);
        }
    }

    // properties
    // -------------------------------------------------------------------------

    public OperationQueue getOperationQueue() {
        return operationQueue;
    }

    /**
     * Returns the backing list itself, so changes made through it change this ConcurrentList.
     */
    public List<T> getInternalList() {
        return internalList;
    }

    public int size() {
        return internalList.size();
    }

    @SuppressWarnings("unchecked")
    public T[] toArray() {
        return (T[]) internalList.toArray();
    }

}
