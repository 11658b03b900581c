/*
 * Places the player on tiles of the stage maps and checks their effects: a cloud that drops after
 * being stood on, spikes that cost a life, ice that slides unless the airbag was taken, and stones
 * that are pushed, fall, roll and stun walkers. The results are read from GameCanvas.mapData after
 * a set number of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 8: what the tiles of the stage maps do to the player. */
public class TilesTest {
    @Before
    public void boot() throws Exception {
        Phone.boot();
        GameCanvas.isEnteringGate = false;
        GameCanvas.isRestarting = false;
    }

    /** Puts a stone in a map cell and starts the given tile action on it. */
    static void stone(int col, int row, int action) {
        Phone.tile(col, row).kind = 18;
        GameCanvas.mapData[row + 1][col] = 18;
        Phone.tile(col, row).action = action;
    }

    @Test
    public void aCloudFallsAwaySoonAfterBeingStoodOn() {
        Player player = Phone.play(2, 3);
        player.posX = 175;
        player.posY = 143;
        player.state = 5;
        Phone.frames(3);
        // Landing moves posY from 143 to 153, and the cloud's cell at row 10, column 12 still
        // holds 10.
        assertEquals("landed on the cloud", 153, player.posY);
        assertEquals(10, GameCanvas.mapData[10][12]);
        Phone.frames(12);
        // 12 frames later the cell is 0, and the player drops to the floor at 168.
        assertEquals(0, GameCanvas.mapData[10][12]);
        assertEquals("dropped to the floor", 168, Phone.land().posY);
    }

    @Test
    public void spikesCostALife() {
        Player player = Phone.play(4, 3);
        player.posX = 182;
        player.posY = 168;
        player.state = 3;
        Phone.frames(1);
        assertEquals(2, Player.retries);
        assertTrue(GameCanvas.isRestarting);
    }

    @Test
    public void iceSlidesThePlayerUnlessTheAirbagWasTaken() {
        Player player = Phone.play(2, 3);
        player.posX = 110;
        player.posY = 168;
        player.state = 2;
        Phone.frames(5);
        // Five frames on ice carry the player from 110 to 115. With driftEnabled off, five more
        // frames leave it there.
        assertEquals(115, player.posX);
        player.driftEnabled = false;
        Phone.frames(5);
        assertEquals(115, player.posX);
    }

    @Test
    public void aStoneSlidesAfterTenFramesOfPushingAndFallsWhereNothingHoldsIt() {
        Player player = Phone.play(3, 3);
        player.posX = 166;
        player.posY = 48;
        Phone.canvas.keyPressed(52);
        // 8 frames of pushing is under ten, so the stone stays. 6 more frames go past ten, and the
        // stone moves from column 10 to column 9.
        Phone.frames(8);
        assertEquals("not yet", 18, GameCanvas.mapData[2][10]);
        Phone.frames(6);
        Phone.canvas.keyReleased(52);
        assertEquals(0, GameCanvas.mapData[2][10]);
        assertEquals(18, GameCanvas.mapData[2][9]);

        Phone.play(3, 3);
        // A stone at tile (8, 1), map row 2, starts with action 3. It ends on the floor at row 10,
        // column 7.
        stone(8, 1, 3);
        Phone.frames(60);
        assertEquals("slid off the bridge and fell to the floor", 18, GameCanvas.mapData[10][7]);

        Phone.play(5, 3);
        for (int stone = 1; stone <= 2; stone++) {
            // The same pit cell is used for both stones, so it must take a second stone after the
            // first has left the map.
            stone(7, 9, 5);
            Phone.frames(3);
            assertEquals("stone " + stone + " in the pit", 18, GameCanvas.mapData[11][7]);
            Phone.frames(3);
            assertEquals("and then out of the map", 0, GameCanvas.mapData[11][7]);
        }
    }

    @Test
    public void aStruckStoneRollsKillsThePlayerInItsWayAndStunsWalkersItLandsOn() {
        Player player = Phone.play(3, 3);
        player.posX = 166;
        player.posY = 48;
        // The key strikes the stone, and the player is then moved to x 120, in the stone's path.
        Phone.key(53);
        Phone.frames(1);
        player.posX = 120;
        Phone.frames(25);
        assertEquals(2, Player.retries);

        Phone.play(3, 3);
        GameCanvas.isRestarting = false;
        Sprite walker = Phone.sprite(9);
        stone(7, 1, 5);
        // Holds the walker under the falling stone on every frame, until its state leaves 1 or 60
        // frames pass.
        for (int i = 0; i < 60 && walker.state == 1; i++) {
            walker.x = 105;
            walker.y = 168;
            Phone.frames(1);
        }
        assertTrue("stunned: " + walker.state, walker.state == 4 || walker.state == 0);
    }
}
