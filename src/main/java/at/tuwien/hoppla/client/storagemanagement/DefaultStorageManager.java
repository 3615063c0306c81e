/*
 * Builds a storage medium for the requested plugin type and keeps it in the medium field. The two
 * String-root overloads wrap the root path in a config with one ROOT_PATH value and delegate to
 * the Property overloads. The two-argument Property overload passes a null label to the
 * three-argument one, which does the work. Only a DVD config first goes through DVDConfigurator,
 * and a device lookup failure yields null.
 */
package at.tuwien.hoppla.client.storagemanagement;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.storage.StorageManager;
import at.tuwien.hoppla.client.common.StorageConstants;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.StorageMediumImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;
import at.tuwien.hoppla.client.storagemedia.DVDStorage;
import at.tuwien.hoppla.client.storagemedia.HDStorage;
import at.tuwien.hoppla.client.storagemedia.ISOStorage;
import at.tuwien.hoppla.client.storagemedia.SSHStorage;
import at.tuwien.hoppla.client.storagemedia.utils.DVDConfigurator;
import at.tuwien.hoppla.client.storagemedia.utils.DVDDeviceNotFoundException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standard implementation of a storage management implementation. This implementation loads an instance of a storage
 * medium.
 * 
 */
public class DefaultStorageManager implements StorageManager {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DefaultStorageManager.class);

    /**
     * The storage medium created last.
     */
    private transient StorageMediumImpl medium;

    /**
     * {@inheritDoc}
     */
    @Override
    public final StorageMediumImpl createNewStorage(final StoragePlugin type, final Property config) {
        return createNewStorage(type, config, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final StorageMediumImpl createNewStorage(final StoragePlugin type, final Property config, final String label) {
        // The type checks are separate ifs; a type matching none of the four leaves medium as
        // built by an earlier call, or null on the first call.
        if (type.equals(StoragePlugin.HD)) {
            medium = new HDStorage(config);
        }
        if (type.equals(StoragePlugin.DVD)) {
            try {
                DVDConfigurator conf = new DVDConfigurator();
                // The DVD medium gets the configurator's result, not the given config; on a device
                // lookup failure the error is logged, null is returned and medium keeps its
                // earlier value.
                medium = new DVDStorage(conf.configureDVDDevice(config));
            } catch (DVDDeviceNotFoundException e) {
                LOG.error(e.getMessage());
                return null;
            }
        }
        if (type.equals(StoragePlugin.SSH)) {
            medium = new SSHStorage(config);
        }
        if (type.equals(StoragePlugin.ISO)) {
            medium = new ISOStorage(config);
        }
        // A null label keeps the medium's own default, such as DVDStorage's counter labels "DVD1",
        // "DVD2".
        if (label != null) {
            medium.setLabel(label);
        }

        return medium;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final StorageMediumImpl createNewStorage(final StoragePlugin type, final String root, final String label) {
        // The given root becomes the only value of the new config, so the medium reads its root
        // path from it.
        PropertyImpl config =
            new PropertyImpl("Storage Config", Arrays.asList(new Value[] { new ValueImpl(StorageConstants.ROOT_PATH, root) }));
        return createNewStorage(type, config, label);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final StorageMediumImpl createNewStorage(final StoragePlugin type, final String root) {
        PropertyImpl config =
            new PropertyImpl("Storage Config", Arrays.asList(new Value[] { new ValueImpl(StorageConstants.ROOT_PATH, root) }));
        return createNewStorage(type, config);
    }
}
