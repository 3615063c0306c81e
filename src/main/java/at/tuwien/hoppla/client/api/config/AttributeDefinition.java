/*
 * Describes one configurable attribute: its identity, value type, cardinality, option values and
 * labels, defaults and numeric bounds, plus a validate hook that takes a raw string value.
 */
package at.tuwien.hoppla.client.api.config;

public interface AttributeDefinition {

    /**
     * Type codes returned by getType; plain value types take 1 to 11, while FILE, DIRECTORY and
     * PASSWORD take 100, 110 and 120.
     */
    public static final int STRING = 1;
    public static final int LONG = 2;
    public static final int INTEGER = 3;
    public static final int SHORT = 4;
    public static final int CHARACTER = 5;
    public static final int BYTE = 6;
    public static final int DOUBLE = 7;
    public static final int FLOAT = 8;
    public static final int BIGINTEGER = 9;
    public static final int BIGDECIMAL = 10;
    public static final int BOOLEAN = 11;
    public static final int FILE = 100;
    public static final int DIRECTORY = 110;
    public static final int PASSWORD = 120;
    
	String getID();
    String getName();
    String getDescription();
    int getCardinality();
    int getType();
    String[] getOptionValues();
    String[] getOptionLabels();
    String validate(String value);
    String[] getDefaultValue();
    Object getMax();
    Object getMin();
    Object getStep();

}
