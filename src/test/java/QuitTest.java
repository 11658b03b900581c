/*
 * Checks that quitting ends the running MIDlet: once the emulator holds no context for it, the
 * instance field is null, so a second quit throws NullPointerException.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19 from code: GameMIDlet.quit() ends the MIDlet, once. */
public class QuitTest {
    @Test
    public void quitEndsTheMidletOnlyOnce() throws Exception {
        Phone.boot();
        GameMIDlet midlet = GameMIDlet.instance;
        GameMIDlet.quit();
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(GameMIDlet.instance);
        try {
            GameMIDlet.quit();
            fail("a second quit has no MIDlet to end");
        } catch (NullPointerException expected) {
        }
    }
}
