import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, once per JVM (each test class runs in a JVM of its
 * own), then takes its canvas off the display so that only the test ticks the game, by calling paint on
 * an Image's Graphics.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    private static Graphics graphics;

    private Phone() {
    }

    static void start() throws InterruptedException {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        waitFor(() -> GameMIDlet.instance != null && GameMIDlet.instance.canvas.isShown());
        canvas = GameMIDlet.instance.canvas;
    }

    /** Boots the phone, if not yet, and returns its canvas, off the display and at the main menu. */
    static GameCanvas boot() throws InterruptedException {
        if (graphics == null) {
            start();
            Display.getDisplay(GameMIDlet.instance).setCurrent(new Form(""));
            waitFor(() -> !canvas.isShown());
            graphics = Image.createImage(176, 220).getGraphics();
            for (int i = 0; i < 100 && GameCanvas.scene != GameCanvas.SCENE_MAIN_MENU; i++) {
                frames(1);
            }
        }
        return canvas;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the phone did not get there in 10 s");
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics);
        }
    }

    /** Presses and releases a key, as the phone sends it. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** Holds a key down for n frames. */
    static void hold(int code, int n) {
        canvas.keyPressed(code);
        frames(n);
        canvas.keyReleased(code);
    }

    /** Starts play in a stage the way the level select does, with a fresh store of retries. */
    static Player play(int stage, int retries) {
        GameCanvas.stage = stage;
        Player.retries = retries;
        canvas.loadLevel();
        GameCanvas.scene = GameCanvas.SCENE_GAME;
        return canvas.player;
    }

    /** Lets the player fall from the start position onto ground. */
    static Player land() {
        frames(1);
        for (int i = 0; i < 60 && canvas.player.state != 1 && canvas.player.state != 2; i++) {
            frames(1);
        }
        return canvas.player;
    }

    /** Reads one of the canvas's private fields. */
    static Object get(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets one of the canvas's private fields, to give a test the state it needs. */
    static void set(String name, Object value) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Sprite sprite(int index) {
        return ((Sprite[]) get("sprites"))[index];
    }

    static Actor tile(int col, int row) {
        return canvas.tiles[row * 16 + col];
    }

    /** Zeroes every slot of the record store (it stays open, so it cannot be deleted). */
    static void clearStore() {
        SaveData save = new SaveData();
        for (int i = 0; i < SaveData.SLOT_COUNT; i++) {
            save.setInt(i, 0);
        }
        save.save();
    }

    static int record(int slot) {
        return new SaveData().intValues[slot];
    }
}
