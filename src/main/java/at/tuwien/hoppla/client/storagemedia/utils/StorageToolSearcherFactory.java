/*
 * Finds the platform's service searcher by loading a bundled XML service configuration from the
 * classpath and handing the parsed services to a Windows or Linux searcher. The os.name checks run
 * in the order windows, linux, mac, so the first match wins.
 */
package at.tuwien.hoppla.client.storagemedia.utils;

import at.tuwien.hoppla.client.discovery.LinuxSearcher;
import at.tuwien.hoppla.client.discovery.SearchException;
import at.tuwien.hoppla.client.discovery.SearchFactory;
import at.tuwien.hoppla.client.discovery.Searcher;
import at.tuwien.hoppla.client.discovery.ServiceManager;
import at.tuwien.hoppla.client.discovery.WinSearcher;

import java.io.FileNotFoundException;
import java.net.URL;

public class StorageToolSearcherFactory {
    /**
     * Classpath resource paths, resolved through the class loader of SearchFactory rather than
     * this class.
     */
    private static final String winConfigFile = "discovery/win.xml";
    private static final String linuxConfigFile = "discovery/nix.xml";

    /**
     * Picks the searcher by a case-insensitive os.name substring; macOS uses the Linux searcher
     * and the Linux configuration. Any failure while loading the configuration becomes
     * SearchException code 1. An unrecognised OS raises code -1.
     */
    public static Searcher getSearcher() throws SearchException, FileNotFoundException {
        try {
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                // getResource returns null for a missing resource, so openStream then throws
                // NullPointerException, which the catch below wraps.
                final URL url = SearchFactory.class.getClassLoader().getResource(winConfigFile);
                return new WinSearcher(ServiceManager.getServices(url.openStream()));
            } else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
                final URL url = SearchFactory.class.getClassLoader().getResource(linuxConfigFile);
                return new LinuxSearcher(ServiceManager.getServices(url.openStream()));
            } else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
                final URL url = SearchFactory.class.getClassLoader().getResource(linuxConfigFile);
                return new LinuxSearcher(ServiceManager.getServices(url.openStream()));
            }
        } catch (final Exception e) {
            throw new SearchException(SearchException.NON_EXSITING_CONFIG, e);
        }
        // unknown operating system
        throw new SearchException(SearchException.UNSUPPORTED_OPERATING_SYSTEM);
    }

}
