package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.api.datamodel.PARule;

import java.util.Vector;

/**
 * Represents one row in the MigrationErrorTable.
 * 
 */
public class MigrationErrorRow {
    /**
     * amount counts addFile calls and matches the size of files once the first file has been
     * added.
     */
    private PARule rule = null;
    private int amount = 0;
    private Vector<String> files = null;

    /**
     * Creates a new MigrationErrorRow with the given rule.
     * 
     * @param rule
     *            The rule the row represents.
     */
    public MigrationErrorRow(final PARule rule) {
        this.rule = rule;
    }

    public PARule getRule() {
        return this.rule;
    }

    public int getAmount() {
        return this.amount;
    }

    /**
     * Returns null until addFile has been called at least once.
     */
    public Vector<String> getFiles() {
        return this.files;
    }

    /**
     * Add a new file to the vector of failed files and increase the amount of total failed files by one
     * 
     * @param filename
     *            The new file to add to the vector of failed files
     */
    public void addFile(final String filename) {
        this.amount++;
        if (this.files == null) {
            this.files = new Vector<String>();
        }
        this.files.add(filename);
    }
}
