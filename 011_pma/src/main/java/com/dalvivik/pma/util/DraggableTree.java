/*
 * A Swing tree whose nodes can be dragged onto other nodes of a tree built from
 * DefaultMutableTreeNode and DefaultTreeModel. A drag gesture on the selected non-root path wraps
 * that path in a TreePathTransferable. The drop handler picks the target from the row under the
 * pointer and inserts a deep copy there. On a successful move, dragDropEnd then removes the
 * original, so copy and move share the same insert step. Enter and double-clicks on a row call
 * activate, and popup triggers select the row before calling handlePopup; these hooks, handleKey
 * and onNodeMoved are empty here and can be overridden.
 */
package com.dalvivik.pma.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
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
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class DraggableTree extends JTree implements TreeSelectionListener,
      DragGestureListener, DragSourceListener,Autoscroll {

  // drag
  DefaultMutableTreeNode dragNode;
  TreePath dragPath;
  TreePathTransferable transferable;
  DragSource dragSource;
  DragGestureRecognizer dragRecognizer;
  JTree tree;
  /**
   * Snapshot of the dragged row; the drop handler paints it by hand only when the platform lacks
   * native drag-image support.
   */
  BufferedImage dragImage;
  /**
   * Pointer position relative to the dragged row's top-left corner, set in createDragImage, so the
   * hand-painted image keeps the same grab point.
   */
  Point dragOffset = new Point();
  public TreePath selectedPath = null;
  
  public DraggableTree(){
    super();

    // drag
    addTreeSelectionListener(this);
    // The listener methods reach the component through tree, which is this same instance.
    tree = this;
    dragSource = DragSource.getDefaultDragSource();
    DragGestureRecognizer dr = dragSource.createDefaultDragGestureRecognizer(
        tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
    // clear the BUTTON3_MASK bit from the source actions
    dr.setSourceActions(dr.getSourceActions() & ~InputEvent.BUTTON3_MASK);

    // drop
    DropTarget dropTarget = new DropTarget(this, new TreeDropHandler());
    
  }

  public void handlePopup(MouseEvent e) {
  }

  public void activate() {
  }
  public void handleKey(KeyEvent  e) {
  }
  public void onNodeMoved(){
  }
  
  @Override
  public void processKeyEvent(KeyEvent e) {
    int id = e.getID();
    int key = e.getKeyCode();
    
    
    // Enter on key press calls activate, and other pressed keys go to handleKey.
    if (id==KeyEvent.KEY_PRESSED){
      if (key == KeyEvent.VK_ENTER)
      {
        activate();
      }
      else 
        handleKey(e);
    }
    // Enter never reaches JTree's own key handling, for any event type; other keys reach it only
    // if a hook has not consumed the event.
    if (!e.isConsumed())
      if (key!=KeyEvent.VK_ENTER) 
        super.processKeyEvent(e);
  }
  
 
  // DragGestureListener
  public void dragGestureRecognized(DragGestureEvent dge) {
    // The drag uses the current selection, not the path under the gesture; nothing is dragged with
    // no selection or with only the root (path count 1) selected.
    TreePath path = tree.getSelectionPath();
    if (path == null)
      return;
    if (path.getPathCount() <= 1) { // can't drag root node
      return;
    }
    // Kept so dragDropEnd can detach this node after a successful move.
    dragNode = (DefaultMutableTreeNode) path.getLastPathComponent();
    transferable = new TreePathTransferable(path);

    dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);
    // Built after startDrag; the drop handler's dragOver reads it together with dragOffset when
    // drawing by hand.
    dragImage = createDragImage(path, dge.getDragOrigin());
  }

  // Create an image of the item being dragged

  private BufferedImage createDragImage(TreePath path, Point dragOrigin) {

    // Example: a row whose bounds start at (40,20), grabbed at (55,28), gives a dragOffset of
    // (15,8).
    Rectangle pathBounds = getPathBounds(path);
    dragOffset.setLocation(dragOrigin.x - pathBounds.x, dragOrigin.y
        - pathBounds.y);
    TreeCellRenderer r = getCellRenderer();
    Object lastPath = path.getLastPathComponent();
    // Renders the node as unselected and unfocused; the cast requires the tree's renderer to be a
    // DefaultTreeCellRenderer or a subclass of it.
    DefaultTreeCellRenderer dragRenderer = (DefaultTreeCellRenderer) r
        .getTreeCellRendererComponent(this, lastPath, false, isExpanded(path),
            getModel().isLeaf(lastPath), 0, false);
    dragRenderer.setSize((int) pathBounds.getWidth(), (int) pathBounds
        .getHeight());

    BufferedImage image = new BufferedImage((int) pathBounds.getWidth(),
        (int) pathBounds.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

    Graphics2D g = image.createGraphics();
    // SRC at half alpha replaces the image pixels with the renderer output at 50% opacity.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
    dragRenderer.paint(g);

    Icon icon = dragRenderer.getIcon();
    // The gradient starts past the icon and its gap, so only the text fades; for example, a
    // 16-pixel icon with a 4-pixel gap starts it at x=20.
    int offset = (icon == null) ? 0 : icon.getIconWidth()
        + dragRenderer.getIconTextGap();
    // fade the text part of the image out towards the right
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
    GradientPaint painter = new GradientPaint(offset, 0f,
        SystemColor.controlShadow, getWidth(), 0f, new Color(255, 255, 255, 0));
    g.setPaint(painter);
    // DST_OVER paints the gradient beneath the existing pixels, so it shows only where the row
    // image is transparent or partly transparent.
    g.fillRect(offset, 0, getWidth(), image.getHeight());
    g.dispose();
    return image;
  }

  // Copies a node and its whole subtree, leaving the original untouched.
  private static DefaultMutableTreeNode copyNode(DefaultMutableTreeNode n) {
    // clone gives a node with the same user object but no parent or children, so each child is
    // copied recursively and appended in its original order.
    DefaultMutableTreeNode c = (DefaultMutableTreeNode) n.clone();
    for (int i = 0; i < n.getChildCount(); i++)
      c.add(copyNode((DefaultMutableTreeNode) n.getChildAt(i)));
    return c;
  }

  // DragSourceListener

  public void dragDropEnd(DragSourceDropEvent dsde) {
    // Only a successful MOVE removes the original node, because drop has already inserted the
    // copy; a copy action leaves the original in place.
    if (dsde.getDropSuccess()) {
      int action = dsde.getDropAction();
      if (action == DnDConstants.ACTION_MOVE) {
        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(dragNode);
      }

    }
  }

  public void dragEnter(DragSourceDragEvent dsde) {
  }

  public void dragOver(DragSourceDragEvent dsde) {
    int action = dsde.getDropAction();
    // This is a bitwise test, so any action with the move bit shows the move cursor and every
    // other action shows the copy cursor.
    if ((action & DnDConstants.ACTION_MOVE) > 0) { // any part of action is
      // move
      Cursor cursor = DragSource.DefaultMoveDrop;
      DragSourceContext ctx = dsde.getDragSourceContext();
      ctx.setCursor(cursor);
    } else {
      Cursor cursor = DragSource.DefaultCopyDrop;
      DragSourceContext ctx = dsde.getDragSourceContext();
      ctx.setCursor(cursor);
    }
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  public void dragExit(DragSourceEvent dse) {
  }

  /**
   * Results of getRegionAt: NONE means below or to the right of the closest row, INDENT left of
   * its bounds, and ROW within the row itself.
   */
  static final int REGION_NONE = 0;
  static final int REGION_ROW = 1;
  static final int REGION_INDENT = 2;

  
  // find which part of a row the point is in

  private int getRegionAt(Point p) {
    int region = REGION_NONE;
    TreeUI treeUI = getUI();
    // The closest path can belong to a row the point is not in; the bounds checks below narrow
    // that down.
    TreePath path = treeUI.getClosestPathForLocation(this, p.x, p.y);
    if (path != null) {
      Rectangle bounds = treeUI.getPathBounds(this, path);
      if (p.y <= (bounds.y + bounds.height)) {
        if (p.x <= bounds.x)
          region = REGION_INDENT;
        else if (p.x <= bounds.x + bounds.width)
          region = REGION_ROW;
      }
    }
    return region;
  }

  public void processMouseEvent(MouseEvent e) {
    int id = e.getID();
     
    // Only events inside a row's bounds get special handling; events in the indent or in empty
    // space go straight to JTree.
    int region = getRegionAt(e.getPoint());
    if (id == MouseEvent.MOUSE_CLICKED) {
      requestFocus();
    }
    if (region == REGION_ROW) {
      if (e.isPopupTrigger()) {
        // The row under the pointer is selected before the hook runs, so handlePopup can read the
        // selection.
        setSelectionPath(getClosestPathForLocation(e.getX(), e.getY()));
        handlePopup(e);
      } else if (e.getClickCount() == 2) {
        if (id == MouseEvent.MOUSE_CLICKED)
          activate();
      } else {
        super.processMouseEvent(e);
      }
    } else {
      super.processMouseEvent(e);
    }
  }
  //Supports Autoscrolling
  public void autoscroll(Point pt) {

    // Scrolls one row past the row under the point, up or down, clamped to the first and last
    // rows; a point that is not on any row does nothing.
    int row = getRowForLocation(pt.x, pt.y);
    if (row < 0)
      return;

    Rectangle outer = getBounds();
    // Adding the tree's y, which is negative when a viewport has scrolled it down, converts the
    // point to visible coordinates for the top-margin test.
    if (pt.y + outer.y <= AUTOSCROLL_MARGIN) {
      // Scroll Up
      row = row <= 0 ? 0 : row - 1;
    } else {
      // Scroll Down
      row = row < (getRowCount() - 1) ? row + 1 : row;
    }
    scrollRowToVisible(row);
  }

  // Required methods for autoscrolling.
  public Insets getAutoscrollInsets() {
    Rectangle outer = getBounds();
    Rectangle inner = getParent().getBounds();
    // Each inset runs from the tree's full bounds to the parent's visible area, plus the margin;
    // for example, a tree at y=-100 in a parent at y=0 gets a top inset of 0-(-100)+12=112.
    return new Insets(inner.y - outer.y + AUTOSCROLL_MARGIN, inner.x - outer.x
        + AUTOSCROLL_MARGIN, outer.height - inner.height - inner.y + outer.y
        + AUTOSCROLL_MARGIN, outer.width - inner.width - inner.x + outer.x
        + AUTOSCROLL_MARGIN);
  }

  // Define a constant for the autoscroll
  private static final int AUTOSCROLL_MARGIN = 12;

  // DropTarget listener
  class TreeDropHandler implements DropTargetListener {
    // persistent for reuse
    private Rectangle2D indicatorRect = new Rectangle2D.Float();
    // 'dirtyRect' (in tree coords) is the area most recently affected by
    // drawing the drag image or location; initially it is empty
    private Rectangle2D dirtyRect = new Rectangle2D.Float();
    private Color indicatorColor;
    private Point lastLocation = new Point();

    public TreeDropHandler() { // sets up the drop indicator color
      // This is controlShadow at alpha 64 of 255, so the indicator tints rows without hiding them.
      indicatorColor = new Color(SystemColor.controlShadow.getRed(),
          SystemColor.controlShadow.getGreen(),
          SystemColor.controlShadow.getBlue(), 64);

    }

    public void dragEnter(DropTargetDragEvent e) {
      if (isDragAcceptable(e))
        e.acceptDrag(e.getDropAction());
      else
        e.rejectDrag();
    }

    public void dragExit(DropTargetEvent e) {
      if (!DragSource.isDragImageSupported()) {
        repaint(dirtyRect.getBounds());
      } // else nothing to do
    }

    public void dragOver(DropTargetDragEvent e) {
      Point location = e.getLocation();
      // lastLocation lets repeated events at the same point skip all repainting.
      if (location.equals(lastLocation)) { // nothing to do in this case
        return;
      } else
        lastLocation = location;

      // Draws straight onto the component's graphics, first repainting the previous area to erase
      // the old image or indicator, then painting the new ones.
      Graphics2D g = (Graphics2D) getGraphics();
      if (!DragSource.isDragImageSupported()) {
        paintImmediately(dirtyRect.getBounds());
        // paintImmediately forces the tree to repaint itself
        // before returning forcing the drag image to be
        // redrawn at the correct location
        // set the dirty rect to the current unscrolled location
        dirtyRect.setRect(location.x - dragOffset.x, location.y - dragOffset.y,
            dragImage.getWidth(), dragImage.getHeight());
        g.drawImage(dragImage, AffineTransform.getTranslateInstance(dirtyRect
            .getX(), dirtyRect.getY()), null);
      } else
        paintImmediately(indicatorRect.getBounds());

      // The pointer more than 2 pixels inside a row highlights the whole row; near either edge, a
      // 2-pixel line spans the width. For example, with a row at y=20 and height 18, y=30
      // highlights it, y=21 draws a line at 20, and y=37 draws one at 38.
      TreePath target = getClosestPathForLocation(location.x, location.y);
      Rectangle targetrect = getPathBounds(target);
      if ((location.y > targetrect.y + 2)
          && (location.y < (targetrect.y + targetrect.height - 2))) {
        indicatorRect.setRect(targetrect);
      } else if (location.y <= targetrect.y + 2) // location.y
        indicatorRect.setRect(0, targetrect.y, getWidth(), 2);
      else
        // location.y >= targetrect.y + targetrect.height - 2
        indicatorRect.setRect(0, targetrect.y + (int) targetrect.getHeight(),
            getWidth(), 2);
      g.setColor(indicatorColor);
      g.fill(indicatorRect);

      // dirtyRect grows to cover the indicator, so the next repaint erases the indicator as well.
      dirtyRect = dirtyRect.createUnion(indicatorRect);
    }

    public void dropActionChanged(DropTargetDragEvent e) {
      if (!isDragAcceptable(e))
        e.rejectDrag();
      else
        e.acceptDrag(e.getDropAction());
    }

    public void drop(DropTargetDropEvent e) {
      Point location = e.getLocation();
      JTree targetTree = (JTree) e.getDropTargetContext().getComponent();
      TreePath target = targetTree.getClosestPathForLocation(location.x,
          location.y);
      Rectangle targetrect = DraggableTree.this.getPathBounds(target);
      // Uses the same 2-pixel edge zones as dragOver: a drop near a row's edge targets that row's
      // parent, and a drop inside the row targets the row itself; the root has no parent, so it
      // stays the target.
      if ( ((location.y <= targetrect.y + 2) 
          || (location.y >= (targetrect.y + targetrect.height - 2)) )
          && target!=null 
          && target.getParentPath()!=null){
        target = target.getParentPath();
      }
      
      DefaultMutableTreeNode targetNode =
         (DefaultMutableTreeNode)target.getLastPathComponent();
      
      
      if(targetNode!= null) {
        try {
          Transferable tr = e.getTransferable();

          DataFlavor flavors[] = tr.getTransferDataFlavors();
          // The first supported flavor is read as a TreePath; that flavor is skipped if the target
          // is the dragged node's current parent, or the node itself or one of its descendants.
          // When no flavor remains, the drop is rejected.
          for (int i = 0; i < flavors.length; i++) {
            if (tr.isDataFlavorSupported(flavors[i])) {
              e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
              TreePath p = (TreePath) tr.getTransferData(flavors[i]);

              // prevent copy onto same parent
              if (p.getParentPath().equals(target)){
                continue;
              }
              
              DefaultMutableTreeNode node = (DefaultMutableTreeNode) p
              .getLastPathComponent();
              if (node.isNodeDescendant(targetNode)){
                continue;
              }
              DefaultTreeModel model = (DefaultTreeModel) targetTree.getModel();
              // A copy of the node is always inserted as the first child; the original stays with
              // its old parent until a completed move removes it.
              model.insertNodeInto(copyNode(node), targetNode, 0);
              
              // onNodeMoved also runs for copy drops, before dragDropEnd removes any original.
              onNodeMoved();
              e.dropComplete(true);
              return;
            }
          }
        } catch (Exception ex) {
           // Any failure while reading or inserting is printed, then the method falls through to
           // rejectDrop.
           ex.printStackTrace();
        }
      }

      e.rejectDrop();
    }

    public boolean isDragAcceptable(DropTargetDragEvent e) {
      // Accepts only copy or move actions that carry the TreePathTransferable flavor; dragEnter
      // and dropActionChanged use this check.
      if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
        return false;
      if (e.isDataFlavorSupported(TreePathTransferable.TREE_PATH_FLAVOR))
        return true;
      return false;
    }

    /**
     * Applies the same test as isDragAcceptable to drop events.
     */
    public boolean isDropAcceptable(DropTargetDropEvent e) {
      if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
        return false;
      }
      if (e.isDataFlavorSupported(TreePathTransferable.TREE_PATH_FLAVOR))
        return true;
      return false;
    }
  } // end Helper Class
 
  public void valueChanged(TreeSelectionEvent e) {
  }
}
