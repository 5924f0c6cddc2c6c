/*
 * Tests the player's and a walker's movement on a 20 by 8 map read from a string, with frames
 * driven by hand. The emulator starts once per class and its thread is stopped, so sprites move
 * only when a test calls updateActor or updateObject. Before each test the map is reloaded and a
 * fresh player and sprite pools are put into GameCanvas's static fields, which the game code
 * reads. Keys reach the player either through Emulator.press, which goes through keyPressed, or by
 * setting GameCanvas.lastAction directly, as a held direction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.engine.core.lib.MapUtil;

/** The player's and a walker's rules on a small map, through BaseCanvas and MapUtil. */
public class EngineTest
{
    /** A floor at row 6 (y 96) with a pit at column 15, a one-way platform at row 4 (y 64) and a step at row 5 marked 3. */
    private static final String MAP = "20 8\n"
            + "10000000000000000001\n10000000000000000001\n10000000000000000001\n10000000000000000001\n"
            + "10000033300000000001\n10000000000110000001\n11111111111111101111\n11111111111111111111\n"
            + "00000000000000000000\n00000000000000000000\n00000000000000000000\n00000000000000000000\n"
            + "00000000000000000000\n00000000000300000000\n00000000000000000000\n00000000000000000000\n";

    private static GameCanvas canvas;
    private GameScreen player;

    @BeforeClass
    public static void start() throws Exception
    {
        canvas = Emulator.startStopped();
    }

    @Before
    public void loadMap() throws Exception
    {
        // The string has one size line and 16 tile lines, so the map holds 17 - 1 - 16 = 0
        // objects; load also puts the camera back at 0, 0.
        MapUtil.load(new ByteArrayInputStream(MAP.getBytes()));
        GameCanvas.scene = 2;
        // With controlSlot 0 the up key makes the player jump, and no direction is held at the
        // start.
        GameMenu.controlSlot = 0;
        GameCanvas.lastAction = 0;
        player = new GameScreen(true);
        player.init();
        GameCanvas.player = player;
        // These are new pools, so no sprite from an earlier test stays in the statics.
        GameCanvas.smallSprites = new PlayerObject(canvas, true);
        GameCanvas.platformSprites = new PlayerObject(canvas, true);
    }

    /**
     * Only the player is updated, not playFrame, so the other sprites and the camera stay where
     * they are.
     */
    private void steps(int count)
    {
        for (int i = 0; i < count; i++) {
            player.updateActor(0);
        }
    }

    @Test
    public void playerFallsOntoTheFloorAndWalksLeftToTheWall()
    {
        player.setPosition(0, 40, 50);
        player.setAnim(0, 15, 0);
        // Starting from y 50 in state 15, the player should land on the floor's top, row 6 × 16 =
        // 96.
        steps(12);
        assertEquals(96, player.getY(0));
        assertEquals(11, player.getAnim(0));
        steps(2);
        assertEquals(0, player.getAnim(0));

        GameCanvas.lastAction = GameMenu.dirLeft;
        steps(40);
        assertTrue(player.isFacingLeft(0));
        // the box's left edge stands on the wall's right edge
        assertEquals(16, player.getX(0) + player.getLeftOffset(0));
        assertEquals(96, player.getY(0));
    }

    @Test
    public void jumpGoesUpThroughAOneWayPlatformAndLandsOnIt()
    {
        // The column is 116 >> 4 = 7, inside the platform at columns 6 to 8 (x 96 to 143), whose
        // top is at y 4 × 16 = 64.
        player.setPosition(0, 116, 96);
        Emulator.press(GameMenu.dirUp);
        assertEquals(6, player.getAnim(0));
        steps(30);
        assertEquals(64, player.getY(0));
        assertEquals(0, player.getAnim(0));

        // off its end the player falls back to the floor
        GameCanvas.lastAction = GameMenu.dirRight;
        // Walking right carries the player past the platform's right end at x 144.
        steps(30);
        assertEquals(96, player.getY(0));
    }

    @Test
    public void markedStepStopsWalkingAndIsClimbedByAJump()
    {
        // Columns 11 and 12 of row 5 are solid, and layer 2 marks column 11 of that row with 3;
        // climbing it lands at y 5 × 16 = 80.
        player.setPosition(0, 150, 96);
        GameCanvas.lastAction = GameMenu.dirRight;
        steps(20);
        // held one step (3 pixels) short of probing the marked cell at x 176
        assertTrue("x " + player.getX(0), player.getX(0) + 10 < 176 && player.getX(0) + 13 >= 176);
        GameCanvas.lastAction = 0;
        steps(4);
        Emulator.press(GameMenu.dirUp);
        steps(12);
        assertEquals(80, player.getY(0));
        assertTrue("x " + player.getX(0), player.getX(0) >= 176);
    }

    @Test
    public void ceilingAboveStopsTheJump() throws Exception
    {
        player.setPosition(0, 40, 96);
        MapUtil.load(new ByteArrayInputStream(MAP.replaceFirst("10000000000000000001\n10000000000000000001\n"
                + "10000000000000000001\n10000000000000000001", "10000000000000000001\n10000000000000000001\n"
                + "10000000000000000001\n11111111111111111111").getBytes()));
        // ceiling at row 3 (y 48..63): the head at y 72 has 8 pixels of room, more than blockedAbove's 5
        steps(1);
        Emulator.press(GameMenu.dirUp);
        steps(30);
        assertEquals(96, player.getY(0));
    }

    @Test
    public void walkerTurnsAtThePitAndAttacksANearPlayer()
    {
        // Starting at x 226 (column 14), the walker must turn before x 232, short of the pit at
        // column 15 (x 240).
        PlayerObject walker = new PlayerObject(canvas, true);
        walker.setMode(1);
        walker.reset(0, 0, (short) 1, (byte) 0, (byte) 0, true, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        walker.setPosition(0, 226, 96);
        // spawnData has the same shape fill gives: the type, x and y rows for sprite 0.
        GameCanvas.spawnData = new int[][] {{1}, {226}, {96}};
        player.setPosition(0, 40, 96);
        int farthest = 0;
        for (int i = 0; i < 30; i++) {
            walker.updateObject(0);
            farthest = Math.max(farthest, walker.getX(0));
        }
        assertTrue(farthest < 232);
        assertTrue(walker.isFacingLeft(0));

        // With the player 40 pixels to its left, the walker is expected to go to state 3 and the
        // player to animation 3.
        player.setPosition(0, walker.getX(0) - 40, 96);
        walker.updateObject(0);
        assertEquals(3, walker.getState(0));
        assertEquals(3, player.getAnim(0));
    }
}
