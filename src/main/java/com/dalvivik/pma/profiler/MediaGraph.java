package com.dalvivik.pma.profiler;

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
 * User interface component for rendering media graph data.
 */
public class MediaGraph extends JComponent implements MediaGraphListener {

    // Used to generate events for mouse wheel and zoom changes.
    public static final String ZOOM_PROPERTY = "ZOOM_FACTOR";

    private MediaSource source = null;				// Source from where data will be taken from.

    private static Color backgroundColor = Color.WHITE;
    private static Color markerColor = Color.YELLOW;
    private static Color lineColor = Color.BLACK;
    private static Color cursorColor = Color.YELLOW;

    private static int ZONE_NONE = 0;
    private static int ZONE_RULER = 1;
    private static int ZONE_GRAPH = 2;

    private static int topMargin = 60;				// Size of the top border of the graph.
    private static int bottomMargin = 10;			// Size of the bottom border of the graph.
    private static int rulerHeight = 20;			// Size of the ruler.
    private static int tickLength = 15;				// Length of intervals used for marking on the graph.
    private static int majorTick = 10;				// Length of major interval used for marking on the graph.
    private static int minorTick = 5;				// Length of a minor interval used for marking on the graph.
    private static Font labelFont = new Font( null, Font.BOLD, 12 );

    private boolean dragging = false;				// State of drag.
    private boolean hoverActive = false;			// Indicates if the cursor is hovering over the component.
    private boolean enabled = true;

    private float zoom = 1.0f;						// Zoom scale.
    private static int instanceCount = 0;
    private int labelWidth = 0;						// Width of the left side of the graph.
    private int rowCount = 0;						// Height of the graph area.

    private int tickStep = 0;						// Step interval for the y-axis markings.
    private int dragOrigin = 0;						// Ruler origin set by dragging.

    private int selectionStart = -1;				// Start of a selection of data.
    private int selectionEnd = -1;					// End of a selection of data.

    private int cursorX = -1;						// Position of the cursor.
    private Point lastPoint = null;					// Last mouse position.
    private Rectangle visibleArea = null;			// Bounds of the visible area of the component.

    private FontMetrics metrics = null;				// Stores font measurement information for drawing purposes.
    private int ascent = 0;							// Position along y-axis of rendered text's base-line.
    private int lineHeight = 0;						// Spacing between lines of rendered text.

    private boolean dynamicMode = false;

    boolean paused = false;							// Set while the control key is held down.

    /**
     * Initializes a new instance of the MediaGraph object.
     * @param source
     */
    public MediaGraph( MediaSource source ) {
        //Register current object as an added listener.
        if ( source != null ) {
            source.addListener( this );
            this.source = source;

            this.rowCount = source.getHeight();
            // The axis is labelled at four evenly spaced rows; with a height of 255 the step is
            // (255 + 1) / 4 = 64, so labels fall at rows 0, 64, 128 and 192.
            this.tickStep = (this.rowCount + 1) / 4;

            // Calculate label margin
            setFont( labelFont );
            // The leading space pads the widest axis label away from the graph; every x position
            // in the graph is offset by this width.
            this.labelWidth = getFontMetrics( labelFont ).stringWidth( " " + source.getHeight() );
        }
        // Handle mouse wheel events to zoom in/out and dragging.
        addMouseWheelListener( new MouseWheelListener() {
            public void mouseWheelMoved( MouseWheelEvent evt ) {
                onWheel( evt );
            }
        });
        addMouseListener( new MouseAdapter() {
            public void mousePressed( MouseEvent evt ) {
                onPress( evt );
            }
            public void mouseReleased( MouseEvent evt ) {
                clearDragState();
            }
            public void mouseExited( MouseEvent evt ) {
                clearDragState();
            }
        });
        addMouseMotionListener( new MouseMotionAdapter() {
            public void mouseDragged( MouseEvent evt ) {
                onDrag( evt );
            }
            public void mouseMoved( MouseEvent evt ) {
                onHover( evt );
            }
        });

        // Holding the control key freezes the hover readout to the raw mouse row instead of
        // following the sampled data line.
        AbstractAction ctrlDownAction = new AbstractAction() {
            public void actionPerformed( ActionEvent e ) {
                paused = true;
                repaint();
            }
        };
        AbstractAction ctrlUpAction = new AbstractAction() {
            public void actionPerformed( ActionEvent e ) {
                paused = false;
                repaint();
            }
        };
        String CTRL_DOWN = "CTRL_DOWN";		// only used here
        getActionMap().put( CTRL_DOWN, ctrlDownAction );
        // The pressed stroke must carry the control mask because pressing control already sets it;
        // the release stroke below uses no mask and onKeyRelease true.
        KeyStroke keyDown = KeyStroke.getKeyStroke( KeyEvent.VK_CONTROL, KeyEvent.CTRL_DOWN_MASK );
        ctrlDownAction.putValue( Action.ACCELERATOR_KEY, keyDown );
        // Bound in the focused window so the key works without the graph having keyboard focus.
        getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( keyDown, CTRL_DOWN );

        String CTRL_UP = "CTRL_UP";			// only used here
        getActionMap().put( CTRL_UP, ctrlUpAction );
        KeyStroke keyUp = KeyStroke.getKeyStroke( KeyEvent.VK_CONTROL, 0, true );
        ctrlUpAction.putValue( Action.ACCELERATOR_KEY, keyUp );
        getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( keyUp, CTRL_UP );

        setAutoscrolls( true );
    }

