package at.tuwien.hoppla.client.api.migration;

/**
 * Constant names are lowercase, so lookups through valueOf must use that exact case.
 */
public enum IdentificationService {
	/**
	 * by file extension
	 */
	extension,

	/**
	 * by DROID
	 */
	droid
}
