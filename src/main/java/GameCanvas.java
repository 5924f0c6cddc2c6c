import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.engine.core.lib.MapUtil;

/**
 * The game's full-screen canvas and its thread: loading (while loading is set), the music
 * question (scene 45), the slot menu (3), help (4), starting a level (5) and play (2).
 */
public class GameCanvas extends Canvas implements Runnable
{
    public static int loadProgress = 0;
    public static boolean loading = true;
    public static boolean skipMenu = true;
    public static boolean resourcesReady = false;
    public static boolean inGame = false;
    public static int scene = 0;
    public static int fontHeight;
    public static int charWidth;

    public static int menuIndex = 0;
    /** Cleared levels per slot; 9 closes the slot's world. */
    public static int[] slotProgress = {0, 0, 0, 0};

    /** Key state in play: lastAction is the held direction or a select not yet seen. */
    public static int lastAction = 0;
    /** Indexes into the small pool of type 4 sprites that kick blocks, -1 for none. */
    public static int lastKey = -1;
    public static int pendingKey = -1;
    /** Index of the falling 811 block in the 8xx pool, -1 for none. */
    public static int fallingBlock = -1;
    /** The small sprite under control, -1 for none; handingBack asks it to hand control back. */
    public static int selectedIndex = -1;
    public static boolean handingBack = false;
    /** 2 when the level is cleared. */
    public static int gameState = 0;
    public static int stepCount = 0;
    /** The camera where control passed to a small sprite. */
    public static int savedX;
    public static int savedY;

    public static GameScreen player;
    /** The types 1-4, with their starting type, x and y in spawnData[0..2]. */
    public static PlayerObject smallSprites;
    public static int[][] spawnData;
    /** The 8xx types, with their starting type, x and y in platformSpawnData[0..2]. */
    public static PlayerObject platformSprites;
    public static int[][] platformSpawnData;
    public static int[] piecesCollected = new int[5];

    private static boolean running;
    private MenuScreen menu;
    /** controlSlot at the end of the last frame, to see control come back to the player. */
    private int lastControlSlot;

    public GameCanvas()
    {
        setFullScreenMode(true);
        fontHeight = GameMenu.smallFont.getHeight();
        charWidth = GameMenu.smallFont.charWidth('是');
        MapUtil.setView(GameMenu.screenWidth, GameMenu.screenHeight);
        menu = new MenuScreen(this);
    }

    public void startThread()
    {
        running = true;
        new Thread(this).start();
    }

    public static void stopRunning()
    {
        running = false;
    }

