package at.tuwien.hoppla.client.discovery;

import java.util.Vector;

/**
 * Collection of Services.
 * 
 */
@SuppressWarnings("serial")
public class ServiceCollection extends Vector<Service> {
}
