/*
 * Draws a scrollable step chart of a MediaProfilerModel's sensor samples, with a legend strip on
 * top, a ruler just above the plot, y-axis grid labels, threshold lines and a crosshair readout
 * under the mouse. The view registers itself as the model's listener: sample add or remove events
 * revalidate it, scroll to the end and recompute the vertical scale. Mouse and Ctrl-key handlers
 * only update shared fields (mouse location, cPos, rOffs, flags) and request a repaint, and
 * paintComponent reads them on the next paint. paintComponent sets the per-paint fields
 * (visibleRect, fm, fBase, dynamicSensing) before calling drawLegend, drawRuler and drawSample,
 * which rely on them. Horizontal zoom is kept between 0.05 and 4 pixels per sample and each change
 * is fired as a property change.
 */
package com.dalvivik.pma.profiler;

import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * DefaultProfilerView is a JComponent that shows media sensor reading graphically.
 *
 */
public class DefaultProfilerView extends JComponent implements MediaProfilerListener {

	/**
	 * Fired by setZoomFactor with the old and new Float values, so outside controls can follow
	 * wheel and fit-to-view zooming.
	 */
	public static final String PROPERTY_ZOOM_FACTOR = "ZOOM_FACTOR";

	private MediaProfilerModel model = null;

	private static Color MEDIA_COLOR = Color.WHITE;
	private static Color MARKER_COLOR  = new Color( 255, 255, 100);
	private static Color Y_TICK_COLOR  = new Color( 255, 180, 180);

	//Components of the profiler
	private static int LEDGEND      = 0;
	/**
	 * Region codes returned by getProfilerComponentAt and compared with ==.
	 */
	private static int RULER   			= 1;
	private static int GRAPH    		= 2;

	/**
	 * Height of the band above the plot; the ruler occupies its lowest RULER_HEIGHT pixels and the
	 * legend the rest.
	 */
	private static int MARGIN_HEADER 		= 60;
	private static int MARGIN_FOOTER		= 10;
	private static int TOP_OFFSET  			= 10;
	// Higth of the ruler region
	private static int RULER_HEIGHT      = 20;
	private static int TICK_HEIGHT			 = 15;
	private static int HALF_TICK_HEIGHT  = 10;
	private static int SMALL_TICK_HEIGHT = 5;

	private static Font labelFont =	new Font( (String)null, Font.BOLD, 12);
	private  boolean moveRuler = false;
	private  boolean showSampleValue = false;
	private  boolean showCrossHair = true;
	/**
	 *	zoomFactor is the current zoom factor in dot/sample.
	 *	For instance, a value of 1 lines samples one after another.
	 *  0.5 should generate one sample per two dots on screen etc.
	 */
	private float  zoomFactor = 1f;
	// x start point of the graphical data
	private int graphXOffset = 0;
	// default y-axis height
	private int yMax   = 255 + TOP_OFFSET;
	/**
	 * Pixel spacing of the four y grid lines: (265 - 10 + 1) / 4 = 64, so they sit at rows 10, 74,
	 * 138 and 202.
	 */
	private int yTicks = (yMax - TOP_OFFSET + 1)/4;

	// y axis zoom factor
	private float yZoom = 1f;
	//Index of ruler crossing the graph
	private int rOffs = 0;
	//Left marker index
	private int lMark = -1;
	// Right marker index
	private int rMark = -1;
	// current x position
	private int cPos = -1;
	// current y position
	private int yPos = -1;

	private Point mouseLocation = null;
	private Rectangle visibleRect  = null;
	private FontMetrics fm  = null;
	private int fBase        = 0;
	private boolean dynamicSensing  = false;
	private boolean isControlDown = false;

