/*
 * Describes and checks an SSH/SFTP storage target. getConfigurations builds one definition from
 * the "sshstorage" resource bundle, with host, port, path and username required and password
 * optional. checkConfiguration opens an SFTP channel from the given properties, lists the
 * configured path and then disconnects. setLocale should come first, since the bundle lookup uses
 * the stored locale.
 */
package at.tuwien.hoppla.client.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.api.config.Configurable;
import at.tuwien.hoppla.client.api.config.ConfigurationDefinition;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.utils.PropertyMap;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class SSHConfiguration implements Configurable {

    /**
     * These keys name the attribute definitions and are also used to read values back in
     * createChannel(PropertyMap).
     */
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String PATH = "path";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String IDENTITY = "identity";
    public static final String KNOWN_HOSTS = "knownHosts";
    
    private Locale locale;

    @Override
    public String getTypeDescription() {
        return "Protocol";
    }
    @Override
    public boolean allowsCheckConfiguration() {
        return true;
    }
    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Boxing is suppressed because the int min, max and step for the port are autoboxed into the
     * Object parameters.
     */
    @SuppressWarnings("boxing")
    @Override
    public ConfigurationDefinition[] getConfigurations() {
        ResourceBundle bundle = ResourceBundle.getBundle("sshstorage", locale);
        String defKnownHosts = new File(System.getProperty("user.home"), ".ssh").getAbsolutePath();
        ConfigurationDefinitionImpl cd = new ConfigurationDefinitionImpl("sshstorage", bundle);
        cd.addAttributeDefinition(new AttributeDefinitionImpl(HOST, AttributeDefinition.STRING, ""));
        // Port defaults to "22" with range 0 to 65535 (2^16-1) and step 1.
        cd.addAttributeDefinition(new AttributeDefinitionImpl(PORT, AttributeDefinition.INTEGER, "22", 0, (int)(Math.pow(2, 16)-1), 1));
        cd.addAttributeDefinition(new AttributeDefinitionImpl(PATH, AttributeDefinition.STRING, ""));
        cd.addAttributeDefinition(new AttributeDefinitionImpl(USERNAME, AttributeDefinition.STRING, ""));
        // The only optional attribute, so getAttributeDefinitions(OPTIONAL) returns just this one.
        cd.addAttributeDefinition(new AttributeDefinitionImpl(PASSWORD, AttributeDefinition.PASSWORD, "").setRequired(false).setCardinality(1), false);
        return new ConfigurationDefinition[] { cd };
    }
    
    @Override
    public void updated(Property properties) {
    }
    
    @Override
    public void checkConfiguration(Property properties) {
        try {
            PropertyMap map  = new PropertyMap(properties);
            ChannelSftp ch = createChannel(map);
            try {
                // Listing the path confirms that the session authenticated and the path is
                // reachable; any failure is rethrown as a RuntimeException carrying its message.
                ch.ls(map.get(PATH));
            } finally {
                // The finally block closes the channel even when ls fails; if createChannel itself
                // throws, there is no channel to close.
                disconnect(ch);
            }
        } catch (Exception e) {
            throw new RuntimeException("Checking SSH connection failed: " + e.getMessage(), e);
        }
        
    }

    
    public static ChannelSftp createChannel(String host, int port, String user, String identity, String password, String knownHosts) throws JSchException, IOException {
        JSch jsch= new JSch();
        String knownHostsFile = knownHosts;
        // An empty or null known-hosts value falls back to ~/.ssh/known_hosts, but only if that
        // file exists; otherwise no known-hosts file is set.
        if (knownHostsFile == null || knownHostsFile.length() == 0) {
            File defaultKnownHosts = new File(new File(System.getProperty("user.home"), ".ssh"), "known_hosts");
            if (defaultKnownHosts.isFile()) {
                knownHostsFile = defaultKnownHosts.getAbsolutePath();
            }
        }
        if (knownHostsFile != null && knownHostsFile.length() > 0) {
            jsch.setKnownHosts(knownHostsFile);
        }
        if (identity != null && identity.length() > 0) {
            jsch.addIdentity(identity);
        }
        Session session= jsch.getSession(user, host, port);
        session.setPassword(password);
        
        // The session must be connected before a channel can be opened, and the channel is
        // connected before it is returned.
        session.connect();
        Channel channel= session.openChannel("sftp");
        channel.connect();
        return (ChannelSftp)channel;
    }

    /**
     * Closes the channel and the session it was opened on.
     */
    public static void disconnect(Channel channel) {
        channel.disconnect();
        // getSession may throw JSchException, which is ignored after the channel is already
        // closed.
        try {
            channel.getSession().disconnect();
        } catch (JSchException e) {
            // the channel has no session left to close
        }
    }

    public static ChannelSftp createChannel(PropertyMap params) throws JSchException, IOException {
        // PORT goes through Integer.parseInt, so a non-numeric port throws NumberFormatException;
        // IDENTITY and KNOWN_HOSTS are read although getConfigurations defines neither.
        return createChannel(params.get(HOST), Integer.parseInt(params.get(PORT)), params.get(USERNAME), params.get(IDENTITY), params.get(PASSWORD), params.get(KNOWN_HOSTS));
    }

}
