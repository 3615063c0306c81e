/*
 * Holds the editable values of one table row (label, plugin and configuration) next to the storage
 * medium they came from, if any. Without a medium the row starts with the localised new-storage
 * label, the HD plugin and no configuration. With a medium it copies that medium's label,
 * configuration and type. The setters change only the row, and StorageTableModel.getMedia later
 * copies the values into the medium.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.StoragePlugin;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

public class StorageTableRow {

	private String label;
	private Property config;
	private StoragePlugin plugin;
	private StorageMedium medium;
	
	public StorageTableRow(StorageMedium medium) {
		if (medium == null) {
			this.label = LocaleUtil.getString("Wizard.NewStorage");
			this.config = null;
			this.plugin = StoragePlugin.HD;
		}
		else {
			this.label = medium.getLabel();
			this.config = medium.getConfig();
			this.plugin = medium.getType();
		}
		this.medium = medium;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setConfig(Property config) {
		this.config = config;
	}
	
	public Property getConfig() {
		return config;
	}

	public void setPlugin(StoragePlugin plugin) {
		this.plugin = plugin;
	}

	public StoragePlugin getPlugin() {
		return plugin;
	}

	public StorageMedium getMedium() {
		return medium;
	}
	
	/**
	 * Setting a medium also reloads label, configuration and plugin from it, which replaces any
	 * edits made to the row.
	 */
	public void setMedium(StorageMedium medium) {
		this.medium = medium;
		if (medium == null) {
			this.label = LocaleUtil.getString("Wizard.NewStorage");
			this.config = null;
			this.plugin = StoragePlugin.HD;
		}
		else {
			this.label = medium.getLabel();
			this.config = medium.getConfig();
			this.plugin = medium.getType();
		}
	}   
}
