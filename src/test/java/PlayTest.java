/*
 * These tests play the game on Host's screen and check what play leaves in Game's statics: the
 * loading bar, the player's movement and automatic fire, enemy waves and their volleys, hits and
 * explosions, pickups, the bomb, lost lives, level changes and wave timing. Most tests start with
 * newGame and then set up a case by writing to the player, the timers or the slot arrays directly,
 * so the order of those writes against frames matters.
 */
import static org.junit.Assert.*;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PlayTest extends Host {
    @Test
    public void loadingShowsItsBarThenTheFirstLevelBegins() {
        Game.loadingComplete = false;
        Game.loadProgress = 0;
        screen.setState((byte) 2);
        frames(2);
        int[] pixel = new int[1];
        // The pixel at (39, 101) must be white in its low 24 bits; the alpha is masked off.
        image.getRGB(pixel, 0, 1, 39, 101, 1, 1);
        assertEquals(16777215, pixel[0] & 16777215);
        // Loading passes through state 7 before play begins in state 5.
        frameUntil(() -> Game.state == 7);
        frameUntil(() -> Game.state == 5);
        assertEquals(1, Game.level);
        assertNotNull(Game.backgrounds[0]);
    }

    @Test
    public void thePlayerFliesInMovesWithinItsBoundsAndFiresOnItsOwn() {
        newGame(false);
        int y = Game.player.y;
        frames(1);
        // Flying in moves up on the very first frame.
        assertTrue(Game.player.y < y);
        frameUntil(() -> Game.player.state == 4);
        screen.keyPressed(key(Canvas.LEFT));
        frames(40);
        screen.keyReleased(key(Canvas.LEFT));
        // Holding LEFT for 40 frames pins x at 2300 or within one moveStep of it.
        assertTrue(Game.player.x <= 2300 && Game.player.x > 2300 - Game.moveStep);
        assertTrue(Game.playerShotCount > 0);
    }

    @Test
    public void theWavesComeInAndFireAtThePlayer() {
        newGame(false);
        frameUntil(() -> Game.enemyCount > 0 && Game.enemyShotCount > 0);
        // aimed down at the player below
        assertTrue(Game.enemyShots[0].velocityY > 0);
    }

    @Test
    public void shotsMakeAnEnemyFlashThenExplodeForItsPoints() {
        newGame(false);
        Game.spawnEnemy((byte) 2, (byte) 64);
        Actor enemy = Game.enemies[0];
        // The enemy is parked at pixel 80 with no vertical speed, so the player's automatic fire
        // keeps reaching it.
        enemy.y = 8000;
        enemy.velocityY = 0;
        frameUntil(() -> enemy.hp < 20);
        // After its first 10-hp hit the enemy flashes but still moves.
        assertTrue(enemy.timer > 0 && enemy.state == 1);
        frameUntil(() -> enemy.state == 6);
        // The score comes only from this kill.
        assertEquals(Sprite.getPoints(2), Game.score);
    }

    @Test
    public void pickupsHealArmScoreAndTrap() {
        newGame(false);
        frameUntil(() -> Game.player.state == 4);
        // Timer 0 lets the trap's hit through the blink guard.
        Game.player.hp = 18;
        Game.bombCount = 3;
        Game.player.timer = 0;
        for (int type = 0; type < 5; ++type) {
            Game.pickups[type] = new Pickup(Game.player.x, Game.player.y, type, Game.pickupAmounts[type]);
        }
        Game.pickupCount = 5;
        frames(1);
        // health 18 + 5, at most 20, less the trap's 4
        assertEquals(16, Game.player.hp);
        // The trap's hit starts the 20-frame blink.
        assertEquals(20, Game.player.timer);
        assertEquals(4, Game.bombCount);
        // The score is the big 1000 plus the small 100.
        assertEquals(1100, Game.score);
        assertEquals(2, Game.pickupCount);
        // Two pickups are still counted after one frame, and pickups[3] is in state 2. Ten frames
        // later all of them are gone.
        assertEquals(2, Game.pickups[3].state);
        frames(10);
        assertEquals(0, Game.pickupCount);
    }

    @Test
    public void aBombClearsEnemyShotsAndStrikesTheEnemiesOnce() {
        newGame(false);
        frameUntil(() -> Game.player.state == 4);
        Game.spawnEnemy((byte) 7, (byte) 64);
        Game.spawnEnemy((byte) 2, (byte) 30);
        Actor enemy = Game.enemies[0];
        shootPlayer();
        // A blink of 40 frames keeps the planted shot from hitting the player.
        Game.player.timer = 40;
        Game.bombCount = 2;
        press(Canvas.KEY_NUM9);
        assertEquals(1, Game.bombCount);
        assertEquals(0, Game.enemyShotCount);
        // The kind 7 enemy survives the 100-hp strike in state 5, while the kind 2 enemy explodes.
        assertEquals(5, enemy.state);
        assertEquals(6, Game.enemies[1].state);
        frames(12);
        assertEquals(1, enemy.state);
        // Once bombTimer ends, the enemy is back in state 1 having lost only one strike's hp, not
        // one each frame.
        assertTrue(enemy.hp > 100 && enemy.hp <= 150);
    }

    @Test
    public void hitsDrainTheBarThenCostALifeAndTheLastEndsTheGame() {
        newGame(false);
        frameUntil(() -> Game.player.state == 4);
        Game.lives = 2;
        Game.player.timer = 0;
        Game.player.hp = 8;
        shootPlayer();
        frames(1);
        assertEquals(4, Game.player.hp);
        // The bar drains gradually, so it still reads above the new target of 4 * 2 = 8.
        assertTrue(Game.shownHp > 8);
        // Each pass waits for the current player to take control, then kills it from hp 4. The
        // pass ends when a new player replaces it or play leaves state 5.
        for (int life = 2; life > 0; --life) {
            Actor dying = Game.player;
            frameUntil(() -> dying.state == 4);
            dying.timer = 0;
            dying.hp = 4;
            shootPlayer();
            frameUntil(() -> Game.player != dying || Game.state != 5);
        }
        // Losing the last life ends play in state 16.
        assertEquals(16, Game.state);
        assertEquals(0, Game.lives);
    }

    @Test
    public void theLastWaveFliesOutToTheNextLevelAndTheLastLevelToTheWin() {
        newGame(false);
        // The player blinks all through, so no hit takes a life.
        frameUntil(() -> (Game.player.timer = 2) > 0 && Game.state == 9);
        frameUntil(() -> Game.state == 5);
        assertEquals(2, Game.level);
        frameUntil(() -> (Game.player.timer = 2) > 0 && Game.state == 9);
        frameUntil(() -> Game.state == 5);
        frameUntil(() -> (Game.player.timer = 2) > 0 && Game.state != 5);
        assertEquals(3, Game.level);
        // Clearing level 3 ends in state 12.
        assertEquals(12, Game.state);
    }

    @Test
    public void aWaveSpawnsOnScheduleAndAdvancesOnlyWhenSpawnedOutAndEmpty() {
        newGame(false);
        Game.collisionsEnabled = false;
        byte[][] wave = Game.waves[0];
        int frame = 0;
        while (Game.enemyCount == 0) {
            frames(1);
            ++frame;
        }
        // the header's delay, then entry 1's enemies its spawn interval apart
        assertEquals(wave[0][0] + 1, frame);
        // After one spawn interval there is still only the first enemy, and the next frame adds
        // the second.
        frames(Game.spawnInterval(wave[1][0]));
        assertEquals(1, Game.enemyCount);
        frames(1);
        assertEquals(2, Game.enemyCount);
        // wave 1 starts only once all of wave 0 has spawned and gone, though wave 0 empties between
        // its two entries
        Set<Actor> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        boolean emptiedAfterAll = false;
        byte next = Game.waves[1][1][0];
        // The loop runs until slot 0 holds an enemy of the first kind in wave 1.
        while (Game.enemies[0] == null || Game.enemies[0].kind != next) {
            frames(1);
            for (Actor enemy : Game.enemies) {
                if (enemy != null && enemy.kind != next) {
                    seen.add(enemy);
                }
            }
            // The array must be found empty after all 4 + 4 enemies of wave 0's two entries have
            // been seen.
            emptiedAfterAll |= Game.enemyCount == 0 && seen.size() == wave[1][1] + wave[2][1];
            assertTrue(frame++ < 2000);
        }
        assertTrue(emptiedAfterAll);
        assertEquals(3, Game.spawnInterval(0));
        // These two intervals pin the stats of kinds 0 and 7.
        assertEquals(9, Game.spawnInterval(7));
    }
}
