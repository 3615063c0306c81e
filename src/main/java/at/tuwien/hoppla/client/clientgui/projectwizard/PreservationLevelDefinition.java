package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.TextSlider;
import at.tuwien.hoppla.client.datamodel.UserProfileImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page with one slider per media type in levels. The slider values are written back into
 * the user profile's media type importance map, keyed by the same names.
 */
public class PreservationLevelDefinition extends WizardPage {
	
	private static final long serialVersionUID = 1L;
	
	private static String[] levels = {"Text" , "Image" ,"Video" ,"Audio", "Others"};
	private HashMap<String, TextSlider> sliders = new HashMap<String, TextSlider>();	
	private UserProfile up = null;
	
	private static double defaultLevel = 1;
	
	/**
	 * Returns the new user profile resulting from the settings in this
	 * table 
	 * @return UserProfile object with the new settings
	 */
	public UserProfile getUp() {
		// Clearing first leaves the map holding exactly the keys in levels. Any other media type
		// key in the profile is dropped.
		up.getMediaTypeImportance().clear();
		for (String key : levels) {
			up.getMediaTypeImportance().put(key, sliders.get(key).getValue());
		}
		return up;
	}

	/**
	 * Finish runs even when a level field's own check kept the focus, so the check is asked again
	 * here; a level that is not valid shows an error and the wizard stays on this page.
	 */
	@SuppressWarnings("rawtypes")
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		for (String key : levels) {
			if (!sliders.get(key).verify()) {
				JOptionPane.showMessageDialog(this, LocaleUtil.getString("Wizard.InvalidLevel"),
						LocaleUtil.getString("Wizard.Step4"), JOptionPane.ERROR_MESSAGE);
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			}
		}
		return WizardPanelNavResult.PROCEED;
	}

	/**
	 * Used to preset the dialog with the given user profile.
	 */
	public void setUp(UserProfile up) {
		this.up = up;
		for (String key : levels) {
			// A media type missing from the profile starts at defaultLevel (1). The argument must
			// not be null, and initialize must already have built a slider for every key in
			// levels.
			sliders.get(key).setValue(
					up.getMediaTypeImportance().get(key) != null ?
							up.getMediaTypeImportance().get(key) : defaultLevel
			);
		}		
	}	
	/**
	 * 
	 * @return Description of the wizard page for presentation in a wizard list.
	 */
	public static String getDescription() {
		return LocaleUtil.getString("Wizard.Step4");
	}
	
	/**
	 * Create the wizard page
	 * @param userProfile Instance of UserProfile object with user preferences, or null for new profile
	 */
	public PreservationLevelDefinition(UserProfile userProfile) {
		super("PreservationLevelDefinition", LocaleUtil.getString("Wizard.Step4"));
		// A null profile is replaced by a new UserProfileImpl, so getUp and initialize always work
		// on a non-null profile.
		if (userProfile != null)
			this.up = userProfile;
		else 
			up = new UserProfileImpl();
		initialize();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();		
		int pos = 0;
		// build a slider for each mediatype
		for (String key : levels) {
			gbc = new GridBagConstraints();		
			gbc.gridx = 0;
			gbc.insets = new Insets(20, 100, 0, 0);
			gbc.gridy = pos;
			gbc.anchor = GridBagConstraints.WEST;
			add(new JLabel(key + ": ", JLabel.LEADING), gbc);
			
			gbc = new GridBagConstraints();		
			gbc.gridx = 1;
			gbc.insets = new Insets(20, 10, 0, 100);
			gbc.gridy = pos;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			// Same default as in setUp, so a new profile shows 1 on every slider.
			TextSlider s = new TextSlider(
					up.getMediaTypeImportance().get(key) != null ?
							up.getMediaTypeImportance().get(key) : defaultLevel
			);
			add(s, gbc);
			sliders.put(key, s);
			
			pos++;
		}
		
	}

}
