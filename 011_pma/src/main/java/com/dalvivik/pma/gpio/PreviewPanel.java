/*
 * Shows a print preview of a Printable. setPageFormat renders each page into an off-screen white
 * image until the printable stops returning PAGE_EXISTS, keeps the images in pages, and resets the
 * page slider and label. The zoom combo picks either a fixed scale or a scale fitted to
 * viewBounds, which PreviewScrollPane fills in from its own bounds. PageCanvas is the scroll
 * pane's view and reads the panel's scale, margin, pagesAcross, pages and slider value directly
 * when it paints. Nothing is drawn until setPageFormat has run, because pageCount stays zero
 * before then.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PreviewPanel extends JPanel {
    // Zoom percentages
    public static final int ZOOM_500        = 0;
    public static final int ZOOM_200        = 1;
    public static final int ZOOM_150        = 2;
    public static final int ZOOM_100        = 3;
    public static final int ZOOM_75         = 4;
    public static final int ZOOM_50         = 5;
    public static final int ZOOM_25         = 6;
    public static final int ZOOM_10         = 7;
    /**
     * This index and the three after it fit pages to the viewport; updateZoom treats every index
     * below this one as a fixed percentage, so the order of these constants matters.
     */
    public static final int ZOOM_PAGE_WIDTH = 8;
    public static final int ZOOM_WHOLE_PAGE = 9;
    public static final int ZOOM_TWO_PAGES  = 10;
    public static final int ZOOM_FOUR_PAGES = 11;
    /**
     * The combo's selected index is used directly as one of the ZOOM_ constants, so these labels
     * must stay in the same order.
     */
    private static final String[] ZOOM_LABELS = {
        "500%", "200%", "150%", "100%", "75%",
        "50%", "25%", "10%", "Page Width", "Whole Page",
        "Two Pages", "Four Pages"
    };

    // Currently edited properties
    private Vector pages = new Vector();
    /**
     * Called repeatedly by setPageFormat with page indexes 0, 1, 2 and so on.
     */
    private Printable printable = null;
    /**
     * Stays null until setPageFormat runs, unless updateZoom has already filled in the printer
     * job's default page.
     */
    private PageFormat pageFormat = null;

    // Components
    private JSlider pageSlider = new JSlider(JSlider.HORIZONTAL, 1, 1, 1);
    /**
     * Applied to the whole canvas with Graphics2D.scale, so page images and margins are both
     * scaled; 1.0 draws one device unit per page unit.
     */
    private double scale = 1.0;
    /**
     * Gap in unscaled page units. It is nonzero only in the two-page and four-page modes.
     */
    private int margin = 0;
    /**
     * Number of consecutive pages PageCanvas draws, starting at the slider's page.
     */
    private int pagesAcross = 0;
    /**
     * Equals pages.size() after setPageFormat. While it is zero, PageCanvas paints nothing.
     */
    private int pageCount = 0;
    private JComboBox zoomCombo = new JComboBox (ZOOM_LABELS);
    private JLabel pageLabel = new JLabel("Page 1/1");
    /**
     * Package-visible so PreviewScrollPane can store its latest bounds here. The fitted zoom modes
     * read it as the space available to the canvas.
     */
    Rectangle   viewBounds = new Rectangle();

    // The canvas upon which the preview is drawn.
    private PageCanvas canvas = new PageCanvas( this );
    /**
     * The scroll pane is given this panel so that its setBounds can update viewBounds.
     */
    private JScrollPane scrollPane = new PreviewScrollPane(this, canvas);

    public PreviewPanel (Printable printable) {
        this.printable = printable;

        initLayout();
    }

    private void initLayout () {
        setLayout (new GridBagLayout());

        add (new JLabel ("Zoom"), new GridBagConstraints (0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5,0,0,0), 0, 0));
        add (zoomCombo, new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (0,0,5,0), 0, 0));
        add (pageLabel, new GridBagConstraints (0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (5,0,0,0), 0, 0));
        add (pageSlider, new GridBagConstraints (0, 3, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets (0,0,0,0), 0, 0));
        add (scrollPane, new GridBagConstraints (1, 0, 1, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (5,5,5,5), 0, 0));

        scrollPane.setPreferredSize( new Dimension( 200, 300) );
        pageSlider.setMajorTickSpacing (5);
        pageSlider.setMinorTickSpacing (1);
        // With a minor spacing of 1, snapping keeps the slider on whole page numbers.
        pageSlider.setSnapToTicks (true);
        pageSlider.setPaintTicks (true);
        pageSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The viewport repaint makes PageCanvas redraw starting at the newly chosen page.
                pageLabel.setText("Page "+pageSlider.getValue()+"/"+pages.size());
                scrollPane.getViewport().repaint();
            }
        });
        // This replaces the 200x300 size set above, so the scroll pane asks for 300x400.
        scrollPane.setPreferredSize( new Dimension( 300, 400) );
        zoomCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change also fires DESELECTED for the old item; reacting only to
                // SELECTED runs updateZoom once per change.
                if( e.getStateChange() == ItemEvent.SELECTED )
                    updateZoom();
            }
        });
        // Changing the selection from index 0 fires the listener, so updateZoom already runs here
        // during construction, before any page format or bounds are known.
        zoomCombo.setSelectedIndex( ZOOM_PAGE_WIDTH );
    }

    /**
     * Recomputes scale, margin and pagesAcross from the combo, then sets the canvas preferred size
     * and the scroll bar policy. revalidate and repaint apply the result.
     */
    final void updateZoom()
    {
        // Needed when this runs from the constructor, before setPageFormat has supplied a format.
        if (pageFormat == null)
            pageFormat = PrinterJob.getPrinterJob().defaultPage ();

        // Reset first so that margin and page count from a two-page or four-page mode do not carry
        // into the next mode.
        pagesAcross = 1;
        scale = 1.0;
        margin = 0;
        int zoom = zoomCombo.getSelectedIndex ();
        // ZOOM_100 has no case below and keeps the 1.0 set above.
        if (zoom < ZOOM_PAGE_WIDTH) {       // a fixed percentage
            // Compute the scale required
            switch (zoom) {
            case ZOOM_500:
                scale = 5;
                break;
            case ZOOM_200:
                scale = 2;
                break;
            case ZOOM_150:
                scale = 1.5;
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

            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            // A 600 by 800 page at 150% asks for 900 by 1200, and the scroll bars appear when the
            // view is smaller than that.
            canvas.setPreferredSize (new Dimension ((int)(pageFormat.getWidth() * scale),
                                                    (int)(pageFormat.getHeight() * scale)));
        } else { // a dynamic size
            // Compute size available to the canvas
            Dimension canvasSize = new Dimension(viewBounds.width,viewBounds.height);
            // In fitted modes the canvas takes the scroll pane's whole bounds and the scroll bars
            // are turned off.
            canvas.setPreferredSize (canvasSize);
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );

            // Compute size of each page
            double pageWidth = pageFormat.getWidth ();
            double pageHeight = pageFormat.getHeight ();

            // Fit page to canvas size
            switch (zoom) {
            case ZOOM_PAGE_WIDTH:
                // The int width over the double page width gives a double result. For example, 400
                // / 600 gives a scale of about 0.667.
                scale = canvasSize.width / pageWidth;
                break;
            case ZOOM_WHOLE_PAGE:
                // A portrait page is fitted by height and a landscape page by width.
                if (pageWidth < pageHeight)         // vertical
                    scale = canvasSize.height / pageHeight;
                else                                // horizontal
                    scale = canvasSize.width / pageWidth;
                break;
            case ZOOM_TWO_PAGES:
                // Leave space for margins around each page and between
                // pages
                margin = 20;
                // The two pages are compared stacked: two page heights plus three margins. With a
                // 600 by 800 page and a height of 400, scale = 400 / (1600 + 60), about 0.24.
                if (pageWidth * 2.0 < pageHeight)   // vertical
                    scale = canvasSize.height / (pageHeight * 2 + 3 * margin);
                else                                // horizontal
                    scale = canvasSize.width / (pageWidth * 2 + 3 * margin);
                pagesAcross = 2;
                break;
            case ZOOM_FOUR_PAGES:
                // Leave space for margins around each page and between
                // pages
                margin = 20;
                // Doubling both sides makes this the same test as width < height. PageCanvas lays
                // four pages out two per row, which is why the fit uses two page sizes and three
                // margins.
                if (pageWidth * 2.0 < pageHeight * 2.0)    // vertical
                    scale = canvasSize.height / (pageHeight * 2 + 3 * margin);
                else                                    // horizontal
                    scale = canvasSize.width / (pageWidth * 2 + 3 * margin);
                pagesAcross = 4;
                break;
            }
        }

        // revalidate lets the scroll pane take up the new preferred size.
        canvas.revalidate ();
        canvas.repaint ();
    }

    public int getPageCount() { return pageCount; }

    /**
     * Renders every page up front and replaces any earlier pages. Any PrinterException from the
     * printable propagates out.
     */
    public void setPageFormat (PageFormat pf) throws PrinterException {
        pageFormat = pf;

        pages.removeAllElements ();
        int status = Printable.PAGE_EXISTS;
        while (status == Printable.PAGE_EXISTS) {
            // The image has one pixel per page unit, with the page width and height truncated to
            // ints.
            Image image = new BufferedImage ((int)pageFormat.getWidth(), (int)pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics bg = image.getGraphics();
            // A new TYPE_INT_RGB image starts black, so the page is filled white before the
            // printable draws on it.
            bg.setColor(Color.white);
            bg.fillRect(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
            bg.dispose();
            // pages.size() is the zero-based index of the next page. The image from the first call
            // that does not return PAGE_EXISTS is dropped, and only that result ends the loop.
            status = printable.print(image.getGraphics(), pageFormat, pages.size ());
            if (status == Printable.PAGE_EXISTS)
                pages.addElement(image);
        }
        // Go back to the first page before the maximum changes to the new page count.
        pageSlider.setValue (1);
        pageCount = pages.size();
        pageSlider.setMaximum (pageCount);
        // A single page leaves nothing to choose, so the slider is disabled.
        pageSlider.setEnabled(pageCount>1);
        pageLabel.setText("Page 1/"+pageCount);
        // Rescale using the new page format's size.
        updateZoom ();
    }

    // Canvas upon which page is drawn
    static class PageCanvas extends JComponent {
        private final PreviewPanel owner;

        PageCanvas (PreviewPanel owner) {
            super ();
            this.owner = owner;
        }

        /**
         * Draws up to pagesAcross pages, starting at the slider's page and laid out two per row.
         */
        public void paintComponent (Graphics g) {
            if( owner.pageCount > 0 ) {
                Graphics2D g2 = (Graphics2D)g;

                // The scale is set before drawing, so image positions and margins below are given
                // in page units.
                g2.scale (owner.scale, owner.scale);
                g2.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

                int pageIndex = owner.pageSlider.getValue () - 1;       // Zero based page index
                int dx = 0;
                int dy = 0;
                int pagesRight = 0;
                // Clamps at the last page. For example, with 5 pages, slider on 4 and four-page
                // mode, pageEnd is 5 and indexes 3 and 4 are drawn.
                int pageEnd = Math.min( pageIndex+owner.pagesAcross, owner.pageCount );
                while( pageIndex < pageEnd ) {
                    Image page = (Image)owner.pages.elementAt(pageIndex++);
                    // Even positions go in the left column at x = margin. Odd positions go at page
                    // width + 2 × margin (640 for a 600-wide page with margin 20), and each odd
                    // position then moves dy down by one page height plus a margin.
                    if( pagesRight%2 == 0 ) {
                        g2.drawImage( page, dx+owner.margin, dy+owner.margin, Color.white, this);
                    } else {
                        g2.drawImage( page, page.getWidth(this)+(owner.margin*2), dy+owner.margin, Color.white, this);
                        dy += page.getHeight(this) + owner.margin;
                    }
                    pagesRight += 1;
                }
            }
        }
    }
}
