/*
 * Tracks which POI reader listeners want which documents. A listener is either global, notified
 * for every document, or registered for particular path and name pairs. Per-document registrations
 * are kept in two mirrored maps, listener to descriptors and descriptor to listeners. register and
 * unregister update both maps together so they stay consistent. getListeners merges the global set
 * with the listeners for one descriptor. A listener never sits in both groups: registerGlobal
 * clears its per-document entries first, and register ignores listeners that are already global.
 */
package app.document;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;
import org.apache.poi.poifs.filesystem.DocumentDescriptor;
import org.apache.poi.poifs.filesystem.POIFSDocumentPath;

public class DocumentListenerRegistry {

    public Set<POIFSReaderListener> globalListeners = new HashSet<>();

    public Map<POIFSReaderListener,Set<DocumentDescriptor>> listenerDescriptors =
            new HashMap<>();

    public Map<DocumentDescriptor,Set<POIFSReaderListener>> descriptorListeners =
            new HashMap<>();

    public DocumentListenerRegistry() {}

    /**
     * Expects the descriptor to have a listener set. A set left empty is removed, so the map only
     * holds descriptors that still have listeners.
     */
    public final void removeDescriptorListener(POIFSReaderListener listener,
                                                 DocumentDescriptor descriptor) {
        Set<POIFSReaderListener> listeners = descriptorListeners.get(descriptor);

        listeners.remove(listener);
        if (listeners.size() == 0) {
            descriptorListeners.remove(descriptor);
        }
    }

    public Iterator<POIFSReaderListener> getListeners(POIFSDocumentPath path,
                                                      String name) {
        // Works on a copy, so callers iterating the result are unaffected by later registrations.
        // Because it is a set, a listener found in both groups appears once.
        Set<POIFSReaderListener> listeners = new HashSet<>(globalListeners);
        Set<POIFSReaderListener> pathListeners =
                descriptorListeners.get(new DocumentDescriptor(path, name));

        if (pathListeners != null) {
            listeners.addAll(pathListeners);
        }
        return listeners.iterator();
    }

    public void registerGlobal(POIFSReaderListener listener) {

        // Global listeners always gets notified,
        // Have to remove it from the other tables
        if (globalListeners.contains(listener)) {
            return;
        }
        // Drops any per-document registrations first; otherwise the listener would stay in both
        // groups.
        unregister(listener);
        globalListeners.add(listener);
    }

    public void register(POIFSReaderListener listener,
                          POIFSDocumentPath path, String documentName) {

        // If the listener is already registered as a
        // "global" listener forget about it
        if (globalListeners.contains(listener)) {
            return;
        }

        Set<DocumentDescriptor> descriptors =
                listenerDescriptors.get(listener);
        if (descriptors == null) {
            descriptors = new HashSet<DocumentDescriptor>();
            listenerDescriptors.put(listener, descriptors);
        }
        DocumentDescriptor descriptor =
                new DocumentDescriptor(path, documentName);
        // A duplicate registration leaves both maps unchanged, because the descriptor was already
        // mirrored on the first call.
        boolean added = descriptors.add(descriptor);

        if (!added) {
            return;
        }

        Set<POIFSReaderListener> listeners =
                descriptorListeners.get(descriptor);
        if (listeners == null) {
            listeners = new HashSet<POIFSReaderListener>();
            descriptorListeners.put(descriptor, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Clears per-document registrations only; a global listener stays in globalListeners.
     */
    public final void unregister(POIFSReaderListener listener){

        // clear out all the registrations for the listener
        Set<DocumentDescriptor> descriptors = listenerDescriptors.remove(listener);

        if (descriptors != null) {
            // for each registered descriptor, clear out the listener
            for (DocumentDescriptor descriptor : descriptors) {
                removeDescriptorListener(listener, descriptor);
            }

        }
    }
}
