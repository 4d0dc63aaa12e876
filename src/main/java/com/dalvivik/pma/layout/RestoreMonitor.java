/*
 * Records the position and size a frame last had while it was not maximized, by listening to the
 * frame's move and resize events. This lets callers read the normal bounds back after the frame is
 * maximized.
 */
package com.dalvivik.pma.layout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

public class RestoreMonitor extends ComponentAdapter {

	private JFrame parent = null;
	private Point restoreLocation = new Point( 0, 0 );
	private Dimension restoreSize = new Dimension( 0, 0 );

	public RestoreMonitor( JFrame parent ) {
		this.parent = parent;
		// With a null frame nothing is recorded and both values stay at zero.
		if ( null != parent ) {
			updateValues();
			parent.addComponentListener( this );
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentAdapter#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized( ComponentEvent e ) {
		updateValues();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentAdapter#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved( ComponentEvent e ) {
		updateValues();
	}

	/**
	 * Returns a copy, so callers cannot change the stored value.
	 */
	public Point getRestoreLocation() {
		return ( new Point( restoreLocation ) );
	}

	public Dimension getRestoreSize() {
		return ( new Dimension( restoreSize ) );
	}

	private void updateValues() {

		if ( null == parent ) {
			return;
		}
		int state = parent.getExtendedState();
		// Updates only while the frame is maximized in neither direction, so maximizing keeps the
		// earlier bounds.
		if ( 0 == ( state & Frame.MAXIMIZED_BOTH ) ) {

			Point p = parent.getLocation();
			// Positions where both coordinates are negative are ignored, leaving the earlier
			// location and size in place.
			if ( p.x < 0 && p.y < 0 ) {
				return;
			}
			restoreLocation.x = p.x;
			restoreLocation.y = p.y;

			restoreSize.width = parent.getWidth();
			restoreSize.height = parent.getHeight();
		}
	}

}
