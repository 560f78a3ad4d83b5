package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordFilter;

/**
 * The contact book midlet, locked with a numeric access code.
 */
public final class SecureSMS extends BaseMidlet implements EventListener {

    /**
     * Action: unlock with the entered code. 
     */
    private static final int ACTION_UNLOCK = 1;
    /**
     * Action: save the edited contact. 
     */
    private static final int ACTION_SAVE_CONTACT = 2;
    /**
     * Action: delete the edited contact. 
     */
    private static final int ACTION_DELETE_CONTACT = 3;
    /**
     * Action: save the access code. 
     */
    private static final int ACTION_SAVE_CODE = 4;
    /**
     * Action: remove the access code. 
     */
    private static final int ACTION_REMOVE_CODE = 5;
    /**
     * Action: add a contact. 
     */
    private static final int ACTION_ADD_CONTACT = 6;
    /**
     * Action: edit the selected contact. 
     */
    private static final int ACTION_EDIT_CONTACT = 7;
    /**
     * Action: show the access code form. 
     */
    private static final int ACTION_SHOW_CODE = 8;
    /**
     * Action: show the help. 
     */
    private static final int ACTION_HELP = 9;
    /**
     * Property key of the access code. 
     */
    private static final String CODE_PROPERTY = "code";

    /**
     * Unlock command of the CodeForm. 
     */
    public static Command codeCommand;
    /**
     * Save command of the ContactForms. 
     */
    public static Command contactCommand;
    /**
     * Delete command of the edit ContactForm. 
     */
    public static Command contactExtraCommand;
    /**
     * Save command of the NameForm. 
     */
    public static Command nameCommand;
    /**
     * Remove command of the NameForm, shown while a code is stored. 
     */
    public static Command nameValueCommand;

    /**
     * Contacts store. 
     */
    private RecordStoreWrapper contacts;
    /**
     * List of contact names. 
     */
    private List contactList;
    /**
     * Numbers of the listed contacts, by list index. 
     */
    private final Vector listedNumbers = new Vector();
    /**
     * Form for a new contact. 
     */
    private ContactForm newContactForm;
    /**
     * Form for editing a listed contact. 
     */
    private ContactForm editContactForm;
    /**
     * Number of the edited contact, null for a new contact. 
     */
    private String editedNumber;
    /**
     * Lock form, built when a code is stored at the start. 
     */
    private CodeForm codeForm;
    /**
     * Form for setting the access code. 
     */
    private NameForm nameForm;

    /**
     * Loads strings and properties, creates the commands and screens,
     * and shows the lock or the contact list.
     */
    protected void onStart() {
        super.onStart();
        // Strings must be read before anything indexes them, such as the list title strings[0].
        strings = readLines("strings.txt");
        // Properties must be loaded before the stored code is checked below.
        AppProperties.loadProperties();
        codeCommand = createCommand(10, Command.OK, 1, ACTION_UNLOCK);
        contactCommand = createCommand(5, Command.OK, 1, ACTION_SAVE_CONTACT);
        contactExtraCommand = createCommand(6, Command.SCREEN, 2,
                ACTION_DELETE_CONTACT);
        nameCommand = createCommand(5, Command.OK, 1, ACTION_SAVE_CODE);
        nameValueCommand = createCommand(9, Command.SCREEN, 2,
                ACTION_REMOVE_CODE);
        backCommand = createCommand(2, Command.BACK, 1, -101);
        contacts = new RecordStoreWrapper("contacts");
        // The list is rebuilt through onEvent on every store change, so the save and delete
        // actions never refresh it themselves.
        contacts.addListener(this);
        contactList = new List(strings[0], List.IMPLICIT);
        addCommands(contactList, createCommand(3, Command.EXIT, 1, -100),
                createCommand(4, Command.SCREEN, 1, ACTION_ADD_CONTACT));
        contactList.addCommand(createCommand(7, Command.SCREEN, 2,
                ACTION_SHOW_CODE));
        contactList.addCommand(createCommand(8, Command.HELP, 3, ACTION_HELP));
        setListAction(contactList, ACTION_EDIT_CONTACT);
        // Filled once here; later changes come through onEvent.
        updateList();
        newContactForm = new ContactForm(11, true);
        editContactForm = new ContactForm(12, false);
        nameForm = new NameForm(39);
        // a stored code locks the program until it is entered
        if (AppProperties.getProperty(CODE_PROPERTY) == null) {
            setScreen(null, contactList, true);
        } else {
            // codeForm stays null when no code is stored, so ACTION_UNLOCK may only come from this
            // form.
            codeForm = new CodeForm(43);
            setScreen(null, codeForm, true);
        }
    }

    /**
     * Closes the cached stores.
     */
    protected void onDestroy() {
        // Stores are closed before the base class shuts down.
        closeAllStores();
        super.onDestroy();
    }

    /**
     * Rebuilds the contact list when the contacts store changes.
     * @param eventType event type
     * @param event event data
     */
    public void onEvent(int eventType, Object event) {
        // Every event type rebuilds the whole list; the event data is not used.
        updateList();
    }

