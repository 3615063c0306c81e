package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.ServiceCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains one process stream until end of file, logging each chunk at debug level with the given
 * prefix.
 */
public class StorageToolExecutor implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(StorageToolExecutor.class);

    private InputStream input = null;
    private String prefix;

    public StorageToolExecutor(InputStream iStream, String prefix) {
        this.input = iStream;
        this.prefix = prefix;
    }

    @Override
    public void run() {
        try {
            boolean go = true;
            byte buf[] = new byte[256];
            while (go) {
                int read = input.read(buf);
                if (read != -1) {
                    // Each read of up to 256 bytes is decoded with the platform default charset
                    // and logged as it arrives. Backspace characters become spaces.
                    String str = new String(buf, 0, read);
                    str = str.replaceAll("\b", " ");
                    LOG.debug(prefix + str);
                } else {
                    go = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes a system call according to cmd and working_dir.
     * 
     * @param cmd
     *            the command
     * @param working_dir
     *            the working directory
     * @return true if execution was successful, false if execution failed.
     */
    public static boolean sysExec(final String[] cmd, final File working_dir) {
        // Blocks until both output streams end and the process exits. Returns true only for exit
        // code 0; any exception, including interruption, yields false.
        Runtime run = Runtime.getRuntime();
        try {
            LOG.info("Excecuting command: " + Arrays.deepToString(cmd));
            Process p = run.exec(cmd, null, working_dir);

            Thread inputThread = new Thread(new StorageToolExecutor(p.getInputStream(), "stdout: "));
            Thread errorThread = new Thread(new StorageToolExecutor(p.getErrorStream(), "stderr: "));
            // drain both streams at the same time so the process cannot block on a full pipe
            errorThread.start();
            inputThread.start();
            errorThread.join();
            inputThread.join();

            // Called only after both readers have finished consuming the output.
            int exitVal = p.waitFor();
            if (exitVal == 0) {
                LOG.info("execution finished");
                return true;
            } else {
                LOG.error("execution failed: " + exitVal);
                return false;
            }
        } catch (Exception e) {
            LOG.error("execution failed", e);
            return false;
        }
    }

    /**
     * Starts a search for available services.
     * The available services will be returned in a {@link ServiceCollection}
     * 
     * @return the available services in a {@link ServiceCollection}
     */
    public static ServiceCollection search() {
        // Returns null when the searcher cannot be built or the search fails; both cases are
        // logged.
        ServiceCollection collection = null;

        try {
            final Searcher searcher = StorageToolSearcherFactory.getSearcher();

            collection = searcher.search(searcher.getServices());
        } catch (SearchException e) {
            LOG.error("SearchError occurred:", e);
        } catch (FileNotFoundException e) {
            LOG.error("Config File not found occurred:", e);
        }

        return collection;

    }

}
