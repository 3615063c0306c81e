/*
 * Provides a text field with a browse button for entering a file or directory path as a
 * configuration value. The constructor creates the chooser first, then narrows its selection mode,
 * then builds the panel holding the field and button and adds it so it fills this input. The
 * button opens the chooser at the path currently typed. An approved choice replaces the field's
 * text, which is what getValue returns.
 */
package at.tuwien.hoppla.client.clientgui.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileInput extends InputField {

	private static final long	serialVersionUID	= 1L;

	private JPanel				pnl					= null;

	private JTextField			text				= null;

	private JButton				button				= null;

	private JFileChooser		chooser				= null;

	public FileInput(int mode) {
		// The chooser must exist before setFileSelectionMode runs, because that method configures
		// it.
		initFileChooser("");
		setFileSelectionMode(mode);

		// Building the panel also creates the text field and button, which getValue, setValue and
		// setToolTip use directly.
		pnl = getJPanel();

		// ////////////////////////
		// prepare layout
		// ////////////////////////
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(pnl, gbc);
	}

	@Override
	public String getValue() {
		return text.getText();
	}

	@Override
	public void setValue(String v) {
		text.setText(v);
	}

	private void setFileSelectionMode(int mode) {
		switch (mode) {
		// FILE allows files only and DIRECTORY directories only. Any other mode keeps the
		// directories-only default set in initFileChooser.
		case AttributeDefinition.FILE:
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			break;
		case AttributeDefinition.DIRECTORY:
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			break;
		default:
			break;
		}
	}

	private JPanel getJPanel() {
		if (pnl == null) {
			// grid bag
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			// The text field sits in column 1 and takes all extra width. The button, added with
			// default constraints, takes the next free cell to its right.
			gridBagConstraints.gridx = 1;
			gridBagConstraints.weightx = 1.0;

			pnl = new JPanel();
			pnl.setLayout(new GridBagLayout());
			pnl.add(getTxt(), gridBagConstraints);
			pnl.add(getBtn(), new GridBagConstraints());
		}
		return pnl;
	}

	private JTextField getTxt() {
		if (text == null) {
			text = new JTextField();
		}
		return text;
	}

	private JButton getBtn() {
		if (button == null) {
			button = new JButton();
			button.setText("..."); //$NON-NLS-1$
			// A fixed 20 by 20 size keeps the browse button small beside the field.
			button.setPreferredSize(new Dimension(20, 20));
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					defineFile();
				}
			});
		}
		return button;
	}

	private void defineFile() {
		// Browsing starts from the path typed in the field. If the user cancels, the field keeps
		// its text.
		chooser.setCurrentDirectory(new File(text.getText()));

		if (chooser.showDialog(this, LocaleUtil.getString("General.Select")) == JFileChooser.APPROVE_OPTION) { //$NON-NLS-1$
			text.setText(chooser.getSelectedFile().toString());
		}
	}

	private void initFileChooser(String title) {
		chooser = new JFileChooser();
		// Removing the accept-all filter leaves the chooser with no catch-all entry in its filter
		// list.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	@Override
	public void setToolTip(String toolTip) {
		// Field and button get the same tip. Both exist from construction, so this can be called
		// at any time afterwards.
		text.setToolTipText(toolTip);
		button.setToolTipText(toolTip);
	}

}