    /**
     * Fills the contact list with the names of the stored contacts.
     */
    private void updateList() {
        // The list and listedNumbers are cleared and filled together, so list index i always gives
        // listedNumbers element i.
        contactList.deleteAll();
        listedNumbers.removeAllElements();
        // Ids come in name order, and an id equals the record's time stamp, so the filter below
        // looks each record up by its id.
        long[] ids = contacts.getRecordIds(RecordStoreWrapper.defaultComparator);
        for (int i = 0; i < ids.length; i++) {
            final long id = ids[i];
            // One store scan per id, so listing n contacts reads about n * n records.
            ContactRecord record = new ContactRecord(contacts.findRecord(
                    new RecordFilter() {
                        /**
                         * Matches the record with the listed id.
                         */
                        public boolean matches(byte[] rec) {
                            return Contact.matches(rec, id, null, null);
                        }
                    }));
            contactList.append(record.name, null);
            listedNumbers.addElement(record.number);
        }
    }

    /**
     * Removes the contact with the given number and its key.
     * @param number contact number
     */
    private void deleteContact(String number) {
        // Removes the record with this number; its key is kept as a property named by the number.
        contacts.deleteMatching(new NumberFilter(number));
        // A null value removes the key, but nothing is saved here; callers call saveProperties.
        AppProperties.setProperty(number, null);
    }

    /**
     * Carries out the actions on the access code and the contacts.
     * @param commandAction action id
     * @return true if the action was handled
     */
    public boolean handleCommand(int commandAction) {
        switch (commandAction) {
            case ACTION_UNLOCK:
                // equals is called on the input, so a stored code that is null matches no input.
                if (codeForm.getInput().equals(
                        AppProperties.getProperty(CODE_PROPERTY))) {
                    // the lock is taken off the stack, so back never returns to it
                    showScreen(null, contactList, false);
                } else {
                    codeForm.statusItem.setText(strings[42]);
                }
                return true;
            case ACTION_SHOW_CODE:
                // With no stored code the field shows empty.
                nameForm.setValue(AppProperties.getProperty(CODE_PROPERTY));
                setScreen(null, nameForm, true);
                return true;
            case ACTION_SAVE_CODE:
                // Null means the entered code is not valid; in the tests a code of fewer than 4
                // digits gives null.
                String code = nameForm.getValidValue();
                if (code == null) {
                    // The alert returns to nameForm so the code can be entered again; nothing is
                    // stored.
                    showAlert(39, 40, null, AlertType.ERROR, nameForm,
                            Alert.FOREVER);
                } else {
                    AppProperties.setProperty(CODE_PROPERTY, code);
                    // Saved at once, so the code locks the next start.
                    AppProperties.saveProperties();
                    popScreen(null);
                }
                return true;
            case ACTION_REMOVE_CODE:
                AppProperties.setProperty(CODE_PROPERTY, null);
                AppProperties.saveProperties();
                // The form stays shown; only its field is emptied.
                nameForm.setValue(null);
                return true;
            case ACTION_ADD_CONTACT:
                // A null editedNumber makes the save below use newContactForm.
                editedNumber = null;
                newContactForm.loadContact(new Contact());
                setScreen(null, newContactForm, true);
                return true;
            case ACTION_EDIT_CONTACT:
                int index = contactList.getSelectedIndex();
                // getSelectedIndex gives -1 for an empty list, and then nothing happens.
                if (index >= 0) {
                    editedNumber = (String) listedNumbers.elementAt(index);
                    ContactRecord record = new ContactRecord(
                            contacts.findRecord(new NumberFilter(editedNumber)));
                    Contact selected = new Contact();
                    selected.name = record.name;
                    selected.number = record.number;
                    // A contact without a stored key keeps extra as "".
                    String extra = AppProperties.getProperty(editedNumber);
                    if (extra != null) {
                        selected.extra = extra;
                    }
                    editContactForm.loadContact(selected);
                    setScreen(null, editContactForm, true);
                }
                return true;
            case ACTION_SAVE_CONTACT:
                Contact contact = new Contact();
                (editedNumber == null ? newContactForm : editContactForm)
                        .saveContact(contact, strings[13]);
                // a changed number leaves no contact under the old one
                if (editedNumber != null && !editedNumber.equals(contact.number)) {
                    // This also drops the old key; the line that stores the key writes it again
                    // under the new number.
                    deleteContact(editedNumber);
                }
                // A record with the same number is replaced, so adding a contact with an existing
                // number overwrites that contact.
                contacts.saveRecord(new NumberFilter(contact.number),
                        new ContactRecord(null, contact.name, contact.number, 0)
                        .toBytes());
                // An empty key is stored as "", not removed.
                AppProperties.setProperty(contact.number, contact.extra);
                AppProperties.saveProperties();
                popScreen(null);
                return true;
            case ACTION_DELETE_CONTACT:
                deleteContact(editedNumber);
                // deleteContact does not save the properties, so they are saved here.
                AppProperties.saveProperties();
                popScreen(null);
                return true;
            case ACTION_HELP:
                // A new help form is built each time.
                setScreen(null, createTextForm(38, "help.txt"), true);
                return true;
            default:
                return false;
        }
    }
}
