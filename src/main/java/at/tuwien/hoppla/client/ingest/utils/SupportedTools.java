package at.tuwien.hoppla.client.ingest.utils;

/**
 * The supported tools for characterization within Hoppla
 * (names must be upper case)
 */
public enum SupportedTools {
    
    /** 
     * Represents the JHove enum value
     */
    JHOVE, 
    /** 
     * Represents the exifme enum value
     */
    EXIFME, 
    /** 
     * Represents that all tools shall be added
     * and characteristics gathered
     */
    ALL;
}
