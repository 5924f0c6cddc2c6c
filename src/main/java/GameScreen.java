/*
 * Drives actor 0 and other controlled sprites over a tile map, where tiles are 16 pixels and
 * MapUtil reports each tile's type. updateActor advances each actor, and in scene 2 it sends actor
 * 0 through handleIdle into updateMovement. updateMovement snaps positions to tile edges by the
 * signs of the velocities, pushes hitboxes out of walls and, by GameMenu.controlSlot, moves
 * another sprite set. It shares controlSlot, lastAction, handingBack and selectedIndex with
 * GameMenu and GameCanvas. The private probes sample points on the hitbox: left is x + leftOffset,
 * right is left + width, top is y + topOffset and bottom is top + height.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.core.lib.BaseCanvas;
import game.engine.core.lib.MapUtil;

public class GameScreen extends BaseCanvas {

    /**
     * Contact flags: clearFlags resets them, and isClearOfWalls and isClearNoLadder read them to
     * derive grounded and falling in updateMovement.
     */
    private boolean grounded,
            falling,
            hitLeft,
            hitRight,
            hitCeiling,
            hitFloor,
            onLadder,
            jumping,
            swimming,
            sinking,
            flipped;
    /**
     * Shared across instances; init puts them back to 0, 0, false and 5.
     */
    public static byte direction = 0, state = 0, speed = 5;
    public static boolean paused;
    /**
     * touchedHazard acts as a latch: checkSurface only raises it from 0 to 1, and only
     * setTouchedHazard lowers it again.
     */
    private byte lives = 3,
            facing = 0,
            frame = 0,
            touchedHazard = 0;
    private int score;
    private boolean dead;
    private boolean done = false;
    private boolean visible = false;
    private Image faceImage;
    /**
     * Starts at 0 and nothing in this class assigns it, so index and the literal 0 address the
     * same actor.
     */
    private static int index = 0;

    public GameScreen(boolean dblBuffered) {
        super(dblBuffered);
    }

    // Initialize / reset module variables
    public void init() {
        setMode(1);

        reset(0, 0, (short) 0, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

        setAnim(index, 0, 0);

        direction = 0;
        state = 0;
        paused = false;
        speed = 5;

        //下面开始初始化自己的玩家位置
        setPosition(index, 55, 176);
        // Actor 0 is the player that init has just placed at (55, 176).
        setActive(0, true);
        
        // On failure only the stack trace is printed, and faceImage keeps its earlier value, which
        // paintFace draws.
        try {
            faceImage = Image.createImage("/biaoqing.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /* draw 表情 */
        
    public void paintFace(Graphics g){
        
        // The 37x37 clip at (10, 10) shows the top-left corner of faceImage as the base face. The
        // narrower 25x37 clip at x 16 then overlays a shifted part of the sheet. For example,
        // drawing at x -46 puts image columns 62 to 86 inside the clip.
        g.setClip(10, 10, 37, 37);
        g.drawImage(faceImage, 10, 10, 0);
        
        // Animation 5 cycles the offsets -46 and -21, animation 3 cycles -96 and -71, and any
        // other animation shows only the base face.
        if(getAnim(0)==5){
            
            // faceTimer advances once per paint, so frames alternate every three paints: values 0 to
            // 2 draw the first offset, 3 to 5 the second.
            GameMenu.faceTimer++;
            g.setClip(16, 10,25,37);
            if(GameMenu.faceTimer % 6 < 3 )
                g.drawImage(faceImage,  -46, 10, 0);      
            else
                g.drawImage(faceImage,  -21, 10, 0);      
            
        }else if(getAnim(0)==3){
            
            GameMenu.faceTimer++;
            g.setClip(16, 10,25,37);
            if(GameMenu.faceTimer % 6 < 3)
                g.drawImage(faceImage,  -96, 10, 0);      
            else
                g.drawImage(faceImage,  -71, 10, 0);      
                
        }
 
    }
    
    
    // DRAW A SPRITE OF THE GIVEN SET
    public void drawSprite(Graphics c, BaseCanvas e, int idx) {

        // Because the clip and the image share the sprite's origin, only the top-left 10x12 pixels
        // of MenuScreen.textImage are shown for every idx.
        c.setClip(e.getX(idx), e.getY(idx), 10, 12);
        c.drawImage(MenuScreen.textImage, e.getX(idx), e.getY(idx), 0);
    }    
    
    // MOVE PLAYER SPRITE BY OFFSET
    public void moveRelative(int moveX, int moveY) {
        // Works on actor 0 whatever actor is being updated, adding the offsets to its current x
        // and y.
        setPosition(0, (getX(0) + moveX), (getY(0) + moveY));
    }

    // PRE-MOVEMENT RULES
    public void updateActor(int idx) {
        // advance runs for every actor in every scene. Outside scene 2 nothing else happens here.
        advance(idx);

        if (GameCanvas.scene == 2) {

            if (idx == 0) {
                // The player goes through handleIdle. Every other actor is set moving unless
                // isBlocked reports it blocked.
                handleIdle();
            } else if (!isBlocked(idx)) {
                setMoving(idx, true);
            }
        }
    }

    // CLEAR COLLISION FLAGS
    public void clearFlags() {
        // After this call all eleven flags are false, so isClearOfWalls and isClearNoLadder both
        // return true until a setter raises a flag.
        grounded = false;
        falling = false;
        hitLeft = false;
        hitRight = false;
        hitCeiling = false;
        hitFloor = false;
        onLadder = false;
        jumping = false;
        swimming = false;
        sinking = false;
        flipped = false;
    }

    // IDLE CONTROLS
    public void handleIdle() {
        // handleIdle does nothing unless controlSlot is 0, so updateMovement's slot 2 to 4
        // branches run only when some other caller reaches it.
        if (GameMenu.controlSlot == 0) {
            if (MapUtil.groundAt(getY(0) + getTopOffset(0)) < 0) {
                // A negative groundAt at the hitbox top undoes one vertical step. For example, y
                // 100 with vy 4 becomes 96.
                setPosition(0, getX(0), (getY(0) - getVy(0)));
            }
            updateMovement(this, 0);
        }
    }

    // CHECK FOR SOLID TILES 5 PIXELS ABOVE THE HITBOX
    public boolean blockedAbove() {
        // Four points sit 5 pixels above the hitbox top: both edges and 11 pixels in from each
        // edge. With width 30 they are left, left + 11, left + 19 and left + 30.
        return isSolid(getX(index) + getLeftOffset(index), getY(index) + getTopOffset(index) - 5)
                || isSolid(getX(index) + getLeftOffset(index) + getWidth(index), getY(index) + getTopOffset(index) - 5)
                || isSolid(getX(index) + getLeftOffset(index) + 11, getY(index) + getTopOffset(index) - 5)
                || isSolid(getX(index) + getLeftOffset(index) + getWidth(index) - 11, getY(index) + getTopOffset(index) - 5);
    }

    // UPDATE MOVEMENT
    public void updateMovement(BaseCanvas m, int idx) {
        if (GameMenu.controlSlot == 0) {
            // Each call recomputes only one of the two flags, chosen by the slot. The other keeps
            // whatever an earlier call left in it.
            grounded = isClearOfWalls();
        } else {
            falling = isClearNoLadder();
        }
        // The player's vertical sign (up, down, none) picks the first block, and its horizontal
        // sign then picks the layer-2 tile 10 pixels to one side to test.
        if (getVy(0) < 0) {
            if (getVx(0) < 0) {
                if (MapUtil.tileAtLayer(2, getX(0) - 10, getY(0) - 1) != 1
                        && MapUtil.tileAtLayer(2, getX(0) - 10, getY(0) - 1) != 2) {
                    // Snapping to tileRow(y) * 16 leaves y on a multiple of 16. Animation 14
                    // starts at the same time.
                    setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                    setAnim(0, 14, 0);
                }
            } else {
                if (getVx(0) > 0) {
                    if (MapUtil.tileAtLayer(2, getX(0) + 10, getY(0) - 1) != 3
                            && MapUtil.tileAtLayer(2, getX(0) + 10, getY(0) - 1) != 4) {
                        setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                        setAnim(0, 14, 0);
                    }
                } else {
                    // With no horizontal motion while rising, tile 3 at (x, y) switches to
                    // animation 18. Otherwise tile 1 at the hitbox top undoes the vertical step
                    // and starts animation 15.
                    if (MapUtil.tileAt(getX(0), getY(0)) == 3) {
                        if (getAnim(0) != 18) {
                            setAnim(0, 18, 0);
                        }
                    } else {
                        if (MapUtil.tileAt(getX(0), getY(0) + getTopOffset(0)) == 1) {
                            setPosition(0, getX(0), (getY(0) - getVy(0)));
                            setAnim(0, 15, 0);
                        }
                    }
                }
            }
        } else if (getVy(0) > 0) {
            if (getVx(0) < 0) {
                // Moving down swaps the tested sides compared with moving up: left motion checks x
                // + 10 for types 3 and 4, and right motion checks x - 10 for types 1 and 2.
                if (MapUtil.tileAtLayer(2, getX(0) + 10, getY(0)) != 3
                        && MapUtil.tileAtLayer(2, getX(0) + 10, getY(0)) != 4) {
                    setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                    setAnim(0, 14, 0);
                }
            } else {
                if (getVx(0) > 0) {
                    if (MapUtil.tileAtLayer(2, getX(0) - 10, getY(0)) != 1
                            && MapUtil.tileAtLayer(2, getX(0) - 10, getY(0)) != 2) {
                        setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                        setAnim(0, 14, 0);
                    }
                } else {
                    // The order decides the outcome. Tile 3 or 1 snaps to the row first. A false
                    // grounded then lands the player on the top of platform sprite lastSelected,
                    // which is its y plus its top offset. Tile 2 is reached only when grounded is
                    // true.
                    if ((MapUtil.tileAt(getX(0), getY(0)) == 3)
                            || (MapUtil.tileAt(getX(0), getY(0)) == 1)) {
                        setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                        // Guarded so that setAnim runs only when the animation actually changes.
                        if (getAnim(0) != 11) {
                            setAnim(0, 11, 0);
                        }
                    } else if (!grounded) {
                        setPosition(0, getX(0), (GameCanvas.platformSprites.getY(PlayerObject.lastSelected)
                                + GameCanvas.platformSprites.getTopOffset(PlayerObject.lastSelected)));
                        if (getAnim(0) != 11) {
                            setAnim(0, 11, 0);
                        }
                    } else if ((MapUtil.tileAt(getX(0), getY(0))) == 2) {
                        setPosition(0, getX(0), MapUtil.tileRow(getY(0)) * 16);
                        if (getAnim(0) != 3) {
                            setAnim(0, 3, 0);
                        }
                    }
                }
            }
        } else {
            if (getVx(0) < 0) {
                // Walking left into layer-2 type 2 from animation 6 snaps x to that tile's column
                // * 16 + 25 and starts animation 12. From any other animation the step is undone:
                // with vx -3, x 100 becomes 103.
                if (MapUtil.tileAtLayer(2, getX(0) - 10, getY(0) - 1) == 2) {
                    if (getAnim(0) == 6) {
                        setPosition(0, MapUtil.tileColumn(getX(0) - 10) * 16 + 10 + 15, getY(0));
                        setAnim(0, 12, 0);
                    } else {
                        setPosition(0, (getX(0) - getVx(0)), getY(0));
                    }
                } else {
                    if (MapUtil.tileAtLayer(2, getX(0) + 10, getY(0)) == 4) {
                        // Layer-2 type 4 on the right places x at column * 16 + 5, which is -10 +
                        // 15, and starts animation 13.
                        setPosition(0, MapUtil.tileColumn(getX(0) + 10) * 16 - 10 + 15, getY(0));
                        setAnim(0, 13, 0);
                    }
                }
            } else if (getVx(0) > 0) {
                // The mirror case for walking right: with vx 3, undoing the step turns x 100 into
                // 97.
                if (MapUtil.tileAtLayer(2, getX(0) + 10, getY(0) - 1) == 3) {
                    if (getAnim(0) == 6) {
                        setPosition(0, MapUtil.tileColumn(getX(0) + 10) * 16 - 10, getY(0));
                        setAnim(0, 12, 0);
                    } else {
                        setPosition(0, (getX(0) - getVx(0)), getY(0));
                    }
                } else {
                    if (MapUtil.tileAtLayer(2, getX(0) - 10, getY(0)) == 1) {
                        setPosition(0, MapUtil.tileColumn(getX(0) - 10) * 16 + 10, getY(0));
                        setAnim(0, 13, 0);
                    }
                }
            }
            // Animation 3 skips the floor snapping below.
            if (getAnim(0) != 3) {
                if (getVx(index) > 0) {
                    // && binds tighter than ||, so this reads (no right wall, no bottom-right
                    // solid and any floor probe) OR floor center OR floor left. Either of the last
                    // two alone is enough to snap.
                    if (!touchesWallRight(this, 0) && !collidesBottomLeft(this, 0) && (touchesFloorLeft(this, 0) || touchesFloorRight(this, 0) || touchesFloorCenter(this, 0))
                            || touchesFloorCenter(this, 0) || touchesFloorLeft(this, 0)) {
                        setPosition(index, getX(index), (MapUtil.tileRow(getY(0)) * 16));
                    } else if (grounded && (getAnim(index) == 0 || getAnim(index) == 1 || getAnim(index) == 3 || getAnim(index) == 14)) {
                        setAnim(index, 15, 0);
                    }
                } else if (getVx(index) < 0) {
                    if (!touchesWallLeft(this, 0) && !collidesBottomRight(this, 0) && (touchesFloorLeft(this, 0) || touchesFloorRight(this, 0) || touchesFloorCenter(this, 0))
                            || touchesFloorCenter(this, 0) || touchesFloorRight(this, 0)) {
                        setPosition(index, getX(index), (MapUtil.tileRow(getY(0)) * 16));
                    } else if (grounded && (getAnim(index) == 0 || getAnim(index) == 1 || getAnim(index) == 3 || getAnim(index) == 14)) {
                        setAnim(index, 15, 0);
                    }
                } else {
                    if (!touchesWallLeft(this, 0) && touchesFloorLeft(this, 0) || !touchesWallRight(this, 0) && touchesFloorRight(this, 0) || touchesFloorCenter(this, 0)) {
                        // Places the hitbox bottom on a tile boundary. For example, topOffset 2,
                        // height 30 and tileRow(bottom) * 16 = 128 give y = 96, so the bottom is
                        // 128.
                        setPosition(index, getX(index), (MapUtil.tileRow(getY(0) + getTopOffset(0) + getHeight(index)) * 16) - getTopOffset(0) - getHeight(index));
                    } else if (grounded && (getAnim(index) == 0 || getAnim(index) == 1 || getAnim(index) == 3 || getAnim(index) == 14)) {
                        setAnim(index, 15, 0);
                    }
                }
            }
        }

        // Animations 13, 12 and 6 skip the wall push-out.
        if (getAnim(0) == 13 || getAnim(0) == 12 || getAnim(0) == 6) {
        } else if (getVx(0) < 0) {
            if (collidesTopLeft(this, 0) || collidesBottomLeft(this, 0) || touchesWallLeft(this, 0)) {
                // Puts the hitbox left edge at the right side of the blocking column. With
                // leftOffset 4 in column 5, x becomes 5 * 16 + 16 - 4 = 92.
                setPosition(0, (MapUtil.tileColumn(getX(0) + getLeftOffset(0)) * 16) + 16 - getLeftOffset(0), getY(0));
            }
        } else if (getVx(0) > 0) {
            if (collidesTopRight(this, 0) || collidesBottomRight(this, 0) || touchesWallRight(this, 0)) {
                // Puts the right edge one pixel left of the column boundary, which is column * 16
                // - 1.
                setPosition(0, (MapUtil.tileColumn(getX(0) + getLeftOffset(0) + getWidth(0)) * 16) - getLeftOffset(0) - getWidth(0) - 1, getY(0));
            }
        } else {
            if (collidesTopLeft(this, 0) || collidesBottomLeft(this, 0) || touchesWallLeft(this, 0)) {
                // When standing still both sides are tested, left first. If both hit, the right
                // push runs last and its x stands.
                setPosition(0, (MapUtil.tileColumn(getX(0) + getLeftOffset(0)) * 16) + 16 - getLeftOffset(0), getY(0));
            }
            if (collidesTopRight(this, 0) || collidesBottomRight(this, 0) || touchesWallRight(this, 0)) {
                setPosition(0, (MapUtil.tileColumn(getX(0) + getLeftOffset(0) + getWidth(0)) * 16) - getLeftOffset(0) - getWidth(0) - 1, getY(0));
            }
        }
        // From animation 0, dirRight starts animation 1 with held cleared and dirLeft starts it
        // with held set; other actions change nothing.
        if (GameMenu.controlSlot == 0) {
            if (getAnim(0) == 0) {
                if (GameCanvas.lastAction == GameMenu.dirRight) {
                    setHeld(0, false);
                    setAnim(0, 1, 0);
                } else {
                    if (GameCanvas.lastAction == GameMenu.dirLeft) {
                        setHeld(0, true);
                        setAnim(0, 1, 0);
                    }
                }
            }
        }
        // Slot 2 moves sprite set m. Setting controlSlot to 0 below does not leave this block, so
        // the checks that follow still run in the same call and can set handingBack again.
        if (GameMenu.controlSlot == 2) {
            // This test reads handingBack before this call can set it below, so the reset runs on a
            // later call at the earliest. It clears the selection and returns the small sprite to
            // spawnData rows 1 and 2 (x, y) for idx.
            if (GameCanvas.handingBack && m.getAnimState(idx) == 6) {
                m.setAnim(idx, 5, 0);
                GameCanvas.selectedIndex = -1;
                GameCanvas.handingBack = false;
                GameCanvas.smallSprites.setPosition(idx, GameCanvas.spawnData[1][idx], GameCanvas.spawnData[2][idx]);
                GameMenu.controlSlot = 0;
            }
            // Handing back starts when groundAt reaches the screen height, or when any of four hitbox
            // points, at the left and right edges and at y and y + top offset, lies on tile 1.
            if (MapUtil.groundAt(m.getY(idx)) >= GameMenu.screenHeight) {
                GameCanvas.handingBack = true;
                // The test reads m's animation, but the change is applied to
                // GameCanvas.smallSprites at idx.
                if (m.getAnim(idx) != 6) {
                    GameCanvas.smallSprites.setAnim(idx, 6, 0);
                }
            } else if (MapUtil.tileAt(m.getX(idx) + m.getLeftOffset(idx), m.getY(idx)) == 1
                    || MapUtil.tileAt(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx), m.getY(idx)) == 1
                    || MapUtil.tileAt(m.getX(idx) + m.getLeftOffset(idx), m.getY(idx) + m.getTopOffset(idx)) == 1
                    || MapUtil.tileAt(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx), m.getY(idx) + m.getTopOffset(idx)) == 1) {
                GameCanvas.handingBack = true;
                if (m.getAnim(idx) != 6) {
                    GameCanvas.smallSprites.setAnim(idx, 6, 0);
                }
            }
        } else if (GameMenu.controlSlot == 3) {
            // Animation state 10 during a hand-back returns control to the player. The player
            // takes m's held flag and position, restarts animation 0, and the selection is
            // cleared.
            if (GameCanvas.handingBack && m.getAnimState(idx) == 10) {
                GameMenu.controlSlot = 0;
                setHeld(0, m.isHeld(idx));
                setPosition(0, m.getX(idx), m.getY(idx));
                setAnim(0, 0, 0);
                GameCanvas.handingBack = false;
                GameCanvas.selectedIndex = -1;
            }
            // In slot 3 the player copies m's position on every call.
            setPosition(0, m.getX(idx), m.getY(idx));
            // This test uses >, while slot 2 uses >=. Either the ground condition or tile 2 under
            // m sets m to animation 6, returns control to slot 0 and starts player animation 3.
            if (MapUtil.groundAt(m.getY(idx)) > GameMenu.screenHeight
                    || MapUtil.tileAt(m.getX(idx), m.getY(idx)) == 2) {
                m.setAnim(idx, 6, 0);
                GameMenu.controlSlot = 0;
                if (getAnim(0) != 3) {
                    setAnim(0, 3, 0);
                }
            }
            // When m falls, the same precedence rule as the player's applies. A floor match puts
            // m's bottom on a tile boundary and turns animation 5 into 2. Otherwise, with falling
            // clear, m lands on platform sprite lastSelected in animation 2. If vx is zero,
            // nothing happens here.
            if (m.getVy(idx) > 0) {
                if (m.getVx(idx) > 0) {
                    if (!touchesWallRight(m, idx) && !collidesBottomRight(m, idx) && (touchesFloorLeft(m, idx) || touchesFloorRight(m, idx) || touchesFloorCenter(m, idx))
                            || touchesFloorCenter(m, idx) || touchesFloorLeft(m, idx)) {
                        m.setPosition(idx, m.getX(idx), (MapUtil.tileRow(m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx)) * 16) - m.getTopOffset(idx) - m.getHeight(idx));
                        if (m.getAnim(idx) == 5) {
                            m.setAnim(idx, 2, 0);
                        }
                    } else if (!falling) {
                        m.setPosition(idx, m.getX(idx), (GameCanvas.platformSprites.getY(PlayerObject.lastSelected)
                                + GameCanvas.platformSprites.getTopOffset(PlayerObject.lastSelected)));
                        m.setAnim(idx, 2, 0);
                    }
                } else if (m.getVx(idx) < 0) {
                    if (!touchesWallLeft(m, idx) && !collidesBottomLeft(m, idx) && (touchesFloorLeft(m, idx) || touchesFloorRight(m, idx) || touchesFloorCenter(m, idx))
                            || touchesFloorCenter(m, idx) || touchesFloorRight(m, idx)) {
                        m.setPosition(idx, m.getX(idx), (MapUtil.tileRow(m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx)) * 16) - m.getTopOffset(idx) - m.getHeight(idx));
                        if (m.getAnim(idx) == 5) {
                            m.setAnim(idx, 2, 0);
                        }
                    } else if (!falling) {
                        m.setPosition(idx, m.getX(idx), (GameCanvas.platformSprites.getY(PlayerObject.lastSelected)
                                + GameCanvas.platformSprites.getTopOffset(PlayerObject.lastSelected)));
                        m.setAnim(idx, 2, 0);
                    }
                }
            } else if (m.getVy(idx) == 0) {
                if (!touchesWallLeft(m, idx) && touchesFloorLeft(m, idx) || !touchesWallRight(m, idx) && touchesFloorRight(m, idx) || touchesFloorCenter(m, idx)) {
                    // Unlike the falling case, this snaps y itself, not the hitbox bottom, to
                    // tileRow(y) * 16.
                    m.setPosition(idx, m.getX(idx), MapUtil.tileRow(m.getY(idx)) * 16);
                } else {
                    if (falling) {
                        if (m.getAnim(idx) != 5) {
                            m.setAnim(idx, 5, 0);
                        }
                    }
                }
            }
            // Same push-out arithmetic as the player's, applied to m's hitbox.
            if (m.getVx(idx) < 0) {
                if (collidesTopLeft(m, idx) || collidesBottomLeft(m, idx) || touchesWallLeft(m, idx)) {
                    m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx)) * 16) + 16 - m.getLeftOffset(idx), m.getY(idx));
                }
            } else if (m.getVx(idx) > 0) {
                if (collidesTopRight(m, idx) || collidesBottomRight(m, idx) || touchesWallRight(m, idx)) {
                    m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx)) * 16) - m.getLeftOffset(idx) - m.getWidth(idx) - 1, m.getY(idx));
                }
            } else {
                if (collidesTopLeft(m, idx) || collidesBottomLeft(m, idx) || touchesWallLeft(m, idx)) {
                    m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx)) * 16) + 16 - m.getLeftOffset(idx), m.getY(idx));
                }
                if (collidesTopRight(m, idx) || collidesBottomRight(m, idx) || touchesWallRight(m, idx)) {
                    m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx)) * 16) - m.getLeftOffset(idx) - m.getWidth(idx) - 1, m.getY(idx));
                }
            }
            // For m, a direction starts animation 3 instead of 1, with held set for left.
            if (m.getAnim(idx) == 0) {
                if (GameCanvas.lastAction == GameMenu.dirRight) {
                    m.setHeld(idx, false);
                    m.setAnim(idx, 3, 0);
                } else {
                    if (GameCanvas.lastAction == GameMenu.dirLeft) {
                        m.setHeld(idx, true);
                        m.setAnim(idx, 3, 0);
                    }
                }
            }
        } else if (GameMenu.controlSlot == 4) {
            // Animation state 12 ends the hand-back and returns control to slot 0.
            if (GameCanvas.handingBack
                    && m.getAnimState(idx) == 12) {
                GameCanvas.handingBack = false;
                GameMenu.controlSlot = 0;
            }
            if (m.getVy(idx) > 0) {
                // The grounded branch acts on the sprite at GameCanvas.selectedIndex, not idx. It
                // also reads m's y at that index.
                if (GameCanvas.smallSprites.isGrounded(m, idx)) {
                    GameCanvas.smallSprites.setAnim(GameCanvas.selectedIndex, 0, 0);
                    GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, GameCanvas.smallSprites.getX(GameCanvas.selectedIndex), MapUtil.tileRow(m.getY(GameCanvas.selectedIndex)) * 16);
                } else if (!falling) {
                    m.setPosition(idx, m.getX(idx), (GameCanvas.platformSprites.getY(PlayerObject.lastSelected)
                            + GameCanvas.platformSprites.getTopOffset(PlayerObject.lastSelected)));
                    m.setAnim(idx, 0, 0);
                }
            } else if (m.getVy(idx) == 0) {
                if (!touchesWallLeft(m, idx) && touchesFloorLeft(m, idx) || !touchesWallRight(m, idx) && touchesFloorRight(m, idx) || touchesFloorCenter(m, idx)) {
                    m.setPosition(idx, m.getX(idx), MapUtil.tileRow(m.getY(idx)) * 16);
                } else {
                    if (falling) {
                        // Unguarded, so animation 3 is set again on each call that reaches it.
                        m.setAnim(idx, 3, 0);
                    }
                }
            }
            if (m.getVx(idx) < 0) {
                if (collidesTopLeft(m, idx) || collidesBottomLeft(m, idx) || touchesWallLeft(m, idx)) {
                    m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx)) * 16) + 16 - m.getLeftOffset(idx), m.getY(idx));
                }
            } else {
                if (m.getVx(idx) > 0) {
                    if (collidesTopRight(m, idx) || collidesBottomRight(m, idx) || touchesWallRight(m, idx)) {
                        m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx)) * 16) - m.getLeftOffset(idx) - m.getWidth(idx) - 1, m.getY(idx));
                    }
                } else {
                    if (collidesTopLeft(m, idx) || collidesBottomLeft(m, idx) || touchesWallLeft(m, idx)) {
                        m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx)) * 16) + 16 - m.getLeftOffset(idx), m.getY(idx));
                    }
                    if (collidesTopRight(m, idx) || collidesBottomRight(m, idx) || touchesWallRight(m, idx)) {
                        m.setPosition(idx, (MapUtil.tileColumn(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx)) * 16) - m.getLeftOffset(idx) - m.getWidth(idx) - 1, m.getY(idx));
                    }
                }
            }
            // With no floor under it and falling set, the selected small sprite's last horizontal
            // step is undone by subtracting its x velocity.
            if (!GameCanvas.smallSprites.standsOnFloor(GameCanvas.smallSprites, idx) && falling) {
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, (GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) - GameCanvas.smallSprites.getVx(GameCanvas.selectedIndex)), GameCanvas.smallSprites.getY(GameCanvas.selectedIndex));
            }
            // A direction from animation 0 starts animation 1, with held set for left and cleared
            // for right.
            if (m.getAnim(idx) == 0) {
                if (GameCanvas.lastAction == GameMenu.dirRight) {
                    m.setHeld(idx, false);
                    m.setAnim(idx, 1, 0);
                } else {
                    if (GameCanvas.lastAction == GameMenu.dirLeft) {
                        m.setHeld(idx, true);
                        m.setAnim(idx, 1, 0);
                    }
                }
            }
        }
    }

