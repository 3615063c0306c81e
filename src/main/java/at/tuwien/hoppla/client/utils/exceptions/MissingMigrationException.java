/*
 * Checked exception signalling a missing migration; it is created with or without a detail message
 * passed to Exception.
 */
package at.tuwien.hoppla.client.utils.exceptions;

/**
 * Exception indicating a missing migration.
 */
public class MissingMigrationException extends Exception {
    private static final long serialVersionUID = 7565769758256716920L;

    public MissingMigrationException() { }

    public MissingMigrationException(String msg) {
        super(msg);
    }
}
