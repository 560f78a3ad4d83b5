package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for entering and editing contact information.
 */
public final class ContactForm extends Form {

    /**
     * Name field. 
     */
    private final TextField nameField;
    /**
     * Phone number field. 
     */
    private final TextField phoneField;
    /**
     * Extra info field (masked). 
     */
    private final TextField extraField;

    /**
     * Creates a new contact form.
     * @param titleIndex title string index
     * @param newContact the extra command is added only if false
     */
    public ContactForm(int titleIndex, boolean newContact) {
        super(BaseMidlet.strings[titleIndex]);
        nameField = new TextField(BaseMidlet.strings[21], "",
                50, TextField.ANY);
        phoneField = new TextField(BaseMidlet.strings[20], "",
                30, TextField.PHONENUMBER);
        // PASSWORD masks the extra field while it is typed.
        extraField = new TextField(BaseMidlet.strings[22], "",
                16, TextField.PASSWORD);
        append(nameField);
        append(phoneField);
        append(extraField);
        BaseMidlet.addCommands(this, BaseMidlet.backCommand, SecureSMS.contactCommand);
        // The extra command is added only when newContact is false.
        if (!newContact) {
            addCommand(SecureSMS.contactExtraCommand);
        }
    }

    /**
     * Set fields to contact details.
     * @param contact contact to load
     */
    public final void loadContact(Contact contact) {
        nameField.setString(contact.name);
        phoneField.setString(contact.number);
        extraField.setString(contact.extra);
    }

    /**
     * Update contact with the current values in edit field.
     * @param contact contact to save information to
     * @param countryCode prefix added to numbers that do not start with "+"
     */
    public final void saveContact(Contact contact, String countryCode) {
        String phoneNumber = phoneField.getString();
        // fix phone number
        if (phoneNumber != null) {
            // "00" is read as an international access code. For example, "0044123" becomes
            // "+44123".
            if (phoneNumber.startsWith("00")) {
                // convert 00-IAC to +-prefix
                phoneNumber = new StringBuffer("+").append(
                        phoneNumber.substring(2)).toString();
            }
            // A number without "+" gets the country code in front. For example, "401234" with
            // "+358" becomes "+358401234".
            if (!phoneNumber.startsWith("+")) {
                // use current country code with missing international access
                // code
                phoneNumber = new StringBuffer(String.valueOf(countryCode)).append(
                        phoneNumber).toString();
            }
        }
        // update the contents
        phoneField.setString(phoneNumber);
        contact.name = nameField.getString();
        // phoneField was set above, so the form shows the normalized number that is saved.
        contact.number = phoneNumber;
        contact.extra = extraField.getString();
    }
}