// TRUE WHEN NO CONTACT FLAG IS SET
    private boolean isClearOfWalls() {
        // True only when all eight listed flags are false. grounded, falling and flipped are not
        // part of the test.
        return !hitLeft && !hitRight && !hitCeiling && !hitFloor && !onLadder && !jumping && !swimming && !sinking;
    }

// TRUE WHEN NO CONTACT FLAG OTHER THAN CEILING OR FLOOR IS SET
    private boolean isClearNoLadder() {
        // Six flags: the ceiling and floor contacts are ignored, so a hit floor does not clear
        // falling.
        return !hitLeft && !hitRight && !onLadder && !jumping && !swimming && !sinking;
    }

    /*
     COLLISION DETECTION
     These methods check for collisions on all sides of grid-aligned sprite
     */
    private boolean collidesTopLeft(BaseCanvas m, int idx) {
        // The corner probes use isSolid. The bottom corners sample bottom - 1, which is inside the
        // box, while the floor probes sample bottom itself with isPlatform.
        return isSolid(m.getX(idx) + m.getLeftOffset(idx),
                m.getY(idx) + m.getTopOffset(idx));
    }

    public boolean touchesFloorLeft(BaseCanvas m, int idx) {
        return isPlatform(m.getX(idx) + m.getLeftOffset(idx),
                m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx));
    }

    private boolean collidesBottomLeft(BaseCanvas m, int idx) {
        return isSolid(m.getX(idx) + m.getLeftOffset(idx),
                m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx) - 1);
    }

    private boolean collidesTopRight(BaseCanvas m, int idx) {
        return isSolid(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx),
                m.getY(idx) + m.getTopOffset(idx));
    }

    public boolean touchesFloorRight(BaseCanvas m, int idx) {
        return isPlatform(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx),
                m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx));
    }

    private boolean collidesBottomRight(BaseCanvas m, int idx) {
        return isSolid(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx),
                m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx) - 1);
    }

    private boolean touchesWallLeft(BaseCanvas m, int idx) {
        // Samples the left edge at one third and two thirds of the height. With top 100 and height
        // 30, that is y 110 and 120.
        return isSolid(m.getX(idx) + m.getLeftOffset(idx),
                m.getY(idx) + m.getTopOffset(idx) + (m.getHeight(idx) * 2) / 3)
                || isSolid(m.getX(idx) + m.getLeftOffset(idx),
                        m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx) / 3);
    }

    private boolean touchesWallRight(BaseCanvas m, int idx) {
        return isSolid(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx),
                m.getY(idx) + m.getTopOffset(idx) + (m.getHeight(idx) * 2) / 3)
                || isSolid(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx),
                        m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx) / 3);
    }

    private boolean touchesCeiling(BaseCanvas m, int idx) {
        // Samples the top edge at one third and two thirds of the width.
        return isSolid(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx) / 3,
                m.getY(idx) + m.getTopOffset(idx))
                || isSolid(m.getX(idx) + m.getLeftOffset(idx) + (m.getWidth(idx) * 2) / 3,
                        m.getY(idx) + m.getTopOffset(idx));
    }

    private boolean touchesFloorCenter(BaseCanvas m, int idx) {
        // Samples the bottom at the horizontal middle, width / 2 in from the left edge.
        return isPlatform(m.getX(idx) + m.getLeftOffset(idx) + m.getWidth(idx) / 2,
                m.getY(idx) + m.getTopOffset(idx) + m.getHeight(idx));
    }

