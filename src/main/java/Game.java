/*
 * Game runs the MIDlet's frame loop: every 80 ms it repaints and waits for the paint, so each
 * paint is one frame. Key events latch bits in keyState, for pressed since the last frame, and in
 * keysDown, for held. Each screen's draw method reads these bits and moves to another state
 * through setState, which clears the keys so that a press never carries over to the next screen.
 * The static fields hold the world that actors, pickups and the screens share: slot arrays with
 * running counts, the player, the score and the timers. Small helpers give random numbers, an
 * integer square root, free slots and images.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame loop, the states, the keys and the state that GameScreen, Sprite and Pickup share.
 * Key numbers: digits 0-9, LEFT 10, UP 11, RIGHT 12, DOWN 13, FIRE 14, * 15, # 16, left soft key
 * 17, right soft key 18.
 */
public abstract class Game extends Canvas implements Runnable {
    static Font gameFont;
    static Random generator = new Random();
    static byte state;
    /** A bit per key number pressed since the last frame. */
    static int keyState;
    /** A bit per key number held now. */
    static int keysDown;
    static int frameCounter;
    static int menuSelection;
    static boolean firstRoleSelected = true;
    static boolean loadingComplete;
    static byte loadProgress;
    static int screenTimer;
    static byte level;
    static int score;
    static int[] highScores = new int[5];
    static boolean inGame;
    static int lives;
    static Actor player;
    static boolean levelEventTriggered;
    static boolean fireRequested;
    static Actor[] enemies = new Actor[20];
    static Actor[] enemyShots = new Actor[40];
    static Actor[] playerShots = new Actor[30];
    static Pickup[] pickups = new Pickup[8];
    static int enemyCount;
    static int enemyShotCount;
    static int playerShotCount;
    static int pickupCount;
    static byte[][][] waves;
    static Image[] backgrounds = new Image[3];
    /** Kept from the title through loading; prepareStage drops them. */
    static Image cover;
    static Image title;
    static int bombTimer;
    static byte bombCount = 3;
    /** The health bar's width in pixels, draining towards player.hp * 2. */
    static int shownHp;
    static int fireCooldown;
    static int fireDelay = 4;
    static int respawnTimer;
    static int moveStep = 300;
    /** 0 normal, 1 fast. */
    static int speedMode;
    static boolean collisionsEnabled = true;
    /** Amounts of a dropped pickup by type: health, bomb, trap, big and small score. */
    static final int[] pickupAmounts = {5, 1, 0, 1000, 100};
    GameMIDlet midlet;

    Game(GameMIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        state = 4;
    }

