/*
 * Checked exception for an absent checksum; Validator records its message as the reason a
 * manifestation failed.
 */
package at.tuwien.hoppla.client.utils.exceptions;

/**
 * Exception indicating a missing checksum.
 */
public class MissingChecksumException extends Exception {
    private static final long serialVersionUID = 1198374556583074199L;

    public MissingChecksumException() { }

    public MissingChecksumException(String msg) {
        super(msg);
    }
}