	public  DefaultProfilerView( MediaProfilerModel model) {

		// With a null model the view keeps its default scale and zero label margin, and
		// getPreferredSize falls back to the superclass.
		if (model != null) {
			model.addMediaProfilerListener( this);
			this.model = model;
			// Float division: a max sample of 1023 gives 1024 / 255, about 4, so each pixel row
			// covers about 4 sample units; never below 1, so small ranges are not stretched.
			yZoom = Math.max( (model.getMaxSampleValue() + 1) / (float)(yMax - TOP_OFFSET), 1f);
			setFont( labelFont);
			// Left margin wide enough for the largest y label; every x mapping in the view
			// subtracts it.
			graphXOffset = this.getFontMetrics( labelFont).stringWidth( " " +model.getMaxSampleValue());
		}

		addMouseWheelListener( new MouseWheelListener() {

			@Override
			public void mouseWheelMoved( MouseWheelEvent e) {
				handleMouseWheelEvent( e);
			}
		});

		addMouseListener( new MouseAdapter() {

			@Override
			public void mousePressed( MouseEvent e) {
				handleMousePressedEvent( e);
			}

			@Override
			public void mouseReleased( MouseEvent e) {
				resetFlags();
			}

			@Override
			public void mouseExited( MouseEvent e) {
				resetFlags();
			}
		});
		addMouseMotionListener( new MouseMotionAdapter() {

			@Override
			public void mouseDragged( MouseEvent e) {
				handleMouseDraggedEvent( e);
			}

			@Override
			public void mouseMoved( MouseEvent e) {
				handleMouseMovedEvent( e);
			}
		});

		// Ctrl is bound in the focused window, not just this component, so the readout can switch
		// without giving the chart focus; while it is held drawSample shows a free horizontal line
		// instead of snapping to the sample.
		final AbstractAction controlKeyPressed = new AbstractAction() {

			@Override
			public void actionPerformed( ActionEvent e) {
				DefaultProfilerView.this.isControlDown = true;
				DefaultProfilerView.this.repaint();
			}
		};
		final AbstractAction controlKeyReleased = new AbstractAction() {

			@Override
			public void actionPerformed( ActionEvent e) {
				DefaultProfilerView.this.isControlDown = false;
				DefaultProfilerView.this.repaint();
			}
		};

		String ctrlKey = "CTRL_DOWN";
		this.getActionMap().put( ctrlKey, controlKeyPressed);
		KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_CONTROL, KeyEvent.CTRL_DOWN_MASK);
		controlKeyPressed.putValue( Action.ACCELERATOR_KEY, keyStroke);
		this.getInputMap( WHEN_IN_FOCUSED_WINDOW).put( keyStroke, ctrlKey);

