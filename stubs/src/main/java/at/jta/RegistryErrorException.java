/*
 * Stand-in for RegistryErrorException of the Windows registry library at.jta, which no registry
 * serves. Written from its caller discovery/WinSearcher: thrown when the registry cannot be read.
 */
package at.jta;

public class RegistryErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistryErrorException(String message) {
        super(message);
    }
}
