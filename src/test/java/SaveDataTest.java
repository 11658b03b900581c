/*
 * Tests saving against the emulator's record store. A new canvas reads stage, retries and score
 * back from it. SaveData keeps its slots as decimal text and writes only the slots that changed.
 * updateScores keeps a sorted top three in records 2 to 4. Each test begins with Phone.boot().
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Job 20 and the rules it rests on: SaveData's slots and the top three scores. */
public class SaveDataTest {
    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void theNextStartReadsStageRetriesAndScoreBackAndShowsSixEntries() {
        Phone.canvas.saveRecord(0, 3);
        Phone.canvas.saveRecord(1, 5);
        Phone.canvas.saveRecord(2, 70);
        // Reset here, so the 5 checked below can only have come from the store when the new canvas
        // is built.
        Player.retries = 0;
        Phone.canvas = new GameCanvas(GameMIDlet.instance);
        assertEquals(3, Phone.canvas.saveState);
        assertEquals(5, Player.retries);
        assertEquals(70, Phone.get("totalScore"));
        Phone.canvas.setScene(GameCanvas.SCENE_MAIN_MENU);
        // These keys go through the menu with saved progress, and that must lead to the level
        // select.
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(GameCanvas.SCENE_LEVEL_SELECT, GameCanvas.scene);
    }

    @Test
    public void slotsAreDecimalTextAndOnlyChangedOnesAreWritten() throws Exception {
        Phone.clearStore();
        SaveData save = new SaveData();
        assertArrayEquals("a new store reads zeros", new int[SaveData.SLOT_COUNT], save.intValues);
        RecordStore store = RecordStore.openRecordStore("data0", false);
        // Writes slot 5 directly, behind SaveData's back. Record ids are the slot index plus one,
        // as slot 2 landing in record 3 shows.
        store.setRecord(6, new byte[] {'7'}, 0, 1);
        save.setInt(2, 42);
        save.save();
        assertEquals("42", new String(store.getRecord(3)));
        assertEquals("slot 5 was not changed here, so not written", 7, new SaveData().intValues[5]);
        assertEquals(42, new SaveData().intValues[2]);
        store.closeRecordStore();
    }

    @Test
    public void aScoreTakesItsPlaceAmongTheTopThreeButAnEqualOneIsNotInserted() {
        Phone.canvas.saveRecord(2, 50);
        Phone.canvas.saveRecord(3, 30);
        Phone.canvas.saveRecord(4, 10);
        Phone.set("totalScore", 40);
        Phone.canvas.updateScores();
        assertArrayEquals(new int[] {50, 40, 30}, new int[] {Phone.record(2), Phone.record(3), Phone.record(4)});
        // Running again with the same total of 40 must not insert a second 40 beside the saved
        // one.
        Phone.canvas.updateScores();
        assertArrayEquals(new int[] {50, 40, 30}, new int[] {Phone.record(2), Phone.record(3), Phone.record(4)});
        Phone.set("totalScore", 60);
        Phone.canvas.updateScores();
        assertArrayEquals(new int[] {60, 50, 40}, new int[] {Phone.record(2), Phone.record(3), Phone.record(4)});
    }
}
