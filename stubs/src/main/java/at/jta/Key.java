/*
 * Stand-in for Key of the Windows registry library at.jta, which no registry serves. Written from
 * its caller discovery/WinSearcher: an opened registry key, as Regor.openKey returns it.
 */
package at.jta;

public class Key {

    final String path;

    Key(String path) {
        this.path = path;
    }
}
