/*
 * Menu tree node with an id, an ordered list of child nodes, the selected child index and the
 * index of the first visible child. Callers move the selection with selectNext, selectPrevious or
 * selectChildById and then call scrollBy with the number of visible rows to keep the selection in
 * view.
 */
package util;

public final class MenuNode {
	private boolean dirty;

	private ObjectList children;
	private int nodeId;
	private short selectedIndex;
	private short offset;

	public MenuNode(MenuNode parent, int id) {
		this.children = new ObjectList();
		this.nodeId = id;
		this.dirty = false;
	}

	/**
	 * Returns how many rows to draw. Example with ten children and four rows: a selection of 8
	 * below a window at 0 moves the offset to 8, then the bottom clamp pulls it back to 6 so rows
	 * 6 to 9 show.
	 */
	public final int scrollBy(int amount) {
		if (amount >= children.size()) {
			offset = 0;
			return children.size();
		}
		// Selection above the window: moves the window up by a page, but no further than the
		// selection and not below 0.
		if (offset > selectedIndex) {
			offset = (short) Math.min(offset - amount, selectedIndex);
			if (offset < 0)
				offset = 0;
		} else if (offset + amount <= selectedIndex) {
			offset = selectedIndex;
		}
		if (offset + amount > children.size())
			offset = (short) (children.size() - amount);

		return amount;
	}

	public final void clearChildren() {
		children.removeAllElements();
		reset();
	}

	public final MenuNode addChild(int id) {
		MenuNode child = new MenuNode(this, id);
		children.addElement(child);
		return child;
	}

	public final void addChildren(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			MenuNode child = new MenuNode(this, ids[i]);
			children.addElement(child);
		}
	}

	public final void addChildren(short[] ids) {
		for (int i = 0; i < ids.length; i++) {
			MenuNode child = new MenuNode(this, ids[i]);
			children.addElement(child);
		}
	}

	public final void reset() {
		offset = 0;
		selectedIndex = 0;
	}

	public final MenuNode findChild(int id) {
		for (int i = 0; i < children.size(); i++) {
			MenuNode child = (MenuNode) children.elementAt(i);
			if (child.nodeId == id) {
				return child;
			}
		}
		return null;
	}

	public final int getChildCount() {
		return children.size();
	}

	public final MenuNode getChild(int index) {
		return (MenuNode) children.elementAt(index);
	}

	public final int getNodeId() {
		return nodeId;
	}

	public final short getOffset() {
		return offset;
	}

	public final short getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex(short index) {
		this.selectedIndex = index;
	}

	public final void selectChildById(int id) {
		short index = -1;
		for (int i = 0; i < children.size(); i++) {
			MenuNode child = (MenuNode) children.elementAt(i);
			if (child.nodeId == id) {
				index = (short) i;
				break;
			}
		}
		// An unknown id leaves the selection unchanged.
		if (index >= 0)
			selectedIndex = index;
	}

	public final MenuNode getSelectedChild() {
		// On a node with no children elementAt throws.
		return (MenuNode) children.elementAt(selectedIndex);
	}

	public final void selectNext(boolean wrap) {
		if (children.isEmpty()) {
			return;
		}
		selectedIndex++;
		if (selectedIndex >= children.size()) {
			// Without wrap the index stops at the last child.
			if (wrap) {
				selectedIndex = 0;
			} else {
				selectedIndex = (byte) (children.size() - 1);
			}
		}
	}

	public final void selectPrevious(boolean wrap) {
		if (children.isEmpty()) {
			return;
		}
		selectedIndex--;
		if (selectedIndex < 0) {
			if (wrap) {
				selectedIndex = (byte) (children.size() - 1);
			} else {
				selectedIndex = 0;
			}
		}
	}
}
