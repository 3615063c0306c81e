/*
 * Finds installed command-line tools on Linux-like systems by running each candidate command with
 * its option and matching the output against the service's parse strings. Both collection-level
 * search methods hand each entry to search(Service), which tries each configured path plus one
 * stored in preferences under "hoppla.patool.<id>", then falls back to the bare command.
 * evaluateVersion does the process work, and discard drains unread process streams on daemon
 * threads; WinSearcher also uses discard.
 */
package at.tuwien.hoppla.client.discovery;

import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searcher for Linux.
 */
public class LinuxSearcher implements Searcher {

	private static final Logger LOG = LoggerFactory.getLogger(LinuxSearcher.class);

	/** All known services of linux. */
	private ServiceCollection standardServices;

	/**
	 * Constructor. standardServices have to be set later.
	 */
	public LinuxSearcher() {
	}

	/**
	 * Constructor. Initialize the standardServices with the given ServiceCollection.
	 * 
	 * @param standardServices
	 *            all known services of linux
	 */
	public LinuxSearcher(ServiceCollection standardServices) {
		this.standardServices = standardServices;
	}

	/**
	 * @see at.tuwien.hoppla.client.discovery.Searcher#search(at.tuwien.hoppla.client.discovery.ServiceCollection)
	 */
	@Override
	public ServiceCollection search(ServiceCollection services) {
		// Holds only the services that search(Service) returns; the input collection itself is
		// only read here.
		ServiceCollection foundServices = new ServiceCollection();
		for (int i = 0; i < services.size(); i++) {

			final Service s = search(services.get(i));
			if (s != null) {
				LOG.info("{} found", s.getName());
				// For id "12" found in a directory, the extra Java entry built by addJOD is added
				// before the found service itself, so the result can hold more entries than the
				// input.
				if (s.getId().equals("12")) {
					// the migration tool entry is only added when the service was found in a directory
					if (!s.getDirectory().equals("") && s.getDirectory() != null) {
						foundServices.add(addJOD(s));
						LOG.debug("\nmigration service Open Office migration JOD 3.0 found ");
					}
				}

				foundServices.add(s);
			} else {
				LOG.info("migration service " + services.get(i).getName() + " not found ");
			}

		}
		return foundServices;
	}

