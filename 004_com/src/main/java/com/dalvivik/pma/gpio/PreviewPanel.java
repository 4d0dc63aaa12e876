/*
 * Shows a zoomable on-screen preview of a Printable. paginate renders every page into an image,
 * and a canvas inside a scroll pane draws the selected page or pages at a scale. The zoom combo
 * box and each relayout of the scroll pane both call updateZoom, which sets zoomFactor, gap and
 * pagesPerView; the canvas reads these when it paints. The page slider picks the first page drawn.
 * Before paginate the page list is empty, so nothing is drawn, and pageFormat falls back to the
 * default printer page.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PreviewPanel extends JPanel
   {
   /**
    * These are indices into ZOOM_LABELS and the combo box. Indices below ZOOM_PAGE_WIDTH are fixed
    * percentages, and the rest fit pages to the visible area.
    */
   public static final int                ZOOM_500                 = 0;
   public static final int                ZOOM_200                 = 1;
   public static final int                ZOOM_150                 = 2;
   public static final int                ZOOM_100                 = 3;
   public static final int                ZOOM_75                  = 4;
   public static final int                ZOOM_50                  = 5;
   public static final int                ZOOM_25                  = 6;
   public static final int                ZOOM_10                  = 7;

   public static final int                ZOOM_PAGE_WIDTH          = 8;
   public static final int                ZOOM_WHOLE_PAGE          = 9;
   public static final int                ZOOM_TWO_PAGES           = 10;
   public static final int                ZOOM_FOUR_PAGES          = 11;

   /**
    * The order must match the ZOOM_ constants, because updateZoom compares the selected combo
    * index with them.
    */
   private static final String[]          ZOOM_LABELS              = { "500%", "200%", "150%", "100%", "75%", "50%",
                                                                         "25%", "10%", "Page Width", "Whole Page",
                                                                         "Two Pages", "Four Pages",        };

   /**
    * Holds the rendered page images in page order, filled by paginate; element i is page i+1 on
    * the slider.
    */
   private Vector                         pages                    = new Vector();

   private Printable                      printable                = null;

   private PageFormat                     pageFormat               = null;

   /**
    * A horizontal slider with range 1 to 1 and value 1. Its value is the one-based number of the
    * first page shown.
    */
   private JSlider                        pageSlider               = new JSlider(0, 1, 1, 1);

   /**
    * Scales page points to canvas pixels. updateZoom writes this field together with gap and
    * pagesPerView, and PreviewCanvas reads all three.
    */
   private double                         zoomFactor               = 1;

   private int                            gap                      = 0;

   private int                            pagesPerView             = 0;

   private int                            pageCount                = 0;

   private JComboBox                      zoomSelector             = new JComboBox(ZOOM_LABELS);

   private JLabel                         pageLabel                = new JLabel("Page 1/1");

   /**
    * Holds the latest bounds of the scroll pane, kept by its setBounds override; the fit modes
    * size the canvas to these.
    */
   private Rectangle                      viewBounds               = new Rectangle();

   private PreviewCanvas                  previewCanvas            = new PreviewCanvas();

   /**
    * It is declared after viewBounds and previewCanvas so both exist when this initializer runs.
    * Every relayout of the scroll pane records its new size and recomputes the zoom for it.
    */
   private JScrollPane scrollPane = new JScrollPane(previewCanvas)
                                  {
                                  public void setBounds(final int left, final int top,
                                        final int width, final int height)
                                     {
                                     super.setBounds(left, top, width, height);
                                     viewBounds.x = left;
                                     viewBounds.y = top;
                                     viewBounds.width = width;
                                     viewBounds.height = height;
                                     updateZoom();
                                     }
                                  };

   public PreviewPanel(Printable printable)
      {
      super();
      this.printable = printable;
      buildUi();
      }

   private void buildUi()
      {
      // Column 0 stacks the zoom and page controls. The scroll pane spans all four rows of column
      // 1 and takes the spare space in both directions.
      setLayout(new GridBagLayout());
      add(new JLabel("Zoom"),     new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,0,0),0,0));
      add(zoomSelector,           new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
      add(pageLabel,              new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,0,0),0,0));
      // The slider row has weighty 1, so it absorbs the extra height of column 0 and keeps the
      // controls packed at the top.
      add(pageSlider,             new GridBagConstraints(0,3,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
      add(scrollPane,             new GridBagConstraints(1,0,1,4,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
      scrollPane.setPreferredSize(new Dimension(200,300));
      pageSlider.setMajorTickSpacing(5);
      pageSlider.setMinorTickSpacing(1);
      pageSlider.setSnapToTicks(true);
      pageSlider.setPaintTicks(true);
      pageSlider.addChangeListener(new ChangeListener()
         {
         public void stateChanged(final ChangeEvent event)
            {
            // The total comes from pages.size(), so before paginate the label reads "/0".
            pageLabel.setText("Page " + pageSlider.getValue() + "/" + pages.size());
            scrollPane.getViewport().repaint();
            }
         });
      // This later size replaces the 200x300 set above.
      scrollPane.setPreferredSize(new Dimension(300, 400));
      zoomSelector.addItemListener(new ItemListener()
         {
         public void itemStateChanged(final ItemEvent event)
            {
            if (event.getStateChange() == ItemEvent.SELECTED)
               {
               updateZoom();
               }
            }
         });
      // The index is set after the listener is attached, so the change fires updateZoom. Until the
      // scroll pane has been laid out, viewBounds is empty and the fit factor comes out as 0.
      zoomSelector.setSelectedIndex(ZOOM_PAGE_WIDTH);
      }

   private void updateZoom()
      {
      // This lets updateZoom run from the constructor or a layout pass before paginate has
      // supplied a format.
      if (pageFormat == null)
         {
         pageFormat = PrinterJob.getPrinterJob().defaultPage();
         }
      // default value
      pagesPerView = 1;
      zoomFactor = 1;
      gap = 0;
      final int index = zoomSelector.getSelectedIndex();
      if (index < ZOOM_PAGE_WIDTH)
         {
         switch (index)
            {
            case ZOOM_500:
               zoomFactor = 500.0 / 100.0;
               break;
            case ZOOM_200:
               zoomFactor = 200.0 / 100.0;
               break;
            case ZOOM_150:
               zoomFactor = 150.0 / 100.0;
               break;
            case ZOOM_75:
               zoomFactor = 75.0 / 100.0;
               break;
            case ZOOM_50:
               zoomFactor = 50.0 / 100.0;
               break;
            case ZOOM_25:
               zoomFactor = 25.0 / 100.0;
               break;
            case ZOOM_10:
               zoomFactor = 10.0 / 100.0;
               break;
            }
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         // The canvas asks for the scaled page size so the scroll bars can cover it; for example,
         // a 612x792 point page at 150% asks for 918x1188.
         previewCanvas.setPreferredSize(new Dimension( (int) (pageFormat.getWidth() * zoomFactor),
                                                      (int) (pageFormat.getHeight() * zoomFactor)));
         }
      else
         {
         // The fit modes size the canvas to the scroll pane and turn off the scroll bars, so the
         // factor alone must make the pages fit.
         final Dimension dim = new Dimension(viewBounds.width, viewBounds.height);
         previewCanvas.setPreferredSize(dim);
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
         final double pw = pageFormat.getWidth();
         final double ph = pageFormat.getHeight();
         switch (index)
            {
            case ZOOM_PAGE_WIDTH:
               {
               // For example, a 300 pixel wide view and a 612 point page give about 0.49.
               zoomFactor = ( (double) dim.width / (double) pw);
               break;
               }
            case ZOOM_WHOLE_PAGE:
               {
               // Portrait pages fit by height; others fit by width.
               if (pw < ph)
                  {
                  zoomFactor = ( (double) dim.height / (double) ph);
                  }
               else
                  {
                  zoomFactor = ( (double) dim.width / (double) pw);
                  }
               break;
               }
            case ZOOM_TWO_PAGES:
               {
               // Two pages sit side by side with a 20 point gap before, between and after them,
               // hence gap*3. For example, pw 612 and ph 792 fail the test, so a width of 300
               // gives 300/(1224+60), about 0.234.
               gap = 20;
               if (pw * 2.0 < ph)
                  {
                  zoomFactor = ( (double) dim.height / (double) (ph * 2.0 + gap * 3));
                  }
               else
                  {
                  zoomFactor = ( (double) dim.width / (double) (pw * 2.0 + gap * 3));
                  }
               pagesPerView = 2;
               break;
               }
            case ZOOM_FOUR_PAGES:
               {
               gap = 20;
               // The test reduces to pw < ph. The four pages form a 2x2 grid, so either dimension
               // spans two pages plus three gaps.
               if (pw * 2.0 < ph * 2.0)
                  {
                  zoomFactor = ( (double) dim.height / (double) (ph * 2.0 + gap * 3));
                  }
               else
                  {
                  zoomFactor = ( (double) dim.width / (double) (pw * 2.0 + gap * 3));
                  }
               pagesPerView = 4;
               break;
               }
            }
         }
      // revalidate lets the scroll pane pick up the new preferred size before the repaint.
      previewCanvas.revalidate();
      previewCanvas.repaint();
      }

   public int getPageCount()
      {
      // This stays zero until paginate has run.
      return (pageCount);
      }

   /**
    * Calls print with page indices 0, 1, 2 and so on until it returns a non-zero status, and drops
    * the image from that last call. Pages are cleared first, so a PrinterException from print
    * propagates after the old cache is gone.
    */
   public void paginate(PageFormat fmt) throws PrinterException
      {
      pageFormat = fmt;
      pages.removeAllElements();

      int status = 0;
      while (status == 0)
         {
         // Each page gets its own image at the format's full size in points, truncated to int.
         final Image buf = new BufferedImage( (int) fmt.getWidth(), (int) fmt.getHeight(),
               BufferedImage.TYPE_INT_RGB);
         status = printable.print(buf.getGraphics(), fmt, pages.size());
         if (status == 0)
            {
            pages.addElement(buf);
            }
         }
      pageSlider.setValue(1);
      pageCount = pages.size();
      pageSlider.setMinimum(1);
      // The maximum is kept at least 1, so an empty result still leaves a valid 1..1 range. The
      // slider is enabled only when there is more than one page.
      pageSlider.setMaximum(Math.max(pageCount, 1));
      pageSlider.setEnabled(pageCount > 1);
      pageLabel.setText("Page 1/" + pageCount);
      // Recomputes the zoom for the new page format and repaints.
      updateZoom();
      }

   /**
    * Draws from the page cache, using the state that paginate and updateZoom set.
    */
   class PreviewCanvas extends JComponent
      {
      public void paintComponent(Graphics graphics)
         {
         if (pageCount > 0)
            {
            final Graphics2D gd = (Graphics2D) graphics;
            // Scaling is applied first, so the positions and gaps below are in page points and the
            // gap shrinks and grows with the zoom.
            gd.scale(zoomFactor, zoomFactor);

            gd.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // The slider is one-based. For example, value 3 with four pages per view and 5 pages
            // draws indices 2 to 4 only, because n is capped at pageCount.
            final int offset = Math.max(0, pageSlider.getValue()-1);
            int sx = 0;
            int currentHeight = 0;
            int count = 0;
            final int n = Math.min(offset+pagesPerView, pageCount);
            for(int index=offset; index < n; ++index)
               {
               final Image buf = (Image)pages.elementAt(index);
               // Even counts go in the left column. Odd counts go in the right column, one page
               // width and two gaps across, and then the row moves down by a page height and a
               // gap. With one page per view only the left branch runs.
               if(count % 2 == 0)
                  {
                  gd.drawImage(buf, sx+gap, currentHeight+gap, Color.white, this);
                  }
               else
                  {
                  gd.drawImage(buf, sx+buf.getWidth(this)+gap*2, currentHeight+gap, Color.white, this);
                  currentHeight+= buf.getHeight(this)+gap;
                  }
               count++;
               }
            }
         }
      }
   }