    /**
     * Clears the dragging state and triggers an update.
     */
    final void clearDragState() {
        this.dragging = false;
        this.hoverActive = false;
        repaint();
    }
    /**
     * Updates information along the cursor in hover mode.
     * @param evt
     */
    final void onHover( MouseEvent evt ) {
        this.lastPoint = evt.getPoint();

        // Set hover mode
        if ( zoneAt( this.lastPoint ) == ZONE_GRAPH ) {
            this.hoverActive = true;
            // The cursor is kept relative to the graph area, so the label column is removed here
            // and added back before converting to a value.
            this.cursorX = this.lastPoint.x - this.labelWidth;
            repaint();
        } else if ( this.hoverActive ) {
            this.hoverActive = false;
            repaint();
        }
    }
    /**
     * Updates information along the mouse drag.
     * @param evt
     */
    final void onDrag( MouseEvent evt ) {
        this.lastPoint = evt.getPoint();

        if ( this.dragging ) {
            // Move the ruler origin
            this.dragOrigin = pixelToValue( this.lastPoint.x );
            repaint();
        } else if ( this.hoverActive ) {
            // Inside the graph area
            this.hoverActive = false;
            repaint();
        } else {
            // Force autoscroll
            scrollRectToVisible( new Rectangle( this.lastPoint.x, this.lastPoint.y, 1, 1 ) );
        }
    }

    private int valueToPixel( int value ) {
        return (int)( value * this.zoom );
    }
    private int pixelToValue( int pixel ) {
        // Inverse of valueToPixel plus the label offset; at zoom 2 and label width 30, pixel 130
        // gives value 50.
        return (int)( (pixel - this.labelWidth) / this.zoom );
    }
    private int indexAt( int pixel ) {
        // Pixels are divided by zoom to get a data position; the source returns -1 past known
        // data, which ends the draw loops.
        return this.source.indexAt( (int)( pixel / this.zoom ) );
    }
    private int secondaryAt( int pixel ) {
        return this.source.valueAt( (int)( pixel / this.zoom ) );
    }

    /**
     * Handles a mouse press to start the dragging process.
     * @param evt
     */
    private void onPress( MouseEvent evt ) {
        this.lastPoint = evt.getPoint();

        if ( zoneAt( this.lastPoint ) == ZONE_RULER) {
            this.dragOrigin = pixelToValue( this.lastPoint.x );
            this.dragging = true;
            repaint();
        }
    }
    /**
     * Returns the zone of the component that contains the given point.
     * @param pcoint
     * @return ZONE_RULER, ZONE_GRAPH or ZONE_NONE
     */
    private int zoneAt(Point pcoint) {
        // Return location on graph that corresponds to position.

        Rectangle area = getVisibleRect();
        // The label column and the visible scroll offset are removed so x is positive only over
        // the graph itself.
        int x = pcoint.x - area.x - this.labelWidth;
        // The ruler sits directly above the graph, so y runs from 0 at the ruler top to
        // rulerHeight at the graph top.
        int y = pcoint.y - (topMargin - rulerHeight);

        if ( x > 0 && y > 0 && y < rulerHeight )
            return ZONE_RULER;
        else if ( x > 0 && y > rulerHeight && y < rowCount + rulerHeight )
            return ZONE_GRAPH;
        return ZONE_NONE;
    }

