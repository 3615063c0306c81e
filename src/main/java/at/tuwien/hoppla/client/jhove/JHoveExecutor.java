package at.tuwien.hoppla.client.jhove;

import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.hoppla.client.utils.Utilities;

import edu.harvard.hul.ois.jhove.App;
import edu.harvard.hul.ois.jhove.JhoveBase;
import edu.harvard.hul.ois.jhove.handler.XmlHandler;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class executes JHOVE on a given file and writes the result to 
 * an xml file. 
 */
public class JHoveExecutor {
	private static final Logger LOG = LoggerFactory.getLogger(JHoveExecutor.class);
	private static final String CONFIG_FILE = "jhove.conf";
	// read and write buffer
	private final static int BUFFER_SIZE = 4096;
	/**
	 * Set for the duration of a config copy. writeConfigFileTo resets it on every exit path so
	 * that waiting callers are not blocked by a stale true.
	 */
	private static Boolean writing = false;

	// date passed to the JHOVE App
	private final transient int[] myDate = {2009, 8, 8};
	private transient String config;

	/**
	 * A config already present in the preferences temp folder is reused for all runs. Otherwise
	 * the bundled resource is copied into the Utilities temporary folder. If that copy fails,
	 * config is left as an empty string.
	 */
	public JHoveExecutor() {
		File conf = new File(HopplaPreferences.getTmpFolderPath() + File.separator + CONFIG_FILE);
		// if the file is present, use that config file for all characterizations (aka for the current jvm/thread).
		if (conf.exists()) {
			config = conf.getPath();
		}
		else {
			try {
				config = loadConfigFile();
			}
			catch (IOException e) {
				config = "";
				LOG.error("Cannot load Jhove config file!", e);
			}
		}
	}

	/**
	 * Executes JHove on a given file with the given output filename and writes
	 * the result to the file
	 * 
	 * @param outputFile
	 * @param filePath
	 */
	public void execute(String outputFile, String filePath) {
		LOG.debug("executing jhove on " + filePath);

		try {
			// Directly use JHOVE within one instance
			App app = new App("Hoppla", "1.0", myDate, "", "");
			String saxClass = JhoveBase.getSaxClassFromProperties();
			XmlHandler aboutHandler = new XmlHandler();

			// JHOVE's handler output goes into a buffer that nothing reads. The result that
			// matters is the file written to outputFile by dispatch.
			OutputStream out = newOutputStream(new StringBuffer());

			JhoveBase jhove = new JhoveBase();
			String[] dirFileOrUri = {filePath};

			aboutHandler.setWriter(new PrintWriter(out));
			jhove.setTempDirectory(HopplaPreferences.getTmpFolderPath());
			jhove.init(config, saxClass);
			jhove.dispatch(app, null, aboutHandler, aboutHandler, outputFile, dirFileOrUri);
		} catch (Exception e) {
			LOG.error("could not execute jhove: " + e.getMessage(), e);
		}
	}

	/**
	 * Copies the configuration file into the temporary folder, unless it
	 * already exists or is currently being written, and returns its full path.
	 * @return
	 * @throws IOException
	 */
	private String loadConfigFile() throws IOException {
		synchronized (JHoveExecutor.class) {
			String filename = "";

			// construct file name to save the config file in
			filename = Utilities.getTemporaryFolder().getPath() + File.separator + CONFIG_FILE;

			File file = new File(filename);
			try {
				// Only a caller that finds no file writes it. The class lock makes other callers
				// wait until the copy is done, and every path that does not fail returns the same
				// absolute path.
				if (!writing && !file.exists()) {
					writeConfigFileTo(file);
					JHoveExecutor.class.notifyAll();
					if (!file.exists()) {
						throw new IOException("Config file could not be written to " + filename);
					}
				}
				else if (writing) {
					JHoveExecutor.class.wait();
				}
			}
			catch (InterruptedException iex) {
				LOG.error("Could not load the config file.", iex);
			}
			return file.getAbsolutePath();
		}
	}

	/**
	 * Creates a config file identified by a given filename
	 * 
	 * @param file
	 */
	private void writeConfigFileTo(File file) {
		InputStream inStream = null;
		OutputStream out = null;
		boolean copied = false;
		try {
			writing = true;
			inStream = new BufferedInputStream(ClassLoader.getSystemResourceAsStream(CONFIG_FILE));
			out = new FileOutputStream(file);

			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			len = inStream.read(buf);
			// read returns -1 at end of stream, which ends the loop.
			while (len > 0) {
				out.write(buf, 0, len);
				len = inStream.read(buf);
			}
			inStream.close();
			out.close();
			copied = true;
			LOG.debug("Config file copied to: " + file.getPath());
			writing = false;
		} catch (FileNotFoundException ex) {
			LOG.error(ex.getMessage() + " in the specified directory.");
			writing = false;
		} catch (IOException e) {
			LOG.error(e.getMessage());
			writing = false;
		} finally {
			closeQuietly(inStream);
			closeQuietly(out);
			if (!copied) {
				file.delete();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}
	}

	/**
	 * helper method returning an output stream which is connected to a
	 * stringBuffer
	 *
	 * @param buf
	 * @return
	 */
	public static OutputStream newOutputStream(final StringBuffer buf) {
		return new OutputStream() {
			@Override
			public void write(int _byte) throws IOException {
				synchronized (this) {
					buf.append((char) (_byte & 0xFF));
				}
			}
		};
	}
}
