/*
 * Stand-in for FileFormat of the old DROID file format identification API, which no registry
 * serves. Written from its caller utils/Utilities: one format of the signature file, with its
 * PRONOM unique identifier and name.
 */
package uk.gov.nationalarchives.droid.signatureFile;

public class FileFormat {

    private final String puid;

    private final String name;

    public FileFormat(String puid, String name) {
        this.puid = puid;
        this.name = name;
    }

    public String getPUID() {
        return puid;
    }

    public String getName() {
        return name;
    }
}
