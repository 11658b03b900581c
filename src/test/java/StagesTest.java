/*
 * Plays stages to their end and checks the outcome. A win scores and saves, then moves on to the
 * next stage after a 31-frame transition. The last stage shows the final screen and then the menu.
 * Losing a life spends a retry and reloads the stage, or ends the game when none are left. Setup
 * empties the store, zeroes the score, unlocks only stage 1 and clears the static GameCanvas
 * flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 10 and 11: winning a stage, the last stage, and losing a life. */
public class StagesTest {
    @Before
    public void boot() throws Exception {
        Phone.boot();
        Phone.clearStore();
        Phone.set("totalScore", 0);
        Phone.set("unlockedStage", 1);
        GameCanvas.isEnteringGate = false;
        GameCanvas.isRestarting = false;
        GameCanvas.isTransitioning = false;
        GameCanvas.frameTimer = 0;
    }

    /** Stands the player, every coin taken, in the gate of stage 1 (or 9) until the win. */
    static void win(int stage) {
        Player player = Phone.play(stage, 3);
        // Stage 1 needs three coins with the gate at (220, 78), and stage 9 needs four with it at
        // (35, 153).
        player.coins = stage == 1 ? 3 : 4;
        player.posX = stage == 1 ? 220 : 35;
        player.posY = stage == 1 ? 78 : 153;
        if (stage == 9) {
            // Sprite 12 of stage 9 is set to state 0, so it cannot touch the player while the
            // frames run.
            Phone.sprite(12).state = 0;
        }
        // Runs at most 20 frames and stops as soon as the transition starts, so the caller sees
        // the transition's first frames.
        for (int i = 0; i < 20 && !GameCanvas.isTransitioning; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void winningAStageScoresSavesAndPlaysOnInTheNext() {
        win(1);
        assertTrue(GameCanvas.isTransitioning);
        assertEquals(2, GameCanvas.stage);
        assertEquals("energy about full and 3 retries: +45", 45, Phone.record(2));
        assertEquals(3, Phone.record(1));
        assertEquals("the furthest stage", 2, Phone.record(0));
        assertEquals("a retry for the win", 4, Player.retries);
        // 31 frames finish the transition and start stage 2.
        Phone.frames(31);
        assertFalse(GameCanvas.isTransitioning);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
        assertEquals("stage 2's start", 89, Phone.canvas.player.posX);

        // With stage 3 already unlocked, winning stage 1 again must not lower the saved furthest
        // stage to 2.
        Phone.set("unlockedStage", 3);
        win(1);
        assertEquals("a replayed stage keeps the furthest one saved", 3, Phone.record(0));
    }

    @Test
    public void theScoreCountsEnergyAndRetries() {
        Player player = Phone.play(1, 3);
        player.energy = 90;
        Phone.canvas.onLevelWon();
        // Energy 90 adds -6 to the +45 part, so the saved total is 39.
        assertEquals(-6 + 45, Phone.record(2));
    }

    @Test
    public void afterTheLastStageTheFinalScreenLeadsToTheMenuAndTheNextGamePlaysOn() {
        win(9);
        assertTrue(GameCanvas.gameWon);
        assertEquals(9, GameCanvas.stage);
        Phone.frames(30);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
        // Puts the menu cursor back on its first entry before the key press selects it.
        Phone.set("menuCursor", (byte) 0);
        Phone.key(-5);
        win(1);
        Phone.frames(31);
        assertEquals(2, GameCanvas.stage);
        assertEquals("plays on in stage 2", GameCanvas.SCENE_GAME, GameCanvas.scene);
    }

    @Test
    public void losingALifeSpendsARetryAndReloadsTheStage() {
        Player player = Phone.play(1, 3);
        Phone.frames(5);
        Phone.canvas.showGameOver();
        assertEquals(2, Player.retries);
        assertTrue(GameCanvas.isRestarting);
        // 62 is stage 1's starting height. A different Player object shows that the stage was
        // reloaded.
        assertTrue("a new player at the start", Phone.canvas.player != player && Phone.canvas.player.posY == 62);
        Phone.frames(31);
        assertFalse(GameCanvas.isRestarting);
        assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
    }

    @Test
    public void withNoRetriesLeftTheGameIsOverAndGoesToTheMenu() {
        Phone.play(1, 0);
        Phone.canvas.showGameOver();
        assertEquals(GameCanvas.SCENE_GAME_OVER, GameCanvas.scene);
        Phone.frames(31);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
    }

    @Test
    public void fallingBelowTheScreenOrRunningOutOfEnergyCostsALife() {
        Player player = Phone.play(1, 3);
        // At 225 the player is below the screen, so one frame costs a life.
        player.posY = 225;
        Phone.frames(1);
        assertEquals(2, Player.retries);
        GameCanvas.isRestarting = false;
        player = Phone.land();
        player.energy = 1;
        // Energy 1 runs out within 11 frames without costing a life yet. The next 11 frames reach
        // the tick that takes one.
        Phone.frames(11);
        assertEquals(0, player.energy);
        assertEquals(2, Player.retries);
        Phone.frames(11);
        assertEquals("the empty bar costs a life on its next tick", 1, Player.retries);
    }
}
