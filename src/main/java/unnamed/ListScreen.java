package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import screen.GameView;

public final class ListScreen extends ItemList {
	private boolean useHeldAction = true;
	/**
	 * Set by Panel.createRow: a tab bar tells its listener when left or right moves it to another
	 * tab, so the page shows that tab's list.
	 */
	public boolean tabBar;

	public ListScreen() {
		this.highlightFill = false;
		this.selectableItems = new Vector();
		this.font = Input.labelFont;
	}

	@Override
	public final void processKeys() {
		// useHeldAction is always true here, so the switch reads heldAction. The left/right step and
		// the select still check repeatAction, so they act once a press: a held key only scrolls.
		int action = GameView.repeatAction;
		if (this.useHeldAction) {
			action = GameView.heldAction;
		}
		switch (action) {
			case Canvas.UP: {
				if (this.scrollMode) {
					// UP and DOWN scroll by 4 px up or down, clamped to the content height.
					this.scrollY = LevelScreen.clampScroll(this.cycleSelection, this.scrollY, -4, this.viewHeight, this.contentHeight);
				}
				break;
			}
			case Canvas.LEFT:
			case Canvas.RIGHT: {
				if (GameView.repeatAction == Canvas.LEFT) {
					--this.selectedIndex;
				} else if (GameView.repeatAction == Canvas.RIGHT) {
					++this.selectedIndex;
				}
				this.scrollToSelection();
				if (this.tabBar && this.listener != null) {
					this.listener.onAction(this, this.selectedIndex);
				}
				break;
			}
			case Canvas.DOWN: {
				if (this.scrollMode) {
					this.scrollY = LevelScreen.clampScroll(this.loopAround, this.scrollY, 4, this.viewHeight, this.contentHeight);
				}
				break;
			}
			case Canvas.FIRE: {
				if (this.listener != null && GameView.repeatAction == Canvas.FIRE) {
					this.listener.onAction(this, this.selectedIndex);
				}
				break;
			}
		}
	}

	@Override
	public final void updatePointerSelection() {
		if (this.focusedItem != null) {
			Geometry.log(new StringBuffer().append("  ").append(this.focusedItem).toString());
			this.focusedItem.pointerPressed();
		}
		int cx;
		int cy;
		// a pending tap position is used once and then cleared
		if (GameView.pendingTapY != -1) {
			cx = GameView.pointerX - this.originX;
			cy = GameView.pendingTapY - this.originY + this.scrollY;
			GameView.pendingTapY = -1;
			if (!Geometry.contains(cx, cy - this.scrollY, 0, 0, this.contentWidth, this.viewHeight)) {
				return;
			}
		} else {
			// The live pointer is made relative to the list by removing the graphics translation.
			// Points outside the visible area are dropped before the scroll offset is added.
			cx = GameView.pointerX - GameView.graphics.getTranslateX() - this.originX;
			int rawY = GameView.pointerY - GameView.graphics.getTranslateY() - this.originY;
			if (!Geometry.contains(cx, rawY, 0, 0, this.contentWidth, this.viewHeight)) {
				return;
			}
			cy = rawY + this.scrollY;
		}
		short found = -1;
		for (short i = 0; i < this.selectableItems.size(); ++i) {
			BaseItem item = (BaseItem)this.selectableItems.elementAt(i);
			// With highlightFill a hit covers the whole row width; otherwise the item's own bounds
			// decide. The first match wins.
			if (this.highlightFill) {
				if (!Geometry.contains(cx, cy, this.paddingLeft, item.y, this.contentWidth, item.height)) continue;
				found = i;
				break;
			}
			if (!item.contains(cx, cy)) continue;
			found = i;
			break;
		}
		if (found != -1) {
			// A tap on a new item selects it and refreshes it. A tap on the item already
			// selected only refreshes it.
			boolean selectionChanged = this.selectedIndex != found;
			this.selectIndex(found);
			if (selectionChanged) {
				this.refreshSelection(true);
			} else {
				this.refreshSelection(true);
			}
		}
	}

	/**
	 * Builds one item per wrapped line, each drawn in the given font.
	 */
	public static final ListScreen createList(String text, int width, Font labelFont) {
		ListScreen lab;
		(lab = new ListScreen()).font = labelFont;
		String[] parts = Geometry.splitText(text, labelFont, width);
		for (int i = 0; i < parts.length; ++i) {
			BaseItem item = lab.addItem(parts[i]);
			item.font = labelFont;
		}
		return lab;
	}

	@Override
	public final void pointerPressed() {
		this.clearItems();
		super.pointerPressed();
	}

	@Override
	public final void pointerReleased() {
		this.clearItems();
		super.pointerReleased();
	}

	/**
	 * Selection and focus are cleared before the base show and soft-key handling run.
	 */
	private void clearItems() {
		this.selectIndex(-1);
		this.focusedItem = null;
	}
}
