package at.tuwien.hoppla.client.clientgui;

import at.tuwien.hoppla.client.clientgui.util.TextAreaAppender;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the program's log. The log4j TextAreaAppender writes into the text
 * area of this panel from the moment the panel is created.
 */
public class LogPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	public LogPanel() 
	{
		super(new BorderLayout());
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		TextAreaAppender.setTextArea(textArea);
	}
}
