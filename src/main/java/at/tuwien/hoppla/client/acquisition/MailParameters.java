/*
 * Holds the settings for mail access (root folder, host, user, password, protocol, and the ssl and
 * save-password flags) and converts them to and from a named Property of name/value pairs. The
 * constructor reads the pairs once. getParameters builds a fresh Property from the current fields,
 * so values changed through the setters after construction appear in its output. The keys it
 * writes are the same ones setParameters reads.
 */
package at.tuwien.hoppla.client.acquisition;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.datamodel.PropertyImpl;
import at.tuwien.hoppla.client.datamodel.ValueImpl;

import java.util.ArrayList;

public class MailParameters {	
	private String rootFolder = null;
	private String host = null;
	private String username = null;
	private String password = null;
	private String protocol = "imap";
	private boolean savePassword = true;	
	private boolean ssl = false;
	
	private String propertyName = "MailParameters";
	
	/**
	 * A null Property leaves every default in place: protocol "imap", ssl off, password saving on
	 * and the name "MailParameters".
	 */
	public MailParameters(Property params) {	
		if(params != null)
			this.setParameters(params);
	}
	
	/**
	 * Keys match ignoring case, and unknown keys are skipped; if a key repeats, the last pair
	 * wins. For ssl and savePwd only a value equal to "true" in any case gives true, so "yes" or
	 * "1" turn the flag off.
	 */
	private void setParameters(Property params) {
		propertyName = params.getName();
		
		for (Value v: params.getValues()) {
			if (v.getName().equalsIgnoreCase("folder"))
				this.setRootFolder(v.getValue());
			else if (v.getName().equalsIgnoreCase("protocol"))
				this.setProtocol(new String(v.getValue()));
			else if (v.getName().equalsIgnoreCase("host"))
				this.setHost(v.getValue());
			else if (v.getName().equalsIgnoreCase("ssl"))
				this.setSsl(v.getValue().equalsIgnoreCase("true"));
			else if (v.getName().equalsIgnoreCase("user"))
				this.setUsername(v.getValue());
			else if (v.getName().equalsIgnoreCase("pwd"))
				this.setPassword(v.getValue());
			else if (v.getName().equalsIgnoreCase("savePwd"))
				this.savePassword = v.getValue().equalsIgnoreCase("true");
		}
	}
	
	/**
	 * Writes seven pairs in a fixed order, with the flags as "true" or "false"; fields that are
	 * still null are handed to setValue as null. Passing the result to the constructor yields the
	 * same settings.
	 */
	public Property getParameters() {
		PropertyImpl retVal = new PropertyImpl();
		retVal.setName(propertyName);
		
		ArrayList<Value> values = new ArrayList<Value>();
		ValueImpl v = new ValueImpl();
		v.setName("folder");
		v.setValue(this.getRootFolder());
		values.add(v);
		
		v = new ValueImpl();
		v.setName("protocol");
		v.setValue(this.getProtocol());
		values.add(v);

		v = new ValueImpl();
		v.setName("host");
		v.setValue(this.getHost());
		values.add(v);

		v = new ValueImpl();
		v.setName("ssl");
		v.setValue(this.isSsl() ? "true" : "false");
		values.add(v);
		
		v = new ValueImpl();
		v.setName("user");
		v.setValue(this.getUsername());
		values.add(v);
		
		v = new ValueImpl();
		v.setName("pwd");
		v.setValue(this.getPassword());
		values.add(v);
		
		v = new ValueImpl();
		v.setName("savePwd");
		v.setValue(this.isSavePassword() ? "true" : "false");
		values.add(v);		
		
		retVal.setValues(values);		
		
		return retVal;
	}
	
	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}
	public String getRootFolder() {
		return rootFolder;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getHost() {
		return host;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public boolean isSsl() {
		return ssl;
	}
}
