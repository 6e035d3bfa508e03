/*
 * Checks Actor and Pickup behaviour directly on small instances: box overlap, edge tests chosen by
 * a bit mask, aiming at a target, pickups bouncing and leaving, and hits ignored while the player
 * blinks. The pickup and hit tests install a fresh static Game.player first, since that field is
 * shared with other tests.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SpriteTest {
    /**
     * Builds an actor at x, y whose collision box reaches the given half sizes on each side.
     */
    static Actor box(int x, int y, int halfWidth, int halfHeight) {
        Actor actor = new Actor((byte) 0, x, y, 0);
        actor.halfWidth = (short) halfWidth;
        actor.halfHeight = (short) halfHeight;
        return actor;
    }

    @Test
    public void boxesThatOnlyTouchDoNotCollide() {
        // Half sizes 700 and 400 sum to 1100. Centres exactly 1100 apart only touch and do not
        // collide, while 1099 apart overlap, and the same holds vertically.
        Actor actor = box(0, 0, 700, 700);
        assertFalse(actor.collidesWith(box(1100, 0, 400, 400)));
        assertTrue(actor.collidesWith(box(1099, 0, 400, 400)));
        assertFalse(actor.collidesWith(box(0, -1100, 400, 400)));
        assertTrue(actor.collidesWith(box(0, -1099, 400, 400)));
    }

    @Test
    public void theMaskChoosesTheEdgesTested() {
        // left, top, bottom and right of the field, in the mask's bit order
        Actor[] outside = {box(-500, 8000, 400, 400), box(6400, -500, 400, 400), box(6400, 16500, 400, 400), box(12900, 8000, 400, 400)};
        for (int edge = 0; edge < 4; ++edge) {
            // Each box counts as outside when only its own bit is set, and not outside when the
            // mask holds the other three bits.
            assertTrue(outside[edge].isOutsideEdges(1 << edge));
            assertFalse(outside[edge].isOutsideEdges(0x000f & ~(1 << edge)));
        }
    }

    @Test
    public void aimingScalesTheDistanceToTheSpeedAndZeroDistanceAimsLeft() {
        Actor shot = box(0, 0, 200, 200);
        // The target offset 300, 400 has length 500, so speed 200 scales to 200*300/500 = 120 and
        // 200*400/500 = 160.
        shot.aimAt(200, box(300, 400, 0, 0));
        assertEquals(120, shot.velocityX);
        assertEquals(160, shot.velocityY);
        // A target at the same point gives no direction, and the shot is sent left at full speed.
        shot.aimAt(200, box(0, 0, 0, 0));
        assertEquals(-200, shot.velocityX);
        assertEquals(0, shot.velocityY);
    }

    @Test
    public void pickupsBounceWhileBouncesRemainAndScorePickupsLeavePastTheBottom() {
        Game.player = new Actor(64, 100);
        Game.player.state = 0;
        Pickup health = new Pickup(6400, 400, 0, 5);
        health.velocityY = -300;
        // In this first update the vertical velocity -300 flips to 300 and the timer reads 5.
        health.update();
        assertEquals(300, health.velocityY);
        assertEquals(5, health.timer);
        // With the timer at 0 and velocity -300 again, five updates end in state 0.
        health.timer = 0;
        health.velocityY = -300;
        for (int i = 0; i < 5; ++i) {
            health.update();
        }
        assertEquals(0, health.state);
        // Created at y 15900 with third argument 3, this pickup reaches state 0 within five
        // updates.
        Pickup score = new Pickup(6400, 15900, 3, 1000);
        for (int i = 0; i < 5; ++i) {
            score.update();
        }
        assertEquals(0, score.state);
    }

    @Test
    public void aBlinkingPlayerIgnoresHits() {
        Game.player = new Actor(64, 100);
        // The expected hp 16 and timer 20 are those of a single hit, the second hit being ignored
        // while blinking.
        Game.player.hit();
        Game.player.hit();
        assertEquals(16, Game.player.hp);
        assertEquals(20, Game.player.timer);
    }
}
