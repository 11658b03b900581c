/*
 * Checks the map lookups on stage 1's map. tileAt maps a pixel box to a cell, isWallTile tests a
 * cell against the row below it, and canMove tests side steps, including steps across the 240 px
 * width.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map lookups that walking rests on, on stage 1's map (origin 0,33; 16 x 11 tiles of 15 px). */
public class MapRulesTest {
    @BeforeClass
    public static void stageOne() throws Exception {
        Phone.boot();
        Phone.play(1, 3);
    }

    @Test
    public void tileAtTakesTheCentreColumnAndTheTopRow() {
        // Rows count 15 px down from y 33. So y 40 gives (40 - 33) / 15 = 0, and y 168 gives 135 /
        // 15 = 9.
        assertArrayEquals(new int[] {1, 0}, GameCanvas.tileAt(20, 40, 11, 15));
        assertArrayEquals(new int[] {15, 9}, GameCanvas.tileAt(228, 168, 11, 15));
        // Java division truncates toward zero, so (20 - 33) / 15 gives row 0, not -1.
        assertArrayEquals("less than a tile above the origin still maps to row 0", new int[] {0, 0},
            GameCanvas.tileAt(0, 20, 11, 15));
    }

    @Test
    public void isWallTileLooksOneRowDownWithinTheGrid() {
        assertTrue(GameCanvas.isWallTile(3, 9));
        assertFalse("nothing under row 1 of column 6", GameCanvas.isWallTile(6, 1));
        assertFalse("no row below the last", GameCanvas.isWallTile(3, 10));
        assertFalse("no column 16", GameCanvas.isWallTile(16, 9));
    }

    @Test
    public void canMoveLooksAcrossTheSideEdges() {
        GameCanvas canvas = Phone.canvas;
        // A 2 px step right from x 228 with width 11 passes x 240, so column 0 of the same row
        // decides.
        assertTrue("column 0 of row 9 blocks a step out of column 15", canvas.canMove(228, 168, 11, 15, 2));
        assertFalse("row 8 is open at column 0", canvas.canMove(228, 153, 11, 15, 2));
        assertFalse("a step that stays inside the tile", canvas.canMove(220, 168, 11, 15, 2));
        assertTrue("column 15 of row 8 blocks a step out of column 0", canvas.canMove(0, 153, 11, 15, -2));
        assertFalse("row 9 is open at column 15", canvas.canMove(0, 168, 11, 15, -2));
        assertFalse("below the map nothing blocks", canvas.canMove(0, 200, 11, 15, -2));
    }
}
