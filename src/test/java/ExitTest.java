/*
 * Boots the phone at the main menu, selects the exit entry and waits until MicroEmulator no longer
 * holds a context for the MIDlet instance.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19: the menu's exit ends the MIDlet in the emulator. */
public class ExitTest {
    @Test
    public void exitEntryDestroysTheMidlet() throws Exception {
        Phone.boot();
        Phone.canvas.saveState = 1;
        assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
        // With the cursor on the first entry, Up wraps to exit and -5 selects it.
        Phone.key(-1);
        Phone.key(-5);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(GameMIDlet.instance) == null);
        assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
    }
}
