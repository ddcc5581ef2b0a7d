/*
 * Starts the application: the constructor stores the static instance, builds the menu canvas and
 * starts its game, startApp shows that canvas, and exitApp shuts down through the stored instance.
 */
package torlatix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
    static MyMIDlet instance = null;

    RenreLixCanvas screen;

    public MyMIDlet() {
        instance = this;
        screen = new MenuCanvas(this);
        screen.startGame();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

}