	@Override
	public Service search(ServiceCollection services, String id) {
		// Only the first entry with a matching id is searched; if that one is not found, null is
		// returned at once and later entries are not looked at.
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).getId().equals(id)) {
				Service s = search(services.get(i));
				if (s != null) {
					LOG.debug("migration service " + services.get(i).getName() + " found ");
					return s;
				}
				LOG.debug("migration service " + services.get(i).getName() + " not found ");
				return null;
			}
		}
		return null;
	}

	/**
	 * @see at.tuwien.hoppla.client.discovery.Searcher#search(at.tuwien.hoppla.client.discovery.Service)
	 */
	@Override
	public Service search(Service service) {
		Service s = new Service(service);

		s.setType(ToolType.External);
		LOG.debug("Search for service " + s.getName());

		// For id "12" the key is "hoppla.patool.12"; ServiceManager.saveServices writes this key
		// with the found directory, so a tool found once is tried there on later searches.
		String toolKey = "hoppla.patool." + s.getId();
		if (HopplaPreferences.getPreferences().containsKey(toolKey)) {
			LOG.debug("Path is set for " + s.getName() + " at " + HopplaPreferences.getProperty(toolKey));
			Vector<String> paths = null;
			if (s.getPaths() != null) {
				paths = s.getPaths();
			} else {
				paths = new Vector();
			}
			// A path set by hand may lack the trailing separator that the join below needs.
			String path = HopplaPreferences.getPreferences().getString(toolKey);
			// For example "/opt/tool" becomes "/opt/tool/", so joining it with command "tool"
			// gives "/opt/tool/tool".
			paths.add(path.endsWith(File.separator) ? path : path + File.separator);
			s.setPaths(paths);
		}
		// Paths are tried in list order, with the preference path last; the path list must be
		// non-null here when no preference entry exists.
		for (int i = 0; i < s.getPaths().size(); i++) {
			LOG.debug("Path: " + s.getPaths().get(i));
			// Path and command are joined with no separator in between, so each path entry needs
			// its trailing separator, e.g. "/usr/bin/" + "tool".
			File f = new File(s.getPaths().get(i) + s.getCommand());
			if (f.exists()) {
				LOG.debug(service.getName() + " search via command line with specified directory");
				// The directory is set before evaluateVersion because that method builds its
				// command line from directory + command.
				s.setDirectory(s.getPaths().get(i));
				String version = evaluateVersion(s);
				// If the file exists but its output matches no parse string, the loop moves on to
				// the next path.
				if (version != "") {
					s.setVersion(version);
					return s;
				}
			}
		}
		LOG.debug(service.getName() + " search via command line");
		// An empty directory makes evaluateVersion run the bare command, which the operating
		// system resolves through its search path.
		s.setDirectory("");

		String version = evaluateVersion(s);
		if (version != "") {
			s.setVersion(version);
			return s;
		}

		// null tells both callers above that the tool was not found.
		return null;

	}

	@Override
	public ServiceCollection getServices() {
		return standardServices;
	}

	@Override
	public void setServices(ServiceCollection services) {
		standardServices = services;
	}

	@Override
	public String evaluateVersion(Service service) {
		// With no parse strings there is nothing to match, so the tool counts as not found.
		if (service.getParseStrings() == null) {
			LOG.error("Could not determine if the service {} is installed! Reason: No parse strings defined", service.getName());
			return "";
		}
		BufferedReader buffInput = null;
		BufferedReader buffError = null;
		Process inputProcess = null;
		Process errorProcess = null;
		try {
			StringBuffer stdOut = new StringBuffer();
			StringBuffer errOut = new StringBuffer();

			// Runtime.exec(String) splits this line on whitespace, so a directory or command
			// containing spaces is passed as separate arguments.
			inputProcess = Runtime.getRuntime()
					.exec(service.getDirectory() + service.getCommand() + " " + service.getOption());
			// This first run supplies stdout only; its stderr is drained on a daemon thread so the
			// process does not block on a full pipe.
			discard(inputProcess.getErrorStream());
			buffInput = new BufferedReader(new InputStreamReader(inputProcess.getInputStream()));
			// The same command runs a second time to capture its stderr, with stdout drained, so
			// that parse strings printed to stderr can also be matched.
			errorProcess = Runtime.getRuntime()
					.exec(service.getDirectory() + service.getCommand() + " " + service.getOption());
			discard(errorProcess.getInputStream());
			buffError = new BufferedReader(new InputStreamReader(errorProcess.getErrorStream()));
			// stdout is read to its end before stderr; each loop ends when its process closes the
			// stream.
			String line = buffInput.readLine();
			while (line != null) {
				stdOut.append(line + "\n");
				line = buffInput.readLine();
			}
			line = buffError.readLine();
			while (line != null) {
				errOut.append(line + "\n");
				line = buffError.readLine();
			}
			// Parse strings are tried in list order, each against stdout and then stderr, and the
			// first match is returned as the version; e.g. ["2.", "3."] with output "version 3.1"
			// returns "3.".
			for (int j = 0; j < service.getParseStrings().size(); j++) {
				String parseString = service.getParseStrings().get(j);
				if (stdOut.toString().contains(parseString)) {
					return parseString;
				}
				if (errOut.toString().contains(parseString)) {
					return parseString;
				}
			}
			return "";
		} catch (Exception e) {
			// Any failure, such as an executable that cannot be started, is reported as "" just
			// like a non-match.
			LOG.warn("Unable to run the service {}! Reason: {}", service.getName(), e.getMessage());
			return "";
		} finally {
			// Runs on every exit path, including the early returns: both readers are closed and
			// both processes destroyed.
			try {
				if (buffInput != null) {
					buffInput.close();
				}
				if (buffError != null) {
					buffError.close();
				}
			} catch (IOException e) {
				LOG.debug("Unable to close the output of the service {}", service.getName());
			}
			if (inputProcess != null) {
				inputProcess.destroy();
			}
			if (errorProcess != null) {
				errorProcess.destroy();
			}
		}

	}

	/**
	 * Reads and drops everything from the stream on a daemon thread, so the JVM can exit without
	 * waiting for it; a read error ends the thread without a log entry.
	 */
	static void discard(final InputStream in) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					byte[] buf = new byte[1024];
					while (in.read(buf) != -1) {
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Creates the Java service entry of the Open Office migration tool, located in the parent
	 * directory of the given service.
	 * 
	 */
	public Service addJOD(Service s) {
		Service sjod = new Service();
		sjod.setId("61");
		sjod.setType(ToolType.Java);
		sjod.setName("Open Office migration JOD 3.0");
		// The new entry's command is the parent of the found directory, e.g.
		// "/opt/office/program/" gives "/opt/office".
		File filejod = new File(s.getDirectory());
		sjod.setCommand(filejod.getParent());
		sjod.addParamter("java-class", "at.ac.tuwien.ifs.hoppla.openoffice.OpenOfficeMigrationTool");
		return sjod;
	}

}
