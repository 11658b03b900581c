/*
 * Plays one stage per test and checks what collision handling does when the player meets each kind
 * of sprite: coins and gate bars, the airbag, the type that vanishes and blocks jumps, the walkers
 * and flyers that cost a retry, the freeze button and the chest. Setup clears the gate, restart,
 * jump-block and frame-timer fields, because they are static on GameCanvas and outlive a test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 9: what touching each kind of sprite does (handleCollisions, mode 0). */
public class SpritesTest {
    @Before
    public void boot() throws Exception {
        Phone.boot();
        GameCanvas.isEnteringGate = false;
        GameCanvas.isRestarting = false;
        GameCanvas.jumpBlocked = false;
        GameCanvas.frameTimer = 0;
    }

    /** Puts the player's centre on a sprite and runs one frame. */
    static void touch(Sprite sprite) {
        Player player = Phone.canvas.player;
        player.posX = sprite.x;
        player.posY = sprite.y - 4;
        Phone.frames(1);
    }

    @Test
    public void takingTheLastCoinSetsTheGateBarsFlashing() {
        Phone.play(1, 3);
        // Sprites 11 and 12 are set to state 0, the state a vanished sprite shows, so they stay
        // out of the way. Then 40 frames pass before any coin is taken.
        Phone.sprite(11).state = 0;
        Phone.sprite(12).state = 0;
        Phone.frames(40);
        for (int coin = 2; coin <= 4; coin++) {
            assertEquals(GameCanvas.SCENE_GAME, GameCanvas.scene);
            assertEquals("bars hidden until the last coin", 0, Phone.sprite(5).state);
            touch(Phone.sprite(coin));
            // Coin sprites 2 to 4 each add one coin, so after sprite n the count is n - 1.
            assertEquals(coin - 1, Phone.canvas.player.coins);
        }
        for (int bar = 5; bar <= 8; bar++) {
            assertEquals(2, Phone.sprite(bar).state);
        }
    }

    @Test
    public void theGateDoesNothingBeforeTheLastCoin() {
        Player player = Phone.play(1, 3);
        // Two coins is one short of stage 1's three. The player is placed at the same gate spot
        // that StagesTest.win uses.
        player.coins = 2;
        player.posX = 220;
        player.posY = 78;
        Phone.frames(20);
        assertEquals(1, GameCanvas.stage);
        assertFalse(GameCanvas.isEnteringGate);
    }

    @Test
    public void airbagStopsIceAndTypeSixVanishesAndStopsJumpsForAWhile() {
        Player player = Phone.play(1, 3);
        touch(Phone.sprite(0));
        assertFalse(player.driftEnabled);
        Phone.sprite(11).state = 0;
        Phone.frames(40);
        Sprite six = Phone.sprite(9);
        touch(six);
        assertEquals(0, six.state);
        assertTrue(GameCanvas.jumpBlocked);
        Phone.land();
        // Presses a key right after landing. While jumps are blocked, the player's state must stay
        // at 1 or 2.
        Phone.key(49);
        assertTrue("no jump", player.state == 1 || player.state == 2);
        // 125 frames give sprite 9 time to come back and lift the block.
        Phone.frames(125);
        assertFalse("jumps come back once it reappears", GameCanvas.jumpBlocked);
    }

    @Test
    public void walkersFlyersAndTypeTwelveCostALife() {
        Phone.play(1, 3);
        touch(Phone.sprite(11));
        assertEquals("type 7", 2, Player.retries);
        // The flag is cleared by hand before each next touch, so each touch starts from an
        // ordinary frame.
        GameCanvas.isRestarting = false;
        touch(Phone.sprite(12));
        assertEquals("type 8", 1, Player.retries);
        GameCanvas.isRestarting = false;
        touch(Phone.sprite(14));
        assertEquals("type 12", 0, Player.retries);
        GameCanvas.isRestarting = false;

        // In stage 3, sprite 12 is a type 9. With one retry left, its touch brings retries to 0.
        Phone.play(3, 1);
        touch(Phone.sprite(12));
        assertEquals("type 9", 0, Player.retries);
        GameCanvas.isRestarting = false;
        Phone.play(4, 0);
        Sprite spawner = Phone.sprite(14);
        // A child placed in the spawner at (60, 58) with entry 10. The player stands a few pixels
        // off it, and with no retries left a costly touch means game over.
        spawner.children[0] = new Sprite(Phone.canvas, 60, 58, 10, 1);
        Phone.canvas.player.posX = 62;
        Phone.canvas.player.posY = 52;
        Phone.frames(1);
        assertEquals("a flyer in stage 4, whose entry 10 is harmless", GameCanvas.SCENE_GAME_OVER, GameCanvas.scene);
    }

    @Test
    public void theButtonFreezesWalkersAndTheChestGivesARetry() {
        Phone.play(2, 3);
        Phone.frames(30);
        touch(Phone.sprite(9));
        for (int walker = 10; walker <= 14; walker++) {
            assertEquals(3, Phone.sprite(walker).state);
        }
        Sprite seven = Phone.sprite(12);
        // x is read after the freeze, and five more frames must not change it.
        int x = seven.x;
        Phone.frames(5);
        assertEquals("frozen in place", x, seven.x);

        Phone.play(1, 3);
        Phone.frames(30);
        touch(Phone.sprite(13));
        assertEquals(4, Player.retries);
        touch(Phone.sprite(13));
        assertEquals("once", 4, Player.retries);
    }
}
