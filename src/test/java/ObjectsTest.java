/*
 * Plays the shipped maps frame by frame and checks the object pools GameCanvas.platformSprites and
 * GameCanvas.smallSprites. It also checks taking over the flyer, the driver and the walker. The
 * emulator is started stopped with sound off. Each test therefore enters a world itself and
 * advances time only through Emulator.frames, hold and press. GameMenu.controlSlot tells which
 * kind is being steered: 2, 3 and 4 for the three toys, and 0 once control is back with the
 * player. takeOver is the common first step for those tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.engine.core.lib.MapUtil;

/** The objects of the shipped maps in play, and taking over the three kinds of toy. */
public class ObjectsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.startStopped();
        GameMenu.soundEnabled = false;
    }

    /**
     * Walks the player onto the toy at x and runs the power animation until the toy is taken and
     * has played its own start.
     */
    private static void takeOver(int x)
    {
        // The player is placed at y 176, the floor height, over the toy. Then down starts the
        // power animation (anim 5), and 44 frames let the take-over finish.
        Emulator.moveTo(x, 176);
        Emulator.frames(2);
        Emulator.press(GameMenu.dirDown);
        assertEquals(5, GameCanvas.player.getAnim(0));
        Emulator.frames(44);
    }

    @Test
    public void liftCarriesThePlayerOrAWalkerUpOntoItsPlatform()
    {
        Emulator.enterWorld(0);
        PlayerObject lift = GameCanvas.platformSprites;
        Emulator.moveTo(408, 176);
        Emulator.press(GameMenu.dirSelect);
        Emulator.frames(1);
        // One frame after select, the lift's state is 1. Six frames later the player stands at y
        // 112, and walking right does not take them off the platform.
        assertEquals(1, lift.getState(1));
        Emulator.frames(6);
        assertEquals(112, GameCanvas.player.getY(0));
        Emulator.hold(GameMenu.dirRight, 16);
        assertEquals(112, GameCanvas.player.getY(0));
        Emulator.frames(8);
        // After eight more frames the lift is back in state 0.
        assertEquals(0, lift.getState(1));

        // a walker (type 4) under control stands on the lift while it rises
        Emulator.enterWorld(3);
        takeOver(100);
        PlayerObject walker = GameCanvas.smallSprites;
        Emulator.canvas.keyPressed(GameMenu.dirRight);
        // The loop is capped at 300 frames, so a walker that gets stuck fails the assertions
        // instead of hanging the test.
        for (int i = 0; i < 300 && walker.getX(0) < 228; i++) {
            Emulator.frames(1);
        }
        Emulator.canvas.keyReleased(GameMenu.dirRight);
        Emulator.frames(4);
        Emulator.press(GameMenu.dirSelect);
        Emulator.frames(8);
        assertEquals(112, walker.getY(0));
        // tileColumn times 16 plus 8 is the centre x of a 16-pixel tile. For example, 232 means
        // column 14, so the walker must end up on that tile.
        assertEquals(232, MapUtil.tileColumn(walker.getX(0)) * 16 + 8);
    }

    @Test
    public void leverBoosterAndDoorOnTheWayRight()
    {
        Emulator.enterWorld(2);
        PlayerObject objects = GameCanvas.platformSprites;
        // Twenty-seven frames of walking right bring the player to the lever. Select then puts the
        // lever in state 1 and the player in anim 6.
        Emulator.hold(GameMenu.dirRight, 27);
        Emulator.frames(2);
        Emulator.press(GameMenu.dirSelect);
        Emulator.frames(1);
        assertEquals(1, objects.getState(0));
        assertEquals(6, GameCanvas.player.getAnim(0));
        Emulator.frames(20);
        Emulator.hold(GameMenu.dirRight, 80);
        Emulator.frames(30);
        // the door (index 2) let the player through to the right and stands open
        assertEquals(2, objects.getState(2));
        assertTrue(GameCanvas.player.getX(0) > 216 + 20);
    }

    @Test
    public void flyerHitsWhatIsOnItsWayAndComesBack()
    {
        Emulator.enterWorld(1);
        takeOver(88);
        assertEquals(2, GameMenu.controlSlot);
        // The camera x from before the take-over is kept, so the test can check it is restored
        // once the flyer comes back.
        int savedX = GameCanvas.savedX;
        PlayerObject small = GameCanvas.smallSprites;
        PlayerObject objects = GameCanvas.platformSprites;
        Emulator.frames(44);
        // After 44 frames the flyer is in state 4 and has hit object 0, which is now in state 3 at
        // y 170.
        assertEquals(4, small.getState(1));
        assertEquals(3, objects.getState(0));
        assertEquals(170, objects.getY(0));
        Emulator.frames(50);
        // the block (813) and the crate (811), kicked by the two walkers, lie in their pits
        assertEquals(192, objects.getY(1));
        assertEquals(192, objects.getY(2));
        assertEquals(4, objects.getState(2));
        Emulator.frames(200);
        // After 200 more frames control has returned to the player, and nothing is selected. The
        // flyer is back at its start (88, 175), and the camera is at its saved x again.
        assertEquals(0, GameMenu.controlSlot);
        assertEquals(-1, GameCanvas.selectedIndex);
        assertEquals(88, small.getX(0));
        assertEquals(175, small.getY(0));
        assertEquals(savedX, MapUtil.getCameraX());
    }

    @Test
    public void updateAllTurnsEveryObjectOfThePool()
    {
        Emulator.enterWorld(1);
        PlayerObject small = GameCanvas.smallSprites;
        for (int i = 0; i < small.getObjectCount(); i++) {
            // Every object is first set facing right, so a single updateAll call must turn each
            // one of them left.
            small.setFacing(i, false);
        }
        small.updateAll();
        assertTrue(small.getObjectCount() > 1);
        for (int i = 0; i < small.getObjectCount(); i++) {
            assertTrue("object " + i, small.isFacingLeft(i));
        }
    }

    @Test
    public void driverHandsBackOnDownEndsOnAHazardAndCrashes()
    {
        Emulator.enterWorld(2);
        PlayerObject small = GameCanvas.smallSprites;
        takeOver(488);
        assertEquals(3, GameMenu.controlSlot);
        Emulator.hold(GameMenu.dirRight, 8);
        // Pressing down while driving hands control back. The player then stands at the driver's x
        // in anim 0.
        Emulator.press(GameMenu.dirDown);
        Emulator.frames(10);
        assertEquals(0, GameMenu.controlSlot);
        assertEquals(small.getX(0), GameCanvas.player.getX(0));
        assertEquals(0, GameCanvas.player.getAnim(0));

        // The driver is taken over again where it was left. Driving right ends control by itself,
        // with the driver stopped in tile column 36.
        takeOver(small.getX(0));
        Emulator.hold(GameMenu.dirRight, 40);
        assertEquals(0, GameMenu.controlSlot);
        assertEquals(36, MapUtil.tileColumn(small.getX(0)));

        // Re-entering the world resets the map before the run to the left.
        Emulator.enterWorld(2);
        takeOver(488);
        Emulator.hold(GameMenu.dirLeft, 40);
        // stopped by the spikes (807) under the one-way platform
        assertEquals(0, GameMenu.controlSlot);
        assertTrue(GameCanvas.smallSprites.getX(0) < 392 + 30);
        // Ending on the hazard leaves the player in anim 3.
        assertEquals(3, GameCanvas.player.getAnim(0));
    }

    @Test
    public void walkerOpensTheGatePushesTheCrateOntoTheLockAndHandsBack()
    {
        Emulator.enterWorld(3);
        PlayerObject objects = GameCanvas.platformSprites;
        takeOver(100);
        assertEquals(4, GameMenu.controlSlot);
        int savedX = GameCanvas.savedX;
        Emulator.hold(GameMenu.dirRight, 300);
        // After 300 frames of walking right, the gate is in state 2, the crate rests at y 192 and
        // the lock is in state 3.
        assertEquals(2, objects.getState(0));
        assertEquals(192, objects.getY(3));
        assertEquals(3, objects.getState(4));
        Emulator.press(GameMenu.dirDown);
        Emulator.frames(12);
        assertEquals(0, GameMenu.controlSlot);
        assertEquals(savedX, MapUtil.getCameraX());
        // the player, who stayed behind, walks through the open gate
        Emulator.hold(GameMenu.dirRight, 60);
        assertTrue(GameCanvas.player.getX(0) > 168);
    }
}
