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
    private final TextField valueField;

    /**
     * Constructs a new form.
     * @param stringIndex title string index, followed by the text string
     */
    public NameForm(int stringIndex)
    {
        super(BaseMidlet.strings[stringIndex]);
        // add string items
        this.append(BaseMidlet.strings[stringIndex + 1]);
        valueField = new TextField(BaseMidlet.strings[41], "",
                8, TextField.NUMERIC);
        append(valueField);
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
        String value = valueField.getString();
        // Values shorter than 4 characters count as not entered. With the 8-character limit, a
        // valid value has 4 to 8 digits.
        if (value != null & value.length() < 4)
        {
            // input too short
            value = null;
        }
        return value;
    }

    /**
     * Sets the value inside the field.
     * The extra command is shown only when the value is not null.
     * @param value value to show
     */
    public final void setValue(String value)
    {
        // Called from the constructor with null, so nameValueCommand starts hidden.
        if (value == null)
        {
            // no value
            valueField.setString("");
            // Removing an absent command or adding a present one changes nothing.
            removeCommand(SecureSMS.nameValueCommand);
        }
        else
        {
            valueField.setString(value);
            addCommand(SecureSMS.nameValueCommand);
        }
    }
}
