/*
 * Names a group of AttributeDefinitions, returned per filter code, with an icon stream requested
 * by size.
 */
package at.tuwien.hoppla.client.api.config;

import java.io.IOException;
import java.io.InputStream;

public interface ConfigurationDefinition {

    /**
     * Filter codes for getAttributeDefinitions.
     */
    public final static int REQUIRED = 1;

    public final static int OPTIONAL = 2;

    public final static int ALL = -1;
    
    String getName();
    
    String getID();
    
    String getDescription();
    
    AttributeDefinition[] getAttributeDefinitions(int filter);
    
    InputStream getIcon(int size) throws IOException;
    
}
