/*
 * Mirrors a directory tree from an SFTP server into an in-memory folder model and downloads file
 * contents on demand into a local temporary folder for each host. acquire opens the channel, walks
 * the remote path and records each kept file's remote path as its companion and version reference.
 * getFileRepresentation then fetches a file through the same channel, and close releases the
 * channel. Bytes copied are counted against the total size of the kept files to report progress,
 * and registered change listeners are told only when notifyUpdateListeners is called.
 */
package at.tuwien.hoppla.client.acquisition;

import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;
import at.tuwien.hoppla.client.api.filter.ElementFilter;
import at.tuwien.hoppla.client.config.SSHConfiguration;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.client.utils.HopplaPreferences;
import at.tuwien.hoppla.client.utils.PropertyMap;
import at.tuwien.hoppla.client.utils.Utilities;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHAcquisition implements Acquisition {

	private static Logger log = LoggerFactory.getLogger(SSHAcquisition.class);
	private ElementFilter filter;
	/**
	 * Local cache folder named after the host, below the temporary folder; acquire empties it at
	 * the start of each run.
	 */
	@Transient
	private File tmpFolder;
	@Transient
	private Date ingestDate;
	@Transient
	private long totalSize;
	/**
	 * Bytes written by any copy so far; acquire resets it together with totalSize.
	 */
	@Transient
	private long progress;
	/**
	 * Shared SFTP channel opened by acquire. It is set back to null when a transfer or an
	 * acquisition fails, and getFileRepresentation then refuses to work until acquire runs again.
	 */
	@Transient
	private ChannelSftp channel = null;
	private String rootFolder;

	public SSHAcquisition(ElementFilter filter) {
		this.filter = filter;

	}

	public SSHAcquisition() {

	}

	/**
	 * The element is the remote path resolved below tmpFolder, so "/home/u/a.txt" becomes
	 * tmpFolder/home/u/a.txt. A file that is already present is returned without contacting the
	 * server.
	 */
	public File getFileRepresentation(String element) {
		log.debug("getFileRepresentation() with element " + element + " called!");

		if (channel == null)
			throw new IllegalStateException("SSH channel is closed");

		File destination = new File(tmpFolder, element);
		try {
			// Canonical paths are compared, so an element containing ".." cannot place the file
			// outside the cache.
			if (!isInside(tmpFolder, destination))
				throw new IllegalArgumentException("Element path leaves the temporary folder: " + element);
		} catch (IOException e) {
			throw new RuntimeException("Unable to resolve local path", e);
		}
		if (destination.exists())
			return destination;

		destination.getParentFile().mkdirs();

		try {
			this.copy(channel, element, destination);
		} catch (Exception e) {
			SSHConfiguration.disconnect(channel);
			channel = null;
			throw new RuntimeException("Access to server failed", e);
		}
		return destination;
	}

	public void setDate(Date acqDate) {
		this.ingestDate = acqDate;
	}

	/**
	 * Only sources whose access is SSH are accepted. The returned tree runs from "/" to the host
	 * folder, then through the folders of the remote path, and the last path segment is listed in
	 * full.
	 */
	public Folder acquire(Source sourceMedium) {
		if (sourceMedium.getAccess() != AcquisitionPlugin.SSH) {
			throw new IllegalArgumentException("SSHAcquisition can only work with SSH source medium");
		}

		PropertyMap params = new PropertyMap(sourceMedium.getSourceAccessParameter());

		FolderImpl root = new FolderImpl("/", "/", null);
		FolderImpl pathRoot = null;

		try {
			String name = params.get("host");
			tmpFolder = new File(Utilities.getTemporaryFolder(), name);
			tmpFolder.mkdirs();
			pathRoot = new FolderImpl(name, name, null);
			root.addFolder(pathRoot);
		} catch (Exception e1) {
			throw new RuntimeException("Unable to get temporary folder", e1);
		}

		if (!tmpFolder.exists()) {
			tmpFolder.mkdirs();
		}
		// Files from an earlier run for the same host are removed, so getFileRepresentation cannot
		// return a stale copy as if it were fresh.
		if (tmpFolder.list().length > 0) {

			Utilities.cleanupFolder(tmpFolder);

		}

		try {

			totalSize = 0;
			progress = 0;
			channel = SSHConfiguration.createChannel(params);

			rootFolder = params.get("path");

			// We have to create the folder hierarchy here
			StringTokenizer tokenizer = new StringTokenizer(rootFolder, "/", false);

			String token = null;
			// For path "/home/u/data" the tokens are home, u and data. home and u become nested
			// empty folders under the host folder, while data stays in token and names the folder
			// that getFolder lists from the full path.
			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens()) {
					FolderImpl tmpRoot = new FolderImpl(token, token, pathRoot);
					pathRoot.addFolder(tmpRoot);
					pathRoot = tmpRoot;
				}
			}

			FolderImpl result = getFolder(channel, pathRoot, tmpFolder, rootFolder, token);

			pathRoot.addFolder(result);

		} catch (Exception e1) {

			// Any failure disconnects and drops the channel before rethrowing, so no half-open
			// connection remains.
			log.error("SSH failed", e1);
			if (channel != null)
				SSHConfiguration.disconnect(channel);
			channel = null;
			throw new RuntimeException("SSHAcquisition failed", e1);
		}

		return root;

	}

	/**
	 * Recreates the folder model below localPath, making directories first and then downloading
	 * each element from the remote path stored as its companion. A name that would escape
	 * localPath aborts with an IOException.
	 */
	private void copyRecursive(ChannelSftp channel, File localPath, Folder result) throws IOException, SftpException {

		Collection<Folder> folders = result.getFolders();
		for (Folder folder : folders) {
			File newLocal = new File(localPath, folder.getName());
			if (!isInside(localPath, newLocal))
				throw new IOException("Folder name leaves the local folder: " + folder.getName());
			newLocal.mkdir();
			copyRecursive(channel, newLocal, folder);
		}

		Collection<Element> elements = result.getElements();
		for (Element element : elements) {
			File newLocal = new File(localPath, element.getName());
			if (!isInside(localPath, newLocal))
				throw new IOException("Element name leaves the local folder: " + element.getName());
			copy(channel, (String) ((ElementImpl) element).getCompanion(), newLocal);
		}

	}

	/**
	 * Appending the separator keeps a sibling such as /tmp/hostX from counting as inside
	 * /tmp/host; the base itself counts as inside.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Lists path on the server and builds a FolderImpl for it, recursing into subdirectories and
	 * skipping ".", ".." and symbolic links. Each regular file gets one version that carries the
	 * ingest date, modification time, size and remote path.
	 */
	private FolderImpl getFolder(ChannelSftp channel, FolderImpl parent, File localPath, String path, String name) throws SftpException,
			IOException {

		FolderImpl folder = new FolderImpl(name, name, parent);
		Vector<LsEntry> listing = channel.ls(path);

		log.debug("Processing: " + path);

		for (LsEntry e : listing) {

			String entryName = e.getFilename();

			if (entryName.equals("..") || entryName.equals("."))
				continue;

			String entryPath = path + "/" + entryName;
			File newLocal = new File(localPath, entryName);

			log.debug("name: " + entryName);

			SftpATTRS attr = e.getAttrs();
			if (attr.isDir()) {
				folder.addFolder(getFolder(channel, folder, newLocal, path + "/" + entryName, entryName));
			} else if (attr.isLink()) {
				continue;
			} else {

				ElementImpl element = new ElementImpl(entryName, entryName, folder);

				// MTime is an int count of seconds; multiplying by a long avoids int overflow, so
				// 1,000,000,000 s becomes 1,000,000,000,000 ms.
				long lastModified = attr.getMTime() * ((long) 1000);
				log.debug("LastModified(new Date(Int*1000)): " + new Date(lastModified));

				VersionImpl version = new VersionImpl(element, ingestDate, new Date(lastModified), attr.getSize(), this, entryPath);
				element.addVersion(version);

				VersionProperties vp = version.getProperties();

				String username = parseUsername(e);

				vp.setSourceOwner(username);

				version.setProperties(vp);
				Utilities.addExtensionFormat(element);

				// Elements the filter rejects are left out of the tree, get no companion and do
				// not count toward totalSize.
				if (filter == null || filter.isFilteredOut(element) == false) {
					folder.addElement(element);
					element.setCompanion(entryPath);
					totalSize += attr.getSize();
				}

			}
		}

		return folder;
	}

	/**
	 * Takes the owner from the ls-style long listing: the word after the ten-character permission
	 * field and the link count. If no match is found, or matching fails, an empty string is
	 * returned.
	 */
	private String parseUsername(LsEntry e) {

		try {
			Pattern pattern = Pattern.compile("(?<=([-\\w]{10}\\s{1,16})\\d{1,16}\\s{1,16})\\w*(?=\\s.*)");
			Matcher matcher = pattern.matcher(e.getLongname());
			if (matcher.find()) {
				String username = matcher.group();
				return username;
			} else {
				log.debug("Cannot determine username");
				return "";
			}
		} catch (Exception e1) {
			// cannot determine user name, just ignoring it here
			log.debug("Cannot determine username", e1);
			return "";
		}
	}

	public void close() {

		try {
			SSHConfiguration.disconnect(channel);
		} catch (Exception e) {
			log.warn("Closing channel failed", e);
		}

	}

	/**
	 * Streams the remote file into newLocal; both streams are closed in finally even if the copy
	 * stops part way.
	 */
	public void copy(ChannelSftp channel, String entryPath, File newLocal) throws IOException, SftpException {

		InputStream is = channel.get(entryPath);
		OutputStream os = null;
		try {
			os = new BufferedOutputStream((new FileOutputStream(newLocal)));
			copy(is, os);
		} finally {
			is.close();
			if (os != null)
				os.close();
		}
	}

	/**
	 * Reads in chunks of HopplaPreferences.BUFFER bytes and adds each chunk's length to progress.
	 */
	private void copy(InputStream is, OutputStream os) throws IOException {

		byte[] buffer = new byte[HopplaPreferences.BUFFER];
		int i = 0;

		while ((i = is.read(buffer)) != -1) {
			os.write(buffer, 0, i);
			progress += i;
		}

		os.flush();
		os.close();
		is.close();
	}

	@Override
	public String getAcquisitionIdentifier() {
		return "SSH-FTP";
	}

	/**
	 * A set, so a listener added twice is registered only once.
	 */
	private HashSet<ChangeListener> listeners = new HashSet<ChangeListener>();

	public void addUpdateListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void notifyUpdateListeners() {
		for (ChangeListener l : listeners) {
			l.stateChanged(new ChangeEvent(this));
		}
	}

	public void removeUpdateListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Percentage of bytes copied out of totalSize, so 512 of 2048 gives 25. It returns 0 before
	 * any size is counted, which avoids a division by zero.
	 */
	@Override
	public int getProgress() {

		if (totalSize == 0)
			return 0;
		return (int) (progress * 100 / totalSize);
	}

}
