package com.dalvivik.pma.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * user defined simple JTree
 */
public class DndJTree extends JTree implements TreeSelectionListener,
    DragGestureListener, DragSourceListener, Autoscroll
{
  TreePath dragSourcePath;
  BufferedImage dragImage;
  Point dragOffset = new Point();

  public TreePath selectedTreePath = null;

  JTree sourceTree;
  DefaultMutableTreeNode oldNode;
  TransferableTreePath transferable;
  DragSource dragSource; // The DragSource that we'll use
  DragGestureRecognizer dgr; // Produces DnD gesture event
  static final int NO_SELECTION = 0;
  static final int CELL = 1;
  static final int CONTROL = 2;

  private static final int AUTOSCROLL_MARGIN = 12;

  /**
   * constructor
   */
  public DndJTree()
  {

    addTreeSelectionListener(this); // Tell us when the selection changes

    sourceTree = this; // The tree is the drag source

    // Create the DragSource and the DragGestureRecognizer
    dragSource = DragSource.getDefaultDragSource();
    DragGestureRecognizer dgr = dragSource
        .createDefaultDragGestureRecognizer(sourceTree,DnDConstants.ACTION_COPY_OR_MOVE,this);
    // Clears the bit with value 4 from the recognizer's source actions, so only copy and move stay
    // enabled as the constructor requested.
    dgr.setSourceActions(dgr.getSourceActions() & ~4);
    // The tree is its own drop target, so nodes can be dragged and dropped within this same tree.
    new DropTarget(this, new MyDropTargetListener());
  }

  /**
   * any child class can override this
   */
  public void showPopUpMenu(MouseEvent e)
  {

  }

  /**
   * any child class can override this
   */
  public void editNode()
  {

  }

  /**
   * any child class can override this
   */
  public void handleKeyPressedEvent(KeyEvent ke)
  {

  }

  /**
   * any child class can override this
   */
  public void valueChanged(TreeSelectionEvent evt)
  {

  }

  /**
   * any child class can override this
   */
  public void dropped()
  {

  }

  /**
   * process Key event
   */
  @Override
  public void processKeyEvent(KeyEvent ke)
  {

    // Read once and used by both checks below. Enter is consumed here on press and is never passed
    // to the default JTree handling, even on release.
    int keyCode = ke.getKeyCode();

    if (ke.getID() == KeyEvent.KEY_PRESSED)
    {
      if (keyCode == KeyEvent.VK_ENTER)
      {
        editNode();
      }
      else
      {

        // Extend the Default KeyHandling
        handleKeyPressedEvent(ke);
      }
    }
    // A subclass hook can consume the event to stop default tree navigation. Enter is still
    // withheld from super, whether or not it was consumed.
    if (!ke.isConsumed())
    {
      if (keyCode != KeyEvent.VK_ENTER)
      {
        super.processKeyEvent(ke);
      }
    }
  }

  // Implementing the DragGestureListener interface
  @Override
  public void dragGestureRecognized(DragGestureEvent dge)
  {

    // Find out what node the drag begins at
    TreePath path = sourceTree.getSelectionPath();
    // A path count of 1 means only the root is selected. The root cannot be dragged, so nothing
    // starts.
    if (path != null && path.getPathCount() > 1)
    {
      // Remembered so that dragDropEnd can remove this node from the model after a successful
      // move.
      oldNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      dragSourcePath = path;

      // Create a transferable

      // We pass the path, which includes the root.
      transferable = new TransferableTreePath(path);
      dge.startDrag(DragSource.DefaultMoveDrop,transferable,this);

      // create a ghost image of the path being dragged
      Point origin = dge.getDragOrigin();
      // The image is built after startDrag returns. The drop listener only paints it itself when
      // the platform cannot show drag images.
      dragImage = createDragImage(path,origin);
    }
  }

  /**
   * Renders the dragged cell at half opacity, with a gradient that fades out behind the text. Also
   * records where inside the cell the mouse was grabbed.
   */
  private BufferedImage createDragImage(TreePath path, Point origin)
  {

    // reset drag offset
    Rectangle bounds = getPathBounds(path);
    // Offset of the mouse from the cell's top-left corner. For example, an origin of (40,25) over
    // bounds at (30,20) gives (10,5). This keeps the ghost image under the cursor at the same spot
    // where it was grabbed.
    dragOffset.setLocation(origin.x - bounds.x,origin.y - bounds.y);

    // The component that draws what we see
    DefaultTreeCellRenderer lbl = (DefaultTreeCellRenderer)getCellRenderer()
        .getTreeCellRendererComponent(this,
        path.getLastPathComponent(),
        false,
        this.isExpanded(path),
        this.getModel().isLeaf(path.getLastPathComponent()),
        0,
        false);
    // The renderer component is not laid out in the tree, so it has to be sized before it can
    // paint into the image.
    lbl.setSize((int)bounds.getWidth(),(int)bounds.getHeight());

    // start fade effect
    float alpha = 0.5f;

    BufferedImage dragImage = new BufferedImage((int)bounds.getWidth(),
        (int)bounds.getHeight(),
        BufferedImage.TYPE_INT_ARGB_PRE);

    Graphics2D g2 = dragImage.createGraphics();
    // SRC with alpha 0.5 writes the label at half opacity in place of what was there, instead of
    // blending it.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC,alpha));
    lbl.paint(g2);

    Icon icon = lbl.getIcon();
    // The gradient starts where the text begins. That is the icon width plus the gap, or 0 when
    // there is no icon.
    int nStartOfText = (icon == null) ? 0 : icon.getIconWidth()
        + lbl.getIconTextGap();

    // DST_OVER paints the gradient only behind pixels the label left transparent, so the text and
    // icon stay on top.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER,alpha));
    g2.setPaint(new GradientPaint(nStartOfText,
        0,
        SystemColor.controlShadow,
        getWidth(),
        0,
        new Color(255,255,255,0)));
    // The width is the whole tree's width, but drawing is clipped to the image size.
    g2.fillRect(nStartOfText,0,getWidth(),dragImage.getHeight());

    g2.dispose();

    return dragImage;
  }

  // Implementing the DragSourceListener interface
  /**
   * This message goes to DragSourceListener, informing it that the dragging
   * has ended
   */
  @Override
  public void dragDropEnd(DragSourceDropEvent dsde)
  {

    // Remove the node if it was dropped with a MOVE action.
    if (dsde.getDropSuccess() && (dsde.getDropAction() == DnDConstants.ACTION_MOVE)
        && oldNode.getParent() == dragSourcePath.getParentPath().getLastPathComponent())
    {
      ((DefaultTreeModel)sourceTree.getModel()).removeNodeFromParent(oldNode);
    }

  }

  /**
   * This message goes to DragSourceListener, informing it that the dragging
   * has entered the DropSite
   */
  @Override
  public void dragEnter(DragSourceDragEvent dsde)
  {
  }

  /**
   * This message goes to DragSourceListener, informing it that the dragging
   * is currently ocurring over the DropSite.
   */
  @Override
  public void dragOver(DragSourceDragEvent dsde)
  {

    // Set the cursor
    dsde.getDragSourceContext()
    .setCursor((dsde.getDropAction() & DnDConstants.ACTION_MOVE) > 0 ? DragSource.DefaultMoveDrop
        : DragSource.DefaultCopyDrop);
  }

  /**
   * This message goes to DragSourceListener, informing it that the drop
   * action has changed
   */
  @Override
  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }

  /**
   * This message goes to DragSourceListener, informing it that the dragging
   * has exited the DropSite
   */
  @Override
  public void dragExit(DragSourceEvent dsde)
  {

  }

  /**
   * Classifies a point against the nearest row. CELL means inside the node's label bounds. CONTROL
   * means to the left of the label, where the expand handle sits. Anything else gives
   * NO_SELECTION.
   */
  private int getSelectedItemAt(Point pt)
  {
    int selectReason = NO_SELECTION;
    TreeUI tui = getUI();
    TreePath path = tui.getClosestPathForLocation(this,pt.x,pt.y);
    if (path != null)
    {
      Rectangle r = tui.getPathBounds(this,path);
      // Points below the last row are reported as NO_SELECTION, because the closest path still
      // returns the last row for them.
      if (pt.y <= (r.y + r.height))
      {
        if (pt.x > r.x)
        {
          if (pt.x <= r.x + r.width)
          {
            selectReason = CELL;
          }
        }
        else
        {
          selectReason = CONTROL;
        }
      }
    }

    return selectReason;
  }

  /**
   * Process mouse event
   */
  @Override
  public void processMouseEvent(MouseEvent e)
  {
    // Focus is requested on every press, wherever it lands, so that key events reach
    // processKeyEvent.
    int selectReason = getSelectedItemAt(e.getPoint());
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      requestFocus();
    }
    if (selectReason == CELL)
    {
      if (e.isPopupTrigger())
      {
        // Right-click selects the row under the pointer before the menu opens, so the menu acts on
        // that row.
        setSelectionPath(getClosestPathForLocation(e.getX(),e.getY()));
        showPopUpMenu(e);
      }
      else if (e.getClickCount() == 2)
      {
        // Double-clicks fire editNode only on press, and are not passed on to super, so JTree's
        // own double-click expand does not also run.
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
          editNode();
        }
      }
      else
      {
        super.processMouseEvent(e);
      }
    }
    else
    {
      super.processMouseEvent(e);
    }
  }

  // This class represents a drop site for component
  class MyDropTargetListener implements DropTargetListener
  {
    private Rectangle2D raCueLine = new Rectangle2D.Float();
    private Rectangle2D raGhost = new Rectangle2D.Float();

    private Color colorCueLine;

    private Point ptLast = new Point();

    /**
     * constructor
     */
    public MyDropTargetListener()
    {
      // construct a translucent version of the drag cue color
      colorCueLine =  new Color(SystemColor.controlShadow.getRed(),
          SystemColor.controlShadow.getGreen(),
          SystemColor.controlShadow.getBlue(),
          64);
    }

    /**
     * implementation of DropTargetListener interface
     */
    @Override
    public void dragEnter(DropTargetDragEvent e)
    {

      if (isDragAcceptable(e))
      {
        e.acceptDrag(e.getDropAction());
      }
      else
      {
        e.rejectDrag();
      }

    }

    /**
     * implementation of DropTargetListener interface
     */
    @Override
    public void dragExit(DropTargetEvent e)
    {

      // Only needed when this listener painted the ghost itself. Otherwise the platform draws the
      // drag image.
      if (!DragSource.isDragImageSupported())
      {

        repaint(raGhost.getBounds());

      }

    }

    /**
     * implementation of DropTargetListener interface
     */
    @Override
    public void dragOver(DropTargetDragEvent e)
    {
      Point pt = e.getLocation();

      // if we haven't moved, don't bother repainting
      if (pt.equals(ptLast))
      {
        return;
      }
      else
      {
        ptLast = pt;
      }

      // create a graphics context
      Graphics2D g2 = (Graphics2D)getGraphics();

      // if the platform can't show a drag image, draw the ghost image ourselves
      if (!DragSource.isDragImageSupported())
      {
        // if it's not the first time, "undraw" the drag image
        paintImmediately(raGhost.getBounds());

        // draw the drag image
        raGhost.setRect(pt.x - dragOffset.x,pt.y - dragOffset.y,dragImage.getWidth(),
            dragImage.getHeight());
        g2.drawImage(dragImage,AffineTransform.getTranslateInstance(raGhost.getX(),
            raGhost.getY()),null);
      }
      else
      {
        paintImmediately(raCueLine.getBounds());
      }

      // figure out which cell it's over
      TreePath path = getClosestPathForLocation(pt.x,pt.y);
      Rectangle raPath = getPathBounds(path);
      // A band 2 pixels tall at each edge of the row counts as between rows. The middle of the row
      // counts as on the node. drop() uses the same 2-pixel rule.
      if (pt.y > (raPath.y + 2) && pt.y < (raPath.y + raPath.height - 2))
      {
        // over the path itself
        raCueLine.setRect(raPath);
      }
      else if (pt.y <= (raPath.y + 2))
      {
        // on top of the path
        raCueLine.setRect(0,raPath.y,getWidth(),2);
      }
      else
      {
        // below the path
        raCueLine.setRect(0,raPath.y + (int)raPath.getHeight(),getWidth(),2);
      }

      // draw the cue line
      g2.setColor(colorCueLine);
      g2.fill(raCueLine);

      // combine the drag and cue rects so next time around we repaint both
      raGhost = raGhost.createUnion(raCueLine);
    }

    /**
     * implementation of DropTargetListener interface
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent e)
    {

      if (!isDragAcceptable(e))
      {
        e.rejectDrag();
      }
      else
      {
        e.acceptDrag(e.getDropAction());
      }

    }

    /**
     * implementation of DropTargetListener interface
     */
    @Override
    public void drop(DropTargetDropEvent dtde)
    {
      Point pt = dtde.getLocation();
      DropTargetContext dtc = dtde.getDropTargetContext();
      JTree tree = (JTree)dtc.getComponent();

      TreePath parentPath = tree.getClosestPathForLocation(pt.x,pt.y);
      Rectangle parentBounds = getPathBounds(parentPath);

      // dropping on the edge of a node inserts into that node's parent
      if (pt.y <= parentBounds.y + 2 || pt.y >= parentBounds.y + parentBounds.height - 2)
      {
        // On the root, the root itself stays the target because it has no parent.
        if (parentPath != null && parentPath.getParentPath() != null)
        {
          parentPath = parentPath.getParentPath();
        }
      }

      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)parentPath
          .getLastPathComponent();

      if (parent != null)
      {
        try
        {
          Transferable tr = dtde.getTransferable();
          DataFlavor[] flavors = tr.getTransferDataFlavors();
          // Takes the first flavor the transferable supports and casts its data to TreePath. That
          // only works for TransferableTreePath.
          for (int i = 0; i < flavors.length; i++)
          {
            if (tr.isDataFlavorSupported(flavors[i]))
            {
              dtde.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
              TreePath p = (TreePath)tr.getTransferData(flavors[i]);
              // Dropping into the node's current parent does nothing, and the drop completes as failed.
              if (!p.getParentPath().equals(parentPath))
              {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode)p
                    .getLastPathComponent();
                DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

                // The node is always inserted as the first child. DefaultMutableTreeNode.insert
                // detaches it from its old parent first. On a move, dragDropEnd removes the source
                // node only if it is still under its original parent.
                model.insertNodeInto(node,parent,0);

                // do any subclass stuff
                dropped();

                dtde.dropComplete(true);
                return;
              }
              else
              {
                dtde.dropComplete(false);
                return;
              }
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // Reached when nothing was inserted, or when an exception was printed. In the second case
      // acceptDrop may already have been called.
      dtde.rejectDrop();
    }

    /**
     * helper method to determine if a drag is acceptable
     */
    public boolean isDragAcceptable(DropTargetDragEvent e)
    {
      // Check that the drop action is a copy or move and that the
      // tree path flavor is supported.
      boolean acceptedFlavor = false;
      if ((e.getDropAction() & (DnDConstants.ACTION_COPY_OR_MOVE)) != 0)
      {
        if (e.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))
        {
          acceptedFlavor = true;
        }
      }

      return acceptedFlavor;
    }

    /**
     * helper method to determine if a drop is acceptable
     */
    public boolean isDropAcceptable(DropTargetDropEvent e)
    {
      // Check that the drop action is a copy or move and that the
      // tree path flavor is supported.
      boolean acceptedFlavor = false;
      if ((e.getDropAction() & (DnDConstants.ACTION_COPY_OR_MOVE)) != 0)
      {
        if (e.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))
        {
          acceptedFlavor = true;
        }
      }

      return acceptedFlavor;
    }

  }

  /**
   * method from Autoscroll interface
   */
  @Override
  public void autoscroll(Point pt)
  {
    // Only points over a row cause scrolling. Points in empty space below the last row do nothing.
    int nRow = getRowForLocation(pt.x,pt.y);
    if (nRow < 0)
    {
      return;
    }

    Rectangle raOuter = getBounds();
    // The point is in tree coordinates and raOuter.y is 0 or negative inside a scrolled viewport.
    // Their sum is the distance from the visible top edge. Within 12 pixels of it, the tree
    // scrolls up one row. Anywhere else, it scrolls down one row.
    if (pt.y + raOuter.y <= AUTOSCROLL_MARGIN)
    {
      // need to scroll up
      if (nRow <= 0)
      {
        nRow = 0;
      }
      else
      {
        nRow--;
      }
    }
    else
    {
      // need to scroll down
      if (nRow < getRowCount() - 1)
      {
        nRow++;
      }
    }

    scrollRowToVisible(nRow);
  }

  /**
   * method from Autoscroll interface
   */
  @Override
  public Insets getAutoscrollInsets()
  {
    // The insets are the viewport's edges seen from the tree's own bounds, widened by
    // AUTOSCROLL_MARGIN. Autoscroll therefore triggers within 12 pixels of the visible edges, not
    // the tree's full edges. This assumes the parent is a viewport-sized container.
    Rectangle raOuter = getBounds();
    Rectangle raInner = getParent().getBounds();
    return new Insets(raInner.y - raOuter.y + AUTOSCROLL_MARGIN,
        raInner.x - raOuter.x + AUTOSCROLL_MARGIN,
        raOuter.height - raInner.height - raInner.y + raOuter.y + AUTOSCROLL_MARGIN,
        raOuter.width - raInner.width - raInner.x + raOuter.x + AUTOSCROLL_MARGIN);
  }

}
