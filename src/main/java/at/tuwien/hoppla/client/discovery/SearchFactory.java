/*
 * Picks a Searcher from the os.name system property and fills it with services parsed by
 * ServiceManager from a classpath XML resource; save passes found services back to ServiceManager
 * to be written out.
 */
package at.tuwien.hoppla.client.discovery;

import java.io.FileNotFoundException;
import java.net.URL;

public class SearchFactory {

    private static final String winConfigFile = "discovery/windows.xml";
    private static final String linuxConfigFile = "discovery/linux.xml";

    public static Searcher getSearcher() throws SearchException, FileNotFoundException {

        try {
            // Matching is by lowercase substring, checked in the order windows, linux, mac; mac
            // systems get the Linux searcher and the Linux config.
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                URL url = SearchFactory.class.getClassLoader().getResource(winConfigFile);
                return new WinSearcher(ServiceManager.getServices(url.openStream()));
            } else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
                URL url = SearchFactory.class.getClassLoader().getResource(linuxConfigFile);
                return new LinuxSearcher(ServiceManager.getServices(url.openStream()));
            } else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
                URL url = SearchFactory.class.getClassLoader().getResource(linuxConfigFile);
                return new LinuxSearcher(ServiceManager.getServices(url.openStream()));
            }
        } catch (Exception e) {
            // Any loading failure, such as a missing resource (getResource returns null and
            // openStream throws) or a parse error wrapped by ServiceManager, becomes
            // NON_EXSITING_CONFIG with the cause attached.
            throw new SearchException(SearchException.NON_EXSITING_CONFIG, e);
        }

        // Reached only when os.name contains none of the three names.
        throw new SearchException(SearchException.UNSUPPORTED_OPERATING_SYSTEM);
    }

    public static boolean save(ServiceCollection services, String directory) {

        return ServiceManager.saveServices(services, directory);
    }
}
