/*
 * Decides whether a migration should run by keeping only executions whose version has at least one
 * manifestation that resolves, for the project given at construction, to an existing regular file.
 * Each kept version is pointed at that file's path before the result is returned.
 */
package at.tuwien.hoppla.client.utils;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.migration.Execution;
import at.tuwien.hoppla.client.api.migration.ExecutionCallback;
import at.tuwien.hoppla.client.api.migration.MigrationExecution;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;

import java.io.File;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchivePreservationExecutionCallback implements ExecutionCallback{
    private static final Logger LOG = LoggerFactory.getLogger(ArchivePreservationExecutionCallback.class);
    private Project project;

    public ArchivePreservationExecutionCallback(Project project) {
        this.project = project;
    }

    @Override
    public boolean callback(MigrationExecution migration) {
        // Removal goes through this iterator so the collection can be shrunk while it is being
        // walked.
        Iterator<Execution> iter = migration.getExecutions().iterator();
        boolean migrate = true;
        while (iter.hasNext()) {
            Execution exec = iter.next();
            boolean manifestationFound = false;
            // Manifestations are tried in order and the first one that yields an existing regular
            // file wins; later ones are not checked.
            for(Manifestation man : exec.getVersion().getManifestations()) {
                File file = StorageMediumAccessor.getFile(man, project);
                if(file != null && file.exists() && file.isFile()) {
                    manifestationFound = true;
                    exec.getVersion().setElementConnection(file.getPath());
                    break;
                }
            }
            
            if(!manifestationFound) {
                LOG.error("No file for: {}, removing migration execution!", exec.getVersion().getElement().getName());
                iter.remove();
            }
        }

        // This is also true when the list was empty on entry, so nothing runs.
        if (migration.getExecutions().isEmpty()) {
            LOG.debug("no executions left, skipping migration...");
            migrate = false;
        }
        return migrate;
    }

}
