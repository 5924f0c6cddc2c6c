import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.engine.core.lib.MapUtil;

/**
 * Starts the MIDlet Baby in MicroEmulator's headless host on the Large device, loaded by the
 * tests' own class loader so that the tests see the game's static state.
 */
class Emulator
{
    static GameCanvas canvas;

    /** Starts Baby and waits until loading has ended in the music question; its thread runs on. */
    static GameCanvas start() throws InterruptedException
    {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "Baby"});
        for (int i = 0; i < 400 && (GameCanvas.loading || GameCanvas.scene != 45); i++) {
            Thread.sleep(25);
        }
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return canvas;
    }

    /** Starts Baby and stops its thread, so that the test runs the frames of play itself. */
    static GameCanvas startStopped() throws InterruptedException
    {
        start();
        stop();
        return canvas;
    }

    static void stop() throws InterruptedException
    {
        GameCanvas.stopRunning();
        Thread.sleep(200);
    }

    /** Picks a slot in the menu, which starts its world's first level. */
    static void enterWorld(int slot)
    {
        GameCanvas.loading = false;
        GameCanvas.scene = 3;
        GameCanvas.menuIndex = slot;
        GameMenu.savedLevel[slot] = 0;
        press(GameMenu.dirSelect);
    }

    /** Puts the player somewhere, with the camera there, for one frame. */
    static void moveTo(int x, int y)
    {
        GameCanvas.player.setPosition(0, x, y);
        MapUtil.follow(x, y);
        frames(1);
    }

    static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Holds a key down for some frames of play. */
    static void hold(int keyCode, int frames)
    {
        canvas.keyPressed(keyCode);
        frames(frames);
        canvas.keyReleased(keyCode);
    }

    static void frames(int count)
    {
        for (int i = 0; i < count; i++) {
            canvas.playFrame();
        }
    }
}
