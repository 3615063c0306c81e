package at.tuwien.hoppla.client.clientgui.backup;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that shows the summary of a finished workflow, opened by the
 * details button of the workflow dialog.
 */
public class WFSummaryDialog extends JDialog 
{

	private static final long serialVersionUID = 1L;

	public WFSummaryDialog(WorkflowDialog owner, WorkflowSummaryPanel summary) 
	{
		super(owner, LocaleUtil.getString("Backup.Details"), true);
		JButton btnOK = new JButton(LocaleUtil.getString("General.OK"));
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel pnlButtons = new JPanel(new FlowLayout());
		pnlButtons.add(btnOK);
		getContentPane().add(new JScrollPane(summary), BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOK);
		// not packed: the summary's tables would make the dialog taller than the screen
		setSize(550, 600);
		setLocationRelativeTo(owner);
	}
}
