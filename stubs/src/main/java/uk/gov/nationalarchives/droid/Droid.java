/*
 * Stand-in for uk.gov.nationalarchives.droid.Droid of the old DROID file format identification
 * API, which no registry serves. Written from its caller utils/Utilities: reads a signature file
 * (FFSignatureFile with an InternalSignatureCollection and a FileFormatCollection) and identifies
 * a file by the internal byte signatures that a format gives, else by the file's extension.
 *
 * Of the signature file format it reads the plain form: an InternalSignature (ID, Specificity)
 * holds ByteSequences (Reference "BOFoffset") that must all match, each with one SubSequence whose
 * Sequence, plain hex, stands at SubSeqMinOffset from the start of the file; a FileFormat (PUID,
 * Name) lists InternalSignatureID and Extension children.
 */
package uk.gov.nationalarchives.droid;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.gov.nationalarchives.droid.signatureFile.FileFormat;

public class Droid {

    private static final Logger LOG = LoggerFactory.getLogger(Droid.class);

    private final List<Format> formats = new ArrayList<Format>();

    public void readSignatureFile(URL url) throws Exception {
        Element root = new SAXReader().read(url).getRootElement();
        Map<String, Signature> signatures = new HashMap<String, Signature>();
        for (Object o : root.element("InternalSignatureCollection").elements("InternalSignature")) {
            Element is = (Element) o;
            Signature signature = new Signature();
            signature.specific = "Specific".equalsIgnoreCase(is.attributeValue("Specificity"));
            for (Object b : is.elements("ByteSequence")) {
                Element bs = (Element) b;
                Element sub = bs.element("SubSequence");
                Sequence sequence = new Sequence();
                sequence.offset = Long.parseLong(sub.attributeValue("SubSeqMinOffset"));
                sequence.bytes = hex(sub.elementTextTrim("Sequence"));
                signature.sequences.add(sequence);
            }
            signatures.put(is.attributeValue("ID"), signature);
        }
        for (Object o : root.element("FileFormatCollection").elements("FileFormat")) {
            Element ff = (Element) o;
            Format format = new Format();
            format.format = new FileFormat(ff.attributeValue("PUID"), ff.attributeValue("Name"));
            for (Object s : ff.elements("InternalSignatureID")) {
                format.signatures.add(signatures.get(((Element) s).getTextTrim()));
            }
            for (Object e : ff.elements("Extension")) {
                format.extensions.add(((Element) e).getTextTrim().toLowerCase());
            }
            formats.add(format);
        }
        LOG.debug("Read {} formats from {}", formats.size(), url);
    }

    /**
     * The hits are the formats one of whose signatures matches; when several match, those that
     * also list the file's extension are kept if there are any. Without a signature match the hits
     * are the formats that list the extension, none of them specific.
     */
    public IdentificationFile identify(String fileName) {
        IdentificationFile result = new IdentificationFile();
        String name = new File(fileName).getName();
        String extension = name.lastIndexOf('.') < 0 ? ""
                : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<Format, Boolean> matched = new LinkedHashMap<Format, Boolean>();
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "r");
            try {
                for (Format format : formats) {
                    for (Signature signature : format.signatures) {
                        if (signature.matches(file)) {
                            matched.put(format, signature.specific
                                    || Boolean.TRUE.equals(matched.get(format)));
                        }
                    }
                }
            } finally {
                file.close();
            }
        } catch (IOException e) {
            LOG.warn("Cannot read " + fileName + ": " + e.getMessage());
            result.setClassification(IdentificationFile.ERROR);
            return result;
        }
        if (matched.size() > 1) {
            Map<Format, Boolean> sameExtension = new LinkedHashMap<Format, Boolean>();
            for (Map.Entry<Format, Boolean> hit : matched.entrySet()) {
                if (hit.getKey().extensions.contains(extension)) {
                    sameExtension.put(hit.getKey(), hit.getValue());
                }
            }
            if (!sameExtension.isEmpty()) {
                matched = sameExtension;
            }
        }
        for (Map.Entry<Format, Boolean> hit : matched.entrySet()) {
            result.addHit(hit.getKey().format, hit.getValue(), IdentificationFile.POSITIVE);
        }
        if (matched.isEmpty()) {
            for (Format format : formats) {
                if (format.extensions.contains(extension)) {
                    result.addHit(format.format, false, IdentificationFile.TENTATIVE);
                }
            }
        }
        return result;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static class Format {
        private FileFormat format;
        private final List<Signature> signatures = new ArrayList<Signature>();
        private final List<String> extensions = new ArrayList<String>();
    }

    private static class Signature {
        private boolean specific;
        private final List<Sequence> sequences = new ArrayList<Sequence>();

        private boolean matches(RandomAccessFile file) throws IOException {
            for (Sequence sequence : sequences) {
                if (!sequence.matches(file)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Bytes expected at an offset from the start of the file. */
    private static class Sequence {
        private long offset;
        private byte[] bytes;

        private boolean matches(RandomAccessFile file) throws IOException {
            if (offset + bytes.length > file.length()) {
                return false;
            }
            byte[] read = new byte[bytes.length];
            file.seek(offset);
            file.readFully(read);
            return Arrays.equals(read, bytes);
        }
    }
}
