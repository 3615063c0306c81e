/*
 * Describes a storage medium by its plugin type, label, root folder, capacity, free space, first
 * use, estimated lifetime and configuration Property. It stores a Source and reports what it
 * holds: the stored Source, its Manifestations, whether its integrity check passes, and the
 * Elements not stored. Listeners can observe it, it reports progress, and it can list further
 * media.
 */
package at.tuwien.hoppla.client.api.storage;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.utils.Observable;
import at.tuwien.hoppla.client.api.utils.Progressable;

import java.io.File;
import java.util.Collection;
import java.util.Date;

public interface StorageMedium extends Observable, Progressable {

	public StoragePlugin getType();
	public void setType(StoragePlugin type);

	public String getLabel();
	public void setLabel(String label);

	public String getRootFolder();
	public void setRootFolder(String rootFolder);

	public boolean isAvailable();
	public long getCapacity();
	public long getFreeSpace();

	public Date getFirstUse();
	public long getEstLifetime();

	public Collection<Manifestation> getManifestations();
	public boolean checkIntegrity();
	public Collection<Element> getNotStoredElements();

	public Source getStored();

	/**
	 * Takes the Source to store and returns a Source; getStored returns the Source the medium
	 * currently holds.
	 */
	public Source store(Source toStore);

	/**
	 * Takes a Project and the source's name alongside the Manifestation and returns a File;
	 * only valid between openAccess and closeAccess.
	 */
	public File openManifestation(Manifestation manifestation, Project project, String source);

	/**
	 * Pair each openAccess with a closeAccess; a File returned by openManifestation in between
	 * should not be used once access is closed.
	 */
	public void openAccess();
	public void closeAccess();

	public long getDuration();

	public Property getConfig();
	public void setConfig(Property config);

	public Collection<StorageMedium> getDistributions();
}
