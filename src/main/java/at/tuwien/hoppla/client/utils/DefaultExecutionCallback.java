/*
 * Filters a migration's executions down to those whose version has a file representation, dropping
 * the others through the iterator and returning false when none remain so the migration is
 * skipped.
 */
package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExecutionCallback implements ExecutionCallback{
    private static final Logger LOG = LoggerFactory.getLogger(DefaultExecutionCallback.class);
    
    public boolean callback(MigrationExecution migration) {
        Iterator<Execution> iter = migration.getExecutions().iterator();
        boolean migrate = true;
        while (iter.hasNext()) {
            Execution exec = iter.next();
            // Only a null file representation counts as missing; unlike the archive callback, the
            // file is not checked on disk.
            if (exec.getVersion().getFileRepresentation() == null) {
                LOG.debug("No file for: " + exec.getVersion().getElement().getName()
                        + ", removing migration execution!");
                iter.remove();
            }
        }

        if (migration.getExecutions().isEmpty()) {
            LOG.debug("no executions left, skipping migration...");
            migrate = false;
        }
        return migrate;
    }

}
