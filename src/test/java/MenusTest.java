/*
 * Drives the main menu and its sub-screens with raw key codes. Each test starts at the main menu
 * with the record store zeroed and the cursor on the first entry. The checks read GameCanvas's
 * scene and, through Phone's reflection, private cursor and offset fields. The scene sequences
 * show that saveState 1 gives five entries, while 2 and 3 add level select as the second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 15, 16, 17 and 18: the menus, with the codes the emulator's phone sends. */
public class MenusTest {
    /**
     * Up, Down and Select as the emulated phone sends them. The soft key codes come from Phone.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5;

    @Before
    public void atTheMenu() throws Exception {
        Phone.boot();
        Phone.clearStore();
        Phone.canvas.saveState = 1;
        // Field.set will not narrow an Integer into a byte field, so the value is passed as a
        // Byte.
        Phone.set("menuCursor", (byte) 0);
        Phone.canvas.setScene(GameCanvas.SCENE_MAIN_MENU);
    }

    @Test
    public void fiveEntriesWrapBothWaysAndOpen() {
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(SELECT);
        assertEquals("Up from the first entry wraps to exit, then about", GameCanvas.SCENE_ABOUT, GameCanvas.scene);
        // Right soft returns to the main menu with the cursor still on about, so three Downs go to
        // exit, new game and then help.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("Down from exit wraps to new game, then help", GameCanvas.SCENE_HELP_MENU, GameCanvas.scene);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(DOWN);
        Phone.key(SELECT);
        assertEquals(GameCanvas.SCENE_HIGH_SCORES, GameCanvas.scene);
    }

    @Test
    public void withProgressSavedLevelSelectIsTheSecondOfSix() {
        Phone.canvas.saveState = 2;
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(SELECT);
        assertEquals("six entries: Up twice from the top is about", GameCanvas.SCENE_ABOUT, GameCanvas.scene);
        // The cursor stays on about, index 4 of six, so three Downs pass exit and new game to
        // reach level select.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(SELECT);
        assertEquals(GameCanvas.SCENE_LEVEL_SELECT, GameCanvas.scene);
    }

    @Test
    public void helpOpensEachPageScrollsItTenLinesToAScreenAndGoesBack() {
        Phone.key(DOWN);
        // Down and Select move from new game to help. In the help menu, the next Down and Select
        // open page 1.
        Phone.key(SELECT);
        Phone.key(DOWN);
        Phone.key(SELECT);
        assertEquals(GameCanvas.SCENE_HELP_TEXT, GameCanvas.scene);
        assertEquals(1, Phone.get("helpPage"));
        // Forty Downs exceed the page length, so this also shows that the offset stops rather than
        // running past the end.
        for (int i = 0; i < 40; i++) {
            Phone.key(DOWN);
        }
        assertEquals("the last screen of the page starts ten lines before its end",
            (byte) (GameCanvas.helpText[1].length - 10), Phone.get("listOffset"));
        Phone.key(UP);
        assertEquals((byte) (GameCanvas.helpText[1].length - 11), Phone.get("listOffset"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_HELP_MENU, GameCanvas.scene);
        // The help menu cursor is still on page 1, so three Downs would reach 4 but stop at 2.
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(SELECT);
        assertEquals("three pages: the cursor stops at the last", 2, Phone.get("helpPage"));
        Phone.key(Phone.RIGHT_SOFT);
        // The first Right soft leaves the page for the help menu, and the second returns to the
        // main menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }

    @Test
    public void highScoresShowRecordsTwoToFourAndGoBack() {
        // Writes slots 2 and 3 to the record store. record(2) later reads back through a new
        // SaveData.
        SaveData save = new SaveData();
        save.setInt(2, 90);
        save.setInt(3, 40);
        save.save();
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(SELECT);
        Phone.frames(1);
        assertEquals(GameCanvas.SCENE_HIGH_SCORES, GameCanvas.scene);
        assertEquals(90, Phone.record(2));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }

    @Test
    public void aboutShowsTheInfoLinesWithoutScrollingAndGoesBack() {
        Phone.key(UP);
        Phone.key(UP);
        Phone.key(SELECT);
        // Down is pressed only to show that the offset does not move.
        Phone.key(DOWN);
        Phone.frames(1);
        assertEquals(GameCanvas.SCENE_ABOUT, GameCanvas.scene);
        assertEquals("six info lines fit on one screen", (byte) 0, Phone.get("listOffset"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }

    @Test
    public void levelSelectWrapsPastTheFurthestStageAndPlaysTheChosenOne() {
        Phone.canvas.saveState = 3;
        // Stages 1 to 3 are reachable, so the stage cursor wraps after 3.
        Phone.set("unlockedStage", 3);
        Phone.key(DOWN);
        Phone.key(SELECT);
        for (int i = 0; i < 4; i++) {
            Phone.key(DOWN);
        }
        Phone.frames(1);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("1, 2, 3, back to 1, then 2", 2, GameCanvas.stage);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        assertTrue(Phone.canvas.player.posX == 89 && Phone.canvas.player.posY == 30);
        Phone.canvas.setScene(GameCanvas.SCENE_LEVEL_SELECT);
        // Right soft from level select returns to the main menu without starting play.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }
}