    public void run() {
        while (true) {
            // frameCounter drives blinking, such as the title prompt shown on even frames.
            ++frameCounter;
            this.repaint();
            // serviceRepaints blocks until the paint has run, so frames never queue up.
            this.serviceRepaints();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                // The host ends the MIDlet's threads when it is destroyed.
                return;
            }
        }
    }

    byte currentState() {
        return state;
    }

    void setState(byte newState) {
        state = newState;
        this.clearKeys();
    }

    protected void keyPressed(int keyCode) {
        int bits = this.keyBits(keyCode);
        // keyState keeps a press until cleared, even if the key is released before the next frame.
        keyState |= bits;
        keysDown |= bits;
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared, so a short tap still reads as pressed.
        keysDown &= ~this.keyBits(keyCode);
    }

    private int keyBits(int keyCode) {
        int bits = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // For example, KEY_NUM9 gives bit 9.
            bits = 1 << (keyCode - KEY_NUM0);
        } else if (keyCode == KEY_STAR) {
            bits = 1 << 15;
        } else if (keyCode == KEY_POUND) {
            bits = 1 << 16;
        } else if (keyCode == -6) {
            // The soft key codes -6 and -7 return bits 17 and 18 directly, without going through
            // getGameAction.
            return 1 << 17;
        } else if (keyCode == -7) {
            return 1 << 18;
        }

        // Game actions come through getGameAction, so 2, 4, 6, 8 and 5 move and fire too.
        switch(this.getGameAction(keyCode)) {
        case LEFT:
            return bits | 1 << 10;
        case UP:
            return bits | 1 << 11;
        case RIGHT:
            return bits | 1 << 12;
        case DOWN:
            return bits | 1 << 13;
        case FIRE:
            return bits | 1 << 14;
        default:
            return bits;
        }
    }

    boolean isKeyPressed(byte key) {
        return (keyState & 1 << key) != 0;
    }

    boolean isKeyDown(byte key) {
        return (keysDown & 1 << key) != 0;
    }

    void clearKeys() {
        keyState = 0;
        keysDown = 0;
    }

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    static int random() {
        // The unsigned shift drops the sign bit, so results run from 0 to Integer.MAX_VALUE and
        // the % callers get non-negative remainders.
        return generator.nextInt() >>> 1;
    }

    static int randomBetween(int a, int b) {
        // For example, randomBetween(110, 46) gives 46 + r % 65, which is 46 to 110 inclusive.
        return Math.min(a, b) + random() % (Math.abs(a - b) + 1);
    }

    static int sqrt(int n) {
        // Newton's method from above, on integers: it stops at the floor of the square root.
        int root = n;
        // For n = 9, root 9 and next 5 become root 5 and next 3, then root 3 and next 3, where the
        // loop stops and 3 is returned. For n = 0 or 1 the loop never runs.
        int next = (n + 1) / 2;
        while (next < root) {
            root = next;
            next = (root + n / root) / 2;
        }

        return root;
    }

    static int freeSlot(Object[] slots) {
        // The first null slot is returned, or -1 when the array is full, so callers must check
        // before storing.
        for(int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) {
                return i;
            }
        }

        return -1;
    }

    void drawSceneBackdrop(Graphics graphics, boolean withTitle) {
        // The images load on the first call only. prepareStage nulls them, so a later backdrop
        // loads them again.
        if (cover == null) {
            cover = loadImage("/cover.png");
            title = loadImage("/title.png");
        }
        // Anchor 20 is TOP|LEFT and anchor 17 is TOP|HCENTER.
        graphics.drawImage(cover, 0, 0, 20);
        if (withTitle) {
            graphics.drawImage(title, 64, 20, 17);
        }
    }

    static void prepareStage() {
        backgrounds[0] = null;
        backgrounds[2] = null;
        cover = null;
        title = null;
        // After the images are dropped, the collector is asked to reclaim their memory before the
        // level's own images load.
        System.gc();
    }

    static void loadBackgrounds() {
        // Layer 1 is never drawn, so it is not loaded.
        backgrounds[0] = loadImage("/bg" + level + ".png");
        // Levels count from 1, so level 2 reads row 1, the only row whose flag is 1 and so the
        // only level with an overlay.
        if (Strings.levelParams[level - 1][0] == 1) {
            backgrounds[2] = loadImage("/overlay.png");
        }
    }

    /**
     * Frames between two enemies of one wave entry: the frames the kind takes to move its own
     * height.
     */
    static byte spawnInterval(int kind) {
        int[] stats = Sprite.getStats((byte)kind);
        // Integer division truncates: a height of 12 at a speed of 4 gives 3 frames.
        return (byte)(stats[1] / stats[3]);
    }

    static void spawnEnemy(byte kind, byte x) {
        int slot = freeSlot(enemies);
        if (slot >= 0) {
            // Columns are given in pixels and positions in hundredths.
            enemies[slot] = new Actor(kind, x * 100);
            ++enemyCount;
        }
    }

    static void checkCollisions() {
        for(int i = 0; i < enemies.length; ++i) {
            Actor enemy = enemies[i];
            // The loop condition rechecks the enemy's state, so once the enemy explodes the
            // remaining shots pass through. Each shot is set to 0 when it hits, so it hits only
            // one enemy.
            for(int j = 0; j < playerShots.length && enemy != null && (enemy.state == 1 || enemy.state == 5); ++j) {
                if (playerShots[j] != null && playerShots[j].state != 0 && playerShots[j].collidesWith(enemy)) {
                    playerShots[j].state = 0;
                    enemy.hit();
                }
            }

            // Contact counts only while the player is in control, so flying in or out is never
            // hit.
            if (enemy != null && (enemy.state == 1 || enemy.state == 5) && player.state == 4 && enemy.collidesWith(player)) {
                player.hit();
            }
        }

        for(int i = 0; i < enemyShots.length; ++i) {
            // The shot is used up even if the player's blink ignores the hit.
            if (player.state == 4 && enemyShots[i] != null && enemyShots[i].state != 0 && enemyShots[i].collidesWith(player)) {
                enemyShots[i].state = 0;
                player.hit();
            }
        }
    }

    /**
     * State 6 explodes: an enemy scores its points and now and then drops a pickup. State 5 is the
     * bomb's strike.
     */
    static void setActorState(Actor actor, byte newState) {
        actor.state = newState;
        if (newState == 6) {
            actor.effectFrame = 0;
            // The player's own explosion gives no points and drops nothing.
            if (actor != player) {
                score += Sprite.getPoints(actor.kind);
                int slot = freeSlot(pickups);
                // One explosion in four drops a pickup, and only when a slot is free. The type is
                // then uniform over the five in pickupAmounts.
                if (random() % 4 == 0 && slot >= 0) {
                    int type = random() % 5;
                    pickups[slot] = new Pickup(actor.x, actor.y, type, pickupAmounts[type]);
                    ++pickupCount;
                }
            }
        } else if (newState == 5) {
            // A strike costs 100 hp. An enemy with more hp returns to state 1 once bombTimer runs
            // out, as update shows.
            actor.hp -= 100;
            if (actor.hp <= 0) {
                setActorState(actor, (byte)6);
            }
        }
    }

    protected void hideNotify() {
        // Hiding the canvas during state 5 moves the game to state 6. showNotify then takes state
        // 6 on to state 17.
        if (state == 5) {
            this.setState((byte)6);
        }
    }

    protected void showNotify() {
        if (state == 6) {
            this.setState((byte)17);
        }
    }

    void drawTitle(Graphics graphics) {
        this.drawSceneBackdrop(graphics, true);
        if (frameCounter % 2 == 0) {
            graphics.setColor(16777215);
            graphics.drawString(Strings.get(11), 64, 130, 17);
        }

        // Any key pressed since the last frame leaves the title.
        if (keyState != 0) {
            this.setState((byte)11);
        }
    }

    void drawMenuPage(Graphics graphics) {
        // UP and DOWN wrap around the seven items.
        if (this.isKeyPressed((byte)11)) {
            // Adding 6 modulo 7 steps back one item without going negative, so item 0 goes to 6.
            menuSelection = (menuSelection + 6) % 7;
        } else if (this.isKeyPressed((byte)13)) {
            menuSelection = (menuSelection + 1) % 7;
        } else if (this.isKeyPressed((byte)18)) {
            this.setState((byte)4);
        } else if (this.isKeyPressed((byte)14) || this.isKeyPressed((byte)17)) {
            // A game is under way while level is above 0; its end sets level back to 0.
            switch(menuSelection) {
            case 0:
                // With level above 0, a new game goes to state 14 first; otherwise it goes
                // straight to state 21.
                this.setState(level > 0 ? (byte)14 : (byte)21);
                break;
            case 1:
                // Continue does nothing unless a game is under way.
                if (level > 0) {
                    this.setState((byte)5);
                }
                break;
            case 2:
                this.setState((byte)8);
                break;
            case 3:
                this.setState((byte)15);
                break;
            case 4:
                this.setState((byte)3);
                break;
            case 5:
                this.setState((byte)13);
                break;
            case 6:
                // notifyDestroyed ends the MIDlet without calling destroyApp.
                this.midlet.notifyDestroyed();
            }
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        for(int i = 0; i < 7; ++i) {
            // The selected item is yellow and the others are white.
            graphics.setColor(i == menuSelection ? 16776960 : 16777215);
            graphics.drawString(Strings.get(i), 64, 8 + i * 18, 17);
        }

        this.drawSoftKeys(graphics, Strings.get(7), Strings.get(8));
    }

    void drawStoryScene(Graphics graphics) {
        this.drawTextPage(graphics, 18, 22, (byte)18);
    }

    void drawInfoScreen(Graphics graphics) {
        this.drawTextPage(graphics, 23, 29, (byte)11);
    }

    void drawAbout(Graphics graphics) {
        this.drawTextPage(graphics, 30, 32, (byte)11);
    }

    void drawRetryPrompt(Graphics graphics) {
        if (this.isKeyPressed((byte)17)) {
            this.setState((byte)21);
        } else if (this.isKeyPressed((byte)18)) {
            this.setState((byte)11);
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16777215);
        graphics.drawString(Strings.get(10), 64, 70, 17);
        this.drawSoftKeys(graphics, Strings.get(12), Strings.get(13));
    }

    void drawSettings(Graphics graphics) {
        if (this.isKeyPressed((byte)10) || this.isKeyPressed((byte)12) || this.isKeyPressed((byte)14)) {
            speedMode = 1 - speedMode;
        } else if (this.isKeyPressed((byte)18)) {
            this.setState((byte)11);
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16777215);
        graphics.drawString(Strings.get(9), 64, 50, 17);
        graphics.setColor(16776960);
        graphics.drawString("< " + Strings.get(14 + speedMode) + " >", 64, 75, 17);
        this.drawSoftKeys(graphics, "", Strings.get(8));
    }

    void drawRankings(Graphics graphics) {
        // A finished game's score (level is 0 then) takes its place once: score is cleared after.
        if (level == 0 && score > highScores[4]) {
            int i = 4;
            // This is an insertion step: lower scores shift down a place. For example,
            // {500,400,300,200,100} with score 350 becomes {500,400,350,300,200}.
            while (i > 0 && highScores[i - 1] < score) {
                highScores[i] = highScores[i - 1];
                --i;
            }

            highScores[i] = score;
            score = 0;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16776960);
        graphics.drawString(Strings.get(3), 64, 8, 17);
        graphics.setColor(16777215);
        for(int i = 0; i < 5; ++i) {
            graphics.drawString((i + 1) + ".  " + highScores[i], 30, 35 + i * 20, 20);
        }

        if (keyState != 0) {
            this.setState((byte)11);
        }
    }

    void drawLevelClear(Graphics graphics) {
        graphics.setColor(4743636);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16777215);
        graphics.drawString("第" + level + "关" + Strings.get(16), 64, 60, 17);
        graphics.drawString(Strings.get(17) + score, 64, 85, 17);
        // The screen leaves after screenTimer runs out or on any key, and sets 40 frames for state
        // 7.
        if (--screenTimer <= 0 || keyState != 0) {
            screenTimer = 40;
            this.setState((byte)7);
        }
    }

    /** Strings first to last, a line each; any key opens nextState. */
    private void drawTextPage(Graphics graphics, int first, int last, byte nextState) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16777215);
        for(int i = first; i <= last; ++i) {
            // Lines are 18 pixels apart, so the seven help lines end at y 114.
            graphics.drawString(Strings.get(i), 4, 6 + (i - first) * 18, 20);
        }

        if (keyState != 0) {
            this.setState(nextState);
        }
    }

    private void drawSoftKeys(Graphics graphics, String left, String right) {
        graphics.setColor(12303291);
        graphics.fillRect(0, 142, 128, 18);
        graphics.setColor(0);
        // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, at the bottom edge of the bar.
        graphics.drawString(left, 0, 158, 36);
        graphics.drawString(right, 128, 158, 40);
    }
}
