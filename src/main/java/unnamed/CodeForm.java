package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for access code input.
 */
public final class CodeForm extends Form {

    /**
     * Status item.
     */
    public StringItem statusItem;
    /**
     * Input field for the code. 
     */
    private final TextField inputField;

    /**
     * Constructor for creating an input form.
     * @param titleIndex title string index
     */
    public CodeForm(int titleIndex) {
        super(BaseMidlet.strings[titleIndex]);
        statusItem = new StringItem(null, null);
        // Numeric input is limited to 8 characters.
        inputField = new TextField(BaseMidlet.strings[41], "",
                8, TextField.NUMERIC);
        append(statusItem);
        append(inputField);
        // Only codeCommand is added, with the midlet as listener, so its action goes through
        // dispatchCommand.
        BaseMidlet.addCommands(this, SecureSMS.codeCommand, null);
    }

    /**
     * Gets input, if any.
     * @return user input or empty string if no code was entered yet
     */
    public final String getInput() {
        String input = inputField.getString();
        if (input == null) {
            return "";
        }
        return input;
    }
}