    public void run()
    {
        while (running) {
            if (loading) {
                menu.loadResources();
            } else if (scene == 2) {
                playFrame();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Loads the map of the level's world and its sprites and starts play; from the menu the menu
     * images and music are let go first, a restart keeps the music playing.
     */
    public void startLevel(boolean fromMenu)
    {
        if (fromMenu) {
            menu.releaseImages();
            GameMenu.stopMusic();
        }
        try {
            MapUtil.load(getClass().getResourceAsStream("/map" + GameMenu.level / 10 + ".txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        platformSprites = new PlayerObject(this, true);
        platformSpawnData = fill(platformSprites, true);
        smallSprites = new PlayerObject(this, true);
        spawnData = fill(smallSprites, false);
        player = new GameScreen(true);
        player.init();
        selectedIndex = -1;
        GameMenu.controlSlot = 0;
        lastControlSlot = 0;
        lastAction = 0;
        lastKey = -1;
        pendingKey = -1;
        fallingBlock = -1;
        handingBack = false;
        PlayerObject.step = -1;
        stepCount = 0;
        gameState = 0;
        MapUtil.follow(player.getX(0), player.getY(0));
        GameMenu.playMusic();
        scene = 2;
    }

    /** Puts the map's 8xx objects, or the others, into the pool; returns their type, x, y. */
    private int[][] fill(PlayerObject pool, boolean large)
    {
        int[][] objects = MapUtil.getObjects();
        int count = 0;
        for (int k = 0; k < objects.length; k++) {
            if ((objects[k][0] >= 800) == large) {
                count++;
            }
        }
        pool.setMode(count);
        int[][] data = new int[3][count];
        count = 0;
        for (int k = 0; k < objects.length; k++) {
            int[] o = objects[k];
            if ((o[0] >= 800) == large) {
                pool.reset(count, 0, (short) o[0], (byte) o[3], (byte) o[4], true, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                pool.setPosition(count, o[1], o[2]);
                data[0][count] = o[0];
                data[1][count] = o[1];
                data[2][count] = o[2];
                count++;
            }
        }
        return data;
    }

    /** One frame of play. */
    void playFrame()
    {
        player.clearFlags();
        for (int i = 0; i < platformSprites.getObjectCount(); i++) {
            platformSprites.updateObject(i);
        }
        for (int i = 0; i < smallSprites.getObjectCount(); i++) {
            smallSprites.updateObject(i);
        }
        if (lastAction == GameMenu.dirSelect) {
            lastAction = 0;
        }
        player.updateActor(0);
        player.checkSurface(player, 0);
        if (player.getTouchedHazard() == 1) {
            startLevel(false);
        } else if (gameState == 2) {
            // The slot resumes at the next level and counts one more cleared level.
            GameMenu.savedLevel[menuIndex] = (byte) (GameMenu.level + 2);
            slotProgress[menuIndex]++;
            GameMenu.stopMusic();
            inGame = false;
            loading = true;
        } else if (GameMenu.controlSlot != 0) {
            MapUtil.follow(smallSprites.getX(selectedIndex), smallSprites.getY(selectedIndex));
        } else if (lastControlSlot != 0) {
            // Control has come back to the player.
            selectedIndex = -1;
            handingBack = false;
            MapUtil.setCamera(savedX, savedY);
        } else {
            MapUtil.follow(player.getX(0), player.getY(0));
        }
        lastControlSlot = GameMenu.controlSlot;
    }

    protected void keyPressed(int keyCode)
    {
        if (loading) {
            return;
        }
        if (scene == 45) {
            if (keyCode == GameMenu.softKeyLeft || keyCode == GameMenu.softKeyRight) {
                GameMenu.soundEnabled = keyCode == GameMenu.softKeyLeft;
                scene = 3;
                GameMenu.playMusic();
            }
        } else if (scene == 3) {
            if (keyCode == GameMenu.dirLeft) {
                menu.moveLeft();
            } else if (keyCode == GameMenu.dirRight) {
                menu.moveRight();
            } else if (keyCode == GameMenu.dirUp) {
                menu.moveUp();
            } else if (keyCode == GameMenu.dirDown) {
                menu.moveDown();
            } else if (keyCode == GameMenu.dirSelect) {
                menu.selectOption();
            } else if (keyCode == GameMenu.softKeyLeft) {
                scene = 4;
            } else if (keyCode == GameMenu.softKeyRight) {
                Baby.exitApp();
            }
        } else if (scene == 4) {
            scene = 3;
        } else if (scene == 2) {
            playKey(keyCode);
        }
        repaint();
    }

    private void playKey(int keyCode)
    {
        if (keyCode == GameMenu.dirLeft || keyCode == GameMenu.dirRight || keyCode == GameMenu.dirSelect) {
            lastAction = keyCode;
        } else if (keyCode == GameMenu.dirUp) {
            // Like walking, a jump starts from standing or walking.
            if (GameMenu.controlSlot == 0 && player.getAnim(0) <= 1 && !player.blockedAbove()) {
                player.setAnim(0, 6, 0);
            }
        } else if (keyCode == GameMenu.dirDown) {
            if (GameMenu.controlSlot == 0) {
                // The power animation: at its frame 27 beginSelect takes over a toy.
                if (player.getAnim(0) == 0) {
                    player.setAnim(0, 5, 0);
                }
            } else if (GameMenu.controlSlot >= 3) {
                // The toy's return animation, whose frame 10 (slot 3) or 12 (slot 4) hands back.
                handingBack = true;
                smallSprites.setAnim(selectedIndex, GameMenu.controlSlot == 3 ? 6 : 4, 0);
            }
        }
    }

    protected void keyReleased(int keyCode)
    {
        if (keyCode == lastAction && keyCode != GameMenu.dirSelect) {
            lastAction = 0;
        }
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
        if (loading) {
            drawBackground(g);
            int width = GameMenu.screenWidth - 40;
            int progress = Math.max(0, Math.min(100, loadProgress));
            g.setColor(0xFFFFFF);
            g.drawRect(20, GameMenu.screenHeight / 2, width, 8);
            g.fillRect(20, GameMenu.screenHeight / 2, width * progress / 100, 8);
        } else if (scene == 45) {
            menu.paintSoundOptions(g);
        } else if (scene == 3) {
            menu.paintMenu(g);
        } else if (scene == 4) {
            menu.paintHelp(g);
        } else if (scene == 2) {
            paintPlay(g);
        } else {
            drawBackground(g);
        }
    }

    public void drawBackground(Graphics g)
    {
        g.setColor(0x6699CC);
        g.fillRect(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
    }

    /** Flat colours per tile type (the art is a placeholder): empty, solid, hazard, one-way. */
    private static final int[] TILE_COLOURS = {0, 0x8B5A2B, 0xCC0000, 0x33AA33};

    private void paintPlay(Graphics g)
    {
        drawBackground(g);
        int cameraX = MapUtil.getCameraX();
        int cameraY = MapUtil.getCameraY();
        g.translate(-cameraX, -cameraY);
        for (int row = 0; row < MapUtil.getRows(); row++) {
            for (int column = 0; column < MapUtil.getColumns(); column++) {
                int tile = MapUtil.tileAt(column * 16, row * 16);
                if (tile != 0) {
                    g.setColor(TILE_COLOURS[tile]);
                    g.fillRect(column * 16, row * 16, 16, tile == 3 ? 4 : 16);
                }
            }
        }
        player.drawSprite(g, player, 0);
        drawSprites(g, smallSprites);
        drawSprites(g, platformSprites);
        g.translate(cameraX, cameraY);
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
        smallSprites.drawBounds(g);
        platformSprites.drawBounds(g);
        player.paintFace(g);
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
    }

    private void drawSprites(Graphics g, PlayerObject pool)
    {
        for (int i = 0; i < pool.getObjectCount(); i++) {
            if (!pool.isHidden(i)) {
                player.drawSprite(g, pool, i);
            }
        }
    }
}
