import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SFMIDlet in the headless emulator and drives it the way a user does: key codes into the
 * canvas and commands on the forms. Record stores are files under one folder per test class, so
 * they outlive a restart.
 */
final class Emulator {

    // The emulator's raw key codes.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final GameCanvas canvas;
    /**
     * The MIDlet started last, stopped by stopLast after each test.
     */
    private static Emulator last;

    private Emulator(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * A fresh, empty folder for this test class's record stores.
     */
    static void useStoreFolder(String name) {
        File folder = new File("target/rms/" + name);
        delete(folder);
        folder.mkdirs();
        System.setProperty("user.home", folder.getAbsolutePath());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Reads a field the screen does not show as text, such as a menu cursor.
     */
    static int field(Object owner, String name) {
        return ((Number) value(owner, name)).intValue();
    }

    static Object value(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The text of the alert in front of the form, once it shows.
     */
    String alert() {
        until(() -> current() instanceof Alert);
        Alert alert = (Alert) current();
        choose(alert, null);
        return alert.getString();
    }

    /**
     * Starts the MIDlet and waits for the canvas.
     */
    static Emulator start() {
        MIDletBridge.setCurrentMIDlet(null);
        Thread thread = new Thread(() -> Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320", "SFMIDlet"}));
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> current() instanceof GameCanvas, 40000);
        return last = new Emulator((GameCanvas) current());
    }

    static void stopLast() {
        if (last != null && !last.canvas.exitRequested) {
            last.stop();
        }
        last = null;
    }

    /**
     * Starts the MIDlet and goes through loading, splash and title to the main menu.
     */
    static Emulator startToMenu() {
        Emulator e = start();
        e.until(() -> e.canvas.loginPanel.kind == 33);
        e.until(() -> {
            e.canvas.keyPressed(FIRE);
            pause(150);
            return e.canvas.loginPanel.kind == 0;
        });
        return e;
    }

    /**
     * What the MIDlet shows, or null before it has made its display; asking earlier would make
     * the emulator build a second display for it.
     */
    static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || MIDletBridge.getMIDletAccess(midlet) == null || MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Presses keys one after the other, each handled by the game loop before the next.
     */
    void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            pause(160);
        }
    }

    /**
     * Lets go of a held key.
     */
    void release(int code) {
        canvas.keyReleased(code);
        pause(160);
    }

    void until(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause(50);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    Form form() {
        until(() -> current() instanceof Form);
        return (Form) current();
    }

    /**
     * Types into the form's text fields, in order; null leaves a field as it is.
     */
    Form type(String... texts) {
        Form form = form();
        int field = 0;
        for (int i = 0; i < form.size() && field < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                if (texts[field] != null) {
                    ((TextField) form.get(i)).setString(texts[field]);
                }
                field++;
            }
        }
        return form;
    }

    /**
     * Ticks or clears the first choice of the form's first choice group.
     */
    void tick(boolean on) {
        Form form = form();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(0, on);
                return;
            }
        }
    }

    /**
     * Chooses the form command with this label.
     */
    void command(String label) {
        choose(form(), label);
        pause(200);
    }

    /**
     * Hands a command of the screen to its listener, as its soft key would; a null label takes
     * the first command.
     */
    private static void choose(Displayable screen, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector list = (Vector) commands.invoke(screen);
            for (int i = 0; i < list.size(); i++) {
                Command command = (Command) list.elementAt(i);
                if (label == null || command.getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Ends the MIDlet the way its exit does and waits until it is gone.
     */
    void stop() {
        canvas.exitRequested = true;
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != canvas.midlet, 10000);
    }
}
