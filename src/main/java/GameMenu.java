/*
 * Shared static state and helpers for the game: screen size, level and save slots, key codes,
 * fonts, sprite overlap tests, outlined text and MIDI background music. The overlap tests compare
 * one sprite's offset/extent box, or its collision box, with another sprite's collision box,
 * reading either GameCanvas.player at index 0 or GameCanvas.smallSprites at selectedIndex.
 * playMusic and stopMusic share midiPlayer and midiOpened. playMusic opens a player only while
 * midiOpened is false, and stopMusic closes one only while it is true, so a new track starts only
 * after the previous one has been stopped.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.engine.core.lib.BaseCanvas;
import game.lib.engine.core.GameBase;

public class GameMenu extends GameBase {
    /**
     * Default 240x320 screen; MenuScreen centres its 176x208 layout inside these values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * playMusic picks its track from this value in bands of ten, and selectOption sets it when a
     * slot is chosen.
     */
    public static byte level = 0;
    /**
     * One entry per menu slot, indexed by menuIndex 0..3. Zero means nothing is saved; otherwise
     * the stored value is one above the level to resume, because selectOption subtracts 1.
     */
    public static byte savedLevel[] = {0, 0, 0, 0};
    public static byte controlSlot = 0;

    public static Player midiPlayer;

    static final int keyNoneA = -1;
    static final int keyNoneB = -2;
    static final int keyCode15 = 15;
    static final int keyCode16 = 16;
    static final int keyCode2 = 2;
    static final int keyCode22 = 22;
    static final int keyCode3 = 3;
    static final int keyCode45 = 45;
    static final int keyCode4 = 4;
    static final int keyCode46 = 46;
    static final int keyCode5 = 5;
    static final int keyCode6 = 6;
    static final int keyCode31 = 31;
    static final int keyCode23 = 23;
    static final int keyCode9 = 9;
    static final int keyCode12 = 12;
    static final int keyCode13 = 13;
    /**
     * Gates both playMusic and stopMusic. If it is cleared while a player is open, stopMusic
     * leaves that player running.
     */
    public static boolean soundEnabled = true;
    /**
     * True only from a successful start in playMusic until a successful close in stopMusic.
     */
    public static boolean midiOpened = false;
    // Set while playMusic retries once after the device reported the player as busy.
    private static boolean retryingMusic = false;
    public final static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final static Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static int softKeyLeft = -6;
    public static int softKeyRight = -7;
    public static int dirUp = -1;
    public static int dirDown = -2;
    public static int dirLeft = -3;
    public static int dirRight = -4;
    public static int dirSelect = -5;

    public static int key9 = 9;
    public static int key10 = 10;
    public static int key11 = 11;
    public static int key12 = 12;
    public static int key48 = 48;
    public static int key49 = 49;
    public static int key50 = 50;
    public static int key51 = 51;
    public static int key52 = 52;
    public static int key53 = 53;
    public static int key54 = 54;
    public static int key55 = 55;
    public static int key56 = 56;
    public static int key57 = 57;
    public static int key42 = 42;
    public static int key35 = 35;

    public static byte stageFlag = 0;
    public static byte stageFlagB = 0;
    public static boolean pausedFlag;

    public static int faceTimer = 0;
    public static int scoreB = 0;

    public static int keyCodeNeg11 = -11;
    public static int keyCodeNeg12 = -12;
    public static int keyCodeNeg13 = -13;
    public static int keyCodeNeg14 = -14;
    public static int keyCodeNeg15 = -15;
    public static int[][] layoutTable = {{1, 2, 3, 4},
            {5, 6, 1, 2},
            {8, 0, 0, 9},
            {12, 13, 14, 0},
            {7, 0, 0, 17},
            {10, 0, 0, 11},
            {15, 0, 0, 16},
            {18, 19, 3, 4},
            {5, 6, 0, 7}};

    // Tests the player's extent box against the given sprite's collision box.
    public static boolean overlapsPlayer(BaseCanvas s, int indexB) {
        // Edges are compared with inclusive bounds, so boxes that only touch count as overlapping.
        // For example, if the player's x+offset is 10 and its extent is 5, its right edge is 15; a
        // sprite whose x+boxLeft is 15 still passes the first test.
        if (GameCanvas.player.getX(0) + GameCanvas.player.getOffsetX(0) + GameCanvas.player.getExtentX(0) >= s.getX(indexB) + s.getBoxLeft(indexB) &&
                GameCanvas.player.getX(0) + GameCanvas.player.getOffsetX(0) <= s.getX(indexB) + s.getBoxLeft(indexB) + s.getBoxWidth(indexB) &&
                GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) + GameCanvas.player.getExtentY(0) >= s.getY(indexB) + s.getBoxTop(indexB) &&
                GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) <= s.getY(indexB) + s.getBoxTop(indexB) + s.getBoxHeight(indexB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as overlapsPlayer, but against the selected small sprite at selectedIndex instead
     * of the player's index 0.
     */
    public static boolean overlapsSelected(BaseCanvas s, int indexB) {
        if (GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getOffsetX(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getExtentX(GameCanvas.selectedIndex) >= s.getX(indexB) + s.getBoxLeft(indexB) &&
                GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getOffsetX(GameCanvas.selectedIndex) <= s.getX(indexB) + s.getBoxLeft(indexB) + s.getBoxWidth(indexB) &&
                GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getOffsetY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getExtentY(GameCanvas.selectedIndex) >= s.getY(indexB) + s.getBoxTop(indexB) &&
                GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getOffsetY(GameCanvas.selectedIndex) <= s.getY(indexB) + s.getBoxTop(indexB) + s.getBoxHeight(indexB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The roles are swapped: s supplies the offset/extent box and the player supplies its
     * collision box at index 0.
     */
    public static boolean overlapsPlayerReversed(BaseCanvas s, int indexB) {
        if (s.getX(indexB) + s.getOffsetX(indexB) + s.getExtentX(indexB) >= GameCanvas.player.getX(0) + GameCanvas.player.getBoxLeft(0) &&
                s.getX(indexB) + s.getOffsetX(indexB) <= GameCanvas.player.getX(0) + GameCanvas.player.getBoxLeft(0) + GameCanvas.player.getBoxWidth(0) &&
                s.getY(indexB) + s.getOffsetY(indexB) + s.getExtentY(indexB) >= GameCanvas.player.getY(0) + GameCanvas.player.getBoxTop(0) &&
                s.getY(indexB) + s.getOffsetY(indexB) <= GameCanvas.player.getY(0) + GameCanvas.player.getBoxTop(0) + GameCanvas.player.getBoxHeight(0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * General form of the tests above. It is not symmetric: swapping the two sprites compares
     * different boxes.
     */
    public static boolean overlaps(BaseCanvas s, int indexA, BaseCanvas s2, int indexB) {
        if (s.getX(indexA) + s.getOffsetX(indexA) + s.getExtentX(indexA) >= s2.getX(indexB) + s2.getBoxLeft(indexB) &&
                s.getX(indexA) + s.getOffsetX(indexA) <= s2.getX(indexB) + s2.getBoxLeft(indexB) + s2.getBoxWidth(indexB) &&
                s.getY(indexA) + s.getOffsetY(indexA) + s.getExtentY(indexA) >= s2.getY(indexB) + s2.getBoxTop(indexB) &&
                s.getY(indexA) + s.getOffsetY(indexA) <= s2.getY(indexB) + s2.getBoxTop(indexB) + s2.getBoxHeight(indexB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike overlapsPlayer, both sides use their collision boxes (boxLeft/Width/Top/Height).
     */
    public static boolean collidesWithPlayer(BaseCanvas s, int indexB) {
        // A hidden sprite never collides, whatever its box.
        if (s.isHidden(indexB)) return false;
        if (GameCanvas.player.getX(0) + GameCanvas.player.getBoxLeft(0) + GameCanvas.player.getBoxWidth(0) >= s.getX(indexB) + s.getBoxLeft(indexB) &&
                GameCanvas.player.getX(0) + GameCanvas.player.getBoxLeft(0) <= s.getX(indexB) + s.getBoxLeft(indexB) + s.getBoxWidth(indexB) &&
                GameCanvas.player.getY(0) + GameCanvas.player.getBoxTop(0) + GameCanvas.player.getBoxHeight(0) >= s.getY(indexB) + s.getBoxTop(indexB) &&
                GameCanvas.player.getY(0) + GameCanvas.player.getBoxTop(0) <= s.getY(indexB) + s.getBoxTop(indexB) + s.getBoxHeight(indexB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as collidesWithPlayer, using the selected small sprite at selectedIndex.
     */
    public static boolean collidesWithSelected(BaseCanvas s, int indexB) {
        // A hidden sprite never collides, whatever its box.
        if (s.isHidden(indexB)) return false;
        if (GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxLeft(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxWidth(GameCanvas.selectedIndex) >= s.getX(indexB) + s.getBoxLeft(indexB) &&
                GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxLeft(GameCanvas.selectedIndex) <= s.getX(indexB) + s.getBoxLeft(indexB) + s.getBoxWidth(indexB) &&
                GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxTop(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxHeight(GameCanvas.selectedIndex) >= s.getY(indexB) + s.getBoxTop(indexB) &&
                GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getBoxTop(GameCanvas.selectedIndex) <= s.getY(indexB) + s.getBoxTop(indexB) + s.getBoxHeight(indexB)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Style a chooses the font and the colour pair for values 0 to 4. Any other value keeps the
     * current font and draws black text with a black outline.
     */
    public final static void drawOutlinedText(Graphics g, String s, int x, int y, int a) {
        int txtcolor = 0x000000;
        int linecolor = 0x000000;
        // Styles 0 and 1 use the same two colours with text and outline swapped.
        switch (a) {
            case 0:
                g.setFont(GameMenu.smallFont);
                txtcolor = 0xD5CE2D;
                linecolor = 0xB61A30;
                break;
            case 1:
                g.setFont(GameMenu.smallFont);
                linecolor = 0xD5CE2D;
                txtcolor = 0xB61A30;
                break;
            case 2:
                g.setFont(GameMenu.smallFont);
                txtcolor = 0xFFFF00;
                linecolor = 0x000000;
                break;
            case 3:
                g.setFont(GameMenu.largeFont);
                txtcolor = 0x000000;
                linecolor = 0xFFFF00;
                break;
            case 4:
                g.setFont(GameMenu.largeFont);
                txtcolor = 0xFF0000;
                linecolor = 0xFFFF00;
                break;

        }

        // The outline goes first at four one-pixel offsets so the final centred pass covers its
        // middle.
        g.setColor(linecolor);
        // The anchor is top-left, so x and y give the text's top-left corner, and the outline
        // reaches one pixel past it on every side.
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);

        g.setColor(txtcolor);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Picks a MIDI resource, loops it at a fixed volume and marks it open. Scene 3 gets start.mid;
     * otherwise the level decides, so level 25 gets level02.mid and level 50 or higher gets
     * end.mid. It does nothing while a player is already open.
     */
    public static void playMusic() {
        try {
            if (soundEnabled) {

                InputStream is = null;
                // obj is used only to reach a Class for getResourceAsStream. The leading slash
                // makes each path absolute from the resource root.
                Object obj = new Object();
                if (soundEnabled) {
                    if (!midiOpened) {
                        System.out.println("open");
                        // Scene 3 is checked first, so it overrides any level.
                        if(GameCanvas.scene == 3){
                            is = obj.getClass().getResourceAsStream("/start.mid");
                        }else if(level<20){
                            is = obj.getClass().getResourceAsStream("/level01.mid");
                        }else if(level<30){
                            is = obj.getClass().getResourceAsStream("/level02.mid");
                        }else if(level<40){
                            is = obj.getClass().getResourceAsStream("/level03.mid");
                        }else if(level<50){
                            is = obj.getClass().getResourceAsStream("/level04.mid");
                        }else {
                            is = obj.getClass().getResourceAsStream("/end.mid");
                        }
                        // Any exception from here on lands in the catch with midiOpened still
                        // false.
                        midiPlayer = Manager.createPlayer(is, "audio/midi");
                        // A loop count of -1 repeats the track indefinitely.
                        midiPlayer.setLoopCount(-1);
                        // Prefetching also realizes the player, which getControl needs before it
                        // can return the VolumeControl.
                        midiPlayer.prefetch();
                        VolumeControl vol = (VolumeControl) midiPlayer.getControl("VolumeControl");
                        // VolumeControl levels run from 0 to 100.
                        vol.setLevel(30);
                        midiPlayer.start();
                        // Set only after start returns, so a failure at any earlier step leaves
                        // the flag false.
                        midiOpened = true;
                    }
                }
            }
        } catch (Exception err) {
            System.out.println("Open mid Err " + err);
            // The exact toString text is compared below, so only that exception class with that
            // message triggers the retry.
            String s = err.toString();
            // midiOpened is still false, so stopMusic would not release the player created above.
            if (midiPlayer != null) {
                midiPlayer.close();
            }

            // Device reported the player as busy: release it and try again, once
            if (s.equals("javax.microedition.media.MediaException: -18") && !retryingMusic) {
                stopMusic();
                // The flag is held during the recursive call so that a second busy error inside it
                // does not recurse again. It is cleared afterwards so a later call can retry once
                // more.
                retryingMusic = true;
                playMusic();
                retryingMusic = false;
            }

        }

    }

    /**
     * midiOpened is cleared only after close returns. If close throws, the flag stays true and
     * playMusic will not open a new player.
     */
    public static void stopMusic() {
        if (soundEnabled) {
            try {
                if (midiOpened) {
                    midiPlayer.realize();
                    midiPlayer.close();
                    midiOpened = false;
                }
            } catch (Exception err) {
                System.out.println("Close Mid Err " + err);
            }
        }
    }

}
