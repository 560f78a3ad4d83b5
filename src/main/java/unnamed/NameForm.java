package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for entering a numeric value.
 */
public final class NameForm extends Form
{

    /**
     * Input field. 
     */
    private final TextField nameField;

    /**
     * Constructs a new form.
     * @param stringIndex title string index, followed by the text string
     */
    public NameForm(int stringIndex)
    {
        super(BaseMidlet.strings[stringIndex]);
        // add string items
        this.append(BaseMidlet.strings[stringIndex + 1]);
        nameField = new TextField(BaseMidlet.strings[41], "",
                8, TextField.NUMERIC);
        append(nameField);
        // create commands
        BaseMidlet.addCommands(this, BaseMidlet.backCommand, SecureSMS.nameCommand);
        // set initial value
        setValue(null);
    }

    /**
     * @return input, or null if it is shorter than 4 characters
     */
    public final String getValidValue()
    {
        String name = nameField.getString();
        // Values shorter than 4 characters count as not entered. With the 8-character limit, a
        // valid value has 4 to 8 digits.
        if (name != null & name.length() < 4)
        {
            // input too short
            name = null;
        }
        return name;
    }

    /**
     * Sets the value inside the field.
     * The extra command is shown only when the value is not null.
     * @param name value to show
     */
    public final void setValue(String name)
    {
        // Called from the constructor with null, so nameValueCommand starts hidden.
        if (name == null)
        {
            // no value
            nameField.setString("");
            // Removing an absent command or adding a present one changes nothing.
            removeCommand(SecureSMS.nameValueCommand);
        }
        else
        {
            nameField.setString(name);
            addCommand(SecureSMS.nameValueCommand);
        }
    }
}
