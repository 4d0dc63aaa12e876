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
 * A JTree whose nodes can be moved by drag and drop.
 */
public class DraggableTree extends JTree
    implements TreeSelectionListener
             , DragGestureListener
             , DragSourceListener
             , Autoscroll
{

	TreePath dragPath;

    // the image that is dragged around
    BufferedImage dragImage;

    Point dragOffset = new Point();

    public TreePath selectedPath = null;

    JTree tree;

    DefaultMutableTreeNode dragNode;

    TreePathTransferable transferable; // the transferable for the tree path
    /**
     * The drag source used to initiate drag actions from a drag gesture.
     */
    DragSource dragSource;

    /**
     * The recognizer for the drag gesture used to signify initiation of a drag
     * action.
     */
    DragGestureRecognizer gestureRecognizer;

    static final int ZONE_NONE = 0;

    static final int ZONE_ITEM = 1;

    static final int ZONE_EDGE = 2;

    private static final int AUTOSCROLL_MARGIN = 12;

    /**
     * The tree is its own drag source and selection listener. A TreeDropListener handles drops
     * onto it.
     */
    public DraggableTree() {
        super();
        addTreeSelectionListener(this);
        tree = this;
        dragSource = DragSource.getDefaultDragSource();
        // add gesture recognizer and set initial acceptable source actions
        DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(
            tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
            // Removes one action bit from the recognizer's allowed source actions. Copy and move
            // remain.
            recognizer.setSourceActions(recognizer.getSourceActions()
                & ~4);

            // Registering the drop target with the component makes the tree accept drops.
            new DropTarget(this, new TreeDropListener());

    }


    /**
     * Empty hooks for subclasses: popup click (onMouse), Enter or double-click (onActivate), other
     * keys (onKey), and a finished drop (onDropCompleted).
     */
    public void onMouse(MouseEvent e) {
    }

    public void onActivate() {
    }

    public void onKey(KeyEvent keyEvent) {
    }

    public void valueChanged(TreeSelectionEvent e) {
    }

    public void onDropCompleted() {
    }
    
    @Override
    public void processKeyEvent(KeyEvent e) {
        int id = e.getKeyCode();
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (id == KeyEvent.VK_ENTER) {
                onActivate();
            }
            else {
                onKey(e);
            }
        }
        // Enter is never passed to JTree, so its default key handling does not run. Other keys
        // pass through unless a hook consumed them.
        if (!e.isConsumed() && id != KeyEvent.VK_ENTER) {
            super.processKeyEvent(e);
        }
    }
    // DragGestureListener interface method
    /**
     * a drag gesture has been recognized
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
        // find the selected path in the tree
        // and build a transferable for it.
        TreePath path = tree.getSelectionPath();
        // A path count of 1 is the root, which must not be moved.
        if ((path == null) || (path.getPathCount() <= 1)) {
            // if nothing, or root selected, nothing to do
            return;
        }
        // remember the path being dragged (because if it is being moved,
        // we will have to delete it later)
        dragNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        // The node is kept so dragDropEnd can detach it from its old parent after a successful
        // move.
        transferable = new TreePathTransferable(path);
        // start the drag!
        dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);
        // grab a snapshot image of the selected node
        dragImage = createDragImage(path, dge.getDragOrigin());
    }

    /**
     * This method returns a BufferedImage that contains a snapshot of the tree
     * node at tp, created using AlphaComposite to make the image 50%
     * transparent.
     */
    private BufferedImage createDragImage(TreePath tp, Point p) {
        Rectangle pathBounds = getPathBounds(tp);

        // The offset of the cursor within the cell. It keeps the drawn image positioned as it was
        // grabbed when dragOver repaints it.
        dragOffset.setLocation(p.x - pathBounds.x, p.y - pathBounds.y);

        DefaultTreeCellRenderer lbl = (DefaultTreeCellRenderer) getCellRenderer()
         .getTreeCellRendererComponent(this, tp
         .getLastPathComponent(), false, isExpanded(tp), getModel().isLeaf(
            tp.getLastPathComponent()), 0, false);

        lbl.setSize((int) pathBounds.getWidth(), (int) pathBounds.getHeight());
        BufferedImage dragImage = new BufferedImage((int) pathBounds.getWidth(),
         (int) pathBounds.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = dragImage.createGraphics();

        // Ask the cell renderer to paint itself into the BI
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC,
            0.5f));
        lbl.paint(g);

        // Now paint a gradient UNDER the drag 'image'
        // (draw a gradient filled rectangle covering the cell contents)
        // - gradient colors
        Color background = SystemColor.controlShadow;
        // The gradient fades from the shadow colour to fully transparent white across the tree
        // width.
        Color foreground = new Color(255, 255, 255, 0);

        Icon icon = lbl.getIcon();
        int iconsWidth = (icon == null ? 0 : icon.getIconWidth()
         + lbl.getIconTextGap());

        // DST_OVER paints the gradient behind the cell pixels already drawn.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
        g.setPaint(new GradientPaint(iconsWidth, 0, background, getWidth(), 0,
         foreground));
        g.fillRect(iconsWidth, 0, getWidth(), dragImage.getHeight());
        g.dispose();
        return dragImage;
    }


    // DragSourceListener interface method
    /**
     * @param dsde
     *        the drag source drop event
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // Copies keep the original node. Only a successful move removes it, and only after the
        // drop side has inserted a copy of it elsewhere.
        if (dsde.getDropSuccess() && (dsde.getDropAction() == DnDConstants.ACTION_MOVE)) {
            ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(dragNode);
        }

    }

    private static DefaultMutableTreeNode copyNode(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode copy = (DefaultMutableTreeNode) node.clone();
        for (int i = 0; i < node.getChildCount(); i++) {
            copy.add(copyNode((DefaultMutableTreeNode) node.getChildAt(i)));
        }
        return copy;
    }

    /**
     * Called when the cursor's "hotspot" enters the operable part of a drop site
     * for the DropTarget registered with this listener.
     * 
     * @param dsde
     */
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    /**
     * Callback from the drag source continually sending information about the
     * current dragging state of the cursor.
     * 
     * @param dsde
     */
    public void dragOver(DragSourceDragEvent dsde) {
        // get the drop action
        int dropAction = dsde.getDropAction();

        Cursor cursor = null;
        // Any action containing the move bit shows the move cursor; everything else shows copy.
        if ((dropAction & DnDConstants.ACTION_MOVE) > 0) {
            cursor = DragSource.DefaultMoveDrop;
        }
        else {
            cursor = DragSource.DefaultCopyDrop;
        }

        dsde.getDragSourceContext().setCursor(cursor);
    }

    /**
     * @param dsde
     *        the drag source drag event
     */
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * @param dsde
     *        the drag source session event
     */
    public void dragExit(DragSourceEvent dsde) {
    }

    /**
     * Checks to see what <code>ZONE_*</code> constant applies to the
     * specified location.
     * 
     * @param location
     *        the location
     * @return <code>ZONE_ITEM</code> if <code>location</code> is on the
     *         item of its row,
     *         <code>ZONE_EDGE</code> if <code>location</code> is left of
     *         the item,
     *         <code>ZONE_NONE</code> otherwise.
     */
    private int zoneAt(Point location) {
        // The closest row is used, so points to the right of or below the rows can still find a
        // path.
        int zone = ZONE_NONE;

        TreeUI ui = getUI();
        TreePath path = ui.getClosestPathForLocation(this, location.x, location.y);
        if (path != null) {
            Rectangle bounds = ui.getPathBounds(this, path);
            // Check <code>location</code> first to see if it is not below
            // the row. If it is not, check its subzones.
            if (location.y <= bounds.y + bounds.height) {
                if (location.x > bounds.x) {
                    // X is right of the item's left edge,
                    // so it is either on the item or past it.
                    if (location.x <= (bounds.x + bounds.width)) {
                        zone = ZONE_ITEM;
                    }
                }
                else {
                    zone = ZONE_EDGE;
                }
            }
        }
        return zone;
    }

    /**
     * Draws drop feedback directly on the tree's graphics and performs the insert on drop.
     */
    class TreeDropListener implements DropTargetListener {

        private Rectangle2D dropLine = new Rectangle2D.Float();

        private Rectangle2D dragBounds = new Rectangle2D.Float();

        private Color lineColor;

        private Point lastLocation = new Point();

        public TreeDropListener() {
            // The same shadow colour at alpha 64, so the drop line stays translucent.
            lineColor = new Color(SystemColor.controlShadow.getRed(),
             SystemColor.controlShadow.getGreen(), SystemColor.controlShadow
              .getBlue(), 64);
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            if (canAcceptDrag(dtde)) {
                dtde.acceptDrag(dtde.getDropAction());
            }
            else {
                dtde.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte) {
            if (!DragSource.isDragImageSupported()) {
                // The image is drawn by hand only when the platform cannot show drag images. That
                // area must then be repainted on exit.
                DraggableTree.this.repaint(dragBounds.getBounds());
            }
        }

        /**
         * WHen a DragOver happens, the image is translated, and a line is drawn
         * to indicate where the drop will occur.
         * 
         * @param dtde
         *        event
         */
        public void dragOver(DropTargetDragEvent dtde) {

            Point location = dtde.getLocation();

            // Skips redrawing when the cursor has not moved, which avoids flicker from repeated
            // events.
            if (location.equals(lastLocation)) {
                return;
            }

            lastLocation = location;

            Graphics2D g2 = (Graphics2D) DraggableTree.this.getGraphics();

            if (!DragSource.isDragImageSupported()) {
                // repair damage from previous image drawing
                DraggableTree.this.paintImmediately(dragBounds.getBounds());
                // This uses dragImage, which is set in dragGestureRecognized. This branch expects
                // the drag to come from this same tree.
                dragBounds.setRect(location.x - dragOffset.x, location.y
                 - dragOffset.y, dragImage.getWidth(), dragImage.getHeight());
                // draw the cached image at the current drag location
                g2.drawImage(dragImage, AffineTransform.getTranslateInstance(
                    dragBounds.getX(), dragBounds.getY()), null);
            }
            else {
                // repaint the line at previous location
                DraggableTree.this.paintImmediately(dropLine.getBounds());
            }
            TreePath path = DraggableTree.this.getClosestPathForLocation(location.x, location.y);
            Rectangle bounds = DraggableTree.this.getPathBounds(path);
            // A 2-pixel band at the top and bottom of a row means "between rows". The rest of the
            // row means "onto" it.
            if ((location.y > (bounds.y + 2))
             && (location.y < ((bounds.y + bounds.height) - 2))) {
                // drop on a path!
                dropLine.setRect(bounds);
            }
            else if (location.y <= (bounds.y + 2)) {
                // drop above a path - this is the normal one
                dropLine.setRect(0, bounds.y, DraggableTree.this.getWidth(), 2);
            }
            else {
                dropLine
                 .setRect(0,
                  bounds.y + (int) bounds.getHeight(), // drop below a path -
                                                       // this happens on the
                                                       // last line
                  DraggableTree.this.getWidth(), 2);
            }
            g2.setColor(lineColor);
            g2.fill(dropLine);
            // Merges the line into the damaged area so the next repair also erases the line.
            dragBounds = dragBounds.createUnion(dropLine);
        }

        /**
         * this changes the way the drop operation will be done
         */
        public void dropActionChanged(DropTargetDragEvent dtde) {
            if (!canAcceptDrag(dtde)) {
                dtde.rejectDrag();
            }
            else {
                dtde.acceptDrag(dtde.getDropAction());
            }
        }

        /**
         * do the drop!
         */
        public void drop(DropTargetDropEvent dtde) {

            Point location = dtde.getLocation();
            DropTargetContext dtc = dtde.getDropTargetContext();
            JTree tree = (JTree) dtc.getComponent();

            // The nearest row becomes the parent when dropping onto it, or its parent when
            // dropping between rows.
            TreePath parentpath = tree.getClosestPathForLocation(location.x, location.y);

            // adjust the parent path
            Rectangle bounds = DraggableTree.this.getPathBounds(parentpath);
            // A null path or the root also keeps the target itself, since the root has no parent
            // to fall back on.
            if (((location.y > (bounds.y + 2)) && (location.y < ((bounds.y + bounds.height) - 2)))
             || ((parentpath == null) || (parentpath.getParentPath() == null))) {
                // drop ON a TreePath - it becomes a child
            }
            else {
                // drop BETWEEN or AFTER a TreePath - it becomes a sibling
                parentpath = parentpath.getParentPath();
            }

            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentpath
             .getLastPathComponent();
            if (parent == null) {
                dtde.rejectDrop();
                return;
            }

            try {
                Transferable tr = dtde.getTransferable();
                DataFlavor[] flavors = tr.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    if (tr.isDataFlavorSupported(flavors[i])) {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                        Object o = tr.getTransferData(flavors[i]);
                        TreePath pathElement = (TreePath) o;
                        // A node dropped on its current parent, on itself or inside itself is
                        // skipped. If no other flavor applies, the drop is rejected.
                        if (pathElement.getParentPath().equals(parentpath)
                         || pathElement.isDescendant(parentpath)) {
                            // already a child of the target
                            continue;
                        }
                        else {
                            DefaultMutableTreeNode draggedPart = (DefaultMutableTreeNode) pathElement
                             .getLastPathComponent();

                            DefaultTreeModel model = (DefaultTreeModel) tree
                             .getModel();
                            // Always inserts as the first child, whatever the exact drop position
                            // was. A copy of the node is inserted; for a move, the source's
                            // dragDropEnd then removes the original.
                            model.insertNodeInto(copyNode(draggedPart), parent, 0);
                            DraggableTree.this.onDropCompleted();
                            dtde.dropComplete(true);
                            return;
                        }
                    }
                }
            }
            catch (Exception nu_iotfe) {
            	nu_iotfe.printStackTrace();
            }
            dtde.rejectDrop();
        }

        public boolean canAcceptDrag(DropTargetDragEvent dtde) {
            if (((dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
             && (dtde.isDataFlavorSupported(TreePathTransferable.treePathFlavor))) {
                return true;
            }
            return false;
        }

        public boolean canAcceptDrop(DropTargetDropEvent dtde) {
            if (((dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
             && (dtde.isDataFlavorSupported(TreePathTransferable.treePathFlavor))) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        // The zone is computed before handling. Popup triggers and double-clicks on an item bypass
        // JTree's handling, so a double-click does not toggle expansion.
        int zone = zoneAt(e.getPoint());
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            requestFocus();
        }
        if (zone == ZONE_ITEM) {
            if (e.isPopupTrigger()) {
                // Selects the clicked row so the popup applies to it.
                setSelectionPath(getClosestPathForLocation(e.getX(), e.getY()));
                onMouse(e);
            }
            else if (e.getClickCount() == 2) {
                if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                    onActivate();
                }
            }
            else {
                super.processMouseEvent(e);
            }
        }
        else {
            super.processMouseEvent(e);
        }
    }


    public void autoscroll(Point cursorLocn) {
        int row = getRowForLocation(cursorLocn.x, cursorLocn.y);
        if (row < 0) {
            return;
        }
        Rectangle r = getBounds();
        int topRow;
        // Near the top margin the tree scrolls up one row; otherwise it scrolls down one row,
        // clamped to the first and last rows.
        if (cursorLocn.y + r.y <= AUTOSCROLL_MARGIN) {
            topRow = (row <= 0) ? 0 : row - 1;
            scrollRowToVisible(topRow);
        }
        else {
            topRow = (row < getRowCount() - 1) ? row + 1 : row;
            scrollRowToVisible(topRow);
        }
    }


    public Insets getAutoscrollInsets() {
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();
        // The insets are the distance from each visible edge of the parent plus a 12-pixel margin.
        // Autoscroll fires when the cursor enters that band.
        return new Insets(inner.y - outer.y + AUTOSCROLL_MARGIN, inner.x
         - outer.x + AUTOSCROLL_MARGIN, outer.height - inner.height
         - inner.y + outer.y + AUTOSCROLL_MARGIN, outer.width - inner.width
         - inner.x + outer.x + AUTOSCROLL_MARGIN);
    }

}
