package at.tuwien.hoppla.client.utils;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String content) throws IOException {
        File file = tmp.newFile(name);
        OutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    /** A one-page PDF 1.4 with a correct cross-reference table. */
    private File pdf() throws IOException {
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return write("report.pdf", pdf.toString());
    }

    @Test
    public void identifiesJpegAndPdfThroughTheSignatureFile() throws IOException {
        File jpeg = tmp.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);

        String jpegFormat = Utilities.identify(jpeg.getPath());
        assertEquals("fmt/44", jpegFormat);
        assertEquals("JPEG File Interchange Format v.1.02", Utilities.getFormatName(jpegFormat));
        assertEquals("image", Utilities.getMimeType(jpegFormat));

        String pdfFormat = Utilities.identify(pdf().getPath());
        assertEquals("fmt/18", pdfFormat);
        assertEquals("Acrobat PDF 1.4 - Portable Document Format v.1.4",
                Utilities.getFormatName(pdfFormat));
        assertEquals("others", Utilities.getMimeType(pdfFormat));
    }

    @Test
    public void withoutSignatureTheExtensionDecides() throws IOException {
        // one format lists the extension: taken although not specific
        assertEquals("x-fmt/111", Utilities.identify(write("notes.txt", "hello").getPath()));
        // several formats list it and none is specific
        assertEquals("UNSPECIFIED", Utilities.identify(write("broken.jpg", "hello").getPath()));
        assertEquals("NO_HIT", Utilities.identify(write("data.unknown", "hello").getPath()));
        assertEquals("NO_HIT", Utilities.identify(new File(tmp.getRoot(), "missing.txt").getPath()));
    }
}
