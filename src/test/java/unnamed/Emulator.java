package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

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
 * Test helper: starts SecureSMS in MicroEmulator and drives it through MIDP
 * types, as the MIDlet's classes live in the emulator's own class loader.
 */
final class Emulator {

    /**
     * Starts SecureSMS in a new emulator.
     * @param options emulator options put before the MIDlet, such as "--rms"
     * @return the started MIDlet
     */
    static MIDlet start(String[] options) {
        // The options come first, then three fixed arguments; {"--rms", "file"} gives 5 arguments.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclasspath";
        args[options.length + 1] = "target/classes";
        args[options.length + 2] = "unnamed.SecureSMS";
        // Each call starts a new emulator and returns the MIDlet it runs.
        Headless.main(args);
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Waits until the MIDlet shows a screen of the given type and title.
     * @param midlet running MIDlet
     * @param type expected screen type, such as Form.class
     * @param title expected title
     * @return the shown screen
     */
    static Displayable screen(MIDlet midlet, Class type, String title) throws Exception {
        Displayable current = null;
        // Polls 100 times at 50 ms, so it waits about 5 seconds before failing.
        for (int i = 0; i < 100; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(current) && title.equals(current.getTitle())) {
                return current;
            }
            Thread.sleep(50);
        }
        fail("shown: " + (current == null ? null : current.getTitle()) + ", not " + title);
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Finds a command of the screen by its label.
     * @param screen screen holding the command
     * @param label command label
     * @return the command, or null if the screen has none with that label
     */
    static Command command(Displayable screen, String label) throws Exception {
        // Displayable has no public getCommands, so the emulator's method is called through
        // reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // The first command with the label wins, so labels should be unique on a screen.
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Carries out a command of the screen, found by its label.
     * @param midlet running MIDlet, the screens' command listener
     * @param screen screen holding the command
     * @param label command label
     */
    static void press(MIDlet midlet, Displayable screen, String label) throws Exception {
        Command command = command(screen, label);
        if (command == null) {
            fail(screen.getTitle() + " has no command " + label);
        }
        ((CommandListener) midlet).commandAction(command, screen);
    }

    /**
     * Finds a text field of the form by its label.
     * @param form form holding the field
     * @param label field label
     * @return the field
     */
    static TextField field(Displayable form, String label) {
        for (int i = 0; i < ((Form) form).size(); i++) {
            // Items without a label give null here and never match.
            if (label.equals(((Form) form).get(i).getLabel())) {
                // An item with a matching label that is not a TextField throws ClassCastException.
                return (TextField) ((Form) form).get(i);
            }
        }
        fail("no field " + label);
        return null;
    }
}
