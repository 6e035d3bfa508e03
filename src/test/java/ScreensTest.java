/*
 * Drives the game's screen flow through the Host fixture. Each test either sets a screen state or
 * starts a game, then feeds key presses, frames or visibility events, and finally asserts the
 * static Game fields that result. Game's fields are static and outlive each test, so tests set the
 * level, speed mode or selection themselves before relying on them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest extends Host {
    /** Chooses the menu's item from the menu. */
    static void choose(int item) {
        screen.setState((byte) 11);
        Game.menuSelection = item;
        press(key(Canvas.FIRE));
    }

    @Test
    public void eachScreenOpensFromTheMenuAndGoesBack() {
        // Level is static and may be left nonzero by an earlier test, so it is reset before the
        // first row checks its exit to state 18.
        Game.level = 0;
        // item, its screen, the key that leaves it, the screen it goes to
        int[][] ways = {
            {0, 21, Canvas.KEY_NUM1, 18},
            {2, 8, -7, 11},
            {3, 15, Canvas.KEY_NUM1, 11},
            {4, 3, Canvas.KEY_NUM1, 11},
            {5, 13, -6, 11},
        };
        // Each row opens from state 11 and must land on its own state, and its key must then lead
        // to the listed state. For example, item 2 opens state 8 and key -7 returns to 11.
        for (int[] way : ways) {
            choose(way[0]);
            assertEquals(way[1], Game.state);
            press(way[2]);
            assertEquals(way[3], Game.state);
        }
        // Key -7 from state 11 leads to state 4. Leaving that state with KEY_NUM1 returns to 11
        // and keeps the selection made meanwhile, here 3.
        screen.setState((byte) 11);
        press(-7);
        assertEquals(4, Game.state);
        Game.menuSelection = 3;
        press(Canvas.KEY_NUM1);
        assertEquals(11, Game.state);
        assertEquals(3, Game.menuSelection);
    }

    @Test
    public void theMenuWrapsAround() {
        screen.setState((byte) 11);
        Game.menuSelection = 0;
        // From selection 0, moving up wraps to item 6 and moving down from 6 wraps back to 0.
        press(key(Canvas.UP));
        assertEquals(6, Game.menuSelection);
        press(key(Canvas.DOWN));
        assertEquals(0, Game.menuSelection);
    }

    @Test
    public void continueResumesAPausedGameAndIsRefusedWithoutOne() {
        Game.level = 0;
        // With no game started, choosing item 1 is refused and the state stays 11.
        choose(1);
        assertEquals(11, Game.state);
        newGame(false);
        // During play, key -7 gives state 17 and -6 from there gives state 4. NUM1 followed by
        // fire then resumes into state 5.
        press(-7);
        assertEquals(17, Game.state);
        press(-6);
        assertEquals(4, Game.state);
        press(Canvas.KEY_NUM1);
        press(key(Canvas.FIRE));
        assertEquals(5, Game.state);
    }

    @Test
    public void aNewGameDuringAGameAsksFirst() {
        newGame(false);
        choose(0);
        // With a game running, item 0 first shows state 14. Key -7 declines back to 11, while -6
        // confirms and opens state 21.
        assertEquals(14, Game.state);
        press(-7);
        assertEquals(11, Game.state);
        choose(0);
        press(-6);
        assertEquals(21, Game.state);
    }

    @Test
    public void fastModeMovesTheSecondRoleFaster() {
        choose(2);
        Game.speedMode = 0;
        // On the screen opened by item 2, the right action moves the speed mode from 0 to 1.
        press(key(Canvas.RIGHT));
        assertEquals(1, Game.speedMode);
        newGame(true);
        // Waits for the player to reach state 4 before measuring, then holds right for exactly one
        // frame.
        frameUntil(() -> Game.player.state == 4);
        int x = Game.player.x;
        screen.keyPressed(key(Canvas.RIGHT));
        frames(1);
        screen.keyReleased(key(Canvas.RIGHT));
        // In speed mode 1 that single frame moves the player moveStep plus 200 units.
        assertEquals(Game.moveStep + 200, Game.player.x - x);
        // The static speed mode is put back to 0 so later tests start from it.
        Game.speedMode = 0;
    }

    @Test
    public void aGameOverAboveTheFifthRankingIsEnteredOnceInOrder() {
        // 350 ranks between 400 and 300, so the expected table drops 100. Checking after two
        // further frames shows the score is inserted only once.
        Game.highScores = new int[] {500, 400, 300, 200, 100};
        Game.score = 350;
        screen.setState((byte) 16);
        // State 16 runs for its full timer of 40 frames before NUM1 moves on to state 15.
        Game.screenTimer = 40;
        frames(40);
        press(Canvas.KEY_NUM1);
        assertEquals(15, Game.state);
        frames(2);
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, Game.highScores);
        assertEquals(0, Game.score);
    }

    @Test
    public void aClearedLevelShowsForFortyFramesThenTheNextIntro() {
        screen.setState((byte) 9);
        Game.screenTimer = 40;
        // A timer of 40 keeps state 9 through 39 frames. The 40th frame switches to state 7 and
        // reloads the timer to 40.
        frames(39);
        assertEquals(9, Game.state);
        frames(1);
        assertEquals(7, Game.state);
        assertEquals(40, Game.screenTimer);
    }

    @Test
    public void hidingDuringPlayPausesOnReturn() {
        newGame(false);
        // Hiding during play sets state 6, and showing again after a frame gives state 17.
        screen.hideNotify();
        assertEquals(6, Game.state);
        frames(1);
        screen.showNotify();
        assertEquals(17, Game.state);
    }

    @Test
    public void exitQuitsTheMIDlet() {
        choose(6);
        // After item 6, the MIDlet bridge no longer reports this test's MIDlet as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