		ctrlKey = "CTRL_UP";
		this.getActionMap().put( ctrlKey, controlKeyReleased);
		// The release keystroke (onKeyRelease true) is mapped separately so the flag clears when
		// Ctrl comes up.
		keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_CONTROL, 0, true);
		controlKeyReleased.putValue( Action.ACCELERATOR_KEY, keyStroke);
		this.getInputMap( WHEN_IN_FOCUSED_WINDOW).put( keyStroke, ctrlKey);

		// Lets Swing send synthetic drag events while the mouse is held outside, which the drag
		// handler turns into scrolling.
		this.setAutoscrolls( true);
	}

	private void resetFlags() {
		moveRuler = false;
		showSampleValue = false;
		repaint();
	}

	private void handleMouseMovedEvent( MouseEvent e) {

		mouseLocation = e.getPoint();
		int component = getProfilerComponentAt( mouseLocation);
		if (component == GRAPH) {
			showSampleValue = true;
			// cPos is the plot x in full, unscrolled coordinates; drawSample subtracts
			// visibleRect.x to get the on-screen column.
			cPos = mouseLocation.x - graphXOffset;
			yPos = mouseLocation.y - (MARGIN_HEADER + RULER_HEIGHT);
			repaint();
		}
		else if (showSampleValue) {
			showSampleValue = false;
			repaint();
		}
	}

	private void handleMouseDraggedEvent( MouseEvent e) {

		mouseLocation = e.getPoint();
		// A ruler drag moves the ruler origin; otherwise the first drag hides the readout, and
		// later drags scroll toward the pointer.
		if (moveRuler) {
			rOffs = getSampleIndexAt( mouseLocation.x);
			repaint();
		}
		else if (showSampleValue) {
			showSampleValue = false;
			repaint();
		}
		else {
			scrollRectToVisible( new Rectangle( mouseLocation.x, mouseLocation.y, 1, 1));
		}
	}

	/**
	 * Sample index to plot x, truncated: index 7 at zoom 0.5 gives 3.
	 */
	private int getXPosForIndex( int index) {
		return (int)(index * zoomFactor);
	}

	/**
	 * Component x to sample index: with a 30 px margin and zoom 2, x = 50 gives (50 - 30) / 2 =
	 * 10.
	 */
	private int  getSampleIndexAt( int xPos) {
		return (int)((xPos - graphXOffset)/ zoomFactor);
	}

	/**
	 * Takes an x already measured from the plot start, so no margin is subtracted here.
	 */
	private int getSampleAt( int xPos) {
		return model.getSampleAt( (int)(xPos / zoomFactor));
	}

	private int getDynamicSampleAt( int xPos) {
		return model.getDynamicSampleAt( (int)(xPos / zoomFactor));
	}

	private void handleMousePressedEvent(MouseEvent e) {

		mouseLocation = e.getPoint();
		int component = getProfilerComponentAt( mouseLocation);
		if (component == RULER) {
			rOffs = getSampleIndexAt( mouseLocation.x);
			moveRuler = true;
			repaint();
		}
	}

	/**
	 * x is measured from the visible plot's left edge and y from the ruler top (row 40), so the
	 * ruler is rows 41 to 59 and the graph rows 61 to 324; boundary rows and the label margin
	 * count as LEDGEND.
	 */
	private int getProfilerComponentAt( Point p) {
		Rectangle r = this.getVisibleRect();
		int x = p.x - r.x - graphXOffset;
		int y = p.y - (MARGIN_HEADER - RULER_HEIGHT);
		if (x > 0 && y > 0 && y < RULER_HEIGHT)
			return RULER;
		if (x > 0 && y > RULER_HEIGHT && y < (yMax + RULER_HEIGHT))
			return GRAPH;

		return LEDGEND;
	}

	private void handleMouseWheelEvent( MouseWheelEvent e) {

		Point p = e.getPoint();
		// Should not do zoom in/out if the mouse wheel is not action on the profiler graph
		if (getProfilerComponentAt( p) != GRAPH)
			return;

		// Keeps the sample under the cursor at the same fraction of the viewport: with width 400
		// and the cursor 100 px in (0.25), after zooming the view scrolls so that sample's new x
		// sits 100 px from the left edge.
		int vIndx = getSampleIndexAt( p.x);
		Rectangle r = getVisibleRect();
		// fractional x position of the cursor
		float tmp = (float)(p.x - r.x)/r.width;
		float oldZoom = zoomFactor;

		// Rotating away from the user halves the zoom, toward the user doubles it; if the clamp
		// leaves it unchanged nothing scrolls.
		if (e.getWheelRotation() > 0) {
			setZoomFactor( zoomFactor/2);
		}
		else {
			setZoomFactor( zoomFactor * 2);
		}
		if( oldZoom != zoomFactor) {
			int newX = getXPosForIndex( vIndx);
			r.x  = newX - (int)(tmp * r.width);
			scrollRectToVisible( r);
		}
	}

	@Override
	public Dimension getPreferredSize() {

		if (model == null)
			return super.getPreferredSize();

		// Example: 1000 samples at zoom 0.5 give 500 px plus the label margin; the height is yMax
		// + 70 = 335.
		int width = (int)(model.getSampleCount() * zoomFactor) + graphXOffset;
		int height = yMax + MARGIN_HEADER + MARGIN_FOOTER;
		return new Dimension( width, height);
	}

	public void scrollToEnd() {
		Rectangle r = getVisibleRect();
		Dimension d = getPreferredSize();

		// Aligns the viewport's right edge with the preferred width; scrolling takes effect only
		// inside a scrolling ancestor.
		r.x = d.width - r.width;
		scrollRectToVisible( r);
	}

	public void scrollToFront() {
		Rectangle r = getVisibleRect();
		r.x = 0;
		scrollRectToVisible( r);
	}

	public void setShowCrosshair( boolean b) {

		if (showCrossHair != b) {
			showCrossHair = b;
			repaint();
		}
	}

	/**
	 * The fitted value is still clamped: 10000 samples in 370 px gives 0.037, raised to 0.05, so
	 * the chart still scrolls.
	 */
	public void setZoomToFit() {
		float sCount = model.getSampleCount();
  	float gWidth = getVisibleRect().width - graphXOffset;
  	setZoomFactor( gWidth / sCount);
	}

	public void setZoomFactor( float f) {
		float oldF = zoomFactor;
		// Revalidation is needed because the preferred width is derived from the zoom.
		if (f < 0.05)
			zoomFactor = 0.05f;
		else if (f > 4)
			zoomFactor = 4;
		else
			zoomFactor = f;

		if (oldF != zoomFactor) {
			firePropertyChange( PROPERTY_ZOOM_FACTOR, oldF, zoomFactor);
			revalidate();
			repaint();
		}
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	@Override
	public void proccessProfilerEvent( MediaProfilerEvent e) {
		// Other event ids only trigger the repaint below.
		switch( e.getId()) {
			case MediaProfilerEvent.SAMPLES_ADDED:
			case MediaProfilerEvent.SAMPLES_REMOVED:
				revalidate();
				// Queued on the event thread after the revalidation request, so the scroll uses
				// the updated size.
				SwingUtilities.invokeLater( new Runnable() {

					@Override
					public void run() {
						DefaultProfilerView.this.scrollToEnd();
					}
				});
				// falls through to update the y axis zoom
			case MediaProfilerEvent.MAX_SAMPLE_VALUE_CHANGED:
				// Same scale formula as the constructor, rerun whenever samples or the maximum
				// change.
				yZoom = Math.max( (model.getMaxSampleValue() + 1) / (float)(yMax - TOP_OFFSET), 1f);
				revalidate();
				break;
		}
		repaint();
	}

	@Override
	public void paintComponent( Graphics g) {

		// These fields must be set first; drawLegend, drawRuler and drawSample read them.
		visibleRect = this.getVisibleRect();
		fm = g.getFontMetrics();
		fBase = fm.getHeight();
		dynamicSensing = model.isDynamicSensingEnabled();

		// After this, x = 0 is the first visible plot column and negative x is the label margin;
		// the next translate puts y = 0 at the plot top with the ruler in negative y.
		g.translate( visibleRect.x + graphXOffset, 0);
		drawLegend( g);

		g.translate( 0, MARGIN_HEADER);
		int xEnd = visibleRect.width - graphXOffset;
		g.setColor( MEDIA_COLOR);
		g.fillRect( 0, 0, xEnd, yMax);
		drawRuler( g);

		// A value of -1 from the model ends the trace.
		int sample = getSampleAt(visibleRect.x);

		int pY = yMax - (int)(sample / yZoom);
		int y = 0;
		int x = 1;
		int pX = 0;

		g.translate( 0, 1);
		for (int i = 0 ; i < 4 ; i++) {
			y = (i * yTicks) + TOP_OFFSET;
			g.setColor( Color.BLACK);
			// Label for row y is (yMax - y) * yZoom + (yZoom - 1): with yZoom 4 the top line reads
			// 255 * 4 + 3 = 1023.
			String s = ""+(int)((yMax - y) * yZoom + (yZoom - 1));
			g.drawString( s, -fm.stringWidth( s), y);
			g.setColor( Y_TICK_COLOR);
			g.drawLine( 0, y, visibleRect.width, y);
		}
		g.setColor( Color.BLACK);

		// Step drawing: a line is drawn only when the pixel row changes, as a flat run up to x - 1
		// followed by a one-column step to the new row; the check after the loop flushes the last
		// flat run.
		while(x < xEnd && sample != -1){

			y = yMax - (int)(sample / yZoom);
			if (pY != y) {
				if ( ((x - pX) > 1)) {
					g.drawLine( pX, pY, x - 1, pY);
				}
				g.drawLine( x - 1, pY, x, y);
				pX = x;
				pY = y;
			}
			sample = getSampleAt(visibleRect.x + x);

			x++;
		}
		if ( (x - pX > 1)) {
			g.drawLine( pX, pY, x - 1, pY);
		}

		g.drawLine( 0, -1, 0, yMax);

		g.setColor( Color.BLUE);
		// Blue marks the dynamic trace when enabled, else the gap threshold; green always marks
		// paper out, matching drawLegend's swatches.
		if (dynamicSensing) {
			sample = getDynamicSampleAt( visibleRect.x);
			pY = yMax - (int)(sample / yZoom);
			x = 1;
			pX = 0;

			while(x < xEnd && sample != -1){

				y = yMax - (int)(sample / yZoom);
				if (pY != y) {
					if ( ((x - pX) > 1)) {
						g.drawLine( pX, pY, x - 1, pY);
					}
					g.drawLine( x - 1, pY, x, y);
					pX = x;
					pY = y;
				}
				sample = getDynamicSampleAt( visibleRect.x + x);

				x++;
			}
			if ( (x - pX > 1)) {
				g.drawLine( pX, pY, x - 1, pY);
			}
		}
		else {
			// draw gap threshold
			y = yMax - (int)(model.getGapThreshHold() / yZoom);
			g.drawLine( 0, y, visibleRect.width, y);
		}
		g.setColor( Color.GREEN);
		y = yMax - (int)(model.getPaperOutThreshHold() / yZoom);
		g.drawLine( 0, y, visibleRect.width, y);

		// Drawn last so the crosshair and its text sit on top of the traces.
		drawSample( g);
		g.setColor( Color.BLACK);
		g.drawString( "0", -fm.stringWidth( "0"), (yMax));

		g.drawLine( 0, yMax, visibleRect.width, yMax);
		g.drawLine( 0, 0, visibleRect.width, (0));
	}

	/**
	 * Two legend rows at fBase and 2 * fBase with colour swatches; the resolution caption is
	 * right-aligned to x = 250 so its colon lines up.
	 */
	private void drawLegend( Graphics g) {
		g.setColor( Color.BLUE);
		g.fillRect( 0, fBase - 5,  10, 2);
		g.setColor( Color.GREEN);
		g.fillRect( 0, (fBase * 2) - 5,  10, 2);
		g.setColor( Color.BLACK);
		String sTmp = dynamicSensing ? ResourceHandler.getLabelText( "dynamic") : "" + model.getGapThreshHold();
		g.drawString( model.getSensorName() + " (" + sTmp + ")", 15, fBase);
		g.drawString( ResourceHandler.getLabelText( "paperOut") + " (" + model.getPaperOutThreshHold() + ")",  15 , (fBase * 2));
		sTmp = ResourceHandler.getLabelText( "resolution");
		int sWidth = fm.stringWidth( sTmp);
		g.drawString( sTmp,  250 - sWidth, fBase);
		g.drawString( ": " + model.getSampleResolution() + " " + model.getUnitName(),  250, fBase);
	}

	boolean showZoomWindow = false;
	private static final int ZOOM_WINDOW_SIZE = 40;
	/**
	 * The magnifier is drawn only when showZoomWindow is set and yZoom exceeds 1.
	 */
	private void drawSample( Graphics g) {

		if (showCrossHair && showSampleValue) {
			g.setColor( Color.BLACK);
			int val = getSampleAt( cPos);
			// When the sample is -1 or Ctrl is held, the else branch reads the value under the
			// pointer instead.
			if (val != -1 && !isControlDown) {
				int dx1 = getSampleIndexAt( cPos + graphXOffset);
				int x = cPos - visibleRect.x;
				int y = yMax - (int)(val / yZoom);
				int tOffs = 3;

				g.drawLine( x,  0, x, yMax);
				g.drawLine( 0, y, visibleRect.width, y);

				// A 40 px box centred on the crosshair replots the 40 samples around the mouse
				// index at one pixel each, clamping rows to the box and stepping like the main
				// trace.
				if (yZoom > 1 && showZoomWindow) {
					int halfSize = ZOOM_WINDOW_SIZE / 2;
					int zyMin = y - halfSize;
					int zyMax = y + halfSize;
					int zxMin = x - halfSize;
					int zxMax = x + halfSize;

					tOffs += halfSize;

					g.setColor( MEDIA_COLOR);
					g.fillRect( zxMin, zyMin, ZOOM_WINDOW_SIZE, ZOOM_WINDOW_SIZE);
					g.setColor( Color.BLACK);
					g.drawRect( zxMin, zyMin, ZOOM_WINDOW_SIZE, ZOOM_WINDOW_SIZE);
					int zX = zxMin;
					int pX = zX;
					int sIndex = getSampleIndexAt( mouseLocation.x);
					int pY = yMax - (int)(model.getSampleAt( sIndex - halfSize) / yZoom);
					pY = pY > zyMax ? zyMax : (pY < zyMin ? zyMin : pY);
					for (int i = -1 * halfSize ; i < halfSize ; i++) {
						int sY = yMax - (int)(model.getSampleAt( sIndex + i) / yZoom);
						if (sY < zyMin || sY > zyMax || (sY == pY)) {
						}
						else {
							if (((zX - pX) > 1) && (pY >= zyMin && pY <= zyMax)) {
								g.drawLine( pX, pY, zX - 1, pY);
							}
							g.drawLine( zX - 1, pY, zX, sY);
							pX = zX;
						}
						pY = sY > zyMax ? zyMax : (sY < zyMin ? zyMin : sY);
						zX++;
					}
					if (((zX - pX) > 1) && (pY >= zyMin && pY <= zyMax)) {
						g.drawLine( pX, pY, zX - 1, pY);
					}
				}
				// Distance from the ruler origin in resolution units, cut to two decimals by
				// integer division: 253 samples at resolution 200 gives 25300 / 200 = 126, shown
				// as 1.26.
				double f = (dx1 - rOffs)*100/model.getSampleResolution()/100d;
				String s = "" + f + "\"" + " - " + val;
				g.drawString( s, x + tOffs, y - 3);
				if (dynamicSensing)  {
					val = getDynamicSampleAt( cPos);
					s = "" + val;
					g.setColor( Color.BLUE);
					g.drawString( s, x + tOffs, y - fBase - 3);
				}
			}
			else {
				// y is relative to the plot top, giving the scaled value (yMax - y) * yZoom at the
				// pointer row.
				int y = mouseLocation.y - MARGIN_HEADER;
				g.drawLine( 0, y, visibleRect.width, y);
				String s = "" + (yMax - y) * yZoom;
				g.drawString( s, mouseLocation.x - visibleRect.x - graphXOffset + 3, y - 3);
			}
		}
	}

	private void drawRuler( Graphics g) {

		g.setColor( Color.WHITE);
		g.drawLine( -1, -RULER_HEIGHT,  visibleRect.width, -RULER_HEIGHT);
		g.drawLine( -1, -RULER_HEIGHT, -1, 0);
		g.setColor( Color.BLACK);
		g.drawLine( 0, -(RULER_HEIGHT - 1),  visibleRect.width, -(RULER_HEIGHT  - 1));
		g.drawLine( 0, -(RULER_HEIGHT - 1), 0, 0);

		int res  = model.getSampleResolution();
		// One ruler unit spans res * zoom pixels; the minor step starts at a tenth of that and
		// doubles until it is at least 5 px, so resolution 200 at zoom 0.05 gives 1, 2, 4 and then
		// 8 px.
		float fRes = res * zoomFactor;
		int sD  = 10;
		int qD  = 5;
		float sTick = fRes / sD;

		while( sTick < 5) {
			sTick *=2;
		}
		int xOrg = getXPosForIndex( rOffs);
		// Finds the first tick at or right of the visible edge and its number from the origin: an
		// edge 25 px past the origin with 10 px ticks gives xOff 5 and t 3; 25 px before it gives
		// xOff 5 and t -2.
		float rem  = (visibleRect.x - xOrg) % sTick;
		int xOff   = (int)((rem > 0) ? (sTick - rem) : -rem);
		int t   = (int)((visibleRect.x - xOrg)/sTick) + ((rem > 0) ? 1 : 0);

		int x = 0;
		int i = 0;
		// Every tenth tick is a labelled major with a marker line, every fifth a half tick; the
		// do-while draws at least one tick.
		do{
			x = (int)(i++*sTick + xOff);
			if ((t % sD) == 0) {
				g.setColor( MARKER_COLOR);
				g.drawLine(x, 0, x, yMax);
				g.setColor( Color.BLACK);
				g.drawLine(x, -TICK_HEIGHT,  x, 0);
				int rIndex =  getSampleIndexAt(visibleRect.x + x + graphXOffset) - rOffs;
				g.drawString( Math.round( (float)rIndex/res) + "\"", x + 2, -5);
			}
			else if ((t % qD) == 0) {
				g.setColor( Color.BLACK);
				g.drawLine( x, -HALF_TICK_HEIGHT,  x, 0);
			}
			else {
				g.setColor( Color.BLACK);
				g.drawLine( x, -SMALL_TICK_HEIGHT,  x, 0);
			}
			t++;

		}while( x < visibleRect.width);
	}

	/**
	 * Shades the columns from lMark to rMark, shifted by r.x and clamped at 0; nothing is drawn
	 * while lMark is -1.
	 */
	private void drawSelection( Graphics g, Rectangle r) {

		if (lMark != -1) {
			int lM = Math.max( 0, (int)(lMark * zoomFactor) - r.x);
			int rM = Math.max( 0, (int)(rMark * zoomFactor) - r.x);
			g.setColor( Color.LIGHT_GRAY);
			g.fillRect( lM, 0,  rM - lM, yMax);
			g.setColor( MARKER_COLOR);
			g.drawLine( lM, 0, lM, yMax);
			g.drawLine( rM, 0, rM, yMax);
		}
	}
}
