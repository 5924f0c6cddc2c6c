/*
 * Exercises the start-up screens, the music question, the four-slot menu, help, exit and the
 * resource pack through the emulated canvas. start() boots the emulator once, records the scene
 * and load progress it reached, then stops it. After that, each test writes the static GameCanvas
 * fields it needs and sends keys with Emulator.press. The fields are shared by all tests, so each
 * test sets its own scene before pressing. paintedAt renders the whole canvas off screen to check
 * single pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import game.lib.engine.core.ResourceLoader;

/** Start, the music question, the slot menu, help and exit. */
public class MenuTest
{
    private static GameCanvas canvas;
    private static int startScene;
    private static int startProgress;

    @BeforeClass
    public static void start() throws Exception
    {
        // Both values are copied before any test runs, because later tests overwrite the static
        // scene and progress.
        canvas = Emulator.start();
        startScene = GameCanvas.scene;
        startProgress = GameCanvas.loadProgress;
        Emulator.stop();
    }

    /** The colour that the canvas paints at a point of the screen. */
    private static int paintedAt(int x, int y)
    {
        // Paints into an image the size of the screen rather than onto the display, so pixels can
        // be read back with getRGB.
        Image screen = Image.createImage(GameMenu.screenWidth, GameMenu.screenHeight);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so the expected colours are written as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void startLoadsTheMenuPackAndAsksAboutMusic() throws Exception
    {
        assertNotNull(canvas);
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(45, startScene);
        assertTrue(GameCanvas.resourcesReady);
        // ten steps of ten while the pack loads, and one more on handing over to the question
        assertEquals(110, startProgress);
        // Sets the question scene again, since tests may run in any order and others change it.
        GameCanvas.scene = 45;
        assertEquals(0xE0B050, paintedAt(120, 100));
        // while loading, the bar is filled as far as the progress
        GameCanvas.loading = true;
        GameCanvas.loadProgress = 50;
        // At progress 50 the pixel at x 110 is white and the one at x 130 is not, so the fill ends
        // between them.
        assertEquals(0xFFFFFF, paintedAt(110, 164));
        assertEquals(0x6699CC, paintedAt(130, 164));
        GameCanvas.loading = false;
    }

    @Test
    public void musicQuestionAnsweredBothWays() throws Exception
    {
        GameCanvas.scene = 45;
        // The right soft key answers no: the menu opens without sound and no MIDI player is
        // opened.
        Emulator.press(GameMenu.softKeyRight);
        assertEquals(3, GameCanvas.scene);
        assertFalse(GameMenu.soundEnabled);
        assertFalse(GameMenu.midiOpened);

        GameCanvas.scene = 45;
        Emulator.press(GameMenu.softKeyLeft);
        assertEquals(3, GameCanvas.scene);
        assertTrue(GameMenu.soundEnabled);
        assertTrue(GameMenu.midiOpened);
        // The left soft key answers yes, which opens the player and leaves it running.
        assertEquals(Player.STARTED, GameMenu.midiPlayer.getState());
        // Stops the music so the player does not keep running into later tests.
        GameMenu.stopMusic();
    }

    @Test
    public void arrowsMoveTheFrameOverTheFourSlots() throws Exception
    {
        GameCanvas.scene = 3;
        GameCanvas.menuIndex = 0;
        int[] keys = {GameMenu.dirRight, GameMenu.dirDown, GameMenu.dirLeft, GameMenu.dirUp, GameMenu.dirUp};
        // Traced from slot 0: right gives 1, down 3, left 2, up 0, and up again 2. The slots form
        // two rows of two, and vertical moves wrap around.
        int[] slots = {1, 3, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
            assertEquals("after key " + i, slots[i], GameCanvas.menuIndex);
        }
        // the frame (shou.png, red) stands over the selected slot, the digit strip shows its progress
        assertEquals(0xFF0000, paintedAt(13 + 32 + 2, 50 + 56 + 45 + 2));
    }

    @Test
    public void selectOptionKeepsAShutWorldAndResumesASavedOne() throws Exception
    {
        GameCanvas.scene = 3;
        GameCanvas.menuIndex = 1;
        // A progress of 9 on the slot makes select leave the menu at scene 3.
        GameCanvas.slotProgress[1] = 9;
        Emulator.press(GameMenu.dirSelect);
        assertEquals(3, GameCanvas.scene);

        GameCanvas.slotProgress[1] = 0;
        // A stored level of 24 resumes play at level 23, one below the stored value.
        GameMenu.savedLevel[1] = 24;
        Emulator.press(GameMenu.dirSelect);
        assertEquals(23, GameMenu.level);
        assertEquals(2, GameCanvas.scene);

        GameCanvas.scene = 3;
        GameCanvas.menuIndex = 2;
        Emulator.press(GameMenu.dirSelect);
        assertEquals(30, GameMenu.level);
        assertEquals(2, GameCanvas.scene);
        // Slot 2 starts at level 30 and enters play in scene 2 with inGame set.
        assertTrue(GameCanvas.inGame);
    }

    @Test
    public void helpShowsTheLetterPageAndExitLeavesTheMidlet() throws Exception
    {
        GameCanvas.scene = 3;
        Emulator.press(GameMenu.softKeyLeft);
        // The left soft key in the menu opens the help page at scene 4, and a down key returns to
        // scene 3.
        assertEquals(4, GameCanvas.scene);
        assertEquals(0xF0F0E0, paintedAt(120, 160));
        Emulator.press(GameMenu.dirDown);
        assertEquals(3, GameCanvas.scene);

        Emulator.press(GameMenu.softKeyRight);
        // Exit runs on another thread, so the test waits before checking that the current MIDlet
        // is no longer Baby.
        Thread.sleep(300);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Baby);
    }

    @Test(expected = IOException.class)
    public void packRefusesAMissingEntry() throws Exception
    {
        ResourceLoader.openPack("menu.MID");
        assertEquals(240, ResourceLoader.loadImage("title.png").getWidth());
        // Only this line may throw the expected IOException, so the two lines above it must
        // succeed first.
        ResourceLoader.loadImage("missing.png");
    }
}
