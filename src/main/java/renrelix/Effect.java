/*
 * Base for everything in the canvas effects array. It carries the shared position fields screenX,
 * depth and height plus aux counters, and gives empty defaults that ships, shells and missiles
 * override.
 */
package renrelix;

import javax.microedition.lcdui.Graphics;

// 效果：海面上所有会动的物体（船、炮弹、导弹）
public class Effect {
	int screenX;
	int depth;
	int height;
	int auxCount;
	int auxIndex;
	int auxValue;
	static final int MODE_NONE = 0;
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;

	/**
	 * Defaults do nothing, and a plain Effect never reports itself active.
	 */
	public void wrapScroll() {
	}

	public boolean isActive() {
		return false;
	}

	public void update() {
	}

	public void draw(Graphics g) {
	}
}
