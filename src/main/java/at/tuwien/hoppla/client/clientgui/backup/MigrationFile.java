package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.datamodel.Version;

/**
 * This class contains information about single files which have to be migrated during rule execution.
 */
public class MigrationFile {

	/** the version holding the file */
	private Version version;
	/** indicates if this file should be migrated */
	private boolean isSelected;

	/**
	 * Constructor
	 * @param version Version
	 * @param isSelected boolean
	 */
	public MigrationFile(Version version, boolean isSelected) {
		this.version = version;
		// MigrationRule counts only selected files in its totals, and the dialog's OK handler
		// keeps an execution only while its file here is selected.
		this.isSelected = isSelected;
	}

	/**
	 * @return the version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
