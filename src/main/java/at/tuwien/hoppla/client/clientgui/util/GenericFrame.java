package at.tuwien.hoppla.client.clientgui.util;

import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * JFrame with some minor enhancements in enhancing the bounds for the normal
 * state. Note that if you want to restore the bounds to normal state, you have
 * to obtain <code>getNormalBounds</code> with <code>getBounds(rectangle)</code>
 * since <code>getBounds()</code> only returns the current bounds which might be
 * the maximized bounds.
 */
public class GenericFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /**
     * This one instance is updated in place by getBounds(Rectangle). A reference returned by
     * getNormalBounds therefore keeps changing as the frame moves.
     */
    private Rectangle normalBounds = new Rectangle();

    public GenericFrame()
    {
	addComponentListener(new NormalBoundsListener());
    }

    /**
     * Returns the bounds of the frame as last seen in normal state.
     */
    public Rectangle getNormalBounds()
    {
	return normalBounds;
    }

    private class NormalBoundsListener implements ComponentListener
    {
	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	    // Moves, resizes and shows while maximized or iconified are skipped, so the last
	    // normal-state bounds are kept.
	    if (isInNormalState())
		getBounds(normalBounds);
	}

	public void componentResized(ComponentEvent e)
	{
	    if (isInNormalState())
		getBounds(normalBounds);
	}

	public void componentShown(ComponentEvent e)
	{
	    if (isInNormalState())
		getBounds(normalBounds);
	}

	private boolean isInNormalState()
	{
	    // This is an exact comparison, so any other extended state counts as not normal, including
	    // maximized in one direction only.
	    return getExtendedState() == NORMAL;
	}
    }

}
