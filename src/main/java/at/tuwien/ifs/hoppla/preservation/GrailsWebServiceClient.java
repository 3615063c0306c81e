/*
 * Talks to the preservation web service over HTTP with JAXB encoded XML bodies.
 * sendCollectionProfile wraps the three profiles into one Profiles document, posts it and
 * unmarshals the reply as Rules. getTool issues a plain GET per tool id, and download copies any
 * URL to a local file while reporting to a monitor. Input or output failures and unreadable XML
 * are all rethrown as IllegalStateException naming the base address.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.DownloadMonitor;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.SystemProfile;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.migration.WebService;
import at.tuwien.hoppla.client.datamodel.CollectionProfileImpl;
import at.tuwien.hoppla.client.datamodel.PARuleImpl;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the preservation web service. It posts the three profiles as XML to &lt;url&gt;/profile
 * and reads back the preservation action rules; a tool is read from &lt;url&gt;/tool/&lt;id&gt;.
 */
public class GrailsWebServiceClient implements WebService {

	private static final Logger LOG = LoggerFactory.getLogger(GrailsWebServiceClient.class);

	private final String url;

	/**
	 * The system property hoppla.preservation.url, when set, replaces the given address.
	 */
	public GrailsWebServiceClient(String url) {
		this.url = System.getProperty("hoppla.preservation.url", url);
	}

	public List<PARule> sendCollectionProfile(CollectionProfile collectionProfile, UserProfile userProfile,
			SystemProfile machineProfile) {
		Profiles profiles = new Profiles();
		profiles.collectionProfile = collectionProfile;
		profiles.userProfile = userProfile;
		profiles.systemProfile = machineProfile;
		try {
			// The base address is used with no check on its form, so a malformed address surfaces
			// as the "cannot be reached" error.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "/profile").openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/xml");
			// One context knows both root classes, so the same context marshals the request and
			// unmarshals the reply.
			JAXBContext context = JAXBContext.newInstance(Profiles.class, Rules.class);
			// The request body is fully written and closed before the input stream is asked for,
			// which is what sends the request and reads the response.
			try (OutputStream out = connection.getOutputStream()) {
				context.createMarshaller().marshal(profiles, out);
			}
			Rules rules;
			// An HTTP error status makes getInputStream throw an IOException, which is reported as
			// the service being unreachable.
			try (InputStream in = connection.getInputStream()) {
				rules = (Rules) context.createUnmarshaller().unmarshal(in);
			}
			LOG.info("The preservation web service sent {} rules", rules.rules.size());
			return rules.rules;
		} catch (IOException e) {
			throw new IllegalStateException("The preservation web service at " + url + " cannot be reached", e);
		} catch (JAXBException e) {
			throw new IllegalStateException("The preservation web service at " + url + " sent no rules", e);
		}
	}

	/**
	 * @return the tool, or null if the web service does not know it
	 */
	public MigrationToolInformation getTool(long id) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "/tool/" + id).openConnection();
			// Any status other than 200, not just not found, yields null; asking for the response
			// code is also what sends the request.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			MigrationToolInformation tool;
			try (InputStream in = connection.getInputStream()) {
				tool = (MigrationToolInformation) JAXBContext.newInstance(
						MigrationToolInformationImpl.class).createUnmarshaller().unmarshal(in);
			}
			return tool;
		} catch (IOException e) {
			throw new IllegalStateException("The preservation web service at " + url + " cannot be reached", e);
		} catch (JAXBException e) {
			throw new IllegalStateException("The preservation web service at " + url + " sent no tool", e);
		}
	}

	/**
	 * Downloads until the end or until the monitor is canceled.
	 */
	public void download(String source, File destination, DownloadMonitor monitor) {
		try {
			URLConnection connection = new URL(source).openConnection();
			// The length is -1 when the server sends none, so the monitor must cope with an
			// unknown total.
			monitor.start(source, destination.getPath(), connection.getContentLengthLong());
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(destination)) {
				byte[] buffer = new byte[HopplaPreferences.BUFFER];
				long done = 0;
				int read;
				// Cancellation is checked before each read; a canceled download leaves the partial
				// file at the destination and returns normally.
				while (!monitor.isCanceled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					// Reports the running total, so reads of 100 and then 50 bytes report 100 and
					// then 150.
					monitor.progress(done);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not download " + source, e);
		}
	}

	/**
	 * What the client sends: the profiles of the collection, the user and this machine.
	 */
	@XmlRootElement(name = "profiles")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Profiles {
		/**
		 * JAXB cannot instantiate an interface, so each field names the concrete class used to
		 * read and write it.
		 */
		@XmlElement(type = CollectionProfileImpl.class)
		public CollectionProfile collectionProfile;
		@XmlElement(type = UserProfileImpl.class)
		public UserProfile userProfile;
		@XmlElement(type = SystemProfileImpl.class)
		public SystemProfile systemProfile;
	}

	/**
	 * What the web service answers.
	 */
	@XmlRootElement(name = "rules")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Rules {
		/**
		 * Each repeated rule element of the reply becomes one PARuleImpl in this list.
		 */
		@XmlElement(name = "rule", type = PARuleImpl.class)
		public List<PARule> rules = new ArrayList<PARule>();
	}
}
