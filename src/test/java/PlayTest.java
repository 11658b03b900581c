/*
 * Exercises play with the game ticked by hand. Most tests start a stage through Phone.play and let
 * the player land. They then press digit or direction keys and check the player's position and
 * state, sprite states, map cells, the scroll and the scene. Each stage number picks a map with
 * the layout a check needs, such as a ledge, a stone, a walker or a breakable block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 to 7 and 12 to 14: a new game and the player's moves during play. */
public class PlayTest {
    /**
     * Direction keys use the phone's negative codes. Digit keys are passed as their character
     * codes, 48 for 0 up to 57 for 9.
     */
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    @Before
    public void boot() throws Exception {
        Phone.boot();
        GameCanvas.isEnteringGate = false;
    }

    @Test
    public void newGameResetsRetriesAndProgressAndLoadsStageOne() {
        Phone.clearStore();
        Phone.canvas.saveState = 1;
        Player.retries = 0;
        GameCanvas.stage = 5;
        Phone.set("menuCursor", (byte) 0);
        Phone.canvas.setScene(GameCanvas.SCENE_MAIN_MENU);
        // Select on new game resets retries, stage and slot 0, even though retries was 0 and the
        // stage 5 before.
        Phone.key(SELECT);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        assertEquals(3, Player.retries);
        assertEquals(1, GameCanvas.stage);
        assertEquals(1, Phone.record(0));
        assertEquals("header: 16 columns", 16, GameCanvas.mapData[0][2]);
        assertEquals("stage 1's breakable block", 3, GameCanvas.mapData[10][6]);
    }

    @Test
    public void walkingMovesTwoPixelsAFrameAndWrapsPastTheSideEdge() {
        Phone.play(7, 3);
        Player player = Phone.land();
        int x = player.posX;
        // Key 4 walks left: five frames at 2 px each move 10 px.
        Phone.hold(52, 5);
        assertEquals(x - 10, player.posX);
        player.posX = 1;
        // From x 1, eight 2 px steps leave the left edge, and the player reappears past x 200.
        Phone.hold(LEFT, 8);
        assertTrue("walked past the left edge onto the right side", player.posX > 200);
        assertEquals("the view slides", GameCanvas.SCENE_PAN_RIGHT, GameCanvas.scene);
    }

    @Test
    public void walkingOffALedgeFallsAndTheViewFollowsWithinItsRange() {
        Player player = Phone.play(6, 3);
        Phone.land();
        Phone.canvas.keyPressed(RIGHT);
        // The loop stops as soon as the player walks off the ledge, with a cap of 100 frames.
        for (int i = 0; i < 100 && player.state != 6; i++) {
            Phone.frames(1);
        }
        Phone.canvas.keyReleased(RIGHT);
        assertEquals("falling to the right", 6, player.state);

        Phone.play(2, 3);
        Phone.land();
        for (int i = 0; i < 60; i++) {
            // Key 6 is held one frame at a time. The scroll must stay within 0 to 64, which is the
            // 240 px map less the 176 px view.
            Phone.hold(54, 1);
            assertTrue(GameCanvas.scrollX >= 0 && GameCanvas.scrollX <= 64);
        }
        assertTrue("followed the player", GameCanvas.scrollX >= 62);
    }

    @Test
    public void jumpsRiseAndCarrySidewaysButNotWhileFallingAndFallsSteer() {
        Player player = Phone.play(2, 3);
        Phone.frames(2);
        Phone.key(49);
        assertEquals("no jump while falling", 5, player.state);
        int x = player.posX;
        Phone.hold(LEFT, 3);
        assertTrue("steered to the left", player.posX < x);
        Phone.land();
        x = player.posX;
        int y = player.posY;
        Phone.key(49);
        Phone.frames(4);
        assertTrue("rises", player.posY <= y - 15);
        Phone.land();
        // Key 1 jumps up and to the left, and key 3 up and to the right. Each carries the player
        // at least 18 px sideways.
        assertTrue("carried to the left", player.posX <= x - 18);
        x = player.posX;
        Phone.key(51);
        Phone.land();
        assertTrue("carried to the right", player.posX >= x + 18);
    }

