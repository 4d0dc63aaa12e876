/*
 * Draws a scrollable, zoomable plot of a RulerModel: a ruler header with ticks counted from a
 * movable anchor, mark values as a black stepped line, gap values (or a flat current-value line)
 * in blue, a green paper-out line, and hover cross hairs with an optional magnifier. Mouse and key
 * handlers only update shared fields (anchorX, cursor position, hovering, dragging, ctrlDown,
 * zoom) and request a repaint. paintComponent then reads that state together with the model.
 * Horizontal pixels map to model indices through zoom and the label gutter width, and vertical
 * values are divided by scale to fit the graph height.
 */
package com.dalvivik.pma.profiler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class RulerPanel extends JComponent implements ProfilerListener {
  public static final String ZOOM_FACTOR_PROPERTY = "ZOOM_FACTOR";

  private RulerModel model = null;

  private static Color background = Color.WHITE;
  private static Color highlightColor = new Color(0xff, 0xff, 0x64);
  private static Color warningColor = new Color(0xff, 0xb4, 0xb4);

  /**
   * Values returned by regionAt and compared by the mouse handlers.
   */
  private static int regionNone = 0;
  private static int regionRuler = 1;
  private static int regionGraph = 2;

  /**
   * The graph top sits topMargin pixels down the component, and the ruler header occupies the
   * headerHeight pixels just above it.
   */
  private static int topMargin = 60;
  private static int bottomMargin = 10;
  private static int topPadding = 10;
  private static int headerHeight = 20;
  private static int longTickLength = 15;
  private static int mediumTickLength = 10;
  private static int shortTickLength = 5;

  private static Font labelFont = new Font(null, Font.BOLD, 12);

  private boolean dragging = false;
  private boolean hovering = false;
  private boolean showMarkers = true;
  private float zoom = 1.0f;
  private int labelWidth = 0;
  /**
   * With topPadding 10, graphHeight is 265 pixels, and gridSpacing is (265 - 10 + 1) / 4 = 64.
   */
  private int graphHeight = 256 - 1 + topPadding;
  private int gridSpacing = (graphHeight - topPadding + 1) / 4;

  /**
   * Divisor that turns a model value into a pixel height, never below 1.
   */
  private float scale = 1.0f;

  /**
   * Model index that ruler labels and the cursor distance are measured from, moved by pressing or
   * dragging on the ruler.
   */
  private int anchorX = 0;

  private int rangeStart = -1;
  private int rangeEnd = -1;

  /**
   * Pointer position with the label gutter removed from x and the graph top removed from y.
   */
  private int cursorX = -1;
  private int cursorY = -1;

  private Point mousePoint = null;
  private Rectangle visibleRect = null;

  /**
   * Refreshed at the start of each paint and read by drawLegend and drawCursor, so they hold
   * meaning only during painting.
   */
  private FontMetrics metrics = null;
  private int lineHeight = 0;
  private boolean dynamic = false;
  private boolean ctrlDown = false;
  /**
   * drawCursor shows the magnifier only when this is set and scale exceeds 1.
   */
  boolean magnifier = false;

  private static final int magnifierSize = 40;

  public RulerPanel(RulerModel _model) {
    super();

    // With a null model the panel keeps scale 1 and a zero-width label gutter.
    if (_model != null) {
      _model.addListener(this);

      model = _model;
      // Integer division over the 255 value pixels: a maximum of 1023 gives 1024 / 255 = 4, and
      // any maximum below 254 gives 0, which is raised to 1.
      scale = Math.max((_model.getMaxValue() + 1) / (graphHeight - topPadding), 1);

      setFont(labelFont);
      // Reserves a left gutter as wide as the largest value label, including a leading space.
      labelWidth = getFontMetrics(labelFont).stringWidth(" " + _model.getMaxValue());
    }

    addMouseWheelListener(new MouseWheelListener() {

      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        handleWheel(e);
      }
    });

    addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        handlePress(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        endDrag();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        endDrag();
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {

      @Override
      public void mouseDragged(MouseEvent e) {
        handleDrag(e);
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        updateHover(e);
      }
    });

    // Holding Ctrl sets ctrlDown, which switches drawCursor from cross hairs to a plain horizontal
    // reading line.
    AbstractAction downAction = new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        ctrlDown = true;
        repaint();
      }
    };

    AbstractAction upAction = new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        ctrlDown = false;
        repaint();
      }
    };

    String proc = "CTRL_DOWN";
    getActionMap().put(proc, downAction);
    // The press is registered with CTRL_MASK because pressing Ctrl already sets that modifier;
    // WHEN_IN_FOCUSED_WINDOW makes it work without the panel having focus.
    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
    downAction.putValue(AbstractAction.ACCELERATOR_KEY, key);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, proc);

    proc = "CTRL_UP";
    getActionMap().put(proc, upAction);
    // The release is registered with no modifier, since the mask is already cleared when Ctrl is
    // released.
    key = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);
    upAction.putValue(AbstractAction.ACCELERATOR_KEY, key);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, proc);

    // Lets Swing send synthetic drag events when the pointer leaves the panel, which handleDrag
    // turns into scrolling.
    setAutoscrolls(true);
  }

  /**
   * Runs on release and on exit, so cross hairs disappear as soon as the pointer leaves the panel.
   */
  private void endDrag() {
    dragging = false;
    hovering = false;
    repaint();
  }

  /**
   * Repaints on every move inside the graph, but only once when the pointer leaves it.
   */
  private void updateHover(MouseEvent e) {
    mousePoint = e.getPoint();

    if (regionAt(mousePoint) == regionGraph) {
      hovering = true;
      cursorX = mousePoint.x - labelWidth;
      cursorY = mousePoint.y - (topMargin + headerHeight);
      repaint();
    } else if (hovering) {
      hovering = false;
      repaint();
    }
  }

  /**
   * During a ruler drag the anchor follows the pointer. Otherwise the first drag event clears the
   * hover, and later ones scroll the viewport toward the pointer.
   */
  private void handleDrag(MouseEvent e) {
    mousePoint = e.getPoint();

    if (dragging) {
      anchorX = screenToValue(mousePoint.x);
      repaint();
    } else if (hovering) {
      hovering = false;
      repaint();
    } else {
      scrollRectToVisible(new Rectangle(mousePoint.x, mousePoint.y, 1, 1));
    }
  }

  /**
   * Model index to content pixel, without the label gutter.
   */
  private int toScreenX(int x) {
    return (int) (x * zoom);
  }

  /**
   * Component x to model index after removing the gutter: with labelWidth 30 and zoom 2, x 130
   * gives 50.
   */
  private int screenToValue(int x) {
    return (int) ((x - labelWidth) / zoom);
  }

  /**
   * Takes a pixel measured in content space without the gutter; the paint loops stop when the
   * scaled result is -1.
   */
  private int valueAt(int x) {
    return model.getMarkValue((int) (x / zoom));
  }

  private int dynamicValueAt(int x) {
    return model.getGapValue((int) (x / zoom));
  }

  /**
   * Only a press on the ruler starts a drag, and it moves the anchor to the pressed index at once.
   */
  private void handlePress(MouseEvent e) {
    mousePoint = e.getPoint();

    if (regionAt(mousePoint) == regionRuler) {
      anchorX = screenToValue(mousePoint.x);
      dragging = true;
      repaint();
    }
  }

  /**
   * x is measured from the visible left edge past the gutter, and y from the top of the ruler
   * header (component y 40). With exclusive bounds, component y 41 to 59 is the ruler and 61 to
   * 324 is the graph.
   */
  private int regionAt(Point p) {
    Rectangle r = getVisibleRect();

    int x = p.x - r.x - labelWidth;
    int y = p.y - (topMargin - headerHeight);

    if ((x > 0) && (y > 0) && (y < headerHeight)) {
      return regionRuler;
    }
    if ((x > 0) && (y > headerHeight) && (y < (graphHeight + headerHeight))) {
      return regionGraph;
    }

    return regionNone;
  }

  /**
   * Zooms by a factor of two and keeps the model index under the pointer at the same fraction of
   * the viewport width. With scroll 0.25, width 400, index 500 and a new zoom of 2, the view
   * starts at 1000 - 100 = 900.
   */
  private void handleWheel(MouseWheelEvent e) {
    Point p = e.getPoint();
    int region = regionAt(p);

    if (region != regionGraph) {
      return;
    }

    int x = screenToValue(p.x);
    Rectangle r = getVisibleRect();
    float scroll = (float) (p.x - r.x) / r.width;

    float z = zoom;

    if (e.getWheelRotation() > 0) {
      setZoom(zoom / 2.0f);
    } else {
      setZoom(zoom * 2.0f);
    }

    // When setZoom clamps at a limit and zoom is unchanged, no scrolling happens.
    if (z != zoom) {
      r.x = toScreenX(x) - (int) (scroll * r.width);
      scrollRectToVisible(r);
    }
  }

  @Override
  public Dimension getPreferredSize() {
    if (model == null) {
      return super.getPreferredSize();
    } else {
      // Width covers the whole page at the current zoom plus the gutter, so revalidate resizes an
      // enclosing scroll pane.
      int width = (int) (model.getPageLength() * zoom) + labelWidth;
      int height = graphHeight + topMargin + bottomMargin;
      return new Dimension(width, height);
    }
  }

  public void scrollToEnd() {
    Rectangle r = getVisibleRect();
    r.x = getPreferredSize().width - r.width;
    scrollRectToVisible(r);
  }

  public void scrollToStart() {
    Rectangle r = getVisibleRect();
    r.x = 0;
    scrollRectToVisible(r);
  }

  public void setShowMarkers(boolean on) {
    if (showMarkers != on) {
      showMarkers = on;
      repaint();
    }
  }

  /**
   * Float division gives a fractional zoom: a width of 530, a gutter of 30 and a length of 1000
   * give 0.5, still clamped by setZoom.
   */
  public void zoomToFit() {
    float len = model.getPageLength();
    setZoom((getVisibleRect().width - labelWidth) / len);
  }

  /*
   * limit min/max zoom values
   */
  public void setZoom(float z) {
    // Clamps to the range 0.05 to 4. Listeners and layout are notified only when the stored zoom
    // actually changes.
    float prevZoom = zoom;

    if (z < 0.05) {
      zoom = 0.05f;
    } else if (z > 4.0f) {
      zoom = 4.0f;
    } else {
      zoom = z;
    }

    if (prevZoom != zoom) {
      firePropertyChange(ZOOM_FACTOR_PROPERTY, prevZoom, zoom);
      // use revalidate to resize & repaint
      revalidate();
      repaint();
    }
  }

  public float getZoom() {
    return zoom;
  }

  /**
   * Types 2 and 3 resize, schedule a scroll to the end, then fall through; type 12 only recomputes
   * scale. Every type repaints.
   */
  public void bufferChanged(BufferEvent e) {
    switch (e.getType()) {
      case 2:
      case 3:
        // adjust ruler size and scroll to end
        revalidate();

        // auto-scroll to end
        SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
            scrollToEnd();
          }
        });

        // falls through to recompute the vertical scale
      case 12:
        // Same formula as the constructor, so a new maximum value rescales the vertical axis.
        scale = Math.max((model.getMaxValue() + 1) / (graphHeight - topPadding), 1);
        revalidate();
        break;
      default:
        break;
    }

    repaint();
  }

  @Override
  public void paintComponent(Graphics g) {
    visibleRect = getVisibleRect();

    // init drawing state
    metrics = g.getFontMetrics();
    lineHeight = metrics.getHeight();
    dynamic = model.isDynamic();

    // Moves the origin past the gutter to the visible left edge, so everything below draws in
    // visible-plot coordinates.
    g.translate(visibleRect.x + labelWidth, 0);

    drawLegend(g);

    // The graph top is now y 0, and the ruler header lies at negative y.
    g.translate(0, topMargin);

    int w = visibleRect.width - labelWidth;

    // clear graph area
    g.setColor(background);
    g.fillRect(0, 0, w, graphHeight);

    // draw ruler
    drawRuler(g);

    // draw paper level
    int value = (int) (valueAt(visibleRect.x) / scale);
    int prevY = graphHeight - value; // flip vertical value
    int x = 0;
    int startX = 0;

    // The column-zero sample is already in prevY, so the loop starts at column 1.
    x++;
    // inset
    g.translate(0, 1);

    /*
     * draw y-scale & warnings
     */
    int y = 0;

    // Four grid lines at y 10, 74, 138 and 202. The top label is (265 - 10) * scale + (scale - 1):
    // 255 with scale 1, 1023 with scale 4.
    for (int i = 0; i < 4; i++) {
      // room at top for swatch text
      y = (i * gridSpacing) + topPadding;
      g.setColor(Color.BLACK);

      // right justify
      String val = "" + (int) (((graphHeight - y) * scale) + (scale - 1));
      // Negative x right-aligns the label inside the gutter.
      g.drawString(val, -metrics.stringWidth(val), y);
      g.setColor(warningColor);
      g.drawLine(0, y, visibleRect.width, y);
    }

    /*
     * paper level line...
     */
    // draw each pixel as vertical lines
    g.setColor(Color.BLACK);

    // Samples one model value per column, but draws only when the height changes: it first flushes
    // the flat run from startX to x - 1, then draws the one-pixel step. Flat stretches cost a
    // single line.
    while ((x < w) && (value != -1)) {
      y = graphHeight - value;

      if (prevY != y) {
        if ((x - startX) > 1) {
          // draw horizontal line from last vertical line
          g.drawLine(startX, prevY, x - 1, prevY);
        }

        // draw one vertical per pixel
        g.drawLine(x - 1, prevY, x, y);

        // advance per-pixel
        startX = x;
        prevY = y;
      }
      value = (int) (valueAt(x + visibleRect.x) / scale);
      x++;
    }

    // Flushes the flat run left open when the loop ends.
    if ((x - startX) > 1) {
      // draw horizontal line from last vertical line
      g.drawLine(startX, prevY, x - 1, prevY);
    }
    // left axis
    g.drawLine(0, -1, 0, graphHeight);

    // now draw dynamic level
    g.setColor(Color.BLUE);

    // Gap values use the same stepped-line method; without them a single line marks the current
    // value.
    if (dynamic) {
      value = (int) (dynamicValueAt(visibleRect.x) / scale);
      prevY = graphHeight - value; // flip vertical value
      startX = 0;
      x = 1;

      while ((x < w) && (value != -1)) {
        y = graphHeight - value;

        if (prevY != y) {
          if ((x - startX) > 1) {
            // draw horizontal line from last vertical line
            g.drawLine(startX, prevY, x - 1, prevY);
          }

          // draw one vertical per pixel
          g.drawLine(x - 1, prevY, x, y);

          // advance per-pixel
          startX = x;
          prevY = y;
        }
        value = (int) (dynamicValueAt(x + visibleRect.x) / scale);
        x++;
      }

      if ((x - startX) > 1) {
        // draw horizontal line from last vertical line
        g.drawLine(startX, prevY, x - 1, prevY);
      }
    } else {
      y = graphHeight - (int) (model.getCurrentValue() / scale);
      g.drawLine(0, y, visibleRect.width, y);
    }

    // draw paper out level line
    g.setColor(Color.GREEN);
    y = graphHeight - (int) (model.getPaperOutValue() / scale);
    g.drawLine(0, y, visibleRect.width, y);

    // Drawn after the level lines so the cross hairs overlay them.
    drawCursor(g);

    // draw border
    g.setColor(Color.BLACK);
    g.drawString("0", -metrics.stringWidth("0"), graphHeight);
    g.drawLine(0, graphHeight, visibleRect.width, graphHeight); // bottom
    g.drawLine(0, 0, visibleRect.width, 0); // top
  }

  /**
   * Swatches and text baselines sit at one and two line heights. "Resolution" is right-aligned to
   * x 250 so its colon lines up with the value drawn from there.
   */
  private void drawLegend(Graphics g2) {
    // draw legend
    g2.setColor(Color.BLUE);
    g2.fillRect(0, lineHeight - 5, 10, 2);
    g2.setColor(Color.GREEN);
    g2.fillRect(0, lineHeight * 2 - 5, 10, 2);

    g2.setColor(Color.BLACK);
    String val = dynamic ? "dynamic" : "" + model.getCurrentValue();
    g2.drawString(model.getModeName() + " (" + val + ")", 15, lineHeight);
    g2.drawString("Paper Out (" + model.getPaperOutValue() + ")", 15, lineHeight * 2);

    String s = "Resolution";
    g2.drawString(s, 250 - metrics.stringWidth(s), lineHeight);
    g2.drawString(": " + model.getResolution() + " " + model.getUnitSuffix(), 250, lineHeight);
  }

  /*
   * Draw alignment cross hairs
   */
  private void drawCursor(Graphics g) {
    // Nothing is drawn unless markers are enabled and the pointer is over the graph.
    if (!showMarkers || !hovering) {
      return;
    }

    g.setColor(Color.BLACK);
    int value = valueAt(cursorX);

    // Holding Ctrl, or a -1 value, falls to the plain horizontal reading line below.
    if ((value != -1) && !ctrlDown) {
      // Adds the gutter back because screenToValue removes it, giving the index under the pointer.
      int yLoc = screenToValue(cursorX + labelWidth);
      // Converts the content x into visible-plot coordinates.
      int relative = cursorX - visibleRect.x;
      int y = graphHeight - (int) (value / scale);
      int xLoc = 3;

      g.drawLine(relative, 0, relative, graphHeight);
      g.drawLine(0, y, visibleRect.width, y);

      // draw a magnifier
      if (scale > 1 && magnifier) {
        // size of magnifier is fixed
        int size = magnifierSize / 2;
        // Box of magnifierSize pixels centred on the cross hair; the loop plots one pixel per
        // model index for the 40 indices around the pointer, whatever the zoom.
        int top = y - size;
        int bottom = y + size;
        int left = relative - size;
        int right = relative + size;

        // shift the label past the magnifier
        xLoc += size;

        // mag background
        g.setColor(background);
        g.fillRect(left, top, magnifierSize, magnifierSize);
        g.setColor(Color.BLACK);
        // mag border
        g.drawRect(left, top, magnifierSize, magnifierSize);

        int x = left;
        int prevX = x;

        int startX = screenToValue(mousePoint.x);

        // initialize magnifier data
        int firstDy = graphHeight - (int) (model.getMarkValue(startX - size) / scale);

        // clip y
        int prevDy = (firstDy > bottom) ? bottom : ((firstDy < top) ? top : firstDy);
        int dy = 0;

        // magnifier data loop
        for (int i = -size; i < size; i++) {
          // compute y pixels (dy)
          dy = graphHeight - (int) (model.getMarkValue(startX + i) / scale);

          // sketch line while prev and dy are different and within range
          if ((dy >= top) && (dy <= bottom) && (dy != prevDy)) {
            // Flushes the flat run only if its height lies inside the box.
            if (((x - prevX) > 1) && (prevDy >= top) && (prevDy <= bottom)) {
              // connect differences
              g.drawLine(prevX, prevDy, x - 1, prevDy);
            }

            // draw one vertical per pixel
            g.drawLine(x - 1, prevDy, x, dy);

            // advance
            prevX = x;
          }

          // clip new values
          prevDy = (dy > bottom) ? bottom : ((dy < top) ? top : dy);

          x++;
        }

        // complete horizontal
        if (((x - prevX) > 1) && (prevDy >= top) && (prevDy <= bottom)) {
          // connect differences
          g.drawLine(prevX, prevDy, x - 1, prevDy);
        }
      }

      // Integer division truncates to hundredths before the double conversion: index 700, anchor
      // 100 and resolution 203 give 60000 / 203 = 295, shown as 2.95.
      double y_in = (double) ((yLoc - anchorX) * 100 / model.getResolution()) / 100;
      g.drawString("" + y_in + "\" - " + value, relative + xLoc, y - 3);

      if (dynamic) {
        // The gap value is drawn one line above the distance label, in blue.
        int gapValue = dynamicValueAt(cursorX);
        String text = "" + gapValue;
        g.setColor(Color.BLUE);
        g.drawString(text, relative + xLoc, y - lineHeight - 3);
      }
    } else {
      // Without a usable value, a horizontal line at the pointer height is labelled with that
      // height times scale.
      int y = mousePoint.y - topMargin;
      g.drawLine(0, y, visibleRect.width, y);
      g.drawString("" + ((graphHeight - y) * scale), mousePoint.x - visibleRect.x - labelWidth + 3, y - 3);
    }
  }

  /*
   * Draw ruler
   */
  private void drawRuler(Graphics g2) {
    // draw background first
    g2.setColor(Color.WHITE);
    // White lines first, then black lines one pixel inside, frame the header.
    g2.drawLine(-1, -headerHeight, visibleRect.width, -headerHeight);
    g2.drawLine(-1, -headerHeight, -1, 0);

    g2.setColor(Color.BLACK);
    g2.drawLine(0, -(headerHeight - 1), visibleRect.width, -(headerHeight - 1));
    g2.drawLine(0, -(headerHeight - 1), 0, 0);

    // divide each step
    int res = model.getResolution();
    float vr = res * zoom;
    int rows = 10;
    int fours = 5;
    float step = vr / rows;

    // adjust normal tick rate
    while (step < 5.0f) {
      step *= 2.0f;
    }

    // start in virtual coordinates
    int startX = toScreenX(anchorX);
    float rem = (visibleRect.x - startX) % step;
    int lastX = (int) ((rem > 0) ? (step - rem) : -rem);
    int inch = (int) ((visibleRect.x - startX) / step) + ((rem > 0) ? 1 : 0);
    int x, v, y, fourth;

    // y is reused here as the tick counter.
    y = fourth = 0;

    // rough scanning each non-pixel tick
    do {
      // code for drawing rectangular ruler
      x = (int) ((y++ * step) + lastX);

      // long lines
      if ((inch % rows) == 0) {
        // draw trace line first
        g2.setColor(highlightColor);
        g2.drawLine(x, 0, x, graphHeight);

        g2.setColor(Color.BLACK);
        g2.drawLine(x, -longTickLength, x, 0);

        // text in inches, relative to anchor
        v = screenToValue(visibleRect.x + x + labelWidth) - anchorX;
        g2.drawString(Math.round(((float) v / res)) + "\"", x + 2, -5);

        // medium lines
      } else if ((inch % fours) == 0) {
        g2.setColor(Color.BLACK);
        g2.drawLine(x, -mediumTickLength, x, 0);

        // short lines
      } else {
        g2.setColor(Color.BLACK);
        g2.drawLine(x, -shortTickLength, x, 0);
      }

      inch++;
    } while (x < visibleRect.width);
  }

  /*
   * draw a range highlighter
   */
  private void drawRange(Graphics g, Rectangle r) {
    // Shades from rangeStart to rangeEnd once rangeStart is not -1. It converts indices to pixels,
    // shifts them by r.x and clamps them at 0.
    if (rangeStart != -1) {
      int startX = Math.max(0, (int) (rangeStart * zoom) - r.x);
      int endX = Math.max(0, (int) (rangeEnd * zoom) - r.x);

      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(startX, 0, endX - startX, graphHeight);

      // draw leading and trailing edge lines, use same color as trace
      g.setColor(highlightColor);
      g.drawLine(startX, 0, startX, graphHeight);
      g.drawLine(endX, 0, endX, graphHeight);
    }
  }
}
