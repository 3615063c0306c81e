/*
 * Computes statistics over a folder tree: element and folder counts, last ingest date, and total,
 * smallest and largest element size. The constructor seeds each field with a start value and then
 * walks the tree recursively. The setters for date, total, smallest and largest merge one
 * element's value into the running result instead of overwriting it. An element's size is the sum
 * of all its versions' sizes plus their migrations, nested migrations included.
 */
package at.tuwien.hoppla.client.treeanalyzer;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.util.Date;
import java.util.Iterator;

public class SourceTreeProfile {

	private Date lastIngest;
	private Long numberOfElements, numberOfFolders, totalSize, smallestSize,
			largestSize;

	/* Getters and Setters */
	public void setLastIngest(Date lastIngest) {
		if (lastIngest.after(this.lastIngest)) {
			this.lastIngest = lastIngest;
		}
	}

	public void setNumberOfElements(long numberOfElements) {
		this.numberOfElements = numberOfElements;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize += totalSize;
	}

	public void setSmallestSize(long smallestSize) {
		if (this.smallestSize > smallestSize) {
			this.smallestSize = smallestSize;
		}
	}

	public void setLargestSize(long largestSize) {
		if (this.largestSize < largestSize) {
			this.largestSize = largestSize;
		}
	}

	public Date getLastIngest() {
		// With no elements the Date(0) seed would show, so null is returned.
		if (getNumberOfElements() == 0)
			return null;
		else
			return lastIngest;
	}

	public Long getNumberOfElements() {
		return numberOfElements;
	}

	public Long getNumberOfFolders() {
		return numberOfFolders;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public Long getSmallestSize() {
		// Ohne Elemente stünde hier sonst noch der größte Long statt 0
		if (getNumberOfElements() == 0)
			smallestSize = (long) 0;
		return smallestSize;
	}

	public Long getLargestSize() {
		return largestSize;
	}

	/* Initialisieren */
	public SourceTreeProfile(Folder root) {
		this.lastIngest = new Date(0);
		this.numberOfElements = (long) 0;
		this.numberOfFolders = (long) 0;
		this.totalSize = (long) 0;
		// Starts at Long.MAX_VALUE so the first size given to setSmallestSize replaces it.
		this.smallestSize = Long.MAX_VALUE;
		this.largestSize = (long) 0;

		// Counts the root; each subfolder descended into adds one more.
		this.numberOfFolders = 1L;

		calculateValues(root);
	}

	private void calculateValues(Folder f) {
		long elSize;
		Iterator<Element> it_el = f.getCollectionElements().iterator();
		while (it_el.hasNext()) {
			Element el = it_el.next();
			// Only each element's last version feeds the ingest date.
			setLastIngest(el.getLastVersion().getIngestDate());

			elSize = 0;

			Iterator<Version> it_vers = el.getVersions().iterator();
			while (it_vers.hasNext()) {
				Version v = it_vers.next();
				elSize += v.getProperties().getSize();

				if (v.getMigrations() != null) {
					Iterator<Migration> it_mig = v.getMigrations().iterator();
					while (it_mig.hasNext()) {
						elSize += getMigrationSize(it_mig.next());
					}
				}
			}

			// Example: versions of 10 and 20 plus one migration of size 5 give elSize 35.
			setTotalSize(elSize);
			setSmallestSize(elSize);
			setLargestSize(elSize);

			setNumberOfElements(this.getNumberOfElements() + 1);
		}

		Iterator<Folder> it_fol = f.getCollectionFolders().iterator();
		while (it_fol.hasNext()) {
			this.numberOfFolders++;
			calculateValues(it_fol.next());
		}
	}

	private long getMigrationSize(Migration m) {
		long size = m.getProperties().getSize();

		// Recursion ends at migrations whose getMigrations returns null or an empty collection.
		if (m.getMigrations() != null) {
			Iterator<Migration> it = m.getMigrations().iterator();
			while (it.hasNext()) {
				size += getMigrationSize(it.next());
			}
		}

		return size;
	}
}