    @Test
    public void strikeStunsAWalkerBeside() {
        Phone.play(1, 3);
        Player player = Phone.land();
        Sprite walker = Phone.sprite(11);
        walker.x = player.posX - 16;
        walker.y = 169;
        // Key 5 strikes. With the walker 16 px to the left at y 169, one frame stuns it.
        Phone.key(53);
        Phone.frames(1);
        assertEquals(0, walker.state);
        // Active with state 0 starts the sprite's timer, which turns it to state 2 after 120
        // ticks.
        assertTrue(walker.active);
    }

    @Test
    public void strikesBreakATileRollAStoneAndJumpStrikesHit() {
        Player player = Phone.play(1, 3);
        Phone.land();
        player.posX = 78;
        player.state = 2;
        Phone.key(53);
        Phone.frames(10);
        assertEquals("the block beside is broken", 0, GameCanvas.mapData[10][6]);

        player = Phone.play(3, 3);
        player.posX = 165;
        player.posY = 48;
        Phone.key(53);
        Phone.frames(1);
        assertEquals("the stone to the left rolls left", 6, Phone.tile(10, 1).action);

        player = Phone.play(1, 3);
        Phone.land();
        Sprite walker = Phone.sprite(11);
        walker.y = 169;
        Phone.key(57);
        // Key 9 starts a jump strike. The walker is put back beside the player every frame, 12 px
        // left and 3 px down, for up to six frames or until it is stunned.
        for (int i = 0; i < 6 && walker.state == 1; i++) {
            walker.x = player.posX - 12;
            walker.y = player.posY + 3;
            Phone.frames(1);
        }
        assertEquals("the jump strike stuns it", 0, walker.state);
    }

    @Test
    public void crouchStrikeBreaksTheTileUnderfoot() {
        Player player = Phone.play(1, 3);
        player.posX = 92;
        // y 153 is 33 + 8 * 15, the top of row 8. Landing at 168 = 33 + 9 * 15 shows that the
        // player fell one row once the block was gone.
        player.posY = 153;
        Phone.frames(1);
        Phone.key(48);
        Phone.frames(20);
        assertEquals(0, GameCanvas.mapData[10][6]);
        assertEquals("the player drops through", 168, Phone.land().posY);
    }

    @Test
    public void mapViewPansWithinRangeAndReturnsToTheViewAsItWas() {
        Phone.play(1, 3);
        Phone.land();
        int scroll = GameCanvas.scrollX;
        // Key 7 switches into the free map view, and pressing it again switches back.
        Phone.key(55);
        assertEquals(GameCanvas.SCENE_SCROLL, GameCanvas.scene);
        Phone.hold(RIGHT, 20);
        assertEquals(60, GameCanvas.scrollX);
        // Key 4 pans back 5 px a frame here, from 60 to 50 in two frames.
        Phone.hold(52, 2);
        assertEquals(50, GameCanvas.scrollX);
        Phone.key(55);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        assertEquals(scroll, GameCanvas.scrollX);
        Phone.key(55);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.SCENE_OPTIONS, GameCanvas.scene);
    }

    @Test
    public void leftSoftAndLeavingTheScreenPauseAndLeftSoftResumes() {
        Player player = Phone.play(1, 3);
        Phone.frames(3);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.SCENE_PAUSE, GameCanvas.scene);
        int y = player.posY;
        Phone.frames(5);
        assertEquals("nothing moves while paused", y, player.posY);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        // hideNotify, which the platform calls when the canvas leaves the screen, also pauses the
        // game.
        Phone.canvas.hideNotify();
        assertEquals(GameCanvas.SCENE_PAUSE, GameCanvas.scene);
    }

    @Test
    public void optionsOfferHelpThatComesBackHereAndRightSoftContinues() {
        Phone.play(1, 3);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_OPTIONS, GameCanvas.scene);
        Phone.key(DOWN);
        Phone.key(SELECT);
        // Help opened from options returns to options on Right soft, not to the main menu.
        assertEquals(GameCanvas.SCENE_HELP_MENU, GameCanvas.scene);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_OPTIONS, GameCanvas.scene);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(DOWN);
        Phone.key(DOWN);
        // Two Downs reach the third options entry, and Left soft on it leaves for the main menu.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }
}
