/*
 * Domain name constants under which EventDispatcher groups its listeners. Dispatch matches a
 * domain with String.equals, so a sender and a listener reach each other only when both use the
 * very same string.
 */
package at.tuwien.hoppla.client.event;

public final class ModuleDomain {
	
	//modules domain
	public static final String ACQUISITION_DOMAIN = "at.tuwien.hoppla.client.acquisition";
	public static final String ADMINISTRATION_DOMAIN = "at.tuwien.hoppla.client.administration";
	public static final String CHARACTERIZATION_DOMAIN = "at.tuwien.hoppla.client.characterization";
	public static final String INGEST_DOMAIN = "at.tuwien.hoppla.client.ingest";
	public static final String PRESERVATION_DOMAON = "at.tuwien.hoppla.client.preservation";
	public static final String STORAGE_DOMAN = "at.tuwien.hoppla.client.storage";
	//other domains
	public static final String GUI_DOMAIN = "at.tuwien.hoppla.client.gui";
	public static final String CMD_DOMAIN = "at.tuwien.hoppla.client.cmd";
	
	/**
	 * The private constructor leaves the class as a holder of constants only.
	 */
	private ModuleDomain(){};
}
