/*
 * Shows pages of a Printable as a zoomable preview. renderPages asks the Printable for pages one
 * by one, drawing each into a white off-screen image until print stops returning PAGE_EXISTS.
 * applyZoom turns the zoom combo choice and the scroll pane bounds into scale, pagesPerView and
 * pageGap, which the nested PageCanvas reads when painting. The overridden scroll pane setBounds
 * records its bounds and reruns applyZoom, so the fit-to-view modes follow resizing, and a zoom
 * change or a new render reruns it as well. The slider picks the first page painted.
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A viewer for <code>Printable</code> pages.
 * 
 * 
 */
class PreviewPanel extends JPanel
{

    /**
     * Indices follow the order of ZOOM_LABELS; the indices below ZOOM_PAGE_WIDTH are fixed
     * percentages, and the others fit the view.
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

    private static final String[] ZOOM_LABELS = {"500%", "200%", "150%",
            "100%", "75%", "50%", "25%", "10%", "Page Width", "Whole Page",
            "Two Pages", "Four Pages"};

    /**
     * Images of the rendered pages, where the position of an image equals the page index passed to
     * print.
     */
    private Vector pages = new Vector();
    private Printable printable = null;
    private PageFormat pageFormat = null;
    private JSlider pageSlider = new JSlider(SwingConstants.HORIZONTAL, 1, 1, 1);
    /**
     * scale, pageGap, pagesPerView and pageCount are written by applyZoom and renderPages and read
     * by PageCanvas.paintComponent.
     */
    private double scale = 1.0f;
    private int pageGap = 0;
    private int pagesPerView = 0;
    private int pageCount = 0;

    private JComboBox zoomCombo = new JComboBox(ZOOM_LABELS);
    private JLabel pageLabel = new JLabel("Page 1/1");

    /**
     * Copy of the scroll pane's latest bounds, which the fit-to-view zoom modes size against.
     */
    Rectangle viewBounds = new Rectangle();

    private PageCanvas pageCanvas = new PageCanvas(this);
    private JScrollPane scrollPane = new JScrollPane(this.pageCanvas)
    {
        public void setBounds(int x, int y, int w, int h)
        {
            // Each layout pass records the new bounds and recomputes the zoom, so the fit modes
            // track the pane's size.
            super.setBounds(x, y, w, h);
            PreviewPanel.this.viewBounds.x = x;
            PreviewPanel.this.viewBounds.y = y;
            PreviewPanel.this.viewBounds.width = w;
            PreviewPanel.this.viewBounds.height = h;
            PreviewPanel.this.applyZoom();
        }
    };

    /**
     * Constructor for the PreviewPanel object
     */
    public PreviewPanel(Printable printable)
    {
        this.printable = printable;
        buildUi();
    }

