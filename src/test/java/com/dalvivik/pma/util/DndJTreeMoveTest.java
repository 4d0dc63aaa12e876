package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Moving a node by drag and drop within the tree. */
class DndJTreeMoveTest {

    @Test
    void nodeMovedToAnotherGroupStaysThere() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("All");
        DefaultMutableTreeNode from = new DefaultMutableTreeNode("Office");
        DefaultMutableTreeNode to = new DefaultMutableTreeNode("Plant");
        DefaultMutableTreeNode printer = new DefaultMutableTreeNode("T5000");
        root.add(from);
        root.add(to);
        from.add(printer);
        DndJTree tree = new DndJTree();
        DefaultTreeModel model = new DefaultTreeModel(root);
        tree.setModel(model);

        // the drag starts at the printer, the drop inserts it into the other group
        tree.oldNode = printer;
        tree.dragSourcePath = new TreePath(new Object[] {root, from, printer});
        model.insertNodeInto(printer, to, 0);

        DragGestureRecognizer dgr = DragSource.getDefaultDragSource()
            .createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_MOVE, e -> { });
        DragGestureEvent dge = new DragGestureEvent(dgr, DnDConstants.ACTION_MOVE, new Point(1, 1),
            List.of(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, 0, 0, 1, 1, 0, false)));
        DragSourceContext dsc = new DragSourceContext(dge, DragSource.DefaultMoveDrop, null, null,
            new StringSelection("T5000"), tree);
        tree.dragDropEnd(new DragSourceDropEvent(dsc, DnDConstants.ACTION_MOVE, true));

        assertSame(to, printer.getParent());
    }
}
