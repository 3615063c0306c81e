package at.tuwien.hoppla.client.api.migration;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum ToolType {
	/**
	 * Installed software (has a predefined executable and parameters)
	 */
	Installed,

	/**
	 * External software (like downloading something)
	 */
	External,

	/**
	 * Java (classes(java) or jar)
	 */
	Java,

	/**
	 * Download
	 */
	Download,

	/**
	 * Webservice that is called
	 */
	Webservice
}
