/*
 * Boots the emulator headless inside the test JVM and drives the MIDlet through its display. Key
 * presses, held keys and soft commands go in through DisplayAccess, and waitFor polls until the
 * game reaches a state. Every input is followed by a short sleep so the MIDlet's own threads can
 * act before the next step; the tests rely on this instead of explicit synchronisation.
 */
package seabattle;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Starts a MIDlet the way the emulator does (org.microemu.app.Headless, in this JVM) and works its
 * keys and soft commands as the phone's keypad would.
 */
public final class Phone {
    /**
     * Negative codes for the game and soft keys; the tests pass digit keys as their characters,
     * such as '7'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

    private Phone() {
    }

    /** Starts the MIDlet; "--rms", "file" keeps its record stores under user.home between starts. */
    public static MIDlet start(String midletClass, String... options) throws Exception {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        // The MIDlet class name goes last. The system class loader means the classes the MIDlet
        // runs are the ones the tests read, such as MyMIDlet.instance.
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = midletClass;
        org.microemu.app.Headless.main(args);
        // start returns only once a MIDlet is current and has a displayable.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the phone handle it. */
    public static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(60);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    public static void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    /** Chooses the current screen's soft command with this label, once the screen shows it. */
    public static void command(String label) throws Exception {
        Command[] found = new Command[1];
        // Polls because a screen's commands may not be there yet. If several commands share the
        // label, the last one wins, and after 5 seconds the wait fails.
        waitFor(() -> {
            Vector<?> commands = display().getCurrentUI().getCommandsUI();
            for (int i = 0; i < commands.size(); i++) {
                Command command = ((CommandUI) commands.elementAt(i)).getCommand();
                if (command.getLabel().equals(label)) {
                    found[0] = command;
                }
            }
            return found[0] != null;
        }, 5000);
        display().commandAction(found[0], current());
        Thread.sleep(60);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is tried first, so one that is already true returns without sleeping; a
        // timeout throws AssertionError, which JUnit reports as a failure.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
