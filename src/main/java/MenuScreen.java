/*
 * Draws the four-slot level-select menu, the music prompt and the help page, loads their images
 * from the menu pack, and moves the selection. The selection lives in GameCanvas.menuIndex 0..3,
 * laid out as a 2x2 grid with index%2 as the column and index/2 as the row. The move methods wrap
 * within that grid, paintMenu highlights the chosen cell, and selectOption starts the level.
 * loadResources must run before any paint method, because those draw the images it fills in;
 * releaseImages drops most of them again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.lib.engine.core.ResourceLoader;

public class MenuScreen
{
    private Image letterImage;
    private Image previewImage;
    private Image backgroundImage;
    private Image logo;
    private Image overlayImage;
    private Image frame;
    private Image cursor;
    private Image speaker;
    private Image textBox;
    private Image checkboxSmall;
    private Image checkboxLarge;
    private Image iconImage;
    private Image panelImage;
    public static Image textImage;
    private Image titleImage;
    /**
     * A strip of 10-pixel-wide glyphs; paintMenu shows one glyph at a time by clipping.
     */
    public static Image numberImage;
    private GameCanvas gm;

    public MenuScreen(final GameCanvas gm) {
        super();
        this.gm = gm;
    }

    public void paintMenu(final Graphics g) {
        // Centres the 176x208 layout; on the default 240x320 screen oX is 32 and oY is 56.
        final int oX = (GameMenu.screenWidth - 176) / 2;
        final int oY = (GameMenu.screenHeight - 208) / 2;
        // Each paint resets this to -20. The ten increments in loadResources then bring it to 80,
        // or 90 when skipMenu is set.
        GameCanvas.loadProgress = -20;
        this.gm.drawBackground(g);
        g.setColor(0);
        // The whole preview is drawn first; then the selected quarter is redrawn inside a clip,
        // shifted 2 pixels left (from 5 to 3) or right (from 5 to 7), with two black lines along
        // its bottom and inner edge.
        g.drawImage(this.previewImage, 5 + oX, 45 + oY, 0);
        if (GameCanvas.menuIndex == 0) {
            g.setClip(5 + oX, 47 + oY, 82, 41);
            g.drawImage(this.previewImage, 3 + oX, 47 + oY, 0);
            g.drawLine(5 + oX, 87 + oY, 86 + oX, 87 + oY);
            g.drawLine(86 + oX, 47 + oY, 86 + oX, 87 + oY);
        }
        else if (GameCanvas.menuIndex == 1) {
            g.setClip(89 + oX, 47 + oY, 82, 41);
            g.drawImage(this.previewImage, 7 + oX, 47 + oY, 0);
            g.drawLine(89 + oX, 87 + oY, 170 + oX, 87 + oY);
            g.drawLine(90 + oX, 47 + oY, 90 + oX, 87 + oY);
        }
        else if (GameCanvas.menuIndex == 2) {
            g.setClip(5 + oX, 91 + oY, 82, 60);
            g.drawImage(this.previewImage, 3 + oX, 47 + oY, 0);
            g.drawLine(22 + oX, 141 + oY, 86 + oX, 141 + oY);
            g.drawLine(86 + oX, 91 + oY, 86 + oX, 141 + oY);
        }
        else if (GameCanvas.menuIndex == 3) {
            g.setClip(89 + oX, 91 + oY, 81, 60);
            g.drawImage(this.previewImage, 7 + oX, 47 + oY, 0);
            g.drawLine(89 + oX, 141 + oY, 160 + oX, 141 + oY);
            g.drawLine(90 + oX, 91 + oY, 90 + oX, 141 + oY);
        }
        // The clip is reset before the overlay is drawn, otherwise the overlay would be cut to the
        // last cell.
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
        g.drawImage(this.overlayImage, oX, oY, 0);
        // Three 10-pixel glyphs cut from the number strip
        g.setClip(40 + oX, 180 + oY, 10, 12);
        // The strip is shifted left by progress*10 so that the clip shows that glyph; for example,
        // a progress of 3 starts the strip 30 pixels left. The next two clips show fixed glyphs at
        // strip offsets 100 and 90.
        g.drawImage(MenuScreen.numberImage, 40 + oX - GameCanvas.slotProgress[GameCanvas.menuIndex] * 10, 180 + oY, 0);
        g.setClip(50 + oX, 180 + oY, 10, 12);
        g.drawImage(MenuScreen.numberImage, 50 + oX - 100, 180 + oY, 0);
        g.setClip(60 + oX, 180 + oY, 10, 12);
        g.drawImage(MenuScreen.numberImage, 60 + oX - 90, 180 + oY, 0);
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
        // The frame follows the grid: menuIndex 3 puts it at 83+oX, 95+oY.
        g.drawImage(this.frame, 13 + oX + GameCanvas.menuIndex % 2 * 70, 50 + oY + GameCanvas.menuIndex / 2 * 45, 0);
        // The left label sits in the bottom-left corner; the right one is pulled in by two
        // character widths to fit the bottom-right corner.
        GameMenu.drawOutlinedText(g, "帮助", 5, GameMenu.screenHeight - 5 - GameCanvas.fontHeight, 0);
        GameMenu.drawOutlinedText(g, "退出", GameMenu.screenWidth - 5 - GameCanvas.charWidth * 2, GameMenu.screenHeight - 5 - GameCanvas.fontHeight, 0);
    }

    public void paintSoundOptions(final Graphics g) {
        g.drawImage(this.titleImage, 0, 0, 0);
        g.setFont(GameMenu.smallFont);
        // Centred on the assumption that the label is four characters wide.
        g.drawString("开启音乐", (GameMenu.screenWidth - GameCanvas.charWidth * 4) / 2, GameMenu.screenHeight - GameCanvas.fontHeight - 5, 0);
        g.drawString("是", 5, GameMenu.screenHeight - GameCanvas.fontHeight - 5, 0);
        g.drawString("否", GameMenu.screenWidth - GameCanvas.charWidth - 5, GameMenu.screenHeight - GameCanvas.fontHeight - 5, 0);
    }

    public void paintHelp(final Graphics g) {
        g.drawImage(this.letterImage, 0, 0, 0);
    }

    /**
     * The static numberImage and textImage are kept, so they stay usable after the menu images are
     * dropped.
     */
    public void releaseImages() {
        this.titleImage = null;
        this.letterImage = null;
        this.frame = null;
        this.overlayImage = null;
        this.previewImage = null;
    }

    public void loadResources() {
        // Each step adds 10 and repaints so the progress bar advances while the images load.
        GameCanvas.loadProgress += 10;
        this.gm.repaint();
        try {
            ResourceLoader.openPack("menu.MID");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            this.titleImage = ResourceLoader.loadImage("title.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            MenuScreen.numberImage = ResourceLoader.loadImage("number.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            this.letterImage = ResourceLoader.loadImage("letter.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            MenuScreen.textImage = ResourceLoader.loadImage("zi.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            this.frame = ResourceLoader.loadImage("shou.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            this.overlayImage = ResourceLoader.loadImage("kuang.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            this.previewImage = ResourceLoader.loadImage("tu.png");
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            ResourceLoader.closePack();
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // With skipMenu set, loading is marked finished and control jumps straight to scene 45
        // instead of the menu.
        if (GameCanvas.skipMenu) {
            GameCanvas.loading = false;
            GameCanvas.loadProgress += 10;
            this.gm.repaint();
            GameCanvas.resourcesReady = true;
            GameCanvas.inGame = false;
            GameCanvas.scene = 45;
        }
    }

    /**
     * Wraps within a row: 0 goes to 1, 1 to 0, 2 to 3 (through 1), and 3 to 2.
     */
    public void moveLeft() {
        GameCanvas.menuIndex--;
        if (GameCanvas.menuIndex == -1) {
            GameCanvas.menuIndex = 1;
        }
        else if (GameCanvas.menuIndex == 1) {
            GameCanvas.menuIndex = 3;
        }
        GameCanvas.lastKey = GameMenu.dirLeft;
    }

    /**
     * Wraps within a row: 0 goes to 1, 1 to 0 (through 2), 2 to 3, and 3 to 2 (through 4).
     */
    public void moveRight() {
        GameCanvas.menuIndex++;
        if (GameCanvas.menuIndex == 2) {
            GameCanvas.menuIndex = 0;
        }
        else if (GameCanvas.menuIndex == 4) {
            GameCanvas.menuIndex = 2;
        }
        GameCanvas.lastKey = GameMenu.dirRight;
    }

    /**
     * Wraps within a column: 0 goes to 2, 1 to 3, 2 to 0, and 3 to 1.
     */
    public void moveUp() {
        GameCanvas.menuIndex -= 2;
        if (GameCanvas.menuIndex == -1) {
            GameCanvas.menuIndex = 3;
        }
        else if (GameCanvas.menuIndex == -2) {
            GameCanvas.menuIndex = 2;
        }
        GameCanvas.lastKey = GameMenu.dirRight;
    }

    /**
     * Wraps within a column: 0 goes to 2, 1 to 3, 2 to 0 (through 4), and 3 to 1 (through 5).
     */
    public void moveDown() {
        GameCanvas.menuIndex += 2;
        if (GameCanvas.menuIndex == 4) {
            GameCanvas.menuIndex = 0;
        }
        else if (GameCanvas.menuIndex == 5) {
            GameCanvas.menuIndex = 1;
        }
        GameCanvas.lastKey = GameMenu.dirRight;
    }

    /**
     * A slot whose progress is 9 ignores the press. Otherwise it resumes at the saved level minus
     * one or, with nothing saved, starts slot n at level (n+1)*10; for example, slot 2 starts at
     * level 30, which playMusic maps to level03.mid.
     */
    public void selectOption() {
        if (GameCanvas.slotProgress[GameCanvas.menuIndex] == 9) {
            return;
        }
        if (GameMenu.savedLevel[GameCanvas.menuIndex] > 0) {
            GameMenu.level = (byte)(GameMenu.savedLevel[GameCanvas.menuIndex] - 1);
        }
        else {
            GameMenu.level = (byte)((GameCanvas.menuIndex + 1) * 10);
        }
        GameCanvas.scene = 5;
        GameCanvas.inGame = true;
        this.gm.startLevel(true);
    }
}
