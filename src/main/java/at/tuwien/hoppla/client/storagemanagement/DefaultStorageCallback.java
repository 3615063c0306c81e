package at.tuwien.hoppla.client.storagemanagement;

import at.tuwien.hoppla.client.api.storage.StorageCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HoppLa/DefaultStorageCallback
 * 
 * Accepts a storage request only if the data fits on a single medium.
 * 
 */
public class DefaultStorageCallback implements StorageCallback {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultStorageCallback.class);

    public boolean callback(final long size, final long capacity) {
        // Zero or negative input throws instead of returning false.
        if (size > 0 && capacity > 0) {
            // Floating point division runs before ceil. Size 4000 or 4700 with capacity 4700
            // gives 1 medium and is accepted; size 4701 gives 2 and is refused. A size up to
            // capacity passes.
            double media = Math.ceil((double) size / capacity);
            LOG.debug("Hoppla will need {} media/um", (int) media);
            if (media > 1) {
                return false;
            } else {
                return true;
            }
        } else {
            LOG.error("Size and/or capacity are less than or equal to 0");
            throw new IllegalArgumentException("Size and capacity have to be greater than 0");
        }
    }
}
