/*
 * Finds tools on Windows. search(Service) first reads an install directory from the registry when
 * the service has a key and checks it by matching the command output against parse strings; in
 * every other case it falls back to searchViaCmd. searchViaCmd adds any stored preference path,
 * runs the command through cmd.exe from each path, and as a last resort checks for the service's
 * file in those paths. evaluateVersion sets the directory of the path that matched, and
 * search(ServiceCollection) adds the extra Java entry from addJOD after ids "11" and "12".
 */
package at.tuwien.hoppla.client.discovery;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.utils.HopplaPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *         Creates an Information Object about a Service
 * 
 *         Searches via Windows Registration and/or via cmd if a given Tool is installed.
 * 
 */
public class WinSearcher implements Searcher {

	private final Logger LOG = LoggerFactory.getLogger(WinSearcher.class);

	/**
	 * All known services of windows.
	 */
	private ServiceCollection standardServices;

	public WinSearcher() {
	}

	public WinSearcher(ServiceCollection standardServices) {
		this();
		this.standardServices = standardServices;
	}

	@Override
	public ServiceCollection search(ServiceCollection services) {
		ServiceCollection foundServices = new ServiceCollection();
		for (int i = 0; i < services.size(); i++) {

			final Service s = search(services.get(i));
			if (s != null) {
				LOG.info("migration service " + services.get(i).getName() + " found");
				foundServices.add(s);
				// The extra entry is added after the found service for id "11" or "12", with no
				// check on the found directory.
				if (s.getId().equals("11") || s.getId().equals("12")) {
					foundServices.add(addJOD(s));
					LOG.debug("\nmigration service Open Office migration JOD 3.0 found ");
				}
			} else {
				LOG.info("migration service " + services.get(i).getName() + " not found ");
			}

		}
		return foundServices;
	}

