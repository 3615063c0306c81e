package at.tuwien.hoppla.client.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Tool class used to download any file from a url
 * 
 * 
 */
public class UrlDownloader {

	private static final Logger LOG = LoggerFactory
			.getLogger(UrlDownloader.class);

	/**
	 * Method used to download a file from a given url.
	 * 
	 * @param url
	 *            the webpage to be retrieved
	 * @return return the file i just downloaded.
	 * @throws IOException
	 *             in case of io error or if malformed
	 */
	public File downloadFile(final String url) throws IOException {
		return downloadFile(url, null, null);
	}

	/**
	 * Method used to download a file from a given url, giving a name to the
	 * file.
	 * 
	 * @param url
	 *            the webpage to be retrieved
	 * @param name
	 *            name of the file to be downloaded
	 * @return a file we just downloaded
	 * @throws IOException
	 *             in case of io error or if malformed
	 */
	public File downloadFile(final String url, final String name)
			throws IOException {
		return downloadFile(url, null, name);
	}

	/**
	 * Method used to download a file from a given url, and store under a
	 * directory.
	 * 
	 * @param url
	 *            the webpage to be retrieved
	 * @param dir
	 *            the directory under which the file will be stored.
	 * @return the file we just downloaded
	 * @throws IOException
	 *             in case of io error or if malformed
	 */
	public File downloadFileUnder(final String url, final String dir)
			throws IOException {
		return downloadFile(url, dir, null);
	}

	/**
	 * Download a file from a resource on the internet and stores in a specified
	 * location.
	 * 
	 * @param url
	 *            the url of the resource which needs to be retrieved
	 * @param dir
	 *            the directory under which we want to store the file (the
	 *            default folder under hoppla is assumed if dir is null or empty
	 *            string)
	 * @param name
	 *            the name for the file to be downloaded (the name extracted
	 *            from the url is assumed if name is null or empty string)
	 * @return the file just downloaded
	 * @throws IOException
	 *             in case of io error or if malformed
	 */
	public File downloadFile(final String url, String dir, String name)
			throws IOException {

		// A null or empty dir falls back to the documentation folder under the settings folder,
		// which is created with its parents if missing.
		if (dir == null || dir.equals("")) {
			dir = HopplaConstants.SETTINGS_FOLDER + File.separator
					+ "documentation";

		}

		File dirFile = new File(dir);
		dirFile.mkdirs();

		try {
			URL src = new URL(url);

			// The name is derived only after the URL parses, so a malformed URL reaches the catch
			// below first.
			if (name == null || name.equals("")) {
				name = getName(url);
			}

			URLConnection connection = src.openConnection();
			InputStream stream = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(stream);
			try {

				FileOutputStream file = new FileOutputStream(dir + File.separator
						+ name);
				BufferedOutputStream out = new BufferedOutputStream(file);
				try {

					int value;

					// Copies one byte at a time; the buffered streams keep each byte from going straight
					// to the connection or the disk.
					while ((value = in.read()) != -1) { // write the file
						out.write(value);
					}

					out.flush();
				} finally {
					out.close();
					file.close();
				}
			} finally {
				in.close();
				stream.close();
			}

			File download = new File(dir + File.separator + name);
			LOG.info("File {} downloaded successfully under {}",
					download.getName(), download.getPath());
			return download;
		} catch (MalformedURLException e) {
			LOG.error("Error the url is malformed ", e);
			throw e;
		}
	}

	private String getName(final String url) {
		// Keeps the leading slash, so ".../docs/a.pdf" gives "/a.pdf". A URL with no '/' makes
		// substring(-1) throw.
		return url.substring(url.lastIndexOf('/'));
	}
}
