/*
 * Keeps a persistent queue of analytics events and sends them to the server in batches. queueEvent
 * adds an event in a callback on the shared ConcurrentList, which is then trimmed by the
 * configured size and age limits and synchronized. When tracking is enabled and events are
 * waiting, a delayed main-thread post dispatches back onto the list, copies every queued entry
 * into trackingEvents and posts them in one HTTP request. Success drops the batch; failure drops
 * it too but appends it to a separate file that the next instance adds back to the queue on
 * construction. The isTrackingInProgress flag is set when a send is scheduled and cleared only
 * when that send ends, is stopped or finds the queue empty, so no second send is scheduled
 * meanwhile.
 */
package com.bradero.analytics.implementation.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradero.analytics.BradeRoAnalytics;
import com.bradero.analytics.implementation.EventEntry;
import com.bradero.analytics.implementation.BradeRoAnalyticsImpl;
import com.bradero.analytics.implementation.ServerAPI;
import com.bradero.analytics.implementation.Vars;
import com.bradero.analytics.implementation.network.HttpRequest;
import com.bradero.analytics.implementation.network.HttpRequestListener;
import com.bradero.analytics.implementation.network.URLRequest;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.DebugEvents;
import com.bradero.analytics.implementation.util.FileUtils;
import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.Tag;
import com.bradero.analytics.implementation.util.dispatch.ConcurrentList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    private static final String DATA_FILE_PATH = "gh-events";
    private static final String FAILED_DATA_FILE_PATH = "gh-failed-events";
    /**
     * Written as the first byte of each appended block; readEvents rejects a block with any other
     * value, so changing it makes existing failed-event files unreadable.
     */
    private static final byte SERIALIZATION_VERSION = 1;

    /**
     * Held weakly so the tracker does not keep the Context alive; once it is collected getContext
     * returns null and trackEvents treats the batch as failed.
     */
    private WeakReference<Context> contextRef;
    private File eventsDataPath;
    private File failedEventsDataPath;
    private ConcurrentList<EventEntry> eventsList;
    /**
     * Snapshot of the batch being sent; this same list object is passed as 'events' to the request
     * callbacks, so it must stay unchanged until didFinishProcessingEvents clears it.
     */
    private List<EventEntry> trackingEvents;
    private boolean isTrackingInProgress;
    /**
     * Starts false, so events only accumulate and get trimmed until enableTracking is called.
     */
    private boolean isTrackingEnabled;
    /**
     * Set by stop and cleared by restore; only the delayed post checks it, so queueEvent still
     * accepts events while stopped.
     */
    private boolean isStopped;

    public EventTracker(Context context) {
        if (context == null)
            throw new NullPointerException("'context' is null");
        
        contextRef = new WeakReference<Context>(context);
        eventsDataPath = FileUtils.internalStorageFile(context, DATA_FILE_PATH);
        failedEventsDataPath = FileUtils.internalStorageFile(context, FAILED_DATA_FILE_PATH);
        eventsList = new ConcurrentList<EventEntry>(eventsDataPath);
        trackingEvents = new ArrayList<EventEntry>();
        
        // Startup work runs in a list callback: the failed events from an earlier run are added
        // before appendFromStorage is called, and the limits then apply to the combined list.
        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                /* Append previously failed events to internal list and remove the file */
                if (failedEventsDataPath.exists()) {
                    List<EventEntry> events = readEvents(failedEventsDataPath);
                    if (events != null && events.size() > 0)
                        list.addAll(events);
                    // Deleted after reading so these events are not added a second time on the
                    // next start; a read that returned null still leads to deletion.
                    if (!failedEventsDataPath.delete())
                        Log.e(Tag.TRACKING, "Can't delete failed data file: %s", failedEventsDataPath);
                }
                
                list.appendFromStorage();
                adjustCache(list);
                list.synchronize();
                
                Debug.assertFalse(isTrackingInProgress);
                // Does nothing unless tracking is already enabled and the list is non-empty.
                tryScheduleEventsProcessing();
            }
        });
    }

    public void stop() {
        // Operations already queued, such as a final event, finish first.
        eventsList.waitUntilAllOperationsAreFinished();
        // Cancelling list operations does not reach a Runnable already posted to the main Handler,
        // which is why that Runnable checks isStopped.
        eventsList.cancelAllOperations();
        isStopped = true;
    }

    public void restore() {
        isStopped = false;
        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                // Limits are reapplied because entries may have aged past trackQueueAge while
                // stopped; synchronize runs only when something was removed.
                boolean modified = adjustCache(list);
                if (modified)
                    list.synchronize();
                tryScheduleEventsProcessing();
            }
        });
    }

    /**
     * Adjusts events list by size and age limits.
     * Removes extra events and events that are too old.
     * @param list Events list
     * @return True if list was adjusted and needs to be synchronized
     */
    private boolean adjustCache(ConcurrentList<EventEntry> list) {
        boolean modified = false;
        
        // Works directly on the backing list, so every caller is inside a list callback and must
        // synchronize afterwards when this returns true.
        List<EventEntry> internalList = list.getInternalList();
        
        /* Reduce list size */
        int queueSize = Vars.trackQueueSize().getIntValue();
        // A limit of zero or less disables the size cap.
        if (queueSize > 0) {
            modified |= trimToSize(internalList, queueSize);
        }
        
        /* Remove events that are too old and can't be processed */
        long maxEntryAge = (long)(Vars.trackQueueAge().getFloatValue() * 1000);
        if (maxEntryAge > 0) {
            modified |= removeItemsOlderThanAge(internalList, maxEntryAge);
        }
        
        return modified;
    }

    /**
     * Trim list to specified size
     */
    private boolean trimToSize(List<EventEntry> items, int size) {
        boolean modified = false;
        // Removes from the front: with 12 items and size 10, deleteCount is 2 and entries 0 and 1
        // go, keeping the last 10.
        int deleteCount = items.size() - size;
        if (deleteCount > 0) {
            // Clearing the subList view removes that range from the backing list in one call.
            items.subList(0, deleteCount).clear();
            modified = true;
        }
        return modified;
    }
    
    /**
     * Removes items older then 'age' (in milliseconds)
     */
    private boolean removeItemsOlderThanAge(List<EventEntry> items, long age) {
        boolean modified = false;
        // Iterates backwards so remove(i) does not shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; --i) {
            EventEntry entry = items.get(i);
            long itemAge = entry.getAge();
            // Strictly greater, so an entry exactly 'age' old is kept.
            if (itemAge > age) {
                items.remove(i);
                modified = true;
                Log.d(Tag.TRACKING, "Removed item with age %d: %s", itemAge, entry);
            }
        }
        return modified;
    }

    public void queueEvent(final EventEntry event) {
        if (event == null)
            throw new NullPointerException("'event' is null");

        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                list.addObject(event);
                
                // Runs after the add, so a queue already at its size limit is trimmed from its
                // front rather than rejecting the new event.
                adjustCache(list);
                
                list.synchronize();
                
                Debug.dispatchDebugEvent(DebugEvents.EVENT_TRACKER_QUEUE_EVENT,
                                         DebugEvents.EVENT_TRACKER_QUEUE_EVENT_KEY_EVENT, event,
                                         DebugEvents.EVENT_TRACKER_QUEUE_EVENT_KEY_EVENTS, Debug.debugCopyList(list.getInternalList()));
                
                Log.d(Tag.TRACKING, "Added unprocessed event (total: %d): %s", list.size(), event);
                tryScheduleEventsProcessing();
            }
        });
    }
    
    private boolean tryScheduleEventsProcessing() {
        // An empty list or disabled tracking leaves it to the next queueEvent or enableTracking to
        // try again; the flag stops a second schedule while one is pending.
        if (eventsList.size() > 0 && !isTrackingInProgress && isTrackingEnabled) {
            scheduleEventsProcessingWithDelay(Vars.trackDelay().getFloatValue());
            return true;
        }
        return false;
    }

    private void scheduleEventsProcessingWithDelay(float delay) {
        Debug.dispatchDebugEvent(DebugEvents.EVENT_TRACKER_SCHEDULE_EVENTS_TRACKING,
                                 DebugEvents.EVENT_TRACKER_SCHEDULE_EVENTS_TRACKING_KEY_DELAY, delay);
        Log.d(Tag.TRACKING, "Schedule event tracking with delay: %f", delay);
        
        Debug.assertFalse(isTrackingInProgress);
        // Set before posting, so any tryScheduleEventsProcessing call during the delay returns
        // false.
        isTrackingInProgress = true;

        // Seconds to milliseconds: a trackDelay of 1.5 waits 1500 ms.
        long delayMillis = (long)(delay * 1000);
        // The main thread is used only for the delay; the actual work is dispatched back onto the
        // list.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once stop() has cancelled list operations, a delayed run that fires afterwards
                // sends nothing. It clears isTrackingInProgress, so restore() can schedule again.
                if (isStopped) {
                    Log.w(Tag.TRACKING, "Tried to track events after queue was stopped");
                    isTrackingInProgress = false;
                    return;
                }
                eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
                    @Override
                    public void run(ConcurrentList<EventEntry> list) {
                        // The list can be empty by now if limits removed entries during the delay;
                        // the flag is then cleared without a send and the next queueEvent
                        // schedules again.
                        if (list.size() > 0) {
                            processEventsList(list);
                        } else {
                            isTrackingInProgress = false;
                        }
                    }
                });
            }
        }, delayMillis);
    }
    
    private void processEventsList(ConcurrentList<EventEntry> list) {
        Debug.assertTrue(isTrackingInProgress);
        Debug.assertTrue(trackingEvents.isEmpty());
        Debug.assertion(list.size() > 0);
        
        trackingEvents.clear();
        // Every queued entry is copied, so a batch is the whole queue at this moment; events
        // queued while the request runs stay in the list for the next batch.
        trackingEvents.addAll(list.getInternalList());

        Debug.dispatchDebugEvent(DebugEvents.EVENT_TRACKER_EVENTS_TRACKING,
                                 DebugEvents.EVENT_TRACKER_EVENTS_TRACKING_KEY_EVENTS, Debug.debugCopyList(trackingEvents));

        trackEvents(trackingEvents);
    }
    
    public void enableTracking() {
        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                if (!isTrackingEnabled) {
                    isTrackingEnabled = true;
                    tryScheduleEventsProcessing();
                }
            }
        });
    }

    protected void trackEvents(final List<EventEntry> events) {
        Debug.assertNotNull(events, "events");

        Debug.assertFalse(BradeRoAnalytics.isNull());
        final BradeRoAnalyticsImpl analyticsImpl = BradeRoAnalyticsImpl.getInstance();
        
        // Each early exit goes through requestDidFailTrackingEvents so the batch is saved and
        // isTrackingInProgress is released; returning without it would leave the flag set and
        // block every later send.
        if (analyticsImpl == null) {
            Log.logCrit("Can't track events: BradeRoAnalytics instance is null");
            requestDidFailTrackingEvents(events);
            return;
        }
        
        final Context context = getContext();
        if (context == null) {
            Log.logCrit("Can't track events: context is lost");
            requestDidFailTrackingEvents(events);
            return;
        }

        // ServerAPI builds the URL and POST body for the whole batch in one request.
        URLRequest urlRequest = ServerAPI.trackingRequest(context, events);
        Debug.assertNotNull(urlRequest, "urlRequest");
        
        if (urlRequest == null) {
            Log.logCrit("Can't track events: tracking request is null");
            requestDidFailTrackingEvents(events);
            return;
        }

        HttpRequest request = new HttpRequest(urlRequest.getAbsoluteURL());
        request.setMethodPost();
        request.setHttpBody(urlRequest.getHTTPBody());

        // Every outcome ends in one of the two completion methods, both of which run
        // didFinishProcessingEvents; a cancelled request is handled as a failure, so its events
        // are saved.
        request.setListener(new HttpRequestListener<HttpRequest>() {
            @Override
            public void onFinish(HttpRequest httpRequest) {
                requestDidFinishTrackingEvents(events);
            }
    
            @Override
            public void onFailure(HttpRequest httpRequest, int responseCode, String error) {
                Log.e(Tag.TRACKING, "Fail to track events: %s", error);
                requestDidFailTrackingEvents(events);
            }
    
            @Override
            public void onCancel(HttpRequest httpRequest) {
                requestDidFailTrackingEvents(events);
            }
        });

        request.setManager(analyticsImpl.getRequestManager());
        request.start();
    }

    protected void requestDidFailTrackingEvents(final List<EventEntry> events) {
        // Runs in a list callback, removing the batch from the live queue; the saved events return
        // to the queue only when a new EventTracker is constructed.
        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                // Only the entries of this batch are removed, leaving any queued during the
                // request.
                list.removeObjects(events);
                
                Debug.dispatchDebugEvent(DebugEvents.EVENT_TRACKER_FAILED_EVENTS_TRACKING,
                                         DebugEvents.EVENT_TRACKER_FAILED_EVENTS_TRACKING_KEY_EVENTS, Debug.debugCopyList(list.getInternalList()),
                                         DebugEvents.EVENT_TRACKER_FAILED_EVENTS_TRACKING_KEY_FAILED_EVENTS, events);
                
                /* On failure save events data for later processing and re-tracking */
                saveFailedEvents(events);
                
                Log.d(Tag.TRACKING, "Remove failed events (total: %d)", list.size());
                
                // Must come after saveFailedEvents, because 'events' is the trackingEvents list
                // that didFinishProcessingEvents clears.
                didFinishProcessingEvents(list, events);
            }
        });
    }

    protected void requestDidFinishTrackingEvents(final List<EventEntry> events) {
        eventsList.asyncDispatch(new ConcurrentList.Callback<EventEntry>() {
            @Override
            public void run(ConcurrentList<EventEntry> list) {
                // Only the sent entries are removed, leaving any queued during the request for the
                // next batch.
                list.removeObjects(events);
                
                Debug.dispatchDebugEvent(DebugEvents.EVENT_TRACKER_FINISH_EVENTS_TRACKING,
                                         DebugEvents.EVENT_TRACKER_FINISH_EVENTS_TRACKING_KEY_EVENTS, Debug.debugCopyList(list.getInternalList()),
                                         DebugEvents.EVENT_TRACKER_FINISH_EVENTS_TRACKING_KEY_TRACKED_EVENTS, events);
                
                Log.d(Tag.TRACKING, "Remove tracked events (total: %d)", list.size());
                
                didFinishProcessingEvents(list, events);
            }
        });
    }

    /**
     * Shared end of both outcomes: clears the batch, reapplies limits, synchronizes and releases
     * the flag before trying to schedule a batch from whatever remains.
     */
    protected void didFinishProcessingEvents(ConcurrentList<EventEntry> list, List<EventEntry> events) {
        Debug.assertFalse(trackingEvents.isEmpty());
        trackingEvents.clear();

        adjustCache(list);
        list.synchronize();
        
        isTrackingInProgress = false;
        tryScheduleEventsProcessing();
    }

    /**
     * Saves failed events for later processing.
     */
    private void saveFailedEvents(List<EventEntry> events) {
        Debug.assertNotNull(failedEventsDataPath, "failedEventsDataPath");
        Debug.assertNotNull(events, "events");
        
        if (failedEventsDataPath != null && events != null)
            appendEvents(events, failedEventsDataPath);
    }
    
    /**
     * Appends list of event entries into binary file.
     * @param items List to append
     * @param path File to save
     * @return True on success
     */
    private boolean appendEvents(List<EventEntry> items, File path) {
        DataOutputStream stream = null;
        
        try {
            try {
                // Opened in append mode, so each failed batch becomes another versioned block
                // after the earlier ones.
                stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, true)));
                writeEvents(stream, items);
            } finally {
                if (stream != null)
                    stream.close();
            }
            return true;
        } catch (Exception error) {
            Log.logException(error, "Can't save items to file: %s", path);
        }
        
        return false;
    }
    
    private void writeEvents(DataOutput out, List<EventEntry> items) throws IOException {
        // Block layout: one version byte, a 16-bit count, then each entry as EventEntry.write
        // produces it.
        out.writeByte(SERIALIZATION_VERSION);
        out.writeShort(items.size());
        for (EventEntry entry : items) {
            entry.write(out);
        }
    }
    
    /**
     * Returns null when the file is missing or any block fails to read, discarding entries already
     * read from earlier blocks.
     */
    private List<EventEntry> readEvents(File file) {
        if (file.exists()) {
            DataInputStream stream = null;
            
            try {
                try {
                    stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                    return readEvents(stream);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (Exception error) {
                Log.logException(error, "Can't load events from file: %s", file);
            }
        }
        
        return null;
    }
    
    private List<EventEntry> readEvents(DataInputStream input) throws IOException, ClassNotFoundException {
        List<EventEntry> events = new ArrayList<EventEntry>();
        
        // Loops over blocks until the stream reports no bytes left, since appendEvents may have
        // written several.
        while (input.available() > 0) {
            int version = input.readByte();
            if (version != SERIALIZATION_VERSION) {
                throw new IOException("Unexpected serialization version: " + version);
            }
            
            int count = input.readShort();
            for (int i = 0; i < count; ++i) {
                EventEntry entry = EventEntry.readEvent(input);
                events.add(entry);
            }
        }
        
        return events;
    }
    
    /**
     * Deletes both files by path without an instance, so no tracker's in-memory list is affected;
     * the results of delete are ignored.
     */
    public static void clearCache(Context context) {
        File eventsDataFile = FileUtils.internalStorageFile(context, DATA_FILE_PATH);
        File failedEventsDataFile = FileUtils.internalStorageFile(context, FAILED_DATA_FILE_PATH);
        eventsDataFile.delete();
        failedEventsDataFile.delete();
    }

    /**
     * Returns null once the Context has been garbage collected.
     */
    public Context getContext() {
        return contextRef.get();
    }
}
