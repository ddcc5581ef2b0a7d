/*
 * Entry point: the constructor builds a PurchaseScreen and calls onInit, startApp shows it, and
 * the static instance lets quit call destroyApp and notifyDestroyed from any class.
 */
package renrelix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

    RenreLixCanvas screen;
	static MyMIDlet instance;
	
    public MyMIDlet() {
		instance = this;
        screen = new PurchaseScreen(this);
        screen.onInit();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
	
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}	
}
