/*
 * Base for game objects with a screen position, a height and three auxiliary counters. Its drift,
 * update and draw hooks do nothing, and isActive reports false.
 */
package torlatix;

import javax.microedition.lcdui.Graphics;

// 动作
public class Actor {
    int screenX;
    int screenY;
    int height;
    int auxCount;
    int auxIndex;
    int auxValue;
    static final int MODE_NONE = 0;
    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;

    public void drift() {
    }

    public boolean isActive() {
        return false;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }
}
