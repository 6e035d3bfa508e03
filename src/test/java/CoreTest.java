/*
 * These tests check the parts of Game that need no play: the title at start-up, the press and hold
 * latches, the range of randomBetween and the floor of sqrt. They all use the shared screen that
 * Host starts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CoreTest extends Host {
    @Test
    public void theHostStartsTheGameOnItsTitle() {
        assertTrue(titleShownAtStart);
    }

    @Test
    public void aKeyIsPressedForOneFrameAndDownUntilReleased() {
        // setState also clears keys left over from earlier tests.
        screen.setState((byte) 0);
        screen.keyPressed(Canvas.KEY_NUM9);
        screen.keyPressed(-7);
        screen.keyPressed(key(Canvas.LEFT));
        assertTrue(screen.isKeyPressed((byte) 9) && screen.isKeyPressed((byte) 18) && screen.isKeyPressed((byte) 10));
        frames(1);
        // After one painted frame the press latch is gone, but the hold remains.
        assertFalse(screen.isKeyPressed((byte) 9));
        assertTrue(screen.isKeyDown((byte) 9) && screen.isKeyDown((byte) 18) && screen.isKeyDown((byte) 10));
        screen.keyReleased(Canvas.KEY_NUM9);
        assertFalse(screen.isKeyDown((byte) 9));
        assertTrue(screen.isKeyDown((byte) 10));
        screen.keyPressed(-6);
        screen.clearKeys();
        // clearKeys drops both latches, even for a key that is still held.
        assertFalse(screen.isKeyPressed((byte) 17) || screen.isKeyDown((byte) 17) || screen.isKeyDown((byte) 10));
    }

    @Test
    public void randomBetweenTakesItsBoundsInEitherOrder() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 2000; ++i) {
            int a = Game.randomBetween(110, 46);
            int b = Game.randomBetween(46, 110);
            assertTrue(a >= 46 && a <= 110 && b >= 46 && b <= 110);
            low |= a == 46;
            high |= b == 110;
        }
        // 2000 draws are expected to reach both ends of the 65 values.
        assertTrue(low && high);
    }

    @Test
    public void sqrtIsTheIntegerSquareRoot() {
        int[] values = {0, 1, 2, 3, 4, 8, 9, 250000, 250001, 419840000};
        // 419840000 lies just under 20490 squared, which is 419840100, so the floor is 20489.
        int[] roots = {0, 1, 1, 1, 2, 2, 3, 500, 500, 20489};
        for (int i = 0; i < values.length; ++i) {
            assertEquals(roots[i], Game.sqrt(values[i]));
        }
    }
}
