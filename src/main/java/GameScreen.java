/*
 * Runs the game's screens from one paint call: each frame it picks a draw method by the current
 * state, and that method both renders and reads keys, often setting the state for the next frame.
 * Play follows a fixed path: role choice records the player role, loading creates sprites a group
 * per frame, and the level intro advances the level and calls resetLevel. The playfield then
 * updates shots, enemies, the player and pickups before drawing them, back to front. Waves come
 * from per-level tables and are tracked in spawnSchedule and the spawn counters. A level ends once
 * every wave is gone and the player has flown off the top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Game {
    /**
     * Normal player sprite; drawBombsAndPlayer alternates it with superPlayerSprite while
     * player.timer is non-zero, which makes the player blink.
     */
    Renderer playerSprite = null;
    Renderer superPlayerSprite = null;
    /**
     * Indexed by enemy kind; slots 0 to 10 are filled during loading and slots 11 to 14 per level
     * by loadLevelSprites.
     */
    Renderer[] enemySprites = new Renderer[15];
    /**
     * Indexed by shot kind and shared by player and enemy shots; the role-specific slots are
     * refilled by loadPlayerSprites and slot 12 by loadLevelSprites.
     */
    Renderer[] shotSprites = new Renderer[17];
    Renderer[] pickupSprites = new Renderer[5];
    Renderer bigBurstSprite;
    Renderer burstSprite;
    Renderer bombSprite;
    Renderer hurtSprite;
    Image hpFrameImage;
    Image bombIconImage;
    /**
     * Created lazily while the role choice screen is open and dropped again once a role is
     * confirmed.
     */
    Renderer firstRoleSprite;
    Renderer secondRoleSprite;
    /**
     * One row per background layer holding x, y and vertical scroll speed in pixels;
     * drawScrollLayer advances y by the speed each frame.
     */
    int[][] scrollLayers = new int[3][3];
    /**
     * When set, layer 2 is drawn over the shots and under the HUD.
     */
    boolean hasScrollLayer = false;
    boolean leftSelected = true;
    /**
     * Frames to wait after a wave starts before any of its rows may spawn; taken from the wave's
     * header row.
     */
    short spawnDelay = 0;
    byte waveIndex = 0;
    boolean spawning = true;
    /**
     * One row per wave table row: frames left until the next spawn, the interval between spawns,
     * and how many have spawned so far. Row 0 stays unused because wave row 0 is a header.
     */
    byte[][] spawnSchedule = null;
    /**
     * Enemies spawned in the current wave; spawning stops once this reaches spawnTotal.
     */
    byte spawnedCount = 0;
    byte spawnTotal = 0;
    /**
     * Row count of the current wave table, including the header row, so spawn rows run from 1 to
     * waveSize - 1.
     */
    byte waveSize = 0;
    /**
     * Frames to wait after the last wave is cleared before the player flies out; resetLevel sets
     * it to 15.
     */
    byte finalDelay = 30;
    /**
     * Pixel positions of the four extra bomb blasts, drawn in addition to the fixed one at (64,
     * 100).
     */
    int[][] bombZones = new int[4][2];

    public GameScreen(GameMIDlet midlet) {
        super(midlet);
    }

    /**
     * Every screen is drawn within a 128x160 area. Exceptions from any screen are swallowed, and
     * keyState is cleared afterwards, so a key counts for one frame only unless a screen reads it
     * first.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 128, 160);
            graphics.setFont(gameFont);
            switch(currentState()) {
            case 0:
            case 1:
            case 10:
            case 19:
            case 20:
            default:
                break;
            case 2:
                this.drawLoading(graphics);
                break;
            case 3:
                this.drawInfoScreen(graphics);
                break;
            case 4:
                this.drawTitle(graphics);
                break;
            case 5:
                this.drawPlayfield(graphics);
                break;
            case 6:
                this.drawBackdropScreen(graphics);
                break;
            case 7:
                this.drawLevelIntro(graphics);
                break;
            case 8:
                this.drawSettings(graphics);
                break;
            case 9:
                this.drawLevelClear(graphics);
                break;
            case 11:
                this.drawMenuPage(graphics);
                break;
            case 12:
                this.drawWin(graphics);
                break;
            case 13:
                this.drawAbout(graphics);
                break;
            case 14:
                this.drawRetryPrompt(graphics);
                break;
            case 15:
                this.drawRankings(graphics);
                break;
            case 16:
                this.drawGameOver(graphics);
                break;
            case 17:
                this.drawPauseScreen(graphics);
                break;
            case 18:
                this.drawRoleChoice(graphics);
                break;
            case 21:
                this.drawStoryScene(graphics);
            }
        } catch (Exception ignored) {
        } finally {
            keyState = 0;
        }

        // Fill the area outside the 128x160 playfield
        graphics.setColor(8947848);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.fillRect(128, 0, this.getWidth() - 128, this.getHeight());
        graphics.fillRect(0, 160, 128, this.getHeight() - 160);
    }

    /**
     * The chosen side is shown on a bright panel with its sprite drawn animated, while the other
     * side shows frame 1 on a dull panel. Keys 10 and 12, which move the player left and right in
     * play, swap the choice. Key 18 returns to the title state 4, and key 14 or 17 confirms.
     */
    private void drawRoleChoice(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        // The sprites are null again after a confirm, so they are rebuilt the next time this
        // screen opens.
        if (this.firstRoleSprite == null) {
            this.firstRoleSprite = new Renderer("/role1.png", 2, 10, 18);
        }

        if (this.secondRoleSprite == null) {
            this.secondRoleSprite = new Renderer("/role2.png", 2, 14, 21);
        }

        if (this.leftSelected) {
            graphics.setColor(9342606);
            graphics.fillRect(64, 5, 64, 50);
            if (this.secondRoleSprite != null) {
                this.secondRoleSprite.drawFrame(1, graphics, 96, 30);
            }

            // The clip is reset after each sprite draw before the following panels and text are
            // drawn.
            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(16776960);
            graphics.fillRect(0, 5, 64, 50);
            if (this.firstRoleSprite != null) {
                this.firstRoleSprite.draw(graphics, 32, 30);
            }

            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(43238);
            graphics.drawString("我去也，", 0, 60, 20);
            graphics.drawString("不过胜利", 0, 80, 20);
            graphics.drawString("请我喝酒", 0, 100, 20);
            graphics.setColor(16773120);
            graphics.drawRect(0, 0, 66, 158);
            graphics.setColor(16711680);
            graphics.drawRect(1, 1, 64, 156);
        } else {
            graphics.setColor(10986496);
            graphics.fillRect(0, 5, 64, 50);
            if (this.firstRoleSprite != null) {
                this.firstRoleSprite.drawFrame(1, graphics, 32, 30);
            }

            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(12698049);
            graphics.fillRect(64, 5, 64, 50);
            if (this.secondRoleSprite != null) {
                this.secondRoleSprite.draw(graphics, 96, 30);
            }

            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(16719872);
            graphics.drawString("敌人长的", 64, 60, 20);
            graphics.drawString("好难看，", 64, 80, 20);
            graphics.drawString("我好紧张", 64, 100, 20);
            graphics.setColor(16773120);
            graphics.drawRect(62, 0, 66, 158);
            graphics.setColor(16711680);
            graphics.drawRect(63, 1, 64, 156);
        }

        if (this.isKeyDown((byte)10) || this.isKeyDown((byte)12)) {
            this.leftSelected = !this.leftSelected;
            this.clearKeys();
        } else if (this.isKeyDown((byte)18)) {
            this.setState((byte)4);
            menuSelection = 0;
        }

        // On confirm the role flag is set and the loading state 2 follows. The sprites are
        // released and the choice is reset to the left side for the next visit.
        if (this.leftSelected) {
            if (this.isKeyDown((byte)14) || this.isKeyDown((byte)17)) {
                firstRoleSelected = true;
                this.setState((byte)2);
                this.firstRoleSprite = null;
                this.secondRoleSprite = null;
                this.leftSelected = true;
            }
        } else if (this.isKeyDown((byte)14) || this.isKeyDown((byte)17)) {
            firstRoleSelected = false;
            this.setState((byte)2);
            this.firstRoleSprite = null;
            this.secondRoleSprite = null;
            this.leftSelected = true;
        }

    }

    /**
     * Calls loadStageSprites once per frame with the step number, so loading is spread over frames
     * while the bar grows. Step 12 sets loadingComplete, and the frame after that starts the game
     * and opens the level intro with a 40-frame timer.
     */
    private void drawLoading(Graphics graphics) {
        byte barSteps;
        if (loadingComplete) {
            loadProgress = 0;
            this.startGame();
            screenTimer = 40;
            this.setState((byte)7);
        } else {
            this.loadStageSprites(loadProgress++);
            this.drawSceneBackdrop(graphics, false);
            graphics.setColor(16777215);
            // The bar is capped at 10 steps of 10 pixels. Steps 11 and 12 therefore leave it at
            // its full 100-pixel width.
            barSteps = loadProgress > 10 ? 10 : loadProgress;
            graphics.fillRect(38, 100, barSteps * 10, 5);
        }
    }

    private void drawBackdropScreen(Graphics graphics) {
        this.drawBackground(graphics);
    }

    /**
     * Key 17 leaves to the title with menu item 1 chosen, and key 18 resumes play in state 5. The
     * keys are cleared either way, so the press does not carry into the next screen.
     */
    private void drawPauseScreen(Graphics graphics) {
        if (this.isKeyDown((byte)17)) {
            this.setState((byte)4);
            menuSelection = 1;
        } else if (this.isKeyDown((byte)18)) {
            this.setState((byte)5);
        }

        this.clearKeys();
        graphics.setColor(15794062);
        graphics.fillRect(34, 60, 60, 25);
        graphics.fillRect(0, 141, 128, 1);
        graphics.setColor(12303291);
        graphics.fillRect(0, 142, 128, 18);
        graphics.setColor(0);
        // The label is drawn only on even frame counts, so it blinks. The anchors 36 and 40 place
        // the two soft-key labels at the bottom left and bottom right corners.
        if (frameCounter % 2 == 0) {
            graphics.drawString("暂停中", 64, 66, 17);
        }

        graphics.drawString("退出", 0, 158, 36);
        graphics.drawString("继续", 128, 158, 40);
    }

    /**
     * The image is painted once, when the 40-frame timer starts, and the timer then counts down
     * one per frame. A key press is accepted only once the timer has reached 0.
     */
    private void drawGameOver(Graphics graphics) {
        if (screenTimer == 40) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            graphics.drawImage(loadImage("/gameover.png"), 35, 65, 20);
        }

        if (screenTimer > 0) {
            --screenTimer;
        }

        if (screenTimer == 0 && keyState != 0) {
            level = 0;
            // Beating the fifth stored score leads to the rankings state 15. Otherwise the title
            // state 4 follows.
            if (score > highScores[4]) {
                this.setState((byte)15);
            } else {
                this.setState((byte)4);
            }

            menuSelection = 0;
            screenTimer = 40;
        } else if (screenTimer == 1) {
            graphics.setColor(16711680);
            graphics.drawString(Strings.get(11), 64, 190, 17);
        }
    }

    /**
     * Shows the number level + 1 before level is incremented, so the label matches the level that
     * is about to be loaded. The screen ends when the 40-frame timer runs out or on any key.
     */
    private void drawLevelIntro(Graphics graphics) {
        if (screenTimer == 40) {
            this.prepareStage();
            graphics.setColor(4743636);
            graphics.fillRect(0, 0, 128, 160);
            graphics.setColor(16777215);
            graphics.drawString("第" + (level + 1) + "关", 64, 80, 17);
        }

        if (screenTimer > 0) {
            --screenTimer;
        }

        // Example: with Strings.startLevel at 1, startGame leaves level at 0, the screen shows
        // 第1关, and level becomes 1 here. resetLevel then reads row 0 of the level tables.
        if (screenTimer == 0 || keyState != 0) {
            ++level;
            this.resetLevel();
            this.setState((byte)5);
            screenTimer = 40;
        }

    }

    /**
     * Follows the same timing and score check as drawGameOver, with the win image instead.
     */
    private void drawWin(Graphics graphics) {
        if (screenTimer == 40) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            graphics.drawImage(loadImage("/win.png"), 35, 65, 20);
        }

        if (screenTimer > 0) {
            --screenTimer;
        }

        if (screenTimer == 0 && keyState != 0) {
            level = 0;
            if (score > highScores[4]) {
                this.setState((byte)15);
            } else {
                this.setState((byte)4);
            }

            menuSelection = 0;
            screenTimer = 40;
        } else if (screenTimer == 1) {
            graphics.setColor(16711680);
            graphics.drawString(Strings.get(11), 64, 190, 17);
        }

    }

    /**
     * Positions set here are replaced by resetLevel at each level start. level is set one below
     * the starting level because drawLevelIntro increments it before loading.
     */
    private void startGame() {
        inGame = true;
        player = new Actor(64, 170);
        lives = 6;
        score = 0;
        // Example: with Strings.startLevel at 3, level starts at 2 and the first intro shows and
        // loads level 3.
        level = (byte)(Strings.startLevel - 1);
    }

    /**
     * Puts the player below the screen in state 5 so it flies in, and starts a 40-frame blink via
     * player.timer. Positions are stored in hundredths of a pixel, so (6400, 17000) is pixel (64,
     * 170).
     */
    private void resetLevel() {
        levelEventTriggered = false;
        player.timer = 40;
        player.x = 6400;
        player.y = 17000;
        fireRequested = false;
        pickupCount = 0;
        enemyCount = 0;
        enemyShotCount = 0;
        playerShotCount = 0;
        this.waveIndex = 0;
        this.finalDelay = 15;
        player.state = 5;
        bombTimer = 0;

        // All actor slots are emptied to match the zeroed counters, because the update and draw
        // loops stop scanning once the counters are met.
        for(int i = 0; i < enemies.length; ++i) {
            enemies[i] = null;
        }

        for(int i = 0; i < enemyShots.length; ++i) {
            enemyShots[i] = null;
        }

        for(int i = 0; i < playerShots.length; ++i) {
            playerShots[i] = null;
        }

        for(int i = 0; i < pickups.length; ++i) {
            pickups[i] = null;
        }

        waves = Strings.loadWaves(level);
        byte longestWave = 0;

        // spawnSchedule must cover the longest wave, since startWave indexes it by wave row
        // number. It has to be allocated before startWave writes into it.
        for(int i = 0; i < waves.length; ++i) {
            if (waves[i].length > longestWave) {
                longestWave = (byte)waves[i].length;
            }
        }

        this.spawnSchedule = new byte[longestWave][3];
        this.startWave(this.waveIndex);
        // loadLevelParams indexes the level tables with level - 1, so level must already be at
        // least 1 here.
        this.loadLevelParams();
        this.loadLevelSprites();
        this.loadPlayerSprites();
    }

    /**
     * Clears every shot slot used by either role before filling those of the chosen role. Role one
     * uses slots 0, 1 and 2, and role two uses slots 5, 6 and 15.
     */
    private void loadPlayerSprites() {
        this.shotSprites[0] = null;
        this.shotSprites[1] = null;
        this.shotSprites[2] = null;
        this.shotSprites[5] = null;
        this.shotSprites[6] = null;
        this.shotSprites[15] = null;
        this.playerSprite = null;
        this.superPlayerSprite = null;
        if (firstRoleSelected) {
            this.playerSprite = new Renderer("/role1.png", 2, 10, 18);
            this.superPlayerSprite = new Renderer("/superrole1.png", 2, 10, 18);
            this.shotSprites[0] = new Renderer("/r1f1.png", 1, 13, 8);
            this.shotSprites[1] = new Renderer("/r1f2.png", 1, 5, 8);
            this.shotSprites[2] = new Renderer("/r1f3.png", 1, 17, 39);
        } else {
            this.playerSprite = new Renderer("/role2.png", 2, 14, 21);
            this.superPlayerSprite = new Renderer("/superrole2.png", 2, 14, 21);
            this.shotSprites[15] = new Renderer("/gun3.png", 2, 9, 9);
            this.shotSprites[5] = new Renderer("/r2f2.png", 1, 11, 10);
            this.shotSprites[6] = new Renderer("/r2f3.png", 1, 14, 13);
        }

    }

    /**
     * Only levels 1 to 3 get their own large enemy sprite, plus the level 3 shot sprite. For any
     * other level these slots stay null.
     */
    private void loadLevelSprites() {
        this.enemySprites[11] = null;
        this.enemySprites[12] = null;
        this.enemySprites[13] = null;
        this.enemySprites[14] = null;
        this.shotSprites[12] = null;
        switch(level) {
        case 1:
            this.enemySprites[11] = new Renderer("/enemy11.png", 1, 48, 44);
            this.enemySprites[14] = new Renderer("/enemy14.png", 2, 9, 10);
            break;
        case 2:
            this.enemySprites[12] = new Renderer("/enemy12.png", 1, 41, 37);
            break;
        case 3:
            this.enemySprites[13] = new Renderer("/enemy13.png", 1, 66, 43);
            this.shotSprites[12] = new Renderer("/13zd.png", 2, 19, 22);
        }

    }

    /**
     * Reads row level - 1 of the level table. Column 0 enables the front layer, and columns 1 to 6
     * give the starting y and speed of layers 0, 1 and 2 in turn. Each layer starts at x 0.
     */
    private void loadLevelParams() {
        this.hasScrollLayer = Strings.levelParams[level - 1][0] == 1;
        this.scrollLayers[0][0] = 0;
        this.scrollLayers[0][1] = Strings.levelParams[level - 1][1];
        this.scrollLayers[0][2] = Strings.levelParams[level - 1][2];
        this.scrollLayers[1][0] = 0;
        this.scrollLayers[1][1] = Strings.levelParams[level - 1][3];
        this.scrollLayers[1][2] = Strings.levelParams[level - 1][4];
        this.scrollLayers[2][0] = 0;
        this.scrollLayers[2][1] = Strings.levelParams[level - 1][5];
        this.scrollLayers[2][2] = Strings.levelParams[level - 1][6];
        loadBackgrounds();
    }

    /**
     * Row 0 of the wave table holds the wave's start delay, and each later row describes one enemy
     * group. Column 0 is the enemy kind used for the spawn interval and spawnEnemy, column 1 is
     * how many to spawn, and column 2 is passed on to spawnEnemy.
     */
    private void startWave(byte wave) {
        this.spawning = true;
        this.spawnedCount = 0;
        this.waveSize = (byte)Game.waves[wave].length;
        this.spawnTotal = 0;

        // spawnTotal is the sum of the group counts. Example: rows with counts 4 and 2 give 6, and
        // spawning stops after the sixth enemy.
        for(int i = 1; i < this.waveSize; ++i) {
            this.spawnTotal += Game.waves[wave][i][1];
        }

        this.spawnDelay = Game.waves[wave][0][0];

        for(int i = 1; i < this.waveSize; ++i) {
            // An optional fourth entry gives the initial spawn delay in tenths
            if (Game.waves[wave][i].length == 4) {
                // Example: a fourth entry of 5 delays the group's first spawn by 50 frames. The
                // value has to stay at 12 or below so the product still fits in a byte.
                this.spawnSchedule[i][0] = (byte)(Game.waves[wave][i][3] * 10);
            } else {
                this.spawnSchedule[i][0] = 0;
            }

            this.spawnSchedule[i][1] = this.spawnInterval(Game.waves[wave][i][0]);
            this.spawnSchedule[i][2] = 0;
        }

    }

    /**
     * Each step creates one group of sprites, so drawLoading's bar moves once per frame. Steps 0,
     * 1, 8 and 9 to 11 load nothing. Step 12 marks loading complete.
     */
    private void loadStageSprites(int step) {
        switch(step) {
        case 0:
        case 1:
        default:
            break;
        case 2:
            this.enemySprites[0] = new Renderer("/enemy0.png", 2, 21, 16);
            this.enemySprites[1] = new Renderer("/enemy1.png", 2, 21, 16);
            this.enemySprites[2] = new Renderer("/enemy2.png", 1, 11, 15);
            this.enemySprites[3] = new Renderer("/enemy3.png", 1, 20, 23);
            this.enemySprites[4] = new Renderer("/enemy4.png", 4, 18, 20);
            break;
        case 3:
            this.enemySprites[5] = new Renderer("/enemy5.png", 1, 16, 22);
            this.enemySprites[6] = new Renderer("/enemy6.png", 1, 15, 23);
            this.enemySprites[7] = new Renderer("/enemy7.png", 1, 17, 20);
            this.enemySprites[8] = new Renderer("/enemy8.png", 1, 18, 21);
            this.enemySprites[9] = new Renderer("/enemy9.png", 1, 25, 15);
            this.enemySprites[10] = new Renderer("/enemy10.png", 1, 25, 16);
            break;
        case 4:
            this.shotSprites[7] = new Renderer("/2zd.png", 2, 6, 5);
            this.shotSprites[8] = new Renderer("/3zd.png", 2, 6, 7);
            this.shotSprites[9] = new Renderer("/6zd.png", 1, 3, 34);
            this.shotSprites[10] = new Renderer("/7zd.png", 1, 10, 9);
            this.shotSprites[11] = new Renderer("/8zd.png", 4, 8, 7);
            break;
        case 5:
            this.shotSprites[13] = new Renderer("/gun1.png", 2, 5, 5);
            this.shotSprites[14] = new Renderer("/gun2.png", 2, 11, 20);
            this.shotSprites[16] = new Renderer("/gun4.png", 2, 5, 5);
            break;
        case 6:
            this.pickupSprites[0] = new Renderer("/addhp.png", 2, 9, 8);
            this.pickupSprites[1] = new Renderer("/addbomb.png", 3, 4, 8);
            this.pickupSprites[2] = new Renderer("/addfire.png", 2, 7, 7);
            this.pickupSprites[3] = new Renderer("/addbigscore.png", 2, 9, 8);
            this.pickupSprites[4] = new Renderer("/addsmallscore.png", 2, 5, 7);
            break;
        case 7:
            this.bigBurstSprite = new Renderer("/bburst.png", 4, 26, 26);
            this.burstSprite = new Renderer("/burst.png", 3, 20, 16);
            this.hurtSprite = new Renderer("/hurt.png", 2, 20, 20);
            this.bombSprite = new Renderer("/bomb1.png", 1, 21, 105);
            this.hpFrameImage = loadImage("/hpframe.png");
            this.bombIconImage = loadImage("/havebomb.png");
            break;
        case 8:
            break;
        case 12:
            loadingComplete = true;
        }

    }

    /**
     * Input is handled first, and a quit or pause skips the rest of the frame. updateCombat can
     * end the level or game and also returns early. Drawing runs back to front: backdrop, pickups,
     * enemies, bombs and player, shots, optional front layer, then the HUD.
     */
    private void drawPlayfield(Graphics graphics) {
        if (this.handleSpecialInput()) {
            return;
        }
        if (collisionsEnabled) {
            checkCollisions();
        }
        updateShots();
        updateEnemies();
        if (updateCombat()) {
            return;
        }
        updatePickups();
        drawBackground(graphics);
        drawPickups(graphics);
        drawEnemies(graphics);
        drawBombsAndPlayer(graphics);
        drawShots(graphics);
        if (hasScrollLayer) {
            graphics.setClip(0, 0, 128, 160);
            drawScrollLayer(graphics, 2);
        }
        drawHud(graphics);
    }

    /**
     * Returns true only for quit or pause. A bomb is started without ending the frame, and it
     * needs the player under control in state 4, no bomb running and at least one bomb left.
     */
    private boolean handleSpecialInput() {
        if (keyState == 0) return false;
        boolean handled = false;
        if (this.isKeyPressed((byte)17)) {
            this.setState((byte)4);
            menuSelection = 1;
            handled = true;
        } else if (this.isKeyPressed((byte)18)) {
            this.setState((byte)17);
            handled = true;
        } else if (player.state == 4 && this.isKeyPressed((byte)9) && bombTimer == 0 && Game.bombCount > 0) {
            bombTimer = 10;
            setBombZones();
            Game.bombCount--;
        }
        return handled;
    }

    /**
     * Picks fresh random positions for the four extra blasts each time a bomb starts. The first
     * two lie in a y band of 50 to 70 and the last two in a band of 140 to 170.
     */
    private void setBombZones() {
        bombZones[0][0] = randomBetween(30, 46);
        bombZones[0][1] = randomBetween(50, 70);
        bombZones[1][0] = randomBetween(110, 46);
        bombZones[1][1] = randomBetween(50, 70);
        bombZones[2][0] = randomBetween(30, 46);
        bombZones[2][1] = randomBetween(140, 170);
        bombZones[3][0] = randomBetween(110, 46);
        bombZones[3][1] = randomBetween(140, 170);
    }

    /**
     * Counts down the fire cooldown and the player timer, then acts on the player state. State 0
     * means dead and waiting to respawn, 4 means under control, and 5 means flying in or out.
     * Returns true when the state was switched to game over or to level end, so drawPlayfield
     * stops drawing.
     */
    private boolean updateCombat() {
        boolean ended = false;
        if (Game.fireCooldown > 0) {
            --Game.fireCooldown;
        }
        if (player.timer > 0) {
            --player.timer;
        }
        switch (player.state) {
            case 0:
                // When the respawn delay runs out a life is used. With no lives left the game over
                // state 16 follows; otherwise a new player replaces the dead one.
                --Game.respawnTimer;
                if (Game.respawnTimer == 0) {
                    --lives;
                    if (lives == 0) {
                        this.setState((byte)16);
                        menuSelection = 0;
                        ended = true;
                    } else {
                        player = null;
                        player = new Actor(64, 170);
                    }
                }
                break;
            case 4:
                // Movement is in hundredths of a pixel. y is kept between 2500 and 12500 and x
                // between 2300 and 11600, and the step grows by the player's velocity when
                // speedMode is 1.
                if (this.isKeyDown((byte)11)) {
                    if (player.y > 2500) {
                        player.y -= Game.moveStep + (Game.speedMode == 1 ? player.velocityY : 0);
                    }
                } else if (this.isKeyDown((byte)13) && player.y < 12500) {
                    player.y += Game.moveStep + (Game.speedMode == 1 ? player.velocityY : 0);
                }
                if (this.isKeyDown((byte)10)) {
                    if (player.x > 2300) {
                        player.x -= Game.moveStep + (Game.speedMode == 1 ? player.velocityX : 0);
                    }
                } else if (this.isKeyDown((byte)12) && player.x < 11600) {
                    player.x += Game.moveStep + (Game.speedMode == 1 ? player.velocityX : 0);
                }
                // Firing is automatic: a shot goes out whenever the cooldown has run out, and the
                // cooldown is then reset to fireDelay.
                if (Game.fireCooldown <= 0) {
                    player.fire();
                    Game.fireCooldown = Game.fireDelay;
                }
                // clearShots also decrements bombTimer, so a bomb started with 10 frames clears
                // shots on each of its 10 frames.
                if (bombTimer > 0) {
                    clearShots();
                }
                break;
            case 5:
                // Player flies in at level start and out after the last wave
                if (bombTimer > 0) {
                    --bombTimer;
                }
                if (fireRequested) {
                    fireRequested = false;
                }
                // Moves 5 pixels up per frame. Example: from 17000 the player passes below 13000
                // after 9 frames (12500) and takes control in state 4.
                player.y -= 500;
                // finalDelay reaches 0 only after the last wave. Then the player keeps rising
                // until it is 20 pixels above the top, and either the level-clear state 9 or,
                // after the last level, the win state 12 follows.
                if (finalDelay == 0) {
                    if (player.y < -2000) {
                        this.setState(level < Strings.levelCount ? (byte)9 : (byte)12);
                        ended = true;
                    }
                } else if (player.y < 13000) {
                    player.state = 4;
                }
                break;
            default:
                break;
        }
        return ended;
    }

    /**
     * Removes pickups whose state has dropped to 0 and keeps pickupCount in step. The scan stops
     * as soon as as many live pickups have been seen as the counter says exist.
     */
    private static void updatePickups() {
        byte active = 0;
        for (int i = 0; i < Game.pickups.length; ++i) {
            if (Game.pickups[i] != null) {
                Game.pickups[i].update();
                if (Game.pickups[i].state == 0) {
                    Game.pickups[i] = null;
                    --Game.pickupCount;
                } else {
                    ++active;
                }
            }
            if (active >= Game.pickupCount) return;
        }
    }

    /**
     * When an enemy is removed and none are left after spawning has finished, the next wave
     * starts. Once waveIndex equals the wave count, no wave is started and spawning stays false,
     * so the spawn code never reads past the last wave.
     */
    private void updateEnemies() {
        byte active = 0;
        int i = 0;
        while (i < enemies.length) {
            if (enemies[i] != null) {
                enemies[i].update();
                if (enemies[i].state == 0) {
                    enemies[i] = null;
                    --Game.enemyCount;
                    if (Game.enemyCount == 0 && !this.spawning) {
                        ++this.waveIndex;
                        if (this.waveIndex < waves.length) {
                            this.startWave(this.waveIndex);
                        }
                    }
                } else {
                    ++active;
                }
            }
            // Counts only the enemies seen so far; the loop stops once it has met enemyCount,
            // since every later slot must then be empty.
            if (active >= Game.enemyCount) break;
            ++i;
        }
        if (this.spawning) {
            // Each row has its own countdown. At 0 it spawns and reloads the interval, so the gap
            // is interval + 1 frames. Example: with an interval of 8, spawns fall on frames 0, 9
            // and 18.
            if (this.spawnDelay == 0) {
                i = 1;
                while (i < this.waveSize) {
                    if (this.spawnSchedule[i][0] == 0) {
                        if (this.spawnSchedule[i][2] < Game.waves[this.waveIndex][i][1]) {
                            this.spawnSchedule[i][0] = this.spawnSchedule[i][1];
                            ++this.spawnSchedule[i][2];
                            ++this.spawnedCount;
                            spawnEnemy(Game.waves[this.waveIndex][i][0], Game.waves[this.waveIndex][i][2]);
                        }
                    } else {
                        --this.spawnSchedule[i][0];
                    }
                    ++i;
                }
                if (this.spawnedCount >= this.spawnTotal) {
                    this.spawning = false;
                }
            } else {
                --this.spawnDelay;
            }
        }
        // After the last wave, finalDelay counts down and then a player under control is switched
        // to state 5 to fly out.
        if (this.waveIndex == waves.length) {
            if (this.finalDelay == 0) {
                if (player.state == 4) {
                    player.state = 5;
                }
            } else {
                --this.finalDelay;
            }
        }
    }

    /**
     * Updates player shots and then enemy shots. Each loop removes finished shots, lowers its
     * counter and stops early once the live count is met.
     */
    private static void updateShots() {
        byte active = 0;
        for (int i = 0; i < Game.playerShots.length; ++i) {
            if (Game.playerShots[i] != null) {
                Game.playerShots[i].update();
                if (Game.playerShots[i].state == 0) {
                    Game.playerShots[i] = null;
                    --Game.playerShotCount;
                } else {
                    ++active;
                }
            }
            if (active >= Game.playerShotCount) break;
        }
        active = 0;
        for (int i = 0; i < Game.enemyShots.length; ++i) {
            if (Game.enemyShots[i] != null) {
                Game.enemyShots[i].update();
                if (Game.enemyShots[i].state == 0) {
                    Game.enemyShots[i] = null;
                    --Game.enemyShotCount;
                } else {
                    ++active;
                }
            }
            if (active >= Game.enemyShotCount) return;
        }
    }

    private void drawBackground(Graphics graphics) {
        this.drawScrollLayer(graphics, 0);
    }

    /**
     * A layer with speed 0 is drawn once at its fixed position. Otherwise y moves down by the
     * speed and restarts at 0 once it reaches 160.
     */
    private void drawScrollLayer(Graphics graphics, int layer) {
        if (backgrounds[layer] == null) {
            return;
        } else {
            if (this.scrollLayers[layer][2] == 0) {
                graphics.drawImage(backgrounds[layer], this.scrollLayers[layer][0], this.scrollLayers[layer][1], 20);
            } else {
                this.scrollLayers[layer][1] += this.scrollLayers[layer][2];
                if (this.scrollLayers[layer][1] >= 160) {
                    this.scrollLayers[layer][1] = 0;
                }

                graphics.drawImage(backgrounds[layer], this.scrollLayers[layer][0], this.scrollLayers[layer][1], 20);
                // Draw a second copy above to cover the wrap-around gap
                if (this.scrollLayers[layer][1] > 160 - backgrounds[layer].getHeight()) {
                    graphics.drawImage(backgrounds[layer], this.scrollLayers[layer][0], this.scrollLayers[layer][1] - backgrounds[layer].getHeight(), 20);
                }
            }

        }
    }

    /**
     * Dying enemies in state 6 get their death effect instead of their sprite. Others are drawn
     * with the sprite for their kind, plus the hit flash while their timer is non-zero.
     */
    private void drawEnemies(Graphics graphics) {
        byte drawn = 0;

        for(int i = 0; i < enemies.length; ++i) {
            if (enemies[i] != null) {
                if (enemies[i].state == 6) {
                    this.drawActorEffect(graphics, enemies[i]);
                } else {
                    enemies[i].draw(graphics, this.enemySprites[enemies[i].kind]);
                    if (enemies[i].timer > 0) {
                        this.drawHitEffect(graphics, enemies[i]);
                    }
                }

                ++drawn;
            }

            if (drawn >= Game.enemyCount) {
                break;
            }
        }

    }

    /**
     * The bomb frame is bombTimer % 5, drawn at the four random zones and at the fixed centre
     * spot.
     */
    private void drawBombsAndPlayer(Graphics graphics) {
        if (bombTimer > 0) {
            for(int i = 0; i < this.bombZones.length; ++i) {
                this.bombSprite.drawFrame(bombTimer % 5, graphics, this.bombZones[i][0], this.bombZones[i][1]);
            }

            this.bombSprite.drawFrame(bombTimer % 5, graphics, 64, 100);
        }

        if (player.state == 0) {
            return;
        }

        // A timer of 0 draws the normal sprite, or the death effect in state 6. While the timer
        // runs, even and odd frames alternate between the normal and super sprites.
        if (player.timer == 0) {
            if (player.state == 6) {
                this.drawActorEffect(graphics, player);
                return;
            }

            player.draw(graphics, this.playerSprite);
        } else if (player.timer % 2 == 0) {
            player.draw(graphics, this.playerSprite);
        } else {
            player.draw(graphics, this.superPlayerSprite);
        }

    }

    /**
     * Shots are drawn with the sprite slot for their kind. Each list stops once its live counter
     * is met.
     */
    private void drawShots(Graphics graphics) {
        byte drawn = 0;

        int i;
        for(i = 0; i < playerShots.length; ++i) {
            if (playerShots[i] != null) {
                playerShots[i].draw(graphics, this.shotSprites[playerShots[i].kind]);
                ++drawn;
            }

            if (drawn >= Game.playerShotCount) {
                break;
            }
        }

        drawn = 0;

        for(i = 0; i < enemyShots.length; ++i) {
            if (enemyShots[i] != null) {
                enemyShots[i].draw(graphics, this.shotSprites[enemyShots[i].kind]);
                ++drawn;
            }

            if (drawn >= Game.enemyShotCount) {
                break;
            }
        }

    }

    private void drawPickups(Graphics graphics) {
        byte drawn = 0;

        for(int i = 0; i < pickups.length; ++i) {
            if (pickups[i] != null) {
                pickups[i].draw(graphics, this.pickupSprites[pickups[i].kind]);
                ++drawn;
            }

            if (drawn >= Game.pickupCount) {
                return;
            }
        }

    }

    /**
     * The health bar is two pixels wide per hit point, drawn in three shades. Score, bomb count
     * and spare lives are each drawn twice, one pixel apart, for a shadow effect.
     */
    private void drawHud(Graphics graphics) {
        int hpWidth = player.hp * 2;
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(9293812);
        graphics.fillRect(7, 150, hpWidth, 2);
        graphics.setColor(43244);
        graphics.fillRect(7, 152, hpWidth, 2);
        graphics.setColor(420274);
        graphics.fillRect(7, 154, hpWidth, 1);
        graphics.setColor(16711680);
        graphics.drawString(score + "", 10, 2, 20);
        graphics.setColor(16776960);
        graphics.drawString(score + "", 11, 2, 20);
        // Lost health drains away in red
        if (shownHp > hpWidth) {
            graphics.setColor(16711680);
            graphics.fillRect(7 + hpWidth, 150, shownHp - hpWidth, 5);
            --shownHp;
        }

        graphics.drawImage(this.bombIconImage, 84, 146, 20);
        // The shadow colour for the bomb count and lives depends on the level, 1 to 3. The
        // displayed lives are one less than lives, so a new game shows 5.
        switch(level) {
        case 1:
            graphics.setColor(0);
            break;
        case 2:
            graphics.setColor(16777215);
            break;
        case 3:
            graphics.setColor(16774756);
        }

        graphics.drawString(" X " + bombCount, 104, 146, 20);
        graphics.drawString((lives > 0 ? lives - 1 : 0) + "", 2, 138, 20);
        switch(level) {
        case 1:
            graphics.setColor(14614564);
            break;
        case 2:
            graphics.setColor(3145983);
            break;
        case 3:
            graphics.setColor(5367063);
        }

        graphics.drawString(" X " + bombCount, 105, 146, 20);
        graphics.drawString((lives > 0 ? lives - 1 : 0) + "", 3, 138, 20);
        graphics.drawImage(this.hpFrameImage, 0, 148, 20);
    }

    /**
     * Kinds 11 to 13 flicker between their sprite on even frames and four big bursts around their
     * centre on odd frames. Kind 11 lasts 30 frames and kinds 12 and 13 last 40. Any other kind
     * plays the small burst once through its frames. Each sets state 0 at the end so the update
     * loops remove it.
     */
    private void drawActorEffect(Graphics graphics, Actor actor) {
        int[][] offsets;
        switch(actor.kind) {
        case 11:
            if (actor.effectFrame % 2 == 0) {
                actor.draw(graphics, this.enemySprites[actor.kind]);
            } else {
                offsets = new int[][]{{-12, 12}, {-15, -9}, {13, 11}, {14, -10}};
                this.drawSpreadEffect(graphics, offsets, actor.effectFrame, actor.x / 100, actor.y / 100);
            }

            ++actor.effectFrame;
            if (actor.effectFrame == 30) {
                actor.state = 0;
            }
            break;
        case 12:
            if (actor.effectFrame % 2 == 0) {
                actor.draw(graphics, this.enemySprites[actor.kind]);
            } else {
                offsets = new int[][]{{-12, 12}, {-15, -9}, {13, 11}, {14, -10}};
                this.drawSpreadEffect(graphics, offsets, actor.effectFrame, actor.x / 100, actor.y / 100);
            }

            ++actor.effectFrame;
            if (actor.effectFrame == 40) {
                actor.state = 0;
            }
            break;
        case 13:
            if (actor.effectFrame % 2 == 0) {
                actor.draw(graphics, this.enemySprites[actor.kind]);
            } else {
                offsets = new int[][]{{-12, 12}, {-15, -9}, {13, 11}, {14, -10}};
                this.drawSpreadEffect(graphics, offsets, actor.effectFrame, actor.x / 100, actor.y / 100);
            }

            ++actor.effectFrame;
            if (actor.effectFrame == 40) {
                actor.state = 0;
            }
            break;
        default:
            this.burstSprite.drawFrame(actor.effectFrame, graphics, actor.x / 100, actor.y / 100);
            ++actor.effectFrame;
            if (actor.effectFrame == this.burstSprite.frameCount) {
                actor.state = 0;
            }
        }

    }

    /**
     * Each burst starts one frame later than the previous one, modulo 5, so the four bursts do not
     * animate in step.
     */
    private void drawSpreadEffect(Graphics graphics, int[][] offsets, int frame, int centerX, int centerY) {
        for(int i = 0; i < offsets.length; ++i) {
            this.bigBurstSprite.drawFrame((frame + i) % 5, graphics, centerX + offsets[i][0], centerY + offsets[i][1]);
        }

    }

    /**
     * The frame shown is 4 minus the timer, and the timer is counted down here during drawing.
     * Example: a timer of 2 shows frame 2, then frame 3 on the next frame.
     */
    private void drawHitEffect(Graphics graphics, Actor actor) {
        this.hurtSprite.drawFrame(4 - actor.timer, graphics, actor.x / 100, actor.y / 100);
        --actor.timer;
    }

    /**
     * Called each frame of a bomb while the player is under control. It uses up one bomb frame,
     * moves enemies in state 1 to state 5, and removes every enemy shot with its counter set to 0.
     */
    private static void clearShots() {
        --bombTimer;
        byte counted = 0;

        int i;
        for(i = 0; i < Game.enemies.length; ++i) {
            if (Game.enemies[i] != null) {
                if (Game.enemies[i].state == 1) {
                    Game.setActorState(Game.enemies[i], (byte)5);
                }

                ++counted;
            }

            if (counted >= Game.enemyCount) {
                break;
            }
        }

        counted = 0;

        for(i = 0; i < Game.enemyShots.length; ++i) {
            if (Game.enemyShots[i] != null) {
                Game.enemyShots[i] = null;
                ++counted;
            }

            if (counted >= Game.enemyShotCount) {
                break;
            }
        }

        Game.enemyShotCount = 0;
    }
}
