/*
 * Plays the first level of world 1 through the emulator: its start, walking, a restart after
 * touching a hazard, and clearing. @Before resets slot 0's progress and enters world 0 again, so
 * every test starts fresh at level 10. Sound is enabled so the tests can check the MIDI player.
 * The last test runs the canvas thread for real to let loading finish, then returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.engine.core.lib.MapUtil;

/** A level of world 1 (map1.txt): loading, frames of play, restart on a hazard and clear. */
public class PlayTest
{
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        canvas = Emulator.startStopped();
        GameMenu.soundEnabled = true;
    }

    @Before
    public void enterWorldOne()
    {
        // Clearing sets slot 0's progress, so without this reset later tests would start from a
        // changed slot.
        GameCanvas.slotProgress[0] = 0;
        Emulator.enterWorld(0);
    }

    @Test
    public void slotStartsItsWorldAndThePlayerWalksOnTheFloor()
    {
        assertEquals(10, GameMenu.level);
        assertEquals(2, GameCanvas.scene);
        assertTrue(GameMenu.midiOpened);
        assertEquals(Player.STARTED, GameMenu.midiPlayer.getState());
        // map1: a walker in the small pool; two pieces, the lift and the bridge in the 8xx pool
        assertEquals(1, GameCanvas.smallSprites.getObjectCount());
        assertEquals(648, GameCanvas.spawnData[1][0]);
        assertEquals(4, GameCanvas.platformSprites.getObjectCount());
        assertEquals(800, GameCanvas.platformSpawnData[0][1]);

        Emulator.hold(GameMenu.dirRight, 40);
        GameScreen player = GameCanvas.player;
        assertTrue(player.getX(0) > 100);
        assertEquals(176, player.getY(0));
        // The camera stays at the player's x minus 120. On the 240-pixel screen, that keeps the
        // player at the horizontal centre.
        assertEquals(player.getX(0) - 120, MapUtil.getCameraX());
    }

    @Test
    public void jumpIntoTheSpikeBlockRestartsTheLevel()
    {
        Player music = GameMenu.midiPlayer;
        GameScreen first = GameCanvas.player;
        Emulator.hold(GameMenu.dirLeft, 12);
        Emulator.frames(4);
        // The player's left edge, its x plus its left offset, is at 32 before the jump.
        assertEquals(32, first.getX(0) + first.getLeftOffset(0));
        Emulator.press(GameMenu.dirUp);
        Emulator.frames(2);
        // A restart replaces the player with a new GameScreen at the spawn point (55, 176) with no
        // hazard recorded. It keeps the same music player.
        assertTrue(first != GameCanvas.player);
        assertEquals(55, GameCanvas.player.getX(0));
        assertEquals(176, GameCanvas.player.getY(0));
        assertEquals(0, GameCanvas.player.getTouchedHazard());
        assertSame(music, GameMenu.midiPlayer);
    }

    @Test
    public void piecesInOrderClearTheLevelAndTheSlotResumesAtTheNext() throws Exception
    {
        // the goal piece (direction 1) touched first is only taken: step -1 wants direction 0
        Emulator.moveTo(440, 112);
        Emulator.moveTo(400, 112);
        Emulator.frames(6);
        assertEquals(0, PlayerObject.step);
        assertEquals(0, GameCanvas.gameState);
        // the second, once one is taken, clears
        Emulator.moveTo(312, 144);
        // Clearing starts loading, stores level 12 and progress 1 for slot 0, and closes the MIDI
        // player.
        assertTrue(GameCanvas.loading);
        assertEquals(12, GameMenu.savedLevel[0]);
        assertEquals(1, GameCanvas.slotProgress[0]);
        assertFalse(GameMenu.midiOpened);

        canvas.startThread();
        // Polls for at most 100 times 20 ms, about two seconds, while the canvas thread finishes
        // loading.
        for (int i = 0; i < 100 && GameCanvas.loading; i++) {
            Thread.sleep(20);
        }
        Emulator.stop();
        assertEquals(45, GameCanvas.scene);
        Emulator.press(GameMenu.softKeyLeft);
        GameCanvas.menuIndex = 0;
        Emulator.press(GameMenu.dirSelect);
        // Resuming the slot that stored 12 starts at level 11, one below the stored level.
        assertEquals(11, GameMenu.level);
        assertEquals(2, GameCanvas.scene);
    }
}
