/*
 * Stand-in for IdentificationFile of the old DROID file format identification API, which no
 * registry serves. Written from its caller utils/Utilities: the result of Droid.identify, a list
 * of hits and a classification.
 */
package uk.gov.nationalarchives.droid;

import java.util.ArrayList;
import java.util.List;

import uk.gov.nationalarchives.droid.signatureFile.FileFormat;

public class IdentificationFile {

    /** Identified by an internal byte signature. */
    public static final int POSITIVE = 1;

    /** Identified by the file extension only. */
    public static final int TENTATIVE = 2;

    public static final int NO_HIT = 3;

    /** The file could not be read. */
    public static final int ERROR = 4;

    private final List<Hit> hits = new ArrayList<Hit>();

    private int classification = NO_HIT;

    IdentificationFile() {
    }

    void addHit(FileFormat format, boolean specific, int classification) {
        hits.add(new Hit(format, specific));
        this.classification = classification;
    }

    void setClassification(int classification) {
        this.classification = classification;
    }

    public int getNumHits() {
        return hits.size();
    }

    public int getClassification() {
        return classification;
    }

    public Hit getHit(int i) {
        return hits.get(i);
    }

    /** One format that the file was identified as. */
    public static class Hit {

        private final FileFormat format;

        private final boolean specific;

        private Hit(FileFormat format, boolean specific) {
            this.format = format;
            this.specific = specific;
        }

        /** True when a signature marked "Specific" in the signature file matched. */
        public boolean isSpecific() {
            return specific;
        }

        public FileFormat getFileFormat() {
            return format;
        }
    }
}
