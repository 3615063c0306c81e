/*
 * Copies one mail account folder over POP3 or IMAP into Hoppla's virtual folder tree. Each
 * message's headers and text go to a local temp ".txt" file, and its attachments go to a temp
 * directory for that message; every file becomes an element whose version points at that local
 * path. acquire connects with connectToMailServer, resolves the start folder with
 * checkMailRootFolder and builds a chain of folders from the root path. For pop3 it then calls
 * acquireElements on that one folder; for imap, recursiveAcquire walks subfolders depth-first and
 * calls acquireElements on each. The instance shares ingestDate, the filter and the
 * done/nrOfElements counters across these calls, notifies listeners after each message and resets
 * the counters only after a successful acquire, so setDate must come before acquire to affect the
 * stamped dates.
 */
package at.tuwien.hoppla.client.acquisition;

import at.tuwien.hoppla.client.api.acquisition.Acquisition;
import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.filter.ElementFilter;
import at.tuwien.hoppla.client.datamodel.ElementImpl;
import at.tuwien.hoppla.client.datamodel.FolderImpl;
import at.tuwien.hoppla.client.datamodel.VersionImpl;
import at.tuwien.hoppla.client.datamodel.VersionPropertiesImpl;
import at.tuwien.hoppla.client.utils.ProgressCounter;
import at.tuwien.hoppla.client.utils.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.FolderNotFoundException;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;
import javax.persistence.Transient;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MAILAcquisitionImpl implements Acquisition {

    private static final Logger LOG = LoggerFactory.getLogger(MAILAcquisitionImpl.class);

    /**
     * Used twice: once on a probe element built from the message alone, and again on each element
     * that is actually built.
     */
    private final ElementFilter filter;

    /**
     * Defaults to the construction time and is stamped as the ingest date on every version that
     * acquire creates.
     */
    private Date ingestDate;

    @Transient
    private transient int progress;

    @Transient
    private transient long nrOfElements;

    @Transient
    private transient long done;

    @Transient
    private transient ProgressCounter progressCounter;

    @Transient
    private transient final Collection<ChangeListener> listeners;

    /**
     * getContent searches a part's Content-Type for this text to find its charset parameter.
     */
    public static final String charsetIndicator = "charset=";

    /**
     * Convenience constructor, includes a filter.
     *
     * @param filter the filter for this acquisition
     */
    public MAILAcquisitionImpl(final ElementFilter filter) {
        // check if a filter has been set up
        if (filter == null) {
            throw new NullPointerException("Cannot acquire without a filter");
        }

        // The constructor has already thrown before this point if the filter was null, so every
        // later filter call can rely on it.
        this.filter = filter;
        ingestDate = new Date();
        listeners = new ArrayList<>();
        progressCounter = new ProgressCounter();
    }

    /**
     * Acquires a mail account.
     */
    @Override
    public Folder acquire(final Source source) {
        LOG.info("Acquiring Source {}", source.getLabel());
        FolderImpl rootFolder = null;

        // The source's access parameter is parsed into protocol, host, credentials, SSL flag and
        // root folder.
        final MailParameters mp = new MailParameters(source.getSourceAccessParameter());

        Store store = null;
        try {
            // Connect to the mail server and open the root folder
        	store = connectToMailServer(mp);

            // Throws FolderNotFoundException if the root is missing; the catch below closes the
            // store and rethrows it wrapped.
            javax.mail.Folder folder = checkMailRootFolder(mp.getRootFolder(), store);

            // The separator is escaped because split takes a regex. On Unix, "INBOX/Projects"
            // becomes ["INBOX", "Projects"].
            String[] splitStr = mp.getRootFolder().split("\\" + File.separator);

            if (splitStr != null) {
                rootFolder = new FolderImpl(splitStr[0], null);
                rootFolder.setLabel(splitStr[0]);
            } else {
                rootFolder = new FolderImpl(mp.getRootFolder(), null);
                rootFolder.setLabel(mp.getRootFolder());
            }

            // Builds one child folder for each further path segment. For "INBOX/Projects" the tree
            // is INBOX→Projects, and elementFolder ends at Projects, so every acquired item lands
            // in the deepest folder.
            Folder parent = rootFolder;
            Folder elementFolder = parent;
            for (int i = 1; splitStr != null & i < splitStr.length; i++) {
                FolderImpl child = new FolderImpl(splitStr[i], parent);
                child.setLabel(splitStr[i]);
                parent.addFolder(child);
                elementFolder = child;
                parent = child;
            }

            File hopplaTmpFolder = Utilities.getTemporaryFolder();
            String hopplaTmpFolderStr = hopplaTmpFolder.getPath();
            // The temp layout mirrors the mail path, as in <tmp>/MAIL/INBOX/Projects. getTmpFolder
            // creates any missing directories.
            File tmpRootDir = getTmpFolder(hopplaTmpFolderStr + File.separator + "MAIL" + File.separator + mp.getRootFolder());

            // The protocol is compared without the "s" suffix that connectToMailServer adds for
            // SSL. Any protocol other than pop3 or imap acquires nothing and returns only the
            // folder chain.
            if (mp.getProtocol().equalsIgnoreCase("pop3")) {
                acquireElements(folder, elementFolder, tmpRootDir, ingestDate);
            } else if (mp.getProtocol().equalsIgnoreCase("imap")) {
                recursiveAcquire(folder, elementFolder, tmpRootDir, ingestDate);
            }

            closeMailServerSession(store);

            resetCounter();
            return rootFolder;

        } catch (Exception err) {
            // The store is closed on every failure, and the cause is rethrown as
            // IllegalArgumentException. resetCounter is not reached on this path.
            closeMailServerSession(store);
            throw new IllegalArgumentException(err);
        }

    }

    /**
     *
     * Opens a session to the mail server using the given
     * parameters
     *
     *
     * @param mp
     *            Parameter object to establish the connection
     * @return Store object representing the mailbox
     */
    public static Store connectToMailServer(MailParameters mp) throws Exception {
        Store store = null;

        // The host and auth keys are written into the JVM-wide system properties, so they remain
        // set after this call.
        Properties props = System.getProperties();
        String prot = mp.getProtocol();

        // With SSL, "imap" becomes "imaps", so the keys become "mail.imaps.host" and
        // "mail.imaps.auth" and the store type matches.
        if (mp.isSsl()) {
            prot += "s";
        }

        MailAuthenticator auth = new MailAuthenticator(mp.getUsername(), mp.getPassword());
        props.put("mail." + prot + ".host", mp.getHost());
        props.put("mail." + prot + ".auth", "true");

        Session session = Session.getInstance(props, auth);
        session.setDebug(false);

        store = session.getStore(prot);
        // No explicit host or credentials are passed: the session reads the host from the
        // properties, and the MailAuthenticator supplies the credentials.
        store.connect();

        return store;
    }

    /**
     * Check given Store object and close it.
     *
     * @param s
     *            the Store object.
     */
    public static void closeMailServerSession(Store s) {
        // Accepts null so that acquire's catch block can call it before a store exists; close
        // errors are ignored.
        if (s != null) {
            try {
                s.close();
            } catch (MessagingException e) {
            }
        }
    }

    /**
     * This method checks whether the given folder name f exists in the store.
     *
     * @param f
     *            the root folder.
     * @return the mail folder.
     * @throws MessagingException
     *             if the Default <code>Folder</code> cannot be obtained.
     */
    public static javax.mail.Folder checkMailRootFolder(String f, Store store) throws MessagingException {
        javax.mail.Folder folder = null;

        // Local paths use File.separatorChar, but the server may use another separator; with '.'
        // as the server separator, "INBOX\Projects" on Windows becomes "INBOX.Projects".
        char sep = store.getDefaultFolder().getSeparator();

        String newRoot = f.replace(File.separatorChar, sep);
        // An empty root path selects the store's default top-level folder.
        folder = newRoot.isEmpty() ? store.getDefaultFolder() : store.getFolder(newRoot);

        if (!folder.exists()) {
            throw new FolderNotFoundException();
        }

        return folder;
    }

    /**
     *
     * This method acquires all messages within the <code>Mail Folder</code> f
     * and stores the attachment and the body in the <code>Folder tmpFolder</code>
     *
     * @param f
     *            The <code>Mail Folder</code> to acquire
     * @param parent
     *            The representation <code>Folder</code> in Hoppla's virtual folder structure.
     * @param tmpFolder
     *            the tmp <code>Folder</code> on the local disk
     * @param ingestDate
     *            the ingest date
     */
    private void acquireElements(javax.mail.Folder f, Folder parent, File tmpFolder, Date ingestDate) {
        try {
            // Skips a folder that is already open or whose type lacks the HOLDS_MESSAGES bit, as
            // with an IMAP folder that holds only subfolders.
            if (f.isOpen() || !((f.getType() & javax.mail.Folder.HOLDS_MESSAGES) != 0)) {
                return;
            }

            f.open(javax.mail.Folder.READ_ONLY);

            Message[] message = f.getMessages();
            for (int i = 0; i < message.length; i++) {
                Message m = message[i];

                // The cheap filter check runs first, so rejected messages are never downloaded or
                // written. Messages that are not MimeMessage are skipped without counting
                // progress.
                if (!isFilteredOut(m)) {
					if (m instanceof MimeMessage) {
						MimeMessage mm = (MimeMessage) m;

						// The Message-ID, cleaned by makeFilename, names the temp files. The
						// message number is the fallback, and it is only meaningful within this
						// folder.
						String msgID = "";
						if (mm.getMessageID() != null) {
							msgID = makeFilename(mm.getMessageID());
						} else {
							LOG.error("no Message ID exsits use Number instead ");
							msgID = String.valueOf(mm.getMessageNumber());
						}
						String subject = mm.getSubject();
						String sender = new String("");

						PrintWriter out = null;
						// This path without an extension names the attachment directory, and with
						// ".txt" it names the message text file.
						String tmpMsgFileName = tmpFolder.getAbsolutePath() + File.separator + msgID;
						try {
							// If the text file cannot be created, the whole message is skipped: it
							// gets no element and no progress step.
							out = new PrintWriter(new BufferedWriter(new FileWriter(tmpMsgFileName + ".txt")));
						} catch (IOException e) {
							LOG.error("ID"+msgID);
							LOG.error("Error file creation " + tmpFolder.getAbsolutePath() + File.separator + msgID);
							continue;
						}
						HashMap<String, String> systemProperties = new HashMap<String, String>();
						try {
						// Each header line goes to the file in order. In the map, a repeated
						// header name such as Received keeps only its last value, and the last
						// From header becomes the sender.
						Enumeration<Header> e = mm.getAllHeaders();
						while (e.hasMoreElements()) {
							Header h = e.nextElement();
							out.println(h.getName() + ": " + h.getValue());
							systemProperties.put(h.getName(), h.getValue());
							if (h.getName().equalsIgnoreCase("From")) {
								sender = h.getValue();
							}
						}

						if (mm.isMimeType("multipart/*")) {
							// Only the top-level body parts are examined. Each one is cast to
							// MimeBodyPart.
							Multipart mp = (Multipart) mm.getContent();
							Folder attachmentFolder = null;

							File tmpMailAttachments = getTmpFolder(tmpMsgFileName);
							for (int j = 0; j < mp.getCount(); j++) {
								Part part = mp.getBodyPart(j);
								String disposition = part.getDisposition();
								MimeBodyPart mimePart = (MimeBodyPart) part;

								// A part counts as an attachment only when it has an attachment or
								// inline disposition and a file name.
								if ((disposition != null)
										&& ((disposition.equalsIgnoreCase(Part.ATTACHMENT))
												|| (disposition.equalsIgnoreCase(Part.INLINE)))
										&& mimePart.getFileName() != null) {
									// The attachment folder is created lazily, named by msgID and
									// labelled with the subject, so only messages with attachments
									// get a subfolder. It stays in the tree even if the filter
									// rejects all its attachments.
									if (attachmentFolder == null) {
										attachmentFolder = new FolderImpl(msgID, parent);
										attachmentFolder.setLabel(subject);
										parent.addFolder(attachmentFolder);
									}

									// The saved file name is cleaned, but the element keeps the
									// part's original file name.
									String filename = tmpMailAttachments.getAbsolutePath() + File.separator
											+ makeFilename(mimePart.getFileName());
									ElementImpl el = new ElementImpl(mimePart.getFileName(), mimePart.getFileName(),
											attachmentFolder);
									// The received date is preferred, and the sent date is the
									// fallback. The result is null if the message has neither.
									Date lastModified = mm.getReceivedDate();
									if(lastModified == null){
										lastModified = mm.getSentDate();
									}
									// saveFile leaves an existing file untouched, so an
									// attachment whose name already exists in the message's
									// temp folder keeps the content written first. The size is
									// the saved file's, not the encoded part's.
									File saved = saveFile(filename, mimePart.getInputStream());
									VersionImpl v = new VersionImpl(el, ingestDate, lastModified, saved.length(), this,
											filename);
									VersionPropertiesImpl vp = new VersionPropertiesImpl();
									vp.setSourceLastModified(lastModified);
									vp.setSize(saved.length());
									vp.setSourceOwner(sender);
									v.setProperties(vp);
									el.addVersion(v);
									Utilities.addExtensionFormat(el);
									// The filter runs only once the version and formats exist,
									// since it judges the finished element. Only attachments that
									// pass are counted in nrOfElements.
									if (!filter.isFilteredOut(el)) {

										LOG.debug("Acquired Element " + filename + " " + ingestDate.toString());
										attachmentFolder.addElement(el);
										nrOfElements++;
									}
								} else if (disposition == null && j == 0
										&& (mimePart.isMimeType("text/*") || mimePart.isMimeType("multipart/*"))) {
									// in case there is only text as content no
									// disposition

									try (BufferedReader in = new BufferedReader(
											new InputStreamReader(mimePart.getInputStream()))) {
										String line;
										while ((line = in.readLine()) != null)
											out.println(line);
									}

								}
							}

						} else {
							try {
								// Plain text is printed as the library returns it; other types go
								// through getContent for decoding. A failure here is only logged,
								// so the file still holds the headers.
								if (m.isMimeType("text/plain")) {
									out.println(m.getContent());
								} else {
									LOG.debug("Trying to decode content " + getContent(m));
									out.println(getContent(m));
								}
							} catch (Exception ex) {
								LOG.error("Unsupported encoding " + m.getFrom().toString() + m.getSubject());
							}

						}
						// The finally block closes the writer even if reading the multipart
						// throws. That exception then reaches the outer catch and stops the rest
						// of this folder.
						out.flush();
						} finally {
							out.close();
						}
						// The display name is the subject plus ".txt", and a missing subject gives
						// "null.txt". The second name is the file name on disk.
						ElementImpl el = new ElementImpl(subject + ".txt", msgID + ".txt", parent);

						// Counting the message before done is incremented keeps done at or below
						// nrOfElements. For example, a first message with two kept attachments
						// gives nrOfElements 3 and done 1 at the progress call.
						nrOfElements++;
						File versionFile = new File(tmpMsgFileName + ".txt");
						Date lastModified = mm.getReceivedDate();
						if(lastModified == null){
							lastModified = mm.getSentDate();
						}
						VersionImpl v = new VersionImpl(el, ingestDate, lastModified, versionFile.length(), this,
								tmpMsgFileName + ".txt");
						VersionPropertiesImpl vp = new VersionPropertiesImpl();
						vp.setSourceLastModified(lastModified);
						vp.setSize(versionFile.length());
						vp.setSourceOwner(sender);
						vp.setSystemProperties(systemProperties);
						v.setProperties(vp);
						el.addVersion(v);
						Utilities.addExtensionFormat(el); // determines formats by extension

						LOG.debug(
								"Acquired Element " + tmpMsgFileName + ".txt" + " " + ingestDate.toString());
						// The message text element is counted and written even when the filter
						// then leaves it out of the tree.
						if (!filter.isFilteredOut(el)) {

							parent.addElement(el);
						}

						done++;
						progress = progressCounter.getProgress(done, nrOfElements);
						notifyUpdateListeners();
					}
				}
            }

        } catch (Exception err) {
            throw new IllegalArgumentException(err);
        }
    }

    /**
     * delete all invalid chars and symbols from the filename
     *
     * @param filename
     * @return new filename
     */
    private String makeFilename(String filename) {

        // Removes the characters " : | * / ? < > and \, so "<abc@host>" becomes "abc@host". A name
        // made only of these characters becomes empty.
        String validFileName = filename;
        validFileName = validFileName.replace("\"", "");
        validFileName = validFileName.replace(":", "");
        validFileName = validFileName.replace("|", "");
        validFileName = validFileName.replace("*", "");
        validFileName = validFileName.replace("/", "");
        validFileName = validFileName.replace("?", "");
        validFileName = validFileName.replaceAll("<", "");
        validFileName = validFileName.replace(">", "");
        validFileName = validFileName.replace("\\", "");

        return validFileName;
    }

    /**
     * Returns the parsed content as it is unless the library hands back a raw stream; in that case
     * the stream is read as text.
     */
    private Object getContent(Part p) throws IOException, MessagingException {
        InputStream source = null;
        try {
            Object content = p.getContent();
            if (!(content instanceof InputStream)) {
                return content;
            } else {
                source = (InputStream) content;
            }
            // Only a stream result reaches here. If getContent threw UnsupportedEncodingException,
            // source stays null and the raw stream is used below.
            LOG.warn("\n\n\nContent is a stream: " + p.getClass());
        } catch (UnsupportedEncodingException e) {
            LOG.error("unsupported encoding " + e);
        }

        if (source == null) {
            try {
                source = p.getInputStream();
            } catch (IOException ex) {
                // If the raw stream cannot be opened, a fixed placeholder message stands in for
                // it, so the caller still gets text.
                source = new ByteArrayInputStream("Cannot decode content -- invalid encoding.".getBytes());
            }
            // The raw input stream still carries its transfer encoding, so for MIME parts it is
            // decoded, for example from base64, before reading.
            if (p instanceof MimePart)
                source = MimeUtility.decode(source, MimeUtility.getEncoding(new MimePartDataSource((MimePart) p)));
        }
        String contentType = p.getContentType();
        String charset = null;
        BufferedReader reader;
        if (contentType.indexOf(charsetIndicator) != -1) {
            // For "text/html; charset=\"ISO-8859-1\"; format=flowed", the text after "charset="
            // loses its quotes and semicolons, and the first token, "ISO-8859-1", is used.
            int begin = contentType.indexOf(charsetIndicator) + (new String(charsetIndicator)).length();
            charset = contentType.substring(begin).trim().replaceAll("\"", "").replaceAll(";", "");
            StringTokenizer tokenizer = new StringTokenizer(charset);
            charset = tokenizer.nextToken().trim().replaceAll("\"", "").replaceAll(";", "");
            try {
                reader = new BufferedReader(new InputStreamReader(source, charset));
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name falls back to the platform default instead of failing.
                LOG.warn("Error decoding stream, unsupported encoding: '" + charset + "'. Trying read with default encoding '" + Charset.defaultCharset() + "'.");
                reader = new BufferedReader(new InputStreamReader(source));
            }
        } else {
            reader = new BufferedReader(new InputStreamReader(source));
        }

        StringBuffer documentTextTemp = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            documentTextTemp.append(line + "\n");
        }

        // Lines are joined with "\n", and MIME encoded-words in the text are decoded.
        String decodeText = MimeUtility.decodeText(documentTextTemp.toString());
        return decodeText;

    }

    private boolean isFilteredOut(Message m) throws MessagingException {

        // A probe element with no name or parent carries only the message's date and size. Filter
        // criteria on dates or sizes can act here, before the message is written.
        ElementImpl el = new ElementImpl("", "", null);
        Date lastModified = m.getReceivedDate();
		if(lastModified == null){
			lastModified = m.getSentDate();
		}
        VersionImpl v = new VersionImpl(el, ingestDate, lastModified, m.getSize(), this, "");
        VersionPropertiesImpl vp = new VersionPropertiesImpl();
        vp.setSourceLastModified(lastModified);
        vp.setSize(m.getSize());
        el.addVersion(v);
        Utilities.addExtensionFormat(el); // calculates formats

        return this.filter.isFilteredOut(el);

    }

    private void recursiveAcquire(javax.mail.Folder f, Folder parent, File tmpFolder, Date ingestDate) {

        try {
            // Subfolders are handled depth-first before this folder's own messages. Every child is
            // added to the tree even when it ends up empty.
            if ((f.getType() & javax.mail.Folder.HOLDS_FOLDERS) != 0) {

                javax.mail.Folder[] mailFolders = f.list();

                for (javax.mail.Folder mf : mailFolders) {

                    FolderImpl childFolder = new FolderImpl(mf.getName(), parent);
                    parent.addFolder(childFolder);
                    // Each mail folder gets a temp directory of the same name under its parent's
                    // directory.
                    File tmpChild = getTmpFolder(tmpFolder.getAbsolutePath() + File.separator + mf.getName());
                    LOG.debug("Acquired Folder " + childFolder.getName());
                    recursiveAcquire(mf, childFolder, tmpChild, ingestDate);

                    // acquireElements opens folders read-only, so each child is closed after its
                    // subtree is done; false means nothing is expunged.
                    if (mf.isOpen()) {
                        mf.close(false);
                    }
                }

            }

            // get messages
            acquireElements(f, parent, tmpFolder, ingestDate);
        } catch (Exception err) {
            throw new IllegalArgumentException(err);
        }

    }

    /**
     * Writes the content of the stream to the given file, unless the file already exists.
     *
     * @param fn
     *            the file name
     * @param is
     *            InputStream
     * @return the file
     */
    private static File saveFile(String fn, InputStream is) {
        // A fresh file is filled in 1024-byte chunks until read reports no more bytes. Both
        // streams are closed afterwards.
        File file = new File(fn);

        if (!file.exists()) {
            try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {

                byte[] buf = new byte[1024];

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                LOG.debug("\nFile created: " + fn);
            } catch (IOException e) {

                throw new IllegalArgumentException(e);

            }
        }
        return file;
    }

    @Override
    public void close() {
        // we have nothing to close here
    }

    /**
     * mkdirs also creates missing parent directories. A failure is reported as IOException and
     * ends the acquisition through acquire's catch.
     */
    private File getTmpFolder(String pathName) throws IOException {
        File tmpFolder = new File(pathName);

        if (!tmpFolder.exists()) {
            if (!tmpFolder.mkdirs()) {
                throw new IOException("Hoppla could not obtain the tmp folder!");
            }
        }

        return tmpFolder;
    }

    @Override
    public String getAcquisitionIdentifier() {
        // The identifier is the name of the MAIL plugin constant.
        return AcquisitionPlugin.MAIL.name();
    }

    @Override
    public File getFileRepresentation(final String element) {
        // Versions point at temp file paths, so this returns a File only while that temp file
        // still exists as a regular file, and null otherwise.
        final File elementFile = new File(element);
        if (elementFile.exists() && elementFile.isFile()) {
            return elementFile;
        } else {
            return null;
        }
    }

    @Override
    public void addUpdateListener(final ChangeListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void notifyUpdateListeners() {

        // Listeners run synchronously on the acquiring thread, and all of them share one event
        // whose source is this instance.
        if (!listeners.isEmpty()) {
            final ChangeEvent evt = new ChangeEvent(this);
            for (final ChangeListener listener : listeners) {
                listener.stateChanged(evt);
            }
        }
    }

    @Override
    public void removeUpdateListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Runs after each successful acquire, so the next acquire starts counting from zero.
     */
    private void resetCounter() {
        progressCounter.resetCounter();
        done = 0L;
        nrOfElements = 0L;
    }

    @Override
    public void setDate(final Date acqDate) {
        // Takes effect for every version created by later acquire calls.
        ingestDate = acqDate;

    }

}