	@Override
	public Service search(ServiceCollection services, String id) {
		// Only the first entry with a matching id is searched; if it is not found, null is
		// returned without looking at later entries.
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

	@Override
	public Service search(Service service) {

		// Later setters act on this new Service s, whose type is set to External whatever the
		// input's type.
		Service s = new Service(service);

		s.setType(ToolType.External);

		if (service.getKey() != null) {
			LOG.debug(service.getName() + " search via registry");
			// The value read from the registry under the service's key becomes both the directory
			// and the "key" parameter.
			String directory = new SearchRegistry().find(service);
			if (directory != null) {
				s.setDirectory(directory);
				s.addParamter("key", directory);
				final String version = evaluateVersion(s);
				// With no parse strings a registry hit alone counts as found; with parse strings,
				// a run that matches none falls back to the command-line search.
				if (s.getParseStrings() == null) {
					return s;
				} else if (!version.equals("")) {
					s.setVersion(version);
					return s;
				}
				return searchViaCmd(s);
			} else {
				return searchViaCmd(s);
			}
		} else {
			return searchViaCmd(s);
		}
	}

	private Service searchViaCmd(Service s) {

		LOG.debug(s.getName() + " search via comand line");
		// The same key ServiceManager.saveServices writes, e.g. "hoppla.patool.11" for id "11".
		String toolKey = "hoppla.patool." + s.getId();
		LOG.debug("toolKey: " + toolKey);
		if (HopplaPreferences.getPreferences().containsKey(toolKey)) {
			LOG.debug("Path is set for " + s.getName() + " at " + HopplaPreferences.getProperty(toolKey));
			Vector<String> paths = null;
			if (s.getPaths() != null) {
				paths = s.getPaths();
			} else {
				paths = new Vector();
			}
			// Added as stored, with no separator appended, because evaluateVersion and searchFile
			// insert the backslash themselves.
			paths.add(HopplaPreferences.getPreferences().getString(toolKey));
			s.setPaths(paths);
		}

		final String version = evaluateVersion(s);
		if (!version.equals("")) {
			s.setVersion(version);
			return s;
		} else if (s.getFile() != null) {
			LOG.info("Search via file exsitis");
			final String directory = searchFile(s);
			LOG.debug("directoy " + directory);
			if (!directory.equals("")) {
				s.setDirectory(directory);
				return s;
			}
		}

		// null tells the callers the tool was not found.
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

	/**
	 * Looks for the service's file in each of its paths.
	 * 
	 * @param service
	 * @return the first path containing the file, otherwise an empty string
	 */
	public String searchFile(Service service) {

		if (service.getPaths() != null) {
			for (int i = 0; i < service.getPaths().size(); i++) {
				// Path "C:\Tools" and file "tool.exe" check "C:\Tools\tool.exe"; the path is
				// returned, not the full file name.
				String fileName = service.getPaths().get(i) + "\\" + service.getFile();
				LOG.debug("seach file " + fileName + " " + new File(fileName).exists());
				if (new File(fileName).exists()) {
					return service.getPaths().get(i);
				}
			}
		}
		return "";
	}

	@Override
	public String evaluateVersion(final Service service) {

		if (service.getParseStrings() == null) {
			LOG.debug("no parse string");
			return "";
		}
		try {
			StringBuffer output = new StringBuffer();
			if (service.getPaths() != null) {
				for (int i = 0; i < service.getPaths().size(); i++) {
					// The program path is quoted so a directory containing spaces stays one
					// argument for cmd.exe, e.g. "C:\Program Files\Tool\tool.exe" -v.
					final String command = "\"" + service.getPaths().get(i) + "\\" + service.getCommand() + "\" " + service.getOption();
					Process process = Runtime.getRuntime().exec("cmd.exe /C " + command);
					// stderr is drained and dropped here, so only stdout is matched against the
					// parse strings.
					LinuxSearcher.discard(process.getErrorStream());
					BufferedReader buff = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line = buff.readLine();
					while (line != null) {
						output.append(line + "\n");
						line = buff.readLine();
					}
					buff.close();
					for (int j = 0; j < service.getParseStrings().size(); j++) {
						String parseString = service.getParseStrings().get(j);
						if (output.toString().contains(parseString)) {
							// The path being tried when a parse string is first found becomes the
							// service's directory, a side effect the callers rely on.
							service.setDirectory(service.getPaths().get(i));
							return parseString;
						}

					}
				}
				return "";
			} else {

				// With no paths, the bare command is run and cmd.exe resolves it through its
				// search path.
				final String command = service.getCommand() + " " + service.getOption();
				Process process = Runtime.getRuntime().exec("cmd.exe /C " + command);
				LinuxSearcher.discard(process.getErrorStream());
				BufferedReader buff = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = buff.readLine();
				while (line != null) {
					output.append(line + "\n");
					line = buff.readLine();
				}
				buff.close();

				for (int j = 0; j < service.getParseStrings().size(); j++) {
					String parseString = service.getParseStrings().get(j);
					if (output.toString().contains(parseString)) {
						return parseString;
					}

				}

				return "";
			}

		} catch (Exception e) {
			// Errors are printed and reported as "", the same as no match.
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Reads the service's registry key under HKEY_LOCAL_MACHINE for the first existing path.
	 */
	private class SearchRegistry {

		/**
		 * Opens each path as a key under HKEY_LOCAL_MACHINE in list order; the first key that
		 * opens is read and returned, and later paths are not tried; registry errors are printed
		 * and give null.
		 */
		private String find(Service service) {
			String value = null;
			try {
				Regor regor = new Regor();
				if (service.getPaths() != null) {
					for (int i = 0; i < service.getPaths().size(); i++) {
						Key key = regor.openKey(Regor.HKEY_LOCAL_MACHINE, service.getPaths().get(i));

						if (key != null) {
							value = Regor.parseValue(regor.readValue(key, service.getKey()));
							return value;
						}
					}
				}
			} catch (RegistryErrorException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Creates the Java service entry of the Open Office migration tool, located in the parent
	 * directory of the given service.
	 * 
	 */
	public Service addJOD(Service s) {

		Service sjod = new Service();
		sjod.setId("61");
		sjod.setName("Open Office migration JOD 3.0");
		sjod.setType(ToolType.Java);
		// The command is the parent of the found directory, e.g. "C:\Office\program" gives
		// "C:\Office", and the entry's own directory is set empty.
		File filejod = new File(s.getDirectory());
		sjod.addParamter("java-class", "at.ac.tuwien.ifs.hoppla.openoffice.OpenOfficeMigrationTool");
		sjod.setCommand(filejod.getParent());
		sjod.setDirectory("");

		return sjod;
	}

}
