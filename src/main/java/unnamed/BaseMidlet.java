package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base class for all midlets.
 */
public abstract class BaseMidlet extends MIDlet implements CommandListener,
        ItemCommandListener {

    static {
        // the results are not kept
        new Random();
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    }

    /**
     * List of open RecordStores.
     */
    private static final Hashtable openStores = new Hashtable();
    /**
     * Back command. 
     */
    public static Command backCommand;
    /**
     * OK command. 
     */
    public static Command okCommand;
    /**
     * Additional shared command. 
     */
    public static Command extraCommand;
    /**
     * List of global 16-bit integer tables. 
     */
    public static short[][] shortTables;
    /**
     * String table for screens and commands. 
     */
    public static String[] strings;
    /**
     * Common images and image tables. 
     */
    public static Image[] images;
    /**
     * Global state value. 
     */
    public static int state;
    /**
     * Line reading mode: Read '\n' as end of line. 
     */
    private static char newlineChar = '\n';
    /**
     * Line reading mode: Ignore '\r'. 
     */
    private static char carriageReturnChar = '\r';
    /**
     * Line comment prefix. 
     */
    private static String commentPrefix = "#";

    /**
     * Writes long integer to byte buffer.
     * @param value long int to write
     * @param buffer destination buffer
     * @param offset position in buffer to store integer at (start from)
     */
    public static void writeLong(long value, byte[] buffer, int offset) {
        // Big-endian: the most significant byte goes first, and eight bytes are written from
        // offset to offset + 7. For example, 0x0102030405060708 is stored as 01 02 03 04 05 06 07
        // 08.
        buffer[offset++] = (byte) (value >> 56);
        buffer[offset++] = (byte) (value >> 48);
        buffer[offset++] = (byte) (value >> 40);
        buffer[offset++] = (byte) (value >> 32);
        buffer[offset++] = (byte) (value >> 24);
        buffer[offset++] = (byte) (value >> 16);
        buffer[offset++] = (byte) (value >> 8);
        buffer[offset] = (byte) value;
    }

    /**
     * Reads a long integer from byte buffer.
     * @param buffer buffer to read from
     * @param offset offset of the long integer (start from)
     * @return long integer in the given buffer, starting from given index
     */
    public static long readLong(byte[] buffer, int offset) {
        // The 0xFFL mask stops sign extension. Without it, a byte 0x80 would widen to
        // 0xFFFFFFFFFFFFFF80 and set every higher bit. The buffer needs at least offset + 8 bytes.
        return ((buffer[offset++] & 0xFFL) << 56)
                | ((buffer[offset++] & 0xFFL) << 48)
                | ((buffer[offset++] & 0xFFL) << 40)
                | ((buffer[offset++] & 0xFFL) << 32)
                | ((buffer[offset++] & 0xFFL) << 24)
                | ((buffer[offset++] & 0xFFL) << 16)
                | ((buffer[offset++] & 0xFFL) << 8)
                | ((buffer[offset] & 0xFFL));


    }

    /**
     * Stores given date inside a StringBuffer and returns it.
     * @param calendar date
     * @param buffer string buffer to append the date to
     * @return string buffer with given date in it
     */
    public static StringBuffer appendDate(Calendar calendar,
            StringBuffer buffer) {
        buffer.append(calendar.get(Calendar.DATE)).append('/');
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1. No field is zero-padded.
        buffer.append(calendar.get(Calendar.MONTH) + 1).append('/');
        buffer.append(calendar.get(Calendar.YEAR));
        return buffer;
    }

    /**
     * Stores given time inside a StringBuffer and returns it.
     * @param calendar time
     * @param seconds append the seconds too if true
     * @param buffer string buffer to append the time to
     * @return string buffer with given time in it
     */
    public static StringBuffer appendTime(Calendar calendar, boolean seconds,
            StringBuffer buffer) {
        // Fields are not zero-padded, so 9:05:07 is appended as "9:5:7". HOUR_OF_DAY runs from 0
        // to 23.
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':');
        buffer.append(calendar.get(Calendar.MINUTE));
        if (seconds) {
            buffer.append(':').append(calendar.get(Calendar.SECOND));
        }
        return buffer;
    }

    /**
     * Opens a record store with the given name.
     * Cached stores are not closed until closeAllStores is called.
     * @param storeName record store name
     * @param createIfNecessary create new store if given store does not exist
     * @param cached cache the store (close it using closeAllStores)
     */
    public static RecordStore openStore(String storeName,
            boolean createIfNecessary, boolean cached) {
        // A cached name returns the already open instance, whatever createIfNecessary says.
        RecordStore store = (RecordStore) openStores.get(storeName);
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(
                        storeName, createIfNecessary);
                // Uncached stores are not remembered, so the caller must close them, and a later
                // call opens the store again.
                if (cached) {
                    openStores.put(storeName, store);
                }
            } catch (RecordStoreException rse) {
            }
        }
        // Null when the open failed, for example when the store is missing and createIfNecessary
        // is false.
        return store;
    }

    /**
     * Closes all previously cached stores.
     */
    public static void closeAllStores() {
        Enumeration stores = openStores.elements();
        while (stores.hasMoreElements()) {
            // Each store is closed on its own, so one failing close does not stop the rest.
            try {
                ((RecordStore) stores.nextElement()).closeRecordStore();
            } catch (RecordStoreException rse) {
            }
        }
        // Cleared after the loop, so entries whose close failed are dropped as well.
        openStores.clear();
    }

    /**
     * Read record from given record store and open record stream. 
     * @param store record store
     * @param recordId id of the record to read
     * @return opened record stream
     */
    public static DataInputStream readRecordStream(RecordStore store,
            int recordId) {
        DataInputStream dataStream = null;
        if (store != null) {
            try {
                // A missing record raises InvalidRecordIDException, which is a
                // RecordStoreException, so null is returned.
                byte[] data = store.getRecord(recordId);
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                dataStream = new DataInputStream(stream);
            } catch (RecordStoreException rse) {
            }
        }
        // The caller owns both the stream and the store, and can release them with closeStreams.
        return dataStream;
    }

    /**
     * Closes the given streams and record store in exception-safe manner.
     * @param store record store to close
     * @param inputStream input stream to close
     * @param outputStream output stream to close
     */
    public static void closeStreams(RecordStore store, InputStream
            inputStream, OutputStream outputStream) {
        // The closes are independent, so a failing stream close still lets the store be
        // closed.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioe) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
            }
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * locale string features optional country addition after "-" (minus),
     * to be removed for resource lookup
     */
    private static String locale = null;
    /**
     * Resource path (unused).
     */
    private static String resourcePath = null;

    /**
     * Opens an InputStream to a resource.
     * The localized resource is tried first, then the default one.
     * @param resource resource to open (i.e. "data/file.txt")
     * @return InputStream to given resource
     * @throws IOException when neither path exists
     */
    private static InputStream openResource(String resource) throws IOException {
        StringBuffer path = new StringBuffer(64);
        // Only the String class is used, to call getResourceAsStream. The leading "/" makes the
        // path absolute from the archive root.
        Class stringClass = resource.getClass();
        path.append("/");
        String defaultPath = path.toString();
        // try to locate localized resource
        if (locale != null) {
            // With locale "en" and resource "data/file.txt" the localized path is
            // "/en/data/file.txt", and the fallback is "/data/file.txt".
            path.append(locale).append("/");
        }
        path.append(resource);
        InputStream stream = stringClass.getResourceAsStream(path.toString());
        if (stream == null) {
            // use default resource
            stream = stringClass.getResourceAsStream(
                    new StringBuffer(defaultPath).append(resource).toString());
        }
        if (stream == null) {
            throw new IOException(resource);
        }
        return stream;
    }

    /**
     * Reads resource line by line. Ignores comment lines.
     * @param resource resource to open (i.e. "data/file.txt")
     * @return all lines in an array
     * @see commentPrefix
     * @see newlineChar
     */
    public static String[] readLines(String resource) {
        Vector lines = new Vector();  // lines to read
        StringBuffer line = new StringBuffer(80);
        InputStream inputStream = null;
        try {
            inputStream = openResource(resource);
            // read each byte with newlineChar detection
            int c;
            // Each byte becomes one char, so only single-byte text reads back as written.
            while ((c = inputStream.read()) != -1) {
                if (c == newlineChar) {
                    String value = line.toString();
                    // Lines starting with commentPrefix are dropped, while empty lines are kept as
                    // "".
                    if (!value.startsWith(commentPrefix)) {
                        lines.addElement(value);
                    }
                    line = new StringBuffer(80);
                } else if (c != carriageReturnChar) { // remove carriage return
                    line.append((char) c);
                }
            }
            // Keeps a final line that has no trailing newline, unless it is a comment.
            if (line.length() > 0 && !line.toString().startsWith(commentPrefix)) {
                lines.addElement(line);
            }
        } catch (IOException ioe) {
            // we shall return an empty array
            lines.removeAllElements();
        } finally {
            closeStreams(null, inputStream, null);
        }
        String[] lineArray = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            lineArray[i] = lines.elementAt(i).toString();
        }
        return lineArray;
    }

    /**
     * Reads text file into a string.
     * @param resource resource to open (i.e. "data/file.txt")
     * @return string with all content inside the text file
     * @see openResource
     */
    private static String readText(String resource) {
        StringBuffer text = new StringBuffer(1024);
        InputStream inputStream = null;
        try {
            inputStream = openResource(resource);
            int c;
            // One byte per char, as in readLines. An IOException gives null rather than partial
            // text.
            while ((c = inputStream.read()) != -1) {
                text.append((char) c);
            }
        } catch (IOException ioe) {
            return null;
        } finally {
            closeStreams(null, inputStream, null);
        }
        return text.toString();
    }

    /**
     * Loads horizontally aligned images of the same size.
     * @param resource resource to open (i.e. "data/file.png")
     * @param imageWidth width of one image
     * @param imageHeight height of one image
     * @param frameCount number of images
     */
    public static Image[] loadImageStrip(String resource, int imageWidth,
            int imageHeight, int frameCount) {
        Image[] images = new Image[frameCount];
        InputStream inputStream = null;
        try {
            inputStream = openResource(resource);
            Image sourceImage = Image.createImage(inputStream);
            Graphics g;
            // The source holds frameCount frames side by side, imageWidth pixels apart.
            for (int i = 0; i < frameCount; i++) {
                images[i] = Image.createImage(imageWidth, imageHeight);
                g = images[i].getGraphics();
                // Drawing at -i * imageWidth shifts frame i into the image. For example, with
                // 12x12 frames, frame 3 takes source x 36 to 47. Anchor 0 is treated as TOP|LEFT.
                g.drawImage(sourceImage, -i * imageWidth, 0, 0);
            }
            // release the source image
            sourceImage = null;
        } catch (IOException ioe) {
            // Only opening or loading the source image can throw, so on failure all entries are
            // null.
            System.err.println(new StringBuffer("missing ").append(
                    resource).toString());
        } finally {
            closeStreams(null, inputStream, null);
        }
        return images;
    }

    /**
     * Create a text file preview form.
     * @param titleIndex title string index
     * @param resource resource to open (i.e. "data/file.txt")
     */
    public static Displayable createTextForm(int titleIndex, String resource) {
        Form form = new Form(strings[titleIndex]);
        String text = readText(resource);
        // A missing resource still gives a form with only the back command.
        if (text != null) {
            form.append(text);
        }
        addCommands(form, backCommand, null);
        return form;
    }

    /**
     * Displays an alert with given string properties.
     * @param titleIndex title string index
     * @param stringIndex content string index
     * @param image alert image (null for none)
     * @param type alert type
     * @param returnScreen return screen after dismissing the alert
     * @param timeout alert timeout in milliseconds, or Alert.FOREVER
     */
    public static void showAlert(int titleIndex,
            int stringIndex, Image image, AlertType type,
            Displayable returnScreen, int timeout) {
        Alert alert = new Alert(strings[titleIndex], strings[stringIndex],
                image, type);
        // Alert.FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(timeout);
        showScreen(alert, returnScreen, true);
    }
    /**
     * Stack of all screens visited.
     */
    private static final Stack displayStack = new Stack();

    /**
     * Pops the topmost screen from stack and restores previous screen. 
     * @param exitScreen not used
     * @return previous screen
     */
    public static Displayable popScreen(Alert exitScreen) {
        // At least two entries are needed, so a screen remains to be shown after the pop.
        if (displayStack.size() >= 2) {
            displayStack.pop();
            Displayable prevScreen = (Displayable) displayStack.peek();
            display.setCurrent(prevScreen);
            return prevScreen;
        } else {
            return null;
        }
    }

    /**
     * Shows an alert screen:
     * 1. Removes the topmost screen and anything above returnScreen
     * from the stack.
     * 2. If push is true, the removed topmost screen is put back.
     * 3. Displays returnScreen with alert.
     * Does nothing when the stack is empty.
     * @param alert alert screen to show (null works also)
     * @param returnScreen return screen after dismissing the alert
     * @param push put the topmost screen back to the stack if true
     */
    public static void showScreen(Alert alert, Displayable returnScreen,
            boolean push) {
        if (!displayStack.empty()) {
            // search counts from the top starting at 1, and gives -1 when returnScreen is not
            // stacked.
            int index = displayStack.search(returnScreen); // preserve index
            Displayable lastScreen = (Displayable) displayStack.pop();
            // remove down to the return screen index
            int i;
            // With returnScreen 3 from the top, the top and the two below it are popped,
            // returnScreen included. When search gave -1 or 1, only the top is removed.
            for (i = index - 1; i >= 1; i--) {
                displayStack.pop();
            }
            if (push) {
                displayStack.push(lastScreen);
            }
            // setScreen pushes returnScreen again when it is not already the top entry.
            setScreen(alert, returnScreen, true);
        }
    }

    /**
     * Saves the next screen to stack (unless already on top) and shows it.
     * @param alert alert screen to display
     * @param nextScreen next screen to show (null for the current one)
     * @param push push the next screen to stack
     */
    public static void setScreen(Alert alert, Displayable nextScreen, 
            boolean push) {
        // take the topmost stacked displayable
        Displayable current = null;
        // The current top entry is only compared, never removed.
        if (!displayStack.empty()) {
            current = (Displayable) displayStack.peek();
        }
        // A null screen redisplays whatever is current and pushes nothing.
        if (nextScreen == null) {
            // use current screen
            nextScreen = display.getCurrent();
        } else {
            // another screen is selected, optionally store it
            boolean differentScreen =
                    !((current != null) && (current == nextScreen));
            // Timed alerts are transient and not stacked
            boolean timeAlert = (nextScreen instanceof Alert)
                    && (((Alert) nextScreen).getTimeout() != Alert.FOREVER);
            // Pushing the top again would make back return to the same screen.
            if (push && differentScreen && !timeAlert) {
                // log next screen so it can be navigated back to
                displayStack.push(nextScreen);
            }
        }
        // no alert - use the topmost screen
        if (alert == null) {
            // display is set in the constructor, so screen methods need a midlet to exist first.
            display.setCurrent(nextScreen);
        } else {
            // use given screens
            display.setCurrent(alert, nextScreen);
        }
    }

    /**
     * Creates a command with the given label, type, priority
     * and command action values.
     * @param stringIndex command string resource index
     * @param type command type -- see class Command
     * @param priority command priority
     * @param action command action
     */
    public static Command createCommand(int stringIndex,
            int type, int priority, int action) {
        // The action id is what dispatchCommand passes to handleCommand.
        Command command = new Command(strings[stringIndex], type, priority);
        commandActions.put(command, new Integer(action));
        return command;
    }

    /**
     * Creates an OK type command labelled with string 1 and priority 30.
     * @param stringIndex not used
     * @param select not used
     * @param priority not used
     */
    public static Command createOkCommand(int stringIndex,
            int select, int priority) {
        // This command is not put into commandActions, so dispatchCommand finds no action for it.
        return new Command(strings[1], Command.OK, 30);
    }
    /**
     * Command action ids keyed by command.
     */
    private static final Hashtable commandActions = new Hashtable();
    /**
     * Action ids keyed by list or by list#elementIndex.
     */
    private static final Hashtable listActions = new Hashtable();

    /**
     * Associates the given list with an implicit select command action.
     * @param displayable list
     * @param action action id used when an item in the list is selected
     */
    public static void setListAction(List displayable, int action) {
        // listen for implicit select without screen
        listActions.put(displayable, new Integer(action));
    }

    /**
     * Associates the given item with an implicit select command action.
     * @param displayable list
     * @param itemIndex item index
     * @param action action id used when the item is selected
     */
    public static void setListItemAction(List displayable, int itemIndex,
            int action) {
        // item action
        listActions.put(new StringBuffer().append(displayable).append("#").append(
                itemIndex).toString(), new Integer(action));
    }

    /**
     * Event handler for command actions.
     * @param commandAction command action id found for the translated command.
     * @return true if the action was handled
     * @see commandAction
     */
    public abstract boolean handleCommand(int commandAction);

    /**
     * Central repository for handling command actions.
     * The action is found by looking up the list selection
     * inside listActions or the command inside commandActions.
     * A Displayable found there is shown directly; an action id is
     * passed to handleCommand, and exit and back are handled here
     * if the subclass does not handle them.
     * @param command command to be handled
     * @param displayable the displayable where the command occurred.
     * @see commandActions
     * @see handleCommand
     */
    private void dispatchCommand(Command command, Displayable displayable) {
        Object commandAction = null;
        // determine the command type associated with the command and displayable
        if (command == List.SELECT_COMMAND
                && displayable != null && displayable instanceof List) {
            // check if item index is individually handled
            List list = (List) displayable;
            // An empty list gives -1, which finds no item key and falls back to the list-wide
            // action.
            int index = list.getSelectedIndex();
            // The key "list#index" must be built exactly as in setListItemAction.
            commandAction = listActions.get(
                    new StringBuffer().append(list).append("#").append(
                    index).toString());
            // An item-specific action takes precedence over the list-wide one.
            if (commandAction == null) {
                // not: use generic handler
                commandAction = listActions.get(list);
            }
        }
        // Commands other than a list select are looked up by command object.
        if (commandAction == null && command != null) {
            // use command action
            commandAction = commandActions.get(command);
        }
        // check command action
        if (commandAction != null) {
            // Check if the action is a screen
            if (commandAction instanceof Displayable) {
                // The screen is shown directly, return after finish
                setScreen(null, (Displayable) commandAction, true);
            } else {
                // pass on the action to subclasses
                int action = ((Integer) commandAction).intValue();
                // check handlers in subclasses
                boolean status = handleCommand(action);
                // Exit and back run only when handleCommand returns false, so a subclass can
                // override them.
                if (!status) {
                    // if the subclasses do not handle it
                    // check some basic generic commands here
                    switch (action) {
                        // notifyDestroyed does not call destroyApp, so onDestroy does not run on
                        // this path.
                        case -100: // exit
                            instance.notifyDestroyed();
                            break;
                        // Back keeps the bottom screen; see popScreen.
                        case -101:
                            // back command for a screen
                            popScreen(null);
                            break;
                        default:
                    }
                }
            }
        }
    }

    /**
     * Adds up to two commands to a screen and sets the midlet
     * as its command listener.
     * Note: commands can be used in multiple screens,
     * so call only when the command is not intended to be
     * shared across screens.
     * @param screen Screen to add the commands to
     * @param first first command to add, does not have to be back command
     * @param second second command to add (optional)
     */
    public static void addCommands(Displayable screen, Command first,
            Command second) {
        // The listener is the static instance, which must be constructed before any screen is
        // built.
        screen.setCommandListener(instance);
        if (first != null) {
            screen.addCommand(first);
        }
        if (second != null) {
            screen.addCommand(second);
        }
    }
    /**
     * Main midlet instance. 
     */
    public static BaseMidlet instance;
    /**
     * Display instance. 
     */
    private static Display display;
    /**
     * Start was called for the first time.
     */
    private boolean started = false;

    /**
     * Base midlet constructor, reads the locale and stores
     * the instance and its display.
     */
    public BaseMidlet() {
        // load locale
        locale = System.getProperty("microedition.locale");
        if (locale != null) {
            // optional country code is separated via "-" (minus)
            int minusPos = locale.indexOf("-");
            // "en-US" becomes "en". A leading minus at index 0 is left in place.
            if (minusPos > 0) {
                locale = locale.substring(0, minusPos);
            }
            // An empty locale would give the path "//resource", so it is set to null.
            if (locale.length() == 0) {
                locale = null;
            }
        }
        // The static instance and display hold the most recently constructed midlet.
        instance = this;
        display = Display.getDisplay(this);
    }

    /**
     * Forwards command action to the central repository (dispatchCommand).
     */
    public void commandAction(Command command, Item item) {
        // The displayable is null, so list selection actions never apply to item commands.
        dispatchCommand(command, null);
    }

    /**
     * Forwards command action to the central repository (dispatchCommand).
     */
    public void commandAction(Command command, Displayable displayable) {
        dispatchCommand(command, displayable);
    }

    /**
     * Calls onStart the first time and onResume after it.
     * @see onStart
     * @see onResume
     */
    public final void startApp() {
        // started is set only by onStart, so a later start counts as a resume.
        if (!started) {
            onStart();
        } else {
            onResume();
        }
    }

    /**
     * Forwards the pause to onPause.
     */
    public final void pauseApp() {
        onPause();
    }

    /**
     * Destroys the app by calling onDestroy.
     */
    public final void destroyApp(boolean unconditional) {
        onDestroy();
    }

    /**
     * On first start.
     */
    protected void onStart() {
        // An override must call super.onStart, or every start is treated as the first.
        started = true;
    }

    /**
     * On pause.
     */
    protected void onPause() {
    }

    /**
     * On resume.
     */
    protected void onResume() {
    }

    /**
     * On destroy.
     */
    protected void onDestroy() {
        // Clears screen history so a later start begins with an empty stack.
        displayStack.removeAllElements();
        started = false;
    }

    /**
     * Direct display access bypasses displayStack, so back navigation does not see these screens.
     */
    public static Displayable getCurrent() {
        return display.getCurrent();
    }

    public static void setCurrent(Displayable current) {
        display.setCurrent(current);
    }
}