    private void onWheel( MouseWheelEvent evt ) {
        Point point = evt.getPoint();

        // Update zoom scale factor.
        if (zoneAt( point ) != ZONE_GRAPH)
            return;

        // The data position under the mouse and its fraction across the view are taken before
        // zooming so that position stays under the mouse after zooming.
        int start = pixelToValue( point.x );
        Rectangle area = getVisibleRect();
        // For a 400 pixel view with the mouse 100 pixels in, scaledPos is 0.25.
        float scaledPos = (float)(point.x - area.x) / area.width;
        float oldZoom = this.zoom;

        // Update zoom level and recalculate start position.
        if ( evt.getWheelRotation() > 0 )
            setZoom( this.zoom / 2 );
        else
            setZoom( this.zoom * 2 );

        // At either zoom limit setZoom leaves the value unchanged, and then the view is not
        // scrolled.
        if ( oldZoom != this.zoom ) {
            // Places the same data value at the same fraction of the view; at value 200, zoom 2
            // and scaledPos 0.25 of 400 pixels, the view starts at 400 - 100 = 300.
            area.x = valueToPixel( start ) - (int)( scaledPos * area.width );
            scrollRectToVisible( area );
        }
    }

    /**
     * Size of the whole data at the current zoom.
     */
    public Dimension getPreferredSize() {
        if ( this.source == null )
            return super.getPreferredSize();

        // Width grows with the data length times zoom, so the enclosing scroll pane can scroll
        // over all samples.
        int width  = (int)( this.source.getLength() * this.zoom ) + this.labelWidth;
        int height = this.source.getHeight() + topMargin + bottomMargin;

        return new Dimension( width, height );
    }
    // Scroll to the newest data
    public void scrollToEnd() {
        Rectangle area = getVisibleRect();
        // Negative when everything already fits; scrollRectToVisible then has nothing to move.
        area.x = getPreferredSize().width - area.width;
        scrollRectToVisible( area );
    }
    public void scrollToStart() {
        Rectangle area = getVisibleRect();
        area.x = 0;
        scrollRectToVisible( area );
    }
    /**
     * Enables or disables the drawing of the hover information.
     * @param active
     */
    public void setActive( boolean active ) {
        if ( this.enabled != active ) {
            this.enabled = active;
            repaint();
        }
    }

    /**
     * Zoom graph so that the whole data fits into the visible width.
     */
    public void zoomToFit() {
        // A length of zero makes the zoom infinite, which setZoom clamps to 4.0.
        float czoom = this.source.getLength();
        Rectangle area = getVisibleRect();

        // For 830 pixels visible, a 30 pixel label column and 1600 samples, zoom becomes 0.5.
        setZoom( (area.width - this.labelWidth) / czoom );
    }
    public void setZoom( float zoom ) {
        float size = this.zoom;

        // Constrain zoom scale factor between 0.05 and 4.0.
        if ( zoom < 0.05 )
            this.zoom = 0.05f;
        else if ( zoom > 4.0f )
            this.zoom = 4.0f;
        else
            this.zoom = zoom;

        // Update component if scale factor changed.
        if ( size != this.zoom ) {
            // Fired only when the clamped value differs, so listeners never see a change to the
            // same zoom.
            firePropertyChange( "ZOOM_FACTOR", size, this.zoom );
            // The preferred width depends on zoom, so the scroll pane must lay out again.
            revalidate();
            repaint();
        }
    }
    public float getZoom() {
        return this.zoom;
    }

