package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.MigrationTool;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.ToolType;
import at.tuwien.hoppla.client.datamodel.ExecutionInformationImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A migration tool as tool discovery describes it in tools/&lt;id&gt;/tool.xml (see
 * ServiceManager.saveServices). It runs its "command" parameter with the arguments the rule's
 * configuration gives.
 */
@XmlRootElement(name = "tool")
@XmlAccessorType(XmlAccessType.FIELD)
public class MigrationToolInformationImpl implements MigrationToolInformation {

	/** rule configuration key of the arguments; ${input} and ${output} stand for the two files */
	public static final String ARGUMENTS = "arguments";

	private long id;
	private String label;
	private String description;
	private ToolType type;
	@XmlElement(name = "OS")
	private String os;
	private String versionNr;
	private String producer;
	private Map<String, String> parameters = new HashMap<String, String>();

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getVersionNr() {
		return versionNr;
	}

	public String getProducer() {
		return producer;
	}

	public ToolType getType() {
		return type;
	}

	public String getOS() {
		return os;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * This runs its own command.
	 */
	public void setTool(MigrationTool tool) {
	}

	/**
	 * This is its own information.
	 */
	public void setMigrationToolInformation(MigrationToolInformation info) {
	}

	/**
	 * A command is started anew for each execution, so there is nothing to start.
	 */
	public void start() {
	}

	/**
	 * See {@link #start()}.
	 */
	public void stop() {
	}

	public ExecutionInformation execute(File source, File target, PARule rule) {
		List<String> command = new ArrayList<String>();
		command.add(parameters.get("command"));
		String arguments = rule.getConfiguration().get(ARGUMENTS);
		if (arguments != null) {
			// split before the files go in, so paths with blanks stay one argument
			for (String argument : arguments.trim().split("\\s+")) {
				command.add(argument.replace("${input}", source.getPath()).replace("${output}", target.getPath()));
			}
		}
		long start = System.currentTimeMillis();
		File out = null;
		File err = null;
		try {
			out = File.createTempFile("tool", ".out");
			err = File.createTempFile("tool", ".err");
			int exit = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start().waitFor();
			String output = new String(Files.readAllBytes(out.toPath()));
			String error = new String(Files.readAllBytes(err.toPath()));
			return new ExecutionInformationImpl(System.currentTimeMillis() - start, error, output, exit == 0
					&& target.isFile());
		} catch (IOException e) {
			return new ExecutionInformationImpl(System.currentTimeMillis() - start, e.getMessage(), "", false);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new ExecutionInformationImpl(System.currentTimeMillis() - start, e.getMessage(), "", false);
		} finally {
			if (out != null) {
				out.delete();
			}
			if (err != null) {
				err.delete();
			}
		}
	}

	public int compareTo(MigrationToolInformation o) {
		return Long.compare(id, o.getId());
	}
}
