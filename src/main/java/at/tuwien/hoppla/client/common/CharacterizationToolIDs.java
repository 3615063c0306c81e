/*
 * Fixed Long ids for the JHOVE and EXIF characterization tools; not instantiable.
 */
package at.tuwien.hoppla.client.common;

public final class CharacterizationToolIDs {

	public static final Long JHOVE_ID = Long.valueOf(1);

	public static final Long EXIF_ID = Long.valueOf(2);

	private CharacterizationToolIDs() {
		// no implementation needed
	}

}
