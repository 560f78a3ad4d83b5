package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The jobs of SecureSMS, started in MicroEmulator.
 */
public class SecureSMSTest {

    /**
     * Sets the access code through the list's "Access code" command.
     * @param midlet running MIDlet
     * @param code code to enter
     * @return the NameForm, after Save
     */
    private static Displayable setCode(MIDlet midlet, String code) throws Exception {
        // Waits for the list first, so the call fails if another screen is shown.
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Access code");
        Displayable nameForm = Emulator.screen(midlet, Form.class, "Access code");
        Emulator.field(nameForm, "Code").setString(code);
        Emulator.press(midlet, nameForm, "Save");
        // Returned even when Save showed an alert, so the caller can enter another code.
        return nameForm;
    }

    /**
     * Adds a contact through the list's "Add" command.
     * @param midlet running MIDlet
     * @param name contact name
     * @param number phone number as typed
     * @param key key of the contact
     */
    private static void addContact(MIDlet midlet, String name, String number, String key)
            throws Exception {
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Add");
        Displayable form = Emulator.screen(midlet, Form.class, "New contact");
        Emulator.field(form, "Name").setString(name);
        Emulator.field(form, "Phone").setString(number);
        Emulator.field(form, "Key").setString(key);
        Emulator.press(midlet, form, "Save");
        // a record's id is its time stamp in milliseconds
        Thread.sleep(5);
    }

    /**
     * Selects a contact in the list and waits for its edit form.
     * @param midlet running MIDlet
     * @param index list index of the contact
     * @return the edit form
     */
    private static Displayable editContact(MIDlet midlet, int index) throws Exception {
        List list = (List) Emulator.screen(midlet, List.class, "Contacts");
        // Selecting and then sending SELECT_COMMAND acts like choosing an item in an implicit
        // list.
        list.setSelectedIndex(index, true);
        ((CommandListener) midlet).commandAction(List.SELECT_COMMAND, list);
        return Emulator.screen(midlet, Form.class, "Edit contact");
    }

    /**
     * Reads the numbers of the stored contacts; the store stays open, as the MIDlet shares it.
     * @return the numbers, in name order, separated by spaces
     */
    private static String storedNumbers() throws Exception {
        // Opening with create true also works before any contact is saved, giving "".
        RecordStore store = RecordStore.openRecordStore("contacts", true);
        RecordEnumeration records = store.enumerateRecords(null,
                new ContactComparator(), false);
        StringBuffer numbers = new StringBuffer();
        while (records.hasNextElement()) {
            numbers.append(' ').append(new ContactRecord(records.nextRecord()).number);
        }
        // trim drops the leading space; an empty store gives "".
        return numbers.toString().trim();
    }

