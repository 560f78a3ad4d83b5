package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * BaseMidlet's calls that take the caller's values.
 */
public class BaseMidletTest {

    /**
     * readRecordStream reads the given record; appendTime adds the seconds only when asked.
     */
    @Test
    public void callsUseTheirParameters() throws Exception {
        // Record stores need a running emulator.
        Emulator.start(new String[0]);
        RecordStore store = RecordStore.openRecordStore("stream", true);
        store.addRecord(new byte[] {1}, 0, 1);
        // The second record's id is read, so reading the first record would fail the check.
        int second = store.addRecord(new byte[] {2}, 0, 1);
        assertEquals(2, BaseMidlet.readRecordStream(store, second).readByte());

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 7);
        // Fields are not zero padded: hour 9 and minute 5 give "9:5", not "09:05".
        assertEquals("9:5", BaseMidlet.appendTime(calendar, false, new StringBuffer()).toString());
        assertEquals("9:5:7", BaseMidlet.appendTime(calendar, true, new StringBuffer()).toString());
    }

    /**
     * A missing resource gives no lines, a form with no text and no images.
     */
    @Test
    public void missingResourcesGiveEmptyResults() throws Exception {
        Emulator.start(new String[0]);
        // the MIDlet's strings are in the emulator's class loader, not in this copy
        BaseMidlet.strings = new String[] {"Help"};
        assertEquals(0, BaseMidlet.readLines("missing.txt").length);
        assertEquals(0, ((Form) BaseMidlet.createTextForm(0, "missing.txt")).size());
        // Element 1 of the strip is null when the image is missing.
        assertNull(BaseMidlet.loadImageStrip("missing.png", 4, 4, 2)[1]);
    }
}
