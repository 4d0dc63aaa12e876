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
 * JTree whose nodes can be moved by drag and drop.
 */
public class DndJTree extends JTree implements TreeSelectionListener, DragGestureListener,
    DragSourceListener, Autoscroll
{
  /**
   * The path being dragged
   */
  TreePath dragSourcePath;

  BufferedImage dragImage;

  Point dragOffset = new Point();

  Point dragEnterLocation = null;

  /**
   * The path being currently considered too - possibly to drag to
   */
  public TreePath selectedTreePath = null;

  /**
   * show tree or source tree
   */
  JTree sourceTree;

  /**
   * keep this so we can remove it if we move up one level - its the original node
   */
  DefaultMutableTreeNode oldNode;

  /* source of drag */
  private int sourceRow = 0;

  /* current target of drop */
  private int dropRow = 0;

  /* denotes drop acceptable/rejectable. */
  private boolean acceptedDrag = Boolean.FALSE;

  /**
   * Created once per drag gesture and handed to the drag source, which hands it to the drop
   * target.
   */
  TransferableTreePath transferable;

  DragSource dragSource;

  DragGestureRecognizer dgr;

  /**
   * Results of getSelectedItemAt.
   */
  static final int NO_SELECTION = 0;

  static final int CELL = 1;

  static final int CONTROL = 2;

  /**
   * Width in pixels of the band along the visible edges in which a drag scrolls the tree.
   */
  private static final int AUTOSCROLL_MARGIN = 12;

  /**
   * Constructor for the DnDJTree object
   */
  public DndJTree()
  {
    addTreeSelectionListener(this);
    sourceTree = this;
    dragSource = DragSource.getDefaultDragSource();

    // This local shadows the field dgr, so the field stays null.
    DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(sourceTree,
        DnDConstants.ACTION_COPY_OR_MOVE, this);
    // Masks out the action bit with value 4 from the source actions, so only copy and move remain
    // offered.
    dgr.setSourceActions(dgr.getSourceActions() & ~4);

    // drop-on
    new DropTarget(this, new MyDropTargetListener());
  }

  /**
   * Show PopUp Menu on this type of tree.
   * 
   * @param e MouseEvent
   */
  public void showPopUpMenu(MouseEvent e)
  {
  }

  public void editNode()
  {
  }

  /**
   * Handle key pressed event
   * 
   * @param ke KeyEvent
   */
  public void handleKeyPressedEvent(KeyEvent ke)
  {
  }

  /**
   * Called when the tree selection changes
   * 
   * @param evt TreeSelectionEvent
   */
  public void valueChanged(TreeSelectionEvent evt)
  {
  }

  /**
   * Called after a successful drop
   */
  public void dropped()
  {
  }

  /**
   * To allow users to override to determine if a dragged node can be dropped on another node. Dnd
   * calls this method to determine if a drop is valid.
   * 
   * @param dropTarget DefaultMutableTreeNode
   * @param drop DefaultMutableTreeNode
   * @return boolean TRUE or FALSE indicates if can drop or not
   */
  protected boolean allowDrop(DefaultMutableTreeNode dropTarget, DefaultMutableTreeNode drop)
  {
    // Returning true lets a drop on the middle of a node make the dragged node that node's last
    // child.
    return Boolean.TRUE;
  }

  /**
   * Event listener for key event
   * 
   * @param ke KeyEvent
   */
  public void processKeyEvent(KeyEvent ke)
  {
    int keyCode = ke.getKeyCode();

    if (ke.getID() == KeyEvent.KEY_PRESSED)
    {
      if (keyCode == KeyEvent.VK_ENTER)
      {
        editNode();
      }
      else
      {
        handleKeyPressedEvent(ke);
      }
    }

    // ENTER never reaches the base class, so the default JTree handling of that key does not run
    // after editNode.
    if (!(ke.isConsumed()))
    {
      if (keyCode != KeyEvent.VK_ENTER)
      {
        super.processKeyEvent(ke);
      }
    }
  }

  /**
   * DragGestureListener interface method. Starts dragging the selected node (not the root) and
   * sets up the drag image and offset.
   * 
   * @param dge DragGestureEvent
   */
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    // must pick up the object we are dragging first (in case its changed)
    TreePath path = sourceTree.getSelectionPath();
    // Nothing selected, or only the root selected (path count 1), starts no drag.
    if ((path == null) || (path.getPathCount() <= 1))
    {
      return;
    }

    oldNode = (DefaultMutableTreeNode) path.getLastPathComponent();
    // dropRow starts at the source row, so dragOver re-checks acceptance only after the pointer
    // leaves that row.
    dropRow = sourceRow = sourceTree.getRowForPath(path);
    acceptedDrag = Boolean.FALSE;
    transferable = new TransferableTreePath(path);

    // initiate the drag
    dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);

    Point origin = dge.getDragOrigin();
    dragImage = createDragImage(path, origin);
  }

  /**
   * Create a BufferedImage for dragging
   * 
   * @param path TreePath
   * @param origin Point
   * @return BufferedImage
   */
  private BufferedImage createDragImage(TreePath path, Point origin)
  {
    Rectangle bounds = getPathBounds(path);
    // Offset of the press point inside the node's bounds; the ghost is drawn at the pointer minus
    // this offset so it does not jump.
    dragOffset.setLocation(origin.x - bounds.x, origin.y - bounds.y);
    // render unselected so that selected nodes don't appear selected when dragged
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getCellRenderer()
        .getTreeCellRendererComponent(this, path.getLastPathComponent(), false, isExpanded(path),
            getModel().isLeaf(path.getLastPathComponent()), 0, false);

    renderer.setSize((int) bounds.getWidth(), (int) bounds.getHeight());

    // lets fade the drag image to 50% opacity
    BufferedImage image = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(),
        BufferedImage.TYPE_INT_ARGB_PRE);
    Graphics2D graphics = image.createGraphics();
    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, .5f));
    renderer.paint(graphics);

    // gradient behind the text, starting after the icon
    Icon icon = renderer.getIcon();
    int textStart = icon == null ? 0 : (icon.getIconWidth() + renderer.getIconTextGap());

    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, .5f));
    graphics.setPaint(new GradientPaint(textStart, 0, SystemColor.controlShadow, getWidth(), 0,
        new Color(255, 255, 255, 0)));
    graphics.fillRect(textStart, 0, getWidth(), image.getHeight());
    graphics.dispose();
    return image;
  }

  /**
   * DragSourceListener interface method. Removes the original node after a successful move.
   * 
   * @param dsde DragSourceDropEvent
   */
  public void dragDropEnd(DragSourceDropEvent dsde)
  {
    // Only a successful MOVE removes the original; a copy leaves it. A drop on this tree has
    // already moved the node (with its subtree) and cleared oldNode.
    if (dsde.getDropSuccess() && (dsde.getDropAction() == DnDConstants.ACTION_MOVE)
        && (oldNode != null))
    {
      ((DefaultTreeModel) sourceTree.getModel()).removeNodeFromParent(oldNode);
    }
  }

  /**
   * DropSourceListener
   */
  public void dragEnter(DragSourceDragEvent dsde)
  {
  }

  /**
   * DropSourceListener interface method
   * 
   * @param dsde DragSourceDragEvent
   */
  public void dragOver(DragSourceDragEvent dsde)
  {
    dsde.getDragSourceContext()
        .setCursor(
            (dsde.getDropAction() & DnDConstants.ACTION_MOVE) > 0 ? DragSource.DefaultMoveDrop
                : DragSource.DefaultCopyDrop);
  }

  /**
   * DragSourceListener interface method
   * 
   * @param dsde DragSourceDragEvent
   */
  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }

  /**
   * DragSourceListener interface method
   * 
   * @param dsde DragSourceEvent
   */
  public void dragExit(DragSourceEvent dsde)
  {
  }

  /**
   * Determines what lies at the given location: a cell, the control area left of it, or nothing.
   * 
   * @param point location in the tree
   * 
   * @return NO_SELECTION, CELL or CONTROL
   */
  private int getSelectedItemAt(Point point)
  {
    int result = NO_SELECTION;

    TreeUI ui = this.getUI();
    TreePath path = ui.getClosestPathForLocation(this, point.x, point.y);

    if (path != null)
    {
      // Get the cell's bounding rectangle and test for hit.
      Rectangle bounds = ui.getPathBounds(this, path);

      // Points below the closest row count as NO_SELECTION; a point left of the cell's x counts as
      // CONTROL, which is the expand handle area.
      if (point.y <= (bounds.y + bounds.height))
      {

        if (point.x > bounds.x)
        {

          if (point.x <= (bounds.x + bounds.width))
          {
            result = CELL;
          }
        }
        else
        {
          result = CONTROL;
        }
      }
    }

    return result;
  }

  /**
   * Handles popup trigger and double click on a cell
   * 
   * @param e MouseEvent
   */
  public void processMouseEvent(MouseEvent e)
  {
    int selection = getSelectedItemAt(e.getPoint());

    if (e.getID() == MouseEvent.MOUSE_CLICKED)
    {
      this.requestFocus();
    }

    if (selection == CELL)
    {
      // We have a selection, check for middle or right clicks.
      if (e.isPopupTrigger())
      {
        // mouse right button pressed, show PopupMenu
        this.setSelectionPath(this.getClosestPathForLocation(e.getX(), e.getY()));
        showPopUpMenu(e);
      }
      else if (e.getClickCount() == 2)
      {
        // Double click edits only on the CLICKED event, so the press and release of that click are
        // swallowed.
        if (e.getID() == MouseEvent.MOUSE_CLICKED)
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

  /**
   * 允許在JTree上拖拉時的視覺效果
   */
  class MyDropTargetListener implements DropTargetListener
  {
    private Rectangle2D raCueLine = new Rectangle2D.Float();

    private Rectangle2D raGhost = new Rectangle2D.Float();

    private Color colorCueBad = new Color(SystemColor.RED.getRed(), SystemColor.RED.getGreen(),
        SystemColor.RED.getBlue(), 64);

    private Color colorCueOK = new Color(SystemColor.GREEN.getRed(), SystemColor.GREEN.getGreen(),
        SystemColor.GREEN.getBlue(), 64);

    private Point ptLast = new Point();

    public MyDropTargetListener()
    {
    }

    public void dragEnter(DropTargetDragEvent e)
    {
      DndJTree.this.dragEnterLocation = e.getLocation();
      if (isDragAcceptable(e))
      {
        e.acceptDrag(e.getDropAction());
      }
      else
      {
        e.rejectDrag();
      }
    } // dragEnter

    public void dragExit(DropTargetEvent e)
    {
      // clear any leftover ghost image
      if (!DragSource.isDragImageSupported())
      {
        repaint(raGhost.getBounds());
      } // if
    } // dragExit

    public void dragOver(DropTargetDragEvent e)
    {
      // has position changed significantly?
      Point pt = e.getLocation();
      int row = getClosestRowForLocation(pt.x, pt.y);
      // When the pointer has not moved vertically, the last acceptance decision is reused and
      // nothing is repainted.
      if (pt.y == ptLast.y)
      {
        if (acceptedDrag)
        {
          e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
        else
        {
          e.rejectDrag();
        }

        return;
      }

      // row has changed, check for valid move target
      ptLast = pt;
      if (row != dropRow)
      {
        dropRow = row;
        acceptedDrag = acceptOrRejectDrag(e);
        if (acceptedDrag)
        {
          e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
        else
        {
          e.rejectDrag();
        }
      }

      // draw ghost image
      Graphics2D g2 = (Graphics2D) getGraphics();
      // Without native drag image support the ghost is painted by hand: first the previous ghost
      // area is repainted, then the image is drawn at the new pointer position.
      if (!DragSource.isDragImageSupported())
      {
        // this clears the screen because it is being dragged
        paintImmediately(raGhost.getBounds());
        raGhost.setRect(pt.x - dragOffset.x, pt.y - dragOffset.y, dragImage.getWidth(),
            dragImage.getHeight());

        g2.drawImage(dragImage, AffineTransform.getTranslateInstance(raGhost.getX(),
            raGhost.getY()), null);
      }
      else
      {
        // erase the old cue line
        paintImmediately(raCueLine.getBounds());
      }

      // do not make a cue image if row == source row
      if (row == sourceRow)
      {
        return;
      }

      // draw cue line, either in 'move' or 'cancel' state
      TreePath path = getClosestPathForLocation(pt.x, pt.y);
      Rectangle raPath = getPathBounds(path);

      // The two-pixel bands at the top and bottom of a row mean before and after it, drawn as a
      // line two pixels high; anything in between highlights the whole row, meaning a drop into
      // it.
      if ((pt.y > (raPath.y + 2)) && (pt.y < ((raPath.y + raPath.height) - 2)))
      {
        raCueLine.setRect(raPath);
      }
      else if (pt.y <= (raPath.y + 2))
      {
        raCueLine.setRect(0, raPath.y, getWidth(), 2);
      }
      else
      {
        raCueLine.setRect(0, raPath.y + (int) raPath.getHeight(), getWidth(), 2);
      }

      g2.setColor(acceptedDrag ? colorCueOK : colorCueBad);
      g2.fill(raCueLine);
      // The cue line is added to the ghost area, so dragExit and the next dragOver also erase the
      // line.
      raGhost = raGhost.createUnion(raCueLine);
    } // dragOver

    protected boolean acceptOrRejectDrag(DropTargetDragEvent dtde)
    {
      // check for valid drag
      TreePath dropPath = getPathForRow(dropRow);
      if (dropPath == null)
      {
        return Boolean.FALSE;
      }

      // reject dropping onto the dragged node or one of its descendants
      for (TreePath pPath = dropPath; pPath != null; pPath = pPath.getParentPath())
      {
        if (sourceRow == getRowForPath(pPath))
        {
          return Boolean.FALSE;
        }
      }

      return Boolean.TRUE;
    }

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

    public void drop(DropTargetDropEvent dtde)
    {
      try
      {
        Transferable tr = dtde.getTransferable();
        DataFlavor[] flavors = tr.getTransferDataFlavors();

        // Each supported flavor is treated as a TreePath; a flavor that returns other data throws
        // a ClassCastException and the drop is rejected in the catch.
        for (int i = 0; i < flavors.length; i++)
        {
          if (tr.isDataFlavorSupported(flavors[i]))
          {
            if (doDrop(dtde, (javax.swing.tree.TreePath) tr.getTransferData(flavors[i])))
            {
              dropped();
              dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
              dtde.dropComplete(true);
            }
            else
            {
              dtde.rejectDrop();
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        dtde.rejectDrop();
      }
    } // drop

    private boolean doDrop(DropTargetDropEvent dtde, TreePath target)
    {
      DefaultMutableTreeNode parentNode = null;

      int parentIndex = 0;

      Point pt = dtde.getLocation();
      DropTargetContext dtc = dtde.getDropTargetContext();
      JTree tree = (JTree) dtc.getComponent();
      TreePath dropPath = tree.getClosestPathForLocation(pt.x, pt.y);

      // By default the node is inserted at the drop node position in the drop node's parent.
      DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode) dropPath.getLastPathComponent();
      if (dropNode == null)
      {
        return Boolean.FALSE;
      }

      TreePath parentPath = dropPath.getParentPath();
      if (parentPath != null)
      {
        parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        if (parentNode != null)
        {
          parentIndex = parentNode.getIndex(dropNode);
        }
      }

      DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) target.getLastPathComponent();
      Rectangle dropPathBounds = getPathBounds(dropPath);

      // The same two-pixel bands as the cue line: at or above y+2 inserts before the drop node; at
      // or below bottom-2 inserts after it (for rows 20 high at y=40, y<=42 means before and y>=58
      // means after).
      if (pt.y > (dropPathBounds.y + 2))
      {
        if (pt.y >= ((dropPathBounds.y + dropPathBounds.height) - 2))
        {
          // we are below the dropNode: insert after the drop node position
          parentIndex++;
        }
        else if (allowDrop(dropNode, targetNode))
        {
          // We are on top of the drop node: insert as its last child
          parentPath = dropPath;
          parentNode = dropNode;
          parentIndex = parentNode.getChildCount();
        }
        else if (dragEnterLocation.y < dropPathBounds.y)
        {
          // the drag entered above the drop node: insert after it
          parentIndex++;
        }
      }

      DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
      // targetNode is detached from its current parent through the model before it is inserted,
      // so dragDropEnd has nothing left to remove.
      if ((targetNode.getParent() != null) && (parentNode != null))
      {
        if ((targetNode.getParent() == parentNode) && (parentNode.getIndex(targetNode) < parentIndex))
        {
          parentIndex--;
        }
        model.removeNodeFromParent(targetNode);
      }
      model.insertNodeInto(targetNode, parentNode, parentIndex);
      oldNode = null;

      tree.expandPath(parentPath);

      return Boolean.TRUE;
    }

    public boolean isDragAcceptable(DropTargetDragEvent e)
    {
      if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
      {
        return false;
      }

      if (!e.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))
      {
        return false;
      }

      return true;
    }

    public boolean isDropAcceptable(DropTargetDropEvent e)
    {
      if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
      {
        return false;
      }

      if (!e.isDataFlavorSupported(TransferableTreePath.TREE_PATH_FLAVOR))
      {
        return false;
      }

      return true;
    }
  }

  /**
   * Autoscroll
   * 
   * @param pt cursor location
   */
  public void autoscroll(Point pt)
  {
    int row = getRowForLocation(pt.x, pt.y);

    if (row < 0)
    {
      return;
    }

    Rectangle bounds = getBounds();

    // The top margin scrolls one row up; anywhere else scrolls one row down, limited to the first
    // and last rows.
    if (((pt.y + bounds.y) <= AUTOSCROLL_MARGIN))
    {
      row = row <= 0 ? 0 : row - 1;
    }
    else
    {
      row = (row < (getRowCount() - 1)) ? row + 1 : row;
    }

    scrollRowToVisible(row);
  }

  /**
   * Autoscroll
   * 
   * @return Insets
   */
  public Insets getAutoscrollInsets()
  {
    Rectangle outer = getBounds();
    Rectangle inner = getParent().getBounds();
    // Each inset is the part of the tree hidden by the parent viewport on that side, plus the
    // margin, so scrolling triggers near the visible edges.
    return new Insets(inner.y - outer.y + (AUTOSCROLL_MARGIN), inner.x - outer.x
        + (AUTOSCROLL_MARGIN), outer.height - inner.height - inner.y + outer.y + (AUTOSCROLL_MARGIN),
        outer.width - inner.width - inner.x + outer.x + (AUTOSCROLL_MARGIN));
  } // getAutoscrollInsets

}
