package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/** The list editor with a pruned button set, as its constructor allows. */
class Part013ListEditorTest {

	static class Item implements ListItemIdentifier {
		int id = -1;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public int getMaxId() { return 4; }
		public ImageIcon getIcon() { return null; }
	}

	@Test
	void prunedButtonSetAddsAndSelectsItems() {
		ListEditor editor = new ListEditor(null, 4, new String[] { ListEditor.ACTION_ADD, ListEditor.ACTION_CLEAR });
		editor.addItem(new Item());
		editor.addItem(new Item());
		assertEquals(2, editor.getItemCount());
		assertEquals(1, editor.getSelectedIndex());
	}
}
