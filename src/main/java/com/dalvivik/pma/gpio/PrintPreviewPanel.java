/*
 * Renders a Printable into in-memory page images and shows them at a chosen zoom. paginate calls
 * print for page 0, 1, 2 and so on, keeping one white-filled image per page, and then resizes the
 * page slider. updateScale sets scale, gap and pagesAcross from the zoom box and the stored
 * bounds. PreviewCanvas reads those fields to draw pages from the slider's page onward. The scroll
 * pane's setBounds override records the pane's size and rescales, so the fit modes follow
 * resizing.
 */
package com.dalvivik.pma.gpio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * PrintPreviewPanel, use to view the content when printed
 *
 *
 */
class PrintPreviewPanel extends JPanel
{

  /**
   * The zoom constants are indices into ZOOM_LABELS and the zoom combo box; indices below
   * ZOOM_PAGE_WIDTH are fixed percentages, and the rest fit pages to the visible area.
   */
  public static final int ZOOM_500 = 0;
  public static final int ZOOM_200 = 1;
  public static final int ZOOM_150 = 2;
  public static final int ZOOM_100 = 3;
  public static final int ZOOM_75 = 4;
  public static final int ZOOM_50 = 5;
  public static final int ZOOM_25 = 6;
  public static final int ZOOM_10 = 7;
  public static final int ZOOM_PAGE_WIDTH = 8;
  public static final int ZOOM_WHOLE_PAGE = 9;
  public static final int ZOOM_TWO_PAGES = 10;
  public static final int ZOOM_FOUR_PAGES = 11;

  private static final String[] ZOOM_LABELS = {
    "500%", "200%", "150%", "100%", "75%", "50%", "25%", "10%", "Page Width",
    "Whole Page", "Two Pages", "Four Pages"
  };


  /**
   * Raw Vector of Image, one per rendered page, filled by paginate and read by PreviewCanvas by
   * index.
   */
  private Vector
          pages = new Vector();
  private Printable
          printable = null;
  private PageFormat
          pageFormat = null;
  /**
   * The slider value is a 1-based page number; paginate keeps its range at 1..max(pageCount, 1).
   */
  private JSlider
          pageSlider = new JSlider(JSlider.HORIZONTAL, 1, 1, 1);
  /**
   * Factor applied to the canvas Graphics2D before drawing, so page images and gaps are scaled
   * together.
   */
  private double
          scale = 1;
  /**
   * gap is the unscaled margin around pages, and pagesAcross is how many pages the canvas draws
   * from the slider position.
   */
  private int
          gap = 0,
          pagesAcross = 0,
          pageCount = 0;
  private JComboBox
          zoomBox = new JComboBox(ZOOM_LABELS);
  private JLabel
          pageLabel = new JLabel("Page 1/1");
  /**
   * Package-visible bounds, written by the scroll pane's setBounds override; the fit modes in
   * updateScale use its width and height.
   */
  Rectangle
          viewportBounds = new Rectangle();
  private PreviewCanvas
          canvas = new PreviewCanvas(this);
  private JScrollPane
          scrollPane = new JScrollPane(canvas)
          {

            // Copies the scroll pane's new bounds into viewportBounds and recomputes the scale, so
            // fit modes follow the window size.
            public void setBounds(int x, int y, int w, int h)
            {
              super.setBounds(x, y, w, h);
              viewportBounds.x = x;
              viewportBounds.y = y;
              viewportBounds.width = w;
              viewportBounds.height = h;
              updateScale();
            }
          };

  /**
   * Constructor method.
   */
  public PrintPreviewPanel(Printable printable)
  {
    // The printable must be set before paginate runs, because paginate renders each page by
    // calling its print method.
    this.printable = printable;
    buildUi();
  }

