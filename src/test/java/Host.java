/*
 * Host runs GameMIDlet headless in MicroEmulator once per JVM and waits for its GameScreen to
 * become current. It then replaces the screen with an empty Form. Tests then make frames by
 * painting into an offscreen 128 by 160 image and by calling the key handlers directly. The
 * helpers press keys for one frame, walk from the menu into play, and place enemy shots.
 */
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's device, as the host does, then takes its screen off
 * the display, so that the frame loop leaves it alone and each test paints its own frames.
 */
public abstract class Host {
    static GameMIDlet midlet;
    static GameScreen screen;
    static boolean titleShownAtStart;
    static Image image;

    @BeforeClass
    public static void startHost() throws Exception {
        // The static screen is shared, so later test classes reuse the running MIDlet.
        if (screen != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(midlet);
        // This waits up to 100 times 50 ms for startApp to show the screen.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof GameScreen); ++i) {
            Thread.sleep(50);
        }
        screen = (GameScreen) display.getCurrent();
        // The check is taken before the screen is hidden below.
        titleShownAtStart = screen.isShown() && Game.state == 4;
        display.setCurrent(new Form(""));
        while (screen.isShown()) {
            Thread.sleep(20);
        }
        // The image matches the 128 by 160 area that Game draws.
        image = Image.createImage(128, 160);
    }

    static void frames(int count) {
        for (int i = 0; i < count; ++i) {
            screen.paint(image.getGraphics());
        }
    }

    static void frameUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); ++i) {
            // The test fails instead of looping forever.
            Assert.assertTrue("still waiting after 20000 frames", i < 20000);
            frames(1);
        }
    }

    static int key(int gameAction) {
        // getKeyCode maps a game action to this device's key code.
        return screen.getKeyCode(gameAction);
    }

    /** Holds the key for one frame. */
    static void press(int keyCode) {
        screen.keyPressed(keyCode);
        // The key is held through one painted frame, so that frame sees both the press and the
        // hold.
        frames(1);
        screen.keyReleased(keyCode);
    }

    /** From the menu through the story, the role choice, loading and the intro to level 1's play. */
    static void newGame(boolean secondRole) {
        // Level 0 makes menu item 0 open state 21 directly.
        Game.level = 0;
        Game.menuSelection = 0;
        Game.collisionsEnabled = true;
        screen.setState((byte) 11);
        press(key(Canvas.FIRE));
        press(key(Canvas.FIRE));
        if (secondRole) {
            press(key(Canvas.RIGHT));
        }
        press(key(Canvas.FIRE));
        // Play runs in state 5.
        frameUntil(() -> Game.state == 5);
    }

    /** An enemy shot at the player's centre. */
    static void shootPlayer() {
        // With velocity 0 the shot sits on the player's centre. A full enemyShots array makes
        // freeSlot return -1 and this store throw.
        Game.enemyShots[Game.freeSlot(Game.enemyShots)] = new Actor((byte) 7, Game.player.x, Game.player.y, 0);
        ++Game.enemyShotCount;
    }
}
