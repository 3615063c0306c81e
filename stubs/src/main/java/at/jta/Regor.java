/*
 * Stand-in for Regor of the Windows registry library at.jta, which no registry serves. Written
 * from its caller discovery/WinSearcher (HKEY_LOCAL_MACHINE, openKey, readValue, parseValue).
 * It reads the registry through Windows' own "reg query"; where there is no Windows registry the
 * constructor throws RegistryErrorException, which WinSearcher catches before it searches on the
 * command line.
 */
package at.jta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Regor {

    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    public Regor() throws RegistryErrorException {
        if (!System.getProperty("os.name").startsWith("Windows")) {
            throw new RegistryErrorException("No Windows registry on "
                    + System.getProperty("os.name"));
        }
    }

    /** Returns null when the key does not exist. Only HKEY_LOCAL_MACHINE is known. */
    public Key openKey(int hkey, String path) throws RegistryErrorException {
        String key = "HKLM\\" + path;
        return query(key) == null ? null : new Key(key);
    }

    /** Returns the value's data, or null when the key has no such value. */
    public byte[] readValue(Key key, String name) throws RegistryErrorException {
        String output = query(key.path, "/v", name);
        if (output != null) {
            // a value line reads "    <name>    <type>    <data>"
            for (String line : output.split("\r?\n")) {
                String[] parts = line.trim().split(" {4}", 3);
                if (parts.length == 3 && parts[0].equalsIgnoreCase(name)) {
                    return parts[2].getBytes();
                }
            }
        }
        return null;
    }

    public static String parseValue(byte[] value) {
        return value == null ? null : new String(value);
    }

    private static String query(String... args) throws RegistryErrorException {
        String[] command = new String[args.length + 2];
        command[0] = "reg";
        command[1] = "query";
        System.arraycopy(args, 0, command, 2, args.length);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return process.waitFor() == 0 ? out.toString() : null;
        } catch (IOException e) {
            throw new RegistryErrorException(e.getMessage());
        } catch (InterruptedException e) {
            throw new RegistryErrorException(e.getMessage());
        }
    }
}
