package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;

import java.io.File;
import java.util.Vector;

/**
 * This class contains information about the rules used during rule/policy execution.
 */
public class MigrationRule {

	/** the PARule */
	private PARule rule = null;
	/** all files and versions affected by the rule */
	private Vector<MigrationFile> files = null;
	/** indicates if the rule checkbox is selected in the migration dialog */
	private boolean selected = true;


	/**
	 * Constructor
	 * @param rule PARule
	 * @param files Vector<MigrationFile>
	 */
	public MigrationRule(PARule rule, Vector<MigrationFile> files) {
		this.rule = rule;
		this.files = files;
	}


	/**
	 * Returns the migration rule for this instance.
	 * @return the rule
	 */
	public PARule getRule() {
		return rule;
	}

	/**
	 * Returns the migration execution size for selected files.
	 * @return the size
	 */
	public Long getSize() {
		// Each selected file adds its length times the rule's size factor, truncated per file; no
		// file representation, or a missing file, counts as 0. Example: 3,000,000 bytes at factor
		// 1.5 adds 4,500,000.
		Long size = 0L;
		for(MigrationFile mf: files) {
			if(mf.isSelected()) {
				Double fileSize = 0.0;
				if(mf.getVersion().getFileRepresentation() != null) {
					File f = new File(mf.getVersion().getFileRepresentation().getAbsolutePath());
					fileSize = new Double(f.length());
				}
				long newSize = (long)(fileSize*rule.getEstChangeInSize());
				size += newSize;
			}
		}
		return size;
	}

	/**
	 * Returns the amount of files that should be migrated.
	 * @return the amount
	 */
	public int getAmount() {
		int amount = 0;
		for(MigrationFile mf: files) {
			if(mf.isSelected()) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * Returns the estimated migration duration in milliseconds for selected files.
	 * @return the duration
	 */
	public Double getDuration() {
		Double duration = 0.0;
		for(MigrationFile mf: files) {
			if(mf.isSelected()) {
				Double fileSize = 0.0;
				if(mf.getVersion().getFileRepresentation() != null) {
					File f = new File(mf.getVersion().getFileRepresentation().getAbsolutePath());
					fileSize = new Double(f.length());
				}
				// The per-megabyte estimate times 1000 is truncated to whole milliseconds first.
				// Example: 2.5 gives 2500 ms, so a 2,097,152-byte (2 MB) file adds 5000 ms;
				// estimates under 0.001 give 0.
				long millisecPerMb = (long)(rule.getEstDurationPerMb() * 1000);
				// bytes per megabyte: 1024 * 1024
				duration += ((fileSize/1.048576E06)*millisecPerMb);
			}
		}
		return duration;
	}


	/**
	 * Returns all migrated files.
	 * @return the files
	 */
	public Vector<MigrationFile> getFiles() {
		return files;
	}

	/**
	 * Returns the size that the given version represents in the rule dialog.
	 * @param v Version
	 * @return the size
	 */
	public Long getVersionSize(Version v) {
		// Same formula as getSize for a single version, applied whether or not that version is
		// selected.
		Double fileSize = 0.0;
		if(v.getFileRepresentation() != null) {
			File f = new File(v.getFileRepresentation().getAbsolutePath());
			fileSize = new Double(f.length());
		}
		return (long)(fileSize * rule.getEstChangeInSize());
	}

	/**
	 * Returns the duration that the given version represents in the rule dialog.
	 * @param v Version
	 * @return the duration
	 */
	public Double getVersionDuration(Version v) {
		Double fileSize = 0.0;
		if(v.getFileRepresentation() != null) {
			File f = new File(v.getFileRepresentation().getAbsolutePath());
			fileSize = new Double(f.length());
		}
		long millisecPerMb = (long)(rule.getEstDurationPerMb() * 1000);
		return ((fileSize/1.048576E06)*millisecPerMb);
	}


	/**
	 * Indicates if this rule is checked or not in the rule dialog
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}


	/**
	 * Sets the selection state of this rule in the rule dialog.
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