// CHECK COLLISION WITH TILE TYPES
    private boolean isSolid(int x, int y) {
        // Tile types 1 and 2 block. Every other type, including 3, is passable for walls and
        // corners.
        if (MapUtil.tileAt(x, y) == 1
                || MapUtil.tileAt(x, y) == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPlatform(int x, int y) {
        // Type 3 counts as floor only in the upper half of its 16-pixel row. y 130 gives 2 and
        // counts, y 140 gives 12 and does not. For negative y, Java's remainder is zero or
        // negative, so the test passes.
        if (MapUtil.tileAt(x, y) == 1
                || (MapUtil.tileAt(x, y) == 3 && (y % 16) < 8)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLedge(int x, int y) {
        // The type 3 half of isPlatform on its own.
        if (MapUtil.tileAt(x, y) == 3 && ((y % 16) < 8)) {
            return true;
        } else {
            return false;
        }
    }

    // FLAG CONTACT WITH TILE TYPE 2 JUST ABOVE THE BOTTOM EDGE
    public final void checkSurface(BaseCanvas m, int idx) {
        byte t0, t1, t2, t3;
        int x1, x2, y1;
        x1 = m.getX(idx) + m.getLeftOffset(idx);
        x2 = x1 + m.getWidth(idx);
        y1 = m.getTopOffset(idx) + m.getY(idx) + m.getHeight(idx);
        // Four probes sit 5 pixels above the hitbox bottom: right edge, left edge, and one third
        // in from each side. With width 30 they are left, left + 10, left + 20 and left + 30.
        t0 = MapUtil.tileAt(x2, y1 - 5);
        t1 = MapUtil.tileAt(x1, y1 - 5);
        t2 = MapUtil.tileAt(x1 + m.getWidth(idx) / 3, y1 - 5);
        t3 = MapUtil.tileAt(x2 - m.getWidth(idx) / 3, y1 - 5);
        // Once touchedHazard is 1, later calls change nothing until setTouchedHazard lowers it.
        if (touchedHazard == 0) {
            if (t0 == 2 || t1 == 2 || t2 == 2 || t3 == 2) {
                touchedHazard = 1;
            }
        }
    }

    public byte getFrame() {
        return frame;
    }

    public void setFrame(byte frame) {
        this.frame = frame;
    }

    public byte getTouchedHazard() {
        return touchedHazard;
    }

    /**
     * Writing 0 re-arms the latch in checkSurface.
     */
    public void setTouchedHazard(byte touchedHazard) {
        this.touchedHazard = touchedHazard;
    }

    public byte getLives() {
        return lives;
    }

    /**
     * Nothing in this class reads lives except getLives.
     */
    public void setLives(byte lives) {
        this.lives = lives;
    }

    public boolean isHitLeft() {
        return hitLeft;
    }

    public void setHitLeft(boolean hitLeft) {
        this.hitLeft = hitLeft;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public byte getFacing() {
        return facing;
    }

    public void setFacing(byte facing) {
        this.facing = facing;
    }

    public boolean isOnLadder() {
        return onLadder;
    }

    public void setOnLadder(boolean onLadder) {
        this.onLadder = onLadder;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isHitRight() {
        return hitRight;
    }

    public void setHitRight(boolean hitRight) {
        this.hitRight = hitRight;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSinking() {
        return sinking;
    }

    public void setSinking(boolean sinking) {
        this.sinking = sinking;
    }

    public boolean isHitCeiling() {
        return hitCeiling;
    }

    public void setHitCeiling(boolean hitCeiling) {
        this.hitCeiling = hitCeiling;
    }

    public boolean isHitFloor() {
        return hitFloor;
    }

    public void setHitFloor(boolean hitFloor) {
        this.hitFloor = hitFloor;
    }

}
