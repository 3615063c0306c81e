package at.tuwien.hoppla.client.utils;

/**
 * enum which holds all supported tools of hoppla
 */
public enum SupportedTools {
		/**
		 * The names must match the hoppla.pctools entries exactly. Lowercased, they form the key
		 * prefix of each tool.
		 */
		JHOVE, EXIFME, ALL
}
