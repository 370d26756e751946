package com.obbetia.skyclientcenter.videolist.view.slidedraglistview;

/**
 * How rows of a SlideAndDragListView behave while dragged: whether the dragged row turns
 * translucent, and whether it may be dragged past the list's ends.
 */
public class Menu {

	private final boolean transparentWhileDragging;
	private final boolean dragOverEnds;

	public Menu(boolean transparentWhileDragging, boolean dragOverEnds) {
		this.transparentWhileDragging = transparentWhileDragging;
		this.dragOverEnds = dragOverEnds;
	}

	public boolean isTransparentWhileDragging() {
		return transparentWhileDragging;
	}

	public boolean isDragOverEnds() {
		return dragOverEnds;
	}
}
