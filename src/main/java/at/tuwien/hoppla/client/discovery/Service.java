/*
 * Holds one tool entry read from a discovery file, together with where it was found, as mutable
 * bean state. The copy constructor makes fresh path and parse string lists and a fresh parameter
 * map, so changing them on the copy leaves the source alone. The getters, by contrast, hand out
 * the live collections themselves. Parameters keep the order in which they were first added.
 */
package at.tuwien.hoppla.client.discovery;

import at.tuwien.hoppla.client.api.migration.ToolType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A tool described in a discovery file (<code>&lt;service&gt;</code>), and where it was found.
 */
public class Service {

	private String id;
	private String name;
	private String description;
	private String option;
	private String command;
	private String version;
	private String key;
	private String file;
	private String directory;
	private ToolType type;
	/**
	 * Both lists and the map start empty rather than null, so a Service built by either plain
	 * constructor can be added to at once.
	 */
	private Vector<String> paths = new Vector<String>();
	private Vector<String> parseStrings = new Vector<String>();
	/**
	 * Insertion ordered, so iterating getParamter yields parameters in the order first added;
	 * putting an existing name again replaces its value but keeps its place.
	 */
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public Service() {
	}

	public Service(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Copies the given service, with copies of its lists.
	 */
	public Service(Service service) {
		this(service.id, service.name);
		description = service.description;
		option = service.option;
		command = service.command;
		version = service.version;
		key = service.key;
		file = service.file;
		directory = service.directory;
		type = service.type;
		paths = new Vector<String>(service.paths);
		parseStrings = new Vector<String>(service.parseStrings);
		parameters = new LinkedHashMap<String, String>(service.parameters);
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getOption() { return option; }
	public void setOption(String option) { this.option = option; }
	public String getCommand() { return command; }
	public void setCommand(String command) { this.command = command; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getDirectory() { return directory; }
	public void setDirectory(String directory) { this.directory = directory; }
	public ToolType getType() { return type; }
	public void setType(ToolType type) { this.type = type; }
	public Vector<String> getPaths() { return paths; }
	public void setPaths(Vector<String> paths) { this.paths = paths; }
	public Vector<String> getParseStrings() { return parseStrings; }
	public void setParseStrings(Vector<String> parseStrings) { this.parseStrings = parseStrings; }

	public void addParamter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParamter() {
		return parameters;
	}

	@Override
	public String toString() {
		// Returns null when the service was made by the no argument constructor and no name was
		// set.
		return name;
	}
}