  /**
   * Creates interface.
   */
  private void buildUi()
  {

    // Controls stack in column 0, rows 0 to 3; the scroll pane spans those four rows in column 1
    // and takes the extra space. The slider row's weighty of 1 keeps the controls pinned to the
    // top.
    setLayout(new GridBagLayout());
    add(new JLabel("Zoom"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                            0, 0, 0), 0, 0));
    add(zoomBox, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));
    add(pageLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                            0, 0, 0), 0, 0));
    add(pageSlider, new GridBagConstraints(0, 3, 1, 1, 0, 1,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                            0, 0, 0, 0), 0, 0));
    add(scrollPane, new GridBagConstraints(1, 0, 1, 4, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));

    scrollPane.setPreferredSize(new Dimension(200, 300));
    // Tick spacing of 1 with snapping keeps the slider on whole page numbers.
    pageSlider.setMajorTickSpacing(5);
    pageSlider.setMinorTickSpacing(1);
    pageSlider.setSnapToTicks(true);
    pageSlider.setPaintTicks(true);

    pageSlider.addChangeListener(new ChangeListener()
    {

      /**
       * Detects page change.
       */
      public void stateChanged(ChangeEvent e)
      {
        // Repainting the viewport makes the canvas redraw from the newly chosen page.
        pageLabel.setText("Page " + pageSlider.getValue() + "/" + pages.size());
        scrollPane.getViewport().repaint();
      }
    });

    scrollPane.setPreferredSize(new Dimension(300, 400));

    zoomBox.addItemListener(new ItemListener()
    {

      /**
       * Detect zoom change
       */
      public void itemStateChanged(ItemEvent e)
      {
        // A combo box change also fires a DESELECTED event for the old item, so filtering on
        // SELECTED rescales once per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          updateScale();
        }
      }
    });

    // Changing from the default index 0 fires the item listener, so updateScale already runs
    // during construction. At that point viewportBounds is zero-sized, so the fit scale is 0 until
    // layout calls setBounds.
    zoomBox.setSelectedIndex(ZOOM_PAGE_WIDTH);

  }

  /**
   * Modifies scale.
   */
  final void updateScale()
  {

    // Before paginate supplies a format, the printer job's default page is used so a scale can
    // still be computed.
    if (pageFormat == null)
      pageFormat = PrinterJob.getPrinterJob().defaultPage();

    // Reset to one page, scale 1 and no gap; only the two-page and four-page cases change gap and
    // pagesAcross, and ZOOM_100 keeps scale 1.
    pagesAcross = 1;
    scale = 1;
    gap = 0;

    int index = zoomBox.getSelectedIndex();

    // Fixed zooms size the canvas to the scaled page and allow scroll bars; a 612 x 792 page at
    // 150% gives a 918 x 1188 canvas.
    if (index < ZOOM_PAGE_WIDTH)
    {
      switch (index)
      {
        case ZOOM_500:
          scale = 5.0;
          break;
        case ZOOM_200:
          scale = 2.0;
          break;
        case ZOOM_150:
          scale = 1.5;
          break;
        case ZOOM_100:
          break;
        case ZOOM_75:
          scale = 0.75;
          break;
        case ZOOM_50:
          scale = 0.5;
          break;
        case ZOOM_25:
          scale = 0.25;
          break;
        case ZOOM_10:
          scale = 0.1;
          break;
      }

      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      canvas.setPreferredSize(new Dimension((int)
              (pageFormat.getWidth() * scale), (int)
              (pageFormat.getHeight() * scale)));
    }
    else
    {
      // Fit modes size the canvas to the stored bounds and turn scroll bars off, since the scaled
      // content is meant to fit.
      Dimension d = new Dimension(viewportBounds.width, viewportBounds.height);
      canvas.setPreferredSize(d);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

      double width = pageFormat.getWidth();
      double height = pageFormat.getHeight();

      switch (index)
      {
        case ZOOM_PAGE_WIDTH:
          // Example: a 600-wide area and a 612-wide page give a scale of about 0.98.
          scale = d.width / width;
          break;
        case ZOOM_WHOLE_PAGE:
          // Takes the smaller of the two ratios so the page fits both ways; a 300 x 400 area and a
          // 612 x 792 page give 0.490 by width against 0.505 by height, so the width ratio is
          // used.
          if (d.width / width > d.height / height)
            scale = d.height / height;
          else
            scale = d.width / width;
          break;
        case ZOOM_TWO_PAGES:
          gap = 20;

          // The case is chosen by page shape, not by area shape, and each denominator counts three
          // gaps; for a 612 x 792 page, 1224 is not below 792, so a 300-wide area gives 300 /
          // (1224 + 60), about 0.234.
          if (width * 2 < height)
            scale = d.height / (height * 2 + 3 * gap);
          else
            scale = d.width / (width * 2 + 3 * gap);

          pagesAcross = 2;
          break;
        case ZOOM_FOUR_PAGES:
          gap = 20;
          // Uses the smaller of the width ratio and the height ratio, each measured against two
          // pages plus three gaps, so a 2 x 2 block fits.
          if (d.width / (width * 2 + 3 * gap) > d.height / (height * 2 + 3 * gap))
            scale = d.height / (height * 2 + 3 * gap);
          else
            scale = d.width / (width * 2 + 3 * gap);

          pagesAcross = 4;
          break;
      }
    }

    // revalidate lets the scroll pane pick up the new preferred size, and repaint redraws at the
    // new scale.
    canvas.revalidate();
    canvas.repaint();

  }

  /**
   * Returns page count.
   */
  public int getPageCount()
  {
    return pageCount;
  }

  /**
   * Paginates associated printable object.
   */
  public void paginate(PageFormat pageFormat) throws PrinterException
  {

    // The stored format sets the image size here and is used later by updateScale.
    this.pageFormat = pageFormat;

    pages.removeAllElements();

    int result = Printable.PAGE_EXISTS;

    // print is asked for page index pages.size(), so 0, 1, 2 and so on, until it returns anything
    // other than PAGE_EXISTS. If it throws, the exception propagates with pages only partly
    // refilled and pageCount unchanged.
    while (result == Printable.PAGE_EXISTS)
    {
      // Each image is the page size in points cast to int, with a white background and a black pen
      // set before print draws on it.
      Image page = new BufferedImage((int) pageFormat.getWidth(),
              (int) pageFormat.getHeight(),
              BufferedImage.TYPE_INT_RGB);

      Graphics graphics = page.getGraphics();
      graphics.setColor(Color.white);
      graphics.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
      graphics.setColor(Color.black);

      result = printable.print(graphics, pageFormat, pages.size());

      // Only images for existing pages are kept, so the image from the final probe that ends the
      // loop is dropped.
      if (result == Printable.PAGE_EXISTS)
        pages.addElement(page);
    }

    // Going back to page 1 before the range changes keeps the value valid when the new maximum is
    // smaller.
    pageSlider.setValue(1);

    pageCount = pages.size();
    pageSlider.setMinimum(1);
    // The maximum stays at least 1 to match the minimum, and the slider is disabled when there are
    // zero or one pages.
    pageSlider.setMaximum(Math.max(pageCount, 1));
    pageSlider.setEnabled(pageCount > 1);

    pageLabel.setText("Page 1/" + pageCount);
    // Rescale for the possibly new page format.
    updateScale();

  }


  /**
   * Convenient component to render preview content
   *
   *
   */
  static class PreviewCanvas extends JComponent
  {

    /**
     * The canvas reads the panel's scale, gap, pagesAcross, pageCount, pages and slider directly.
     */
    private final PrintPreviewPanel owner;

    PreviewCanvas(PrintPreviewPanel owner)
    {
      this.owner = owner;
    }

    public void paintComponent(Graphics g)
    {

      // Nothing is drawn until paginate has produced at least one page.
      if (owner.pageCount > 0)
      {
        Graphics2D g2d = (Graphics2D)g;
        // Because scaling is applied to the whole Graphics, the positions below are in unscaled
        // page units.
        g2d.scale(owner.scale, owner.scale);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Turns the 1-based slider value into a list index and stops at pageCount; with 5 pages,
        // slider 4 and four across, only indices 3 and 4 are drawn.
        int index = Math.max(0, owner.pageSlider.getValue() - 1);
        int across = 0;
        int down = 0;
        int lastIndex = Math.min(index + owner.pagesAcross, owner.pageCount);

        while (index < lastIndex)
        {
          Image page = (Image)owner.pages.elementAt(index++);

          // Even counts go in the left column at x = gap, odd counts in the right column at x =
          // page width + 2 * gap, and the row moves down after each right-hand page, so four pages
          // form a 2 x 2 grid.
          if ((across % 2) == 0)
          {
            // paint on the left side of the gap

            g2d.drawImage(page, 0 + owner.gap, down + owner.gap, Color.white, this);
          }
          else
          {
            // paint on the right of the gap
            g2d.drawImage(page, page.getWidth(this) + (2 * owner.gap), down + owner.gap, Color.white, this);

            // assumes all pages have the same size
            down += page.getHeight(this) + owner.gap;
          }

          across++;

        }
      }
    }
  }

}
