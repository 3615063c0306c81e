package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.migration.SystemProfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The migration tools found on this machine, by id, as sent to the web service.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemProfileImpl implements SystemProfile {

	@XmlElement(name = "tool")
	private List<Long> tools = new ArrayList<Long>();

	/**
	 * for JAXB
	 */
	public SystemProfileImpl() {
	}

	public SystemProfileImpl(List<Long> tools) {
		this.tools = tools;
	}

	public List<Long> getTools() {
		return tools;
	}
}