    /**
     * The start shows the contact list, titled from the string table, with its commands.
     */
    @Test
    public void startShowsContactList() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        Displayable list = Emulator.screen(midlet, List.class, "Contacts");
        assertNotNull(Emulator.command(list, "Exit"));
        assertNotNull(Emulator.command(list, "Add"));
        assertNotNull(Emulator.command(list, "Access code"));
        assertNotNull(Emulator.command(list, "Help"));
    }

    /**
     * A code of fewer than 4 digits gives an alert and stores nothing; 4 digits are stored.
     */
    @Test
    public void setCodeStoresValidCodeOnly() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        // "123" has too few digits, so an alert titled "Access code" is expected.
        Displayable nameForm = setCode(midlet, "123");
        Emulator.screen(midlet, Alert.class, "Access code");
        RecordStore properties = RecordStore.openRecordStore("properties", true);
        // A fresh emulator's properties store is empty, so 0 records means the bad code was not
        // saved.
        assertEquals(0, properties.getNumRecords());
        Emulator.field(nameForm, "Code").setString("1234");
        Emulator.press(midlet, nameForm, "Save");
        Emulator.screen(midlet, List.class, "Contacts");
        // All properties are kept in one record.
        assertEquals(1, properties.getNumRecords());
        setCode(midlet, "5678");
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Access code");
        // The MIDlet reuses the same NameForm, so the field shows the stored code.
        assertEquals("5678", Emulator.field(nameForm, "Code").getString());
        assertNotNull(Emulator.command(nameForm, "Remove"));
    }

    /**
     * Remove empties the field and hides itself, and the code stays removed.
     */
    @Test
    public void removeCode() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        setCode(midlet, "1234");
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Access code");
        Displayable nameForm = Emulator.screen(midlet, Form.class, "Access code");
        Emulator.press(midlet, nameForm, "Remove");
        // Remove keeps the form shown, empties the field and hides its own command.
        assertEquals("", Emulator.field(nameForm, "Code").getString());
        assertNull(Emulator.command(nameForm, "Remove"));
        Emulator.press(midlet, nameForm, "Back");
        // Reopening the form shows whether the removal was saved.
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Access code");
        assertEquals("", Emulator.field(nameForm, "Code").getString());
    }

    /**
     * A stored code locks the next start: a wrong code shows the status, the right one the list.
     */
    @Test
    public void storedCodeLocksNextStart() throws Exception {
        // The file store persists under the user's home, so old files are deleted to keep an
        // earlier run's code from locking the first start.
        File suite = new File(System.getProperty("user.home"), ".microemulator/suite-null");
        File[] stale = suite.listFiles();
        for (int i = 0; stale != null && i < stale.length; i++) {
            stale[i].delete();
        }
        // The first emulator stores the code; the second start reads it from the file store and
        // shows the lock.
        setCode(Emulator.start(new String[] {"--rms", "file"}), "1234");
        MIDlet midlet = Emulator.start(new String[] {"--rms", "file"});
        Form codeForm = (Form) Emulator.screen(midlet, Form.class, "Enter access code");
        Emulator.field(codeForm, "Code").setString("4321");
        Emulator.press(midlet, codeForm, "Unlock");
        // The status text is item 0 of the lock form.
        assertEquals("Wrong code", ((StringItem) codeForm.get(0)).getText());
        Emulator.field(codeForm, "Code").setString("1234");
        Emulator.press(midlet, codeForm, "Unlock");
        Emulator.screen(midlet, List.class, "Contacts");
    }

    /**
     * Added contacts are listed by name, ignoring case, and stored with normalized numbers.
     */
    @Test
    public void addContacts() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        // "0044123" is stored as "+44123".
        addContact(midlet, "Zed", "0044123", "k1");
        // "401234" is stored as "+358401234".
        addContact(midlet, "ann", "401234", "k2");
        List list = (List) Emulator.screen(midlet, List.class, "Contacts");
        assertEquals(2, list.size());
        assertEquals("ann", list.getString(0));
        assertEquals("Zed", list.getString(1));
        // Stored numbers follow name order, ann before Zed.
        assertEquals("+358401234 +44123", storedNumbers());
    }

    /**
     * The edit form shows the saved contact; a changed number leaves one record.
     */
    @Test
    public void editContact() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        addContact(midlet, "Zed", "0044123", "k1");
        Displayable form = editContact(midlet, 0);
        assertEquals("Zed", Emulator.field(form, "Name").getString());
        // The form shows the stored number, not the typed "0044123".
        assertEquals("+44123", Emulator.field(form, "Phone").getString());
        assertEquals("k1", Emulator.field(form, "Key").getString());
        Emulator.field(form, "Phone").setString("+44999");
        Emulator.press(midlet, form, "Save");
        Emulator.screen(midlet, List.class, "Contacts");
        // Only one record remains, under the new number.
        assertEquals("+44999", storedNumbers());
        // The key moved with the number.
        assertEquals("k1", Emulator.field(editContact(midlet, 0), "Key").getString());
    }

    /**
     * Delete removes the contact from the store and the list; an empty list has no selection.
     */
    @Test
    public void deleteContact() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        addContact(midlet, "Zed", "0044123", "k1");
        Emulator.press(midlet, editContact(midlet, 0), "Delete");
        List list = (List) Emulator.screen(midlet, List.class, "Contacts");
        assertEquals(0, list.size());
        assertEquals("", storedNumbers());
        // selecting in the empty list does nothing
        ((CommandListener) midlet).commandAction(List.SELECT_COMMAND, list);
        // The list is still shown.
        Emulator.screen(midlet, List.class, "Contacts");
    }

    /**
     * Help shows the help text, and Back returns to the list.
     */
    @Test
    public void help() throws Exception {
        MIDlet midlet = Emulator.start(new String[0]);
        Emulator.press(midlet, Emulator.screen(midlet, List.class, "Contacts"), "Help");
        Form help = (Form) Emulator.screen(midlet, Form.class, "Help");
        // help.txt gives one item.
        assertEquals(1, help.size());
        Emulator.press(midlet, help, "Back");
        Emulator.screen(midlet, List.class, "Contacts");
    }
}