    private void buildUi()
    {
        setLayout(new GridBagLayout());
        add(new JLabel("Zoom"), new GridBagConstraints(0, 0, 1, 1, 0.0f, 0.0f,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 0), 0, 0));
        add(this.zoomCombo, new GridBagConstraints(0, 1, 1, 1, 0.0f, 0.0f,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0,
                        0));
        add(this.pageLabel, new GridBagConstraints(0, 2, 1, 1, 0.0f, 0.0f,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 0), 0, 0));
        add(this.pageSlider, new GridBagConstraints(0, 3, 1, 1, 0.0f, 1.0f,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(this.scrollPane, new GridBagConstraints(1, 0, 1, 4, 1.0f, 1.0f,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        this.scrollPane.setPreferredSize(new Dimension(200, 300));

        this.pageSlider.setMajorTickSpacing(5);
        this.pageSlider.setMinorTickSpacing(1);
        this.pageSlider.setSnapToTicks(true);
        this.pageSlider.setPaintTicks(true);
        // Moving the slider updates the label and repaints, so the canvas paints from the new
        // first page.
        this.pageSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                PreviewPanel.this.pageLabel.setText("Page "
                                + PreviewPanel.this.pageSlider.getValue() + "/"
                                + PreviewPanel.this.pages.size());
                PreviewPanel.this.scrollPane.getViewport().repaint();
            }
        });

        // This later call replaces the 200x300 preferred size set above.
        this.scrollPane.setPreferredSize(new Dimension(300, 400));

        this.zoomCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ev)
            {
                if (ev.getStateChange() == ItemEvent.SELECTED)
                {
                    applyZoom();
                }
            }
        });
        // Selecting Page Width fires the item listener, so applyZoom runs during construction;
        // until the pane has bounds, the view size is 0 and the scale with it.
        this.zoomCombo.setSelectedIndex(ZOOM_PAGE_WIDTH);
    }

    /* (non javadoc) Scalefactor changed, resize and repaint. */
    final void applyZoom()
    {
        // Before any renderPages call, the printer job's default page gives the page size.
        if (this.pageFormat == null)
        {
            this.pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }

        int zoomIndex = this.zoomCombo.getSelectedIndex();

        // Every call starts from one page, scale 1 and no gap, and the mode chosen below overrides
        // them.
        this.pagesPerView = 1;
        this.scale = 1.0f;
        this.pageGap = 0;

        // percent zoom
        if (zoomIndex < ZOOM_PAGE_WIDTH)
        {
            switch (zoomIndex)
            {
            case ZOOM_500:
                this.scale = 5.0f;
                break;
            case ZOOM_200:
                this.scale = 2.0f;
                break;
            case ZOOM_150:
                this.scale = 1.5f;
                break;
            case ZOOM_75:
                this.scale = 0.75f;
                break;
            case ZOOM_50:
                this.scale = 0.5f;
                break;
            case ZOOM_25:
                this.scale = 0.25f;
                break;
            case ZOOM_10:
                this.scale = 0.1;
                break;
            default: // 100% and default
                break;
            }

            this.scrollPane
                            .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.scrollPane
                            .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            // The canvas gets the scaled page size, so a 600x800 page at 150% asks for 900x1200
            // and the scroll bars appear as needed.
            this.pageCanvas.setPreferredSize(new Dimension((int) (this.pageFormat
                            .getWidth() * this.scale),
                            (int) (this.pageFormat.getHeight() * this.scale)));
        }
        else
        // fit to scrollpane view
        {
            // Fit modes size the canvas to the whole pane and turn scroll bars off, so everything
            // must fit through the scale.
            Dimension size = new Dimension(this.viewBounds.width - 0,
                            this.viewBounds.height - 0);

            this.pageCanvas.setPreferredSize(size);
            this.scrollPane
                            .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            this.scrollPane
                            .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

            double pageW = this.pageFormat.getWidth();
            double pageH = this.pageFormat.getHeight();

            switch (zoomIndex)
            {

            // fit to the visible width of the view pane.
            case ZOOM_PAGE_WIDTH:
                // A 450-wide view and a 600-wide page give a scale of 0.75.
                this.scale = (double) size.width / pageW;
                break;

            // fit both the visible width and the visible height of the view
            // plane, whichever is the tighter fit.
            case ZOOM_WHOLE_PAGE:
                // Picks the smaller of the width and height ratios: a 400x400 view with a 600x800
                // page gives 0.667 against 0.5, so 0.5.
                if ((double) size.width / pageW > (double) size.height / pageH)
                {
                    this.scale = (double) size.height / pageH;
                }
                else
                {
                    this.scale = (double) size.width / pageW;
                }
                break;

            // fit two pages inside view pane either by width or height
            // depending on orientation of the pages.
            case ZOOM_TWO_PAGES:
                this.pageGap = 20;
                // Three gaps of 20 surround two pages; with a 700-wide view and a 600x800 page,
                // 1200 < 800 is false, so the scale is 700 / (1200 + 60), about 0.556.
                if (pageW * 2 < pageH)
                {
                    this.scale = (double) size.height
                                    / (pageH * 2.0f + 3 * this.pageGap);
                }
                else
                {
                    this.scale = (double) size.width
                                    / (pageW * 2 + 3 * this.pageGap);
                }
                this.pagesPerView = 2;
                break;

            // fit four pages in view pane by the dimensions of the page.
            case ZOOM_FOUR_PAGES:
                // Four pages form a 2x2 grid, with three gaps in each direction.
                this.pageGap = 20;

                // constrain it to the width or height of the scrollpane view,
                // whichever is the tighter fit
                if ((double) size.width / (pageW * 2 + 3 * this.pageGap)
                                > (double) size.height / (pageH * 2 + 3 * this.pageGap))
                {
                    this.scale = (double) size.height
                                    / (pageH * 2 + 3 * this.pageGap);
                }
                else
                {
                    this.scale = (double) size.width
                                    / (pageW * 2 + 3 * this.pageGap);
                }

                this.pagesPerView = 4;
                break;
            }

        }

        // Revalidating makes the scroll pane take up the canvas's new preferred size before the
        // repaint.
        this.pageCanvas.revalidate();
        this.pageCanvas.repaint();
    }

    public int getPageCount()
    {
        return this.pageCount;
    }

    /**
     * Print until no more pages. Store results in a Vector.
     */
    public void renderPages(PageFormat pageFormat) throws PrinterException
    {

        // Kept so that applyZoom sizes the pages with the format they were rendered in.
        this.pageFormat = pageFormat;

        // flush existing content if any.
        this.pages.removeAllElements();

        int error = Printable.PAGE_EXISTS;

        // The index passed to print is the number of pages kept so far, so pages are asked for as
        // 0, 1, 2 and so on; the image drawn on the final call is discarded.
        while (error == Printable.PAGE_EXISTS)
        {
            Image tempImg = null;
            tempImg = new BufferedImage((int) pageFormat.getWidth(),
                            (int) pageFormat.getHeight(),
                            BufferedImage.TYPE_INT_RGB);

            // will blow up if printable throws exceptions or unhandled
            // runtime exception
            Graphics tempGraphics = tempImg.getGraphics();
            tempGraphics.setColor(Color.white);
            tempGraphics.fillRect(0, 0, (int) pageFormat.getWidth(),
                            (int) pageFormat.getHeight());
            // Exceptions from print leave renderPages, and pages holds the images rendered up to
            // that point.
            error = this.printable.print(tempGraphics, pageFormat,
                            this.pages.size());

            if (error == Printable.PAGE_EXISTS)
            {
                this.pages.addElement(tempImg);
            }

        }

        // The minimum and value are set to 1 after the maximum changes, so the slider always
        // opens on the first page. It is only enabled when there is more than one page to choose.
        this.pageCount = this.pages.size();
        this.pageSlider.setMaximum(this.pageCount);
        this.pageSlider.setMinimum(1);
        this.pageSlider.setValue(1);
        this.pageSlider.setEnabled(this.pageCount > 1);
        this.pageLabel.setText("Page 1/" + this.pageCount);

        // Recomputes the scale for the new page format.
        applyZoom();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //
    // Drawing surface
    //
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    static class PageCanvas extends JComponent
    {
        /**
         * Gives the canvas access to the panel's pages, scale, gap and slider.
         */
        private final PreviewPanel outer;

        PageCanvas(PreviewPanel outer)
        {
            this.outer = outer;
        }

        public void paintComponent(Graphics graphics)
        {

            // Nothing is drawn before a render has produced pages.
            if (this.outer.pageCount > 0)
            {

                Graphics2D g2 = (Graphics2D) graphics;
                // Scaling the Graphics lets images and gaps be placed in unscaled page
                // coordinates.
                g2.scale(this.outer.scale, this.outer.scale);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                                RenderingHints.VALUE_RENDER_QUALITY);

                // The slider counts pages from 1, while the pages list counts from 0.
                int pgIndex = this.outer.pageSlider.getValue() - 1;
                int viewIndex = 0;
                int yInc = 0;
                // Clamped to the page count: with 5 pages, the slider at 4 and the four-page view,
                // pages 3 and 4 are drawn.
                int lastPageIndex = Math
                                .min(pgIndex + this.outer.pagesPerView,
                                                this.outer.pageCount);

                while (pgIndex < lastPageIndex)
                {
                    Image pageImg = (Image) this.outer.pages.elementAt(pgIndex++);

                    // even view index on the left side, odd on the right
                    if (viewIndex % 2 == 0)
                    {
                        // Left slot at x = pageGap; in single-page mode this is the only slot
                        // used.
                        g2.drawImage(pageImg, 0 + this.outer.pageGap,
                                        yInc + this.outer.pageGap, Color.white, this);
                    }
                    else
                    {
                        // Right slot at x = page width + 2 gaps; yInc then moves down one page
                        // height plus a gap, so the next pair starts a new row.
                        g2.drawImage(pageImg, pageImg.getWidth(this)
                                        + this.outer.pageGap * 2,
                                        yInc + this.outer.pageGap, Color.white, this);
                        yInc += pageImg.getHeight(this) + this.outer.pageGap;
                    }

                    viewIndex++;
                }
            }
        }

    }

}
// EOF PreviewPanel.java
