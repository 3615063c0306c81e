/*
 * Sends log4j events at INFO or above, formatted by the appender's layout, into one text area
 * shared by all instances.
 */
package at.tuwien.hoppla.client.clientgui.util;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appends additional output to a jTextArea
 *
 */
public class TextAreaAppender extends WriterAppender
{
    private static JTextArea jTextArea = null;

    public static void setTextArea(JTextArea aTextArea)
    {
	jTextArea = aTextArea;
    }

    /**
     * Sets the threshold to INFO.
     */
    public TextAreaAppender()
    {
	setThreshold(Level.INFO);
    }

    public void append(LoggingEvent loggingEvent)
    {
	// Formatting needs a layout to be set already. The text area update is queued to the event
	// dispatch thread, and messages that arrive while no area is set are dropped.
	final String message = this.layout.format(loggingEvent);
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		if (jTextArea != null)
		{
		    jTextArea.append(message);
		    jTextArea.setCaretPosition(jTextArea.getDocument().getLength());
		}
	    }
	});
    }
}
