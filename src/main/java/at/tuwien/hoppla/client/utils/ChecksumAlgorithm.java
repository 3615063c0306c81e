/*
 * Algorithms whose name() is the key for the expected hash in the system properties.
 */
package at.tuwien.hoppla.client.utils;

public enum ChecksumAlgorithm {

	MD5, SHA1
}