    public void onChange( ProfileEvent event ) {
        switch ( event.getEventType() ) {
            // Scroll to the newest data.
            case 2 :
            // Scrolling is deferred so it runs after revalidate has applied the new preferred
            // width.
            case 3 :
                revalidate();
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        scrollToEnd();
                    }
                });
                break;
            default :
                // Do nothing.
                break;
        }
        // Repaint rendering component.
        repaint();
    }

    /**
     * Render the current state of the component to the context.
     */
    public void paintComponent( Graphics context ) {
        if ( this.source == null )
            return;

        // Calculate drawing settings and metrics.
        this.visibleArea = getVisibleRect();
        this.metrics = context.getFontMetrics();
        this.ascent = this.metrics.getAscent();
        this.lineHeight = this.metrics.getHeight();

        // Read once per paint so the header, secondary line and hover text agree within one frame.
        this.dynamicMode = this.source.isDynamic();

        // Initialize graph placement offset.
        context.translate( this.visibleArea.x + this.labelWidth, 0 );

        // Draw media information header
        drawHeader( context );

        context.translate( 0, topMargin );
        int width = this.visibleArea.width - this.labelWidth;

        // Fill background.
        context.setColor( Color.WHITE );
        context.fillRect( 0, 0, width, this.rowCount );

        // Draw the axis
        drawAxis( context );

        context.setColor( Color.BLACK );

        // Find the first sample on screen
        int sample = indexAt( this.visibleArea.x );

        int i = 0;
        // Rows are counted from the top, so a sample value is flipped against rowCount to plot
        // higher values higher.
        int y = this.rowCount - sample;
        int shift = 0;
        int x = 1;
        int lt = 0;

        // Set up front padding.
        context.translate( 0, 1 );

        // Loop until the entire row is covered.
        for ( ; x < width && sample != -1; sample = indexAt( this.visibleArea.x + x ), x++ ) {
            i = this.rowCount - sample;

            // Only changes in value produce drawing; a run of equal samples becomes one horizontal
            // line drawn when the next change or the end is reached.
            if ( y != i) {
                // Draw horizontal line for media values.
                if ( x - lt > 1 )
                    context.drawLine( lt, y, x - 1, y );
                // Draw vertical transition line for media value changes.
                context.drawLine( x - 1, y, x, i );

                y = i;
                lt = x;
            }
        }
        // Closes the last flat run that the loop left undrawn.
        if ( x - lt > 1 )
            context.drawLine( lt, y, x - 1, y );
        // Draw left border
        context.drawLine( 0, -1, 0, this.rowCount );

        // Draw secondary channel
        context.setColor( Color.BLUE );
        if ( this.dynamicMode == true ) {

            sample = secondaryAt( this.visibleArea.x );

            y = this.rowCount - sample;
            lt = 0;
            x = 1;

            // Loop until the entire row is covered.
            for ( ; x < width && sample != -1; sample = secondaryAt( this.visibleArea.x + x ), x++ ) {
                i = this.rowCount - sample;

                if ( y != i ) {
                    // Draw horizontal line for media values.
                    if ( x - lt > 1 )
                        context.drawLine( lt, y, x - 1, y );
                    // Draw vertical transition line for media value changes.
                    context.drawLine( x - 1, y, x, i );

                    y = i;
                    lt = x;
                }
            }
            if ( x - lt > 1 )
                context.drawLine( lt, y, x - 1, y );

        } else {
            // Draw secondary absolute line.
            i = this.rowCount - this.source.getStep();
            // Without dynamic data the secondary channel is one fixed line at the step level.
            context.drawLine( 0, i, this.visibleArea.width, i );
        }

        // Draw paper out level
        y = source.getPaperOut();
        i = this.rowCount - y;
        context.setColor( Color.GREEN );
        context.drawLine( 0, i, this.visibleArea.width, i );

        for ( x = 0; x < 4; x++ ) {
            y = x * this.tickStep;

            context.setColor( Color.BLACK );

            String text = "" + (this.rowCount - y);

            // Draw axis marking.
            context.drawString( text, -this.metrics.stringWidth( text ), y );

            context.setColor( Color.RED );

            // Draw adjoining horizontal line in red.
            context.drawLine( 0, y, this.visibleArea.width, y );
        }
        // Draw cursor information
        drawHoverInfo( context );

        // Draw base axis
        y = topMargin + this.rowCount;
        context.setColor( Color.BLACK );

        // Draw main axis marking and associated text.
        context.drawString( "0", -this.metrics.stringWidth( "0" ), this.rowCount );

        // Draw horizontal line to apply main axis.
        context.drawLine( 0, this.rowCount, this.visibleArea.width, this.rowCount );
    }

    /**
     * Show a header over the graph.
     *
     * @param context
     */
    private void drawHeader( Graphics context ) {
        // Legend markers in blue and green
        context.setColor( Color.BLUE );
        context.fillRect( 0, this.lineHeight - 5, 10, 2 );

        context.setColor( Color.GREEN );
        context.fillRect( 0, ( this.lineHeight * 2 ) - 5, 10, 2 );

        context.setColor( Color.BLACK );

        String text = ( this.dynamicMode == true ) ? "dynamic" : ( "" + this.source.getStep() );
        context.drawString( this.source.getMediaName() + " (" + text + ")", 15, this.lineHeight );
        context.drawString( "Paper Out (" + this.source.getPaperOut() + ")", 15, this.lineHeight * 2 );

        text = "Resolution";
        context.drawString( text, 250 - this.metrics.stringWidth( text ), this.lineHeight );
        context.drawString( ": " + this.source.getDpi() + " " + this.source.getResolutionName(), 250, this.lineHeight );
    }
    /**
     * Show information about where the cursor is hovering over the graph.
     *
     * @param context
     */
    private void drawHoverInfo( Graphics context ) {
        // Render cursor marking in hover mode.
        if ( this.enabled == false || this.hoverActive == false)
            return;

        context.setColor( Color.BLACK );

        int value, x, y, sample = indexAt( this.cursorX );

        if ( sample == -1 || paused == true ) {
            // The row is taken from the mouse directly, with the top margin removed because the
            // context is already shifted by it.
            y = this.lastPoint.y - topMargin;
            context.drawLine( 0, y, this.visibleArea.width, y );

            context.drawString( "" + (this.rowCount - y), this.lastPoint.x - this.visibleArea.x - this.labelWidth + 3, y - 3 );
        } else {

            // cursorX excludes the label column, so it is added back before pixelToValue removes
            // it again.
            value = pixelToValue( this.cursorX + this.labelWidth );
            x = this.cursorX - this.visibleArea.x;
            y = this.rowCount - sample;

            // Distance from the ruler origin to the cursor.
            double dist = ( value - this.dragOrigin ) * 100 / this.source.getDpi() / 100d;
            context.drawString( "" + dist + "\" - " + sample, x + 3, y - 3 );

            context.drawLine( x, 0, x, this.rowCount );
            context.drawLine( 0, y, this.visibleArea.width, y );

            // Secondary axis.
            if ( this.dynamicMode == true ) {
                sample = secondaryAt( this.cursorX );
                String text = "" + sample;
                context.setColor( Color.BLUE );

                context.drawString( text, x + 3, y - this.lineHeight - 3 );
            }
        }
    }

    /**
     * Draws the axis to the graphics context.
     *
     * @param context
     */
    private void drawAxis( Graphics context ) {
        // Draw the top and left ruler lines in white.
        context.setColor( Color.WHITE );
        context.drawLine( -1, -rulerHeight, this.visibleArea.width, -rulerHeight );
        context.drawLine( -1, -rulerHeight, -1, 0 );

        // Draw top and left border.
        context.setColor( Color.BLACK );
        context.drawLine( 0, -(rulerHeight - 1), this.visibleArea.width, -(rulerHeight - 1) );
        context.drawLine( 0, -(rulerHeight - 1), 0, 0 );

        int dpi = this.source.getDpi();
        // Ticks are spaced per tenth of an inch at the current zoom.
        float dpi2 = dpi * this.zoom;

        int division = 10;
        int subDivision = 5;

        float px = dpi2 / division;

        // Adjust tick spacing to minimum of 5 pixels.
        while ( px < 5)
            px *= 2;

        // Origin indicated by drag starting point.
        int scaledStart = valueToPixel( this.dragOrigin );

        // Value determines tick number.
        float rem = (this.visibleArea.x - scaledStart) % px;
        int offset = (int)( (rem > 0) ? (px - rem) : -rem );
        // The tick count from the origin decides which ticks are whole inches, half inches or
        // minor marks.
        int value = (int)((this.visibleArea.x - scaledStart) / px) + ((rem > 0) ? 1 : 0);

        int x, last = 0, mod = 0;
        // Runs at least once and stops after the first tick past the right edge, so the last
        // partial interval is still marked.
        do {
            x = (int)(mod++ * px + offset);

            if ( value % division == 0 ) {
                context.setColor( cursorColor );
                context.drawLine( x, 0, x, this.rowCount );
                context.setColor( Color.BLACK );
                context.drawLine( x, -tickLength, x, 0 );

                int val = pixelToValue( this.visibleArea.x + x + this.labelWidth ) - this.dragOrigin;
                context.drawString( Math.round( (float) val / dpi ) + "\"", x + 2, -5 );
            } else if ( value % subDivision == 0 ) {
                context.setColor( Color.BLACK );
                context.drawLine( x, -majorTick, x, 0 );
            } else {
                context.setColor( Color.BLACK );
                context.drawLine( x, -minorTick, x, 0 );
            }
            last = x;
            value++;
        } while ( last < this.visibleArea.width );
    }

    /**
     * Show information about what area of the graph was selected.
     *
     * @param context
     * @param clipRect
     */
    private void drawSelection( Graphics context, Rectangle clipRect ) {
        // Nothing to draw without a selection.
        if ( this.selectionStart == -1 )
            return;

        // Selection bounds are data positions; they are scaled by zoom and shifted by the clip
        // origin, with negative results clamped to the left edge.
        int start = Math.max( 0, (int)( this.selectionStart * this.zoom ) - clipRect.x );
        int end = Math.max( 0, (int)( this.selectionEnd * this.zoom ) - clipRect.x );

        context.setColor( Color.LIGHT_GRAY );
        context.fillRect( start, 0, end - start, this.rowCount );

        // Draw the selection borders.
        context.setColor( cursorColor );
        context.drawLine( start, 0, start, this.rowCount );
        context.drawLine( end, 0, end, this.rowCount );
    }
}
