/*
 * Starts the emulator with the canvas on screen and records each scene its thread passes through
 * up to the transition scene. It then checks that a key pressed there goes to the main menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 1, with the canvas on the emulator's display: its own thread drives the logos. */
public class StartTest {
    @Test
    public void logosRunInTurnAndAKeyDuringTheLastSkipsToTheMenu() throws Exception {
        Phone.start();
        List<Integer> scenes = new ArrayList<>();
        scenes.add(GameCanvas.scene);
        Phone.waitFor(() -> {
            // A scene is added only when it differs from the last one, so the list holds each
            // scene once, in order.
            if (scenes.get(scenes.size() - 1) != GameCanvas.scene) {
                scenes.add(GameCanvas.scene);
            }
            return GameCanvas.scene == GameCanvas.SCENE_TRANSITION;
        });
        Phone.canvas.keyPressed(53);
        assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
        assertEquals(Arrays.asList(9, 10, 11), scenes);
    }
}
