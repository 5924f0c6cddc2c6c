/*
 * Runs the per-frame work for a pool of game objects held in a BaseCanvas subclass, each addressed
 * by an integer index. updateObject is the entry point for one index: it runs the inherited
 * updateSelf, except for the platformSprites pool while gameState is 3. It then either passes the
 * controlled small sprite to the player's movement routine or runs interact, updateBehavior and
 * beginSelect in that order. interact reacts to contact with the player or the controlled small
 * sprite according to the object's type code, and updateBehavior moves objects by reading map
 * tiles. Static fields on GameCanvas and GameMenu (controlSlot, selectedIndex, lastKey,
 * pendingKey, fallingBlock, lastAction) carry results between objects and frames, so the order in
 * which objects are processed changes the outcome.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game.engine.core.lib.BaseCanvas;
import game.engine.core.lib.MapUtil;

public class PlayerObject
  extends BaseCanvas
{
  private GameCanvas game;
  /**
   * Index of the object that the running interact call found in contact, or -1. interact copies it
   * to lastSelected and resets it at the end of every on-screen call, so this class leaves it at
   * -1 between calls.
   */
  public static int selected;
  /**
   * Last non-negative value of selected. It is written only when an interact call picked an
   * object, so it keeps that index across later calls and frames.
   */
  public static int lastSelected;
  /**
   * Counter that moves up by one each time a type 816 object is handled in state 2. Type 816
   * objects compare their direction value against it, so starting at -1 makes an object with
   * direction 0 the first to match step + 1.
   */
  public static int step;
  private int power;
  private Random random;
  private boolean pending;
  
  /**
   * All three statics start at -1, the value the code treats as "none".
   */
  static
  {
    selected = -1;
    lastSelected = -1;
    step = -1;
  }
  
  /**
   * The flag goes straight to BaseCanvas, and each instance gets its own Random.
   */
  public PlayerObject(GameCanvas canvas, boolean flag)
  {
    super(flag);
    this.game = canvas;
    this.random = new Random();
  }
  
  /**
   * Calls setFacing(i, true) for every index from 0 to getObjectCount() - 1. An empty pool does
   * nothing.
   */
  public void updateAll()
  {
    for (int i = 0; i < getObjectCount(); i++) {
      setFacing(i, true);
    }
  }
  
  /**
   * Element 0 of the stored slot works as an in-use flag. The method writes only when that flag is
   * 0, so a second call for the same slot keeps the first x and y.
   */
  private void initSlot(short slot, short x, short y)
  {
    if (getStoredSlot(slot)[0] == 0)
    {
      this.getStoredSlot(slot)[0] = 1;
      this.getStoredSlot(slot)[1] = x;
      this.getStoredSlot(slot)[2] = y;
    }
  }
  
  /**
   * Element 1 of the stored slot, where initSlot puts the x value.
   */
  private short getStoredX(int index)
  {
    return this.getStoredSlot(index)[1];
  }
  
  /**
   * Element 2 of the stored slot, where initSlot puts the y value.
   */
  private short getStoredY(int index)
  {
    return this.getStoredSlot(index)[2];
  }
  
  /**
   * The test uses obj's collision box (x + offsetX, width), not this pool's. The window is
   * lopsided: the far edge is camera + 2 * margin and the near edge is camera - margin. Example:
   * cameraX 100 and marginX 20 keep a box that starts at or before 140 and ends at or after 80. A
   * box edge that lands exactly on a bound still counts as on screen.
   */
  public boolean isOnScreen(PlayerObject obj, int index)
  {
    if ((obj.getX(index) + obj.getOffsetX(index) > MapUtil.getCameraX() + MapUtil.getMarginX() * 2) || (obj.getX(index) + obj.getOffsetX(index) + obj.getWidth(index) < MapUtil.getCameraX() - MapUtil.getMarginX()) || (obj.getY(index) + obj.getOffsetY(index) > MapUtil.getCameraY() + MapUtil.getMarginY() * 2) || (obj.getY(index) + obj.getOffsetY(index) + obj.getHeight(index) < MapUtil.getCameraY() - MapUtil.getMarginY())) {
      return false;
    }
    return true;
  }
  
  /**
   * Each object gets a white rectangle for its collision box (offset, width, height) and a cyan
   * one for its frame box. Both are moved into screen space by subtracting the camera position.
   * The Graphics colour stays cyan afterwards if any object was drawn.
   */
  public void drawBounds(Graphics g)
  {
    for (int i = 0; i < getObjectCount(); i++)
    {
      g.setColor(0xFFFFFF);
      g.drawRect(getOffsetX(i) + getX(i) - MapUtil.getCameraX(), getOffsetY(i) + getY(i) - MapUtil.getCameraY(), getWidth(i), getHeight(i));
      g.setColor(0x00FFFF);
      g.drawRect(getFrameX(i) + getX(i) - MapUtil.getCameraX(), getFrameY(i) + getY(i) - MapUtil.getCameraY(), getFrameWidth(i), getFrameHeight(i));
    }
  }
  
  /**
   * Does nothing for blocked or off-screen objects. Otherwise it branches on getType. controlSlot
   * 0 branches test GameCanvas.player at index 0, and the other slots test smallSprites at
   * GameCanvas.selectedIndex. Several branches set selected and then a pair of player flags from
   * it, and the shared tail moves selected into lastSelected.
   */
  public void interact(int index)
  {
    if (isBlocked(index)) {
      return;
    }
    if (isOnScreen(this, index))
    {
      // Type 800.
      if (getType(index) == 800)
      {
        if (GameMenu.controlSlot == 0)
        {
          if (GameMenu.collidesWithPlayer(this, index))
          {
            // The player's x must lie strictly between the box's left and right edges. An x
            // exactly on an edge does not select the object.
            if ((GameCanvas.player.getX(0) > getX(index) + getOffsetX(index)) && (GameCanvas.player.getX(0) < getX(index) + getOffsetX(index) + getWidth(index)))
            {
              selected = index;
              // State 0 advances to 1 only on a frame where lastAction equals dirSelect.
              if ((GameCanvas.lastAction == GameMenu.dirSelect) && (getState(index) == 0)) {
                setState(index, 1, 0);
              }
            }
            // The sub-state sets how far above the object the player is placed, 16 pixels per
            // step. Sub-state 2 puts the player at y - 32. A sub-state outside 0 to 4 leaves the
            // player where it is.
            if ((selected != -1) && (getState(index) == 1)) {
              switch (getSubState(index))
              {
              case 0: 
                GameCanvas.player.setPosition(0, getX(index), getY(index));
                break;
              case 1: 
                GameCanvas.player.setPosition(0, getX(index), getY(index) - 16);
                break;
              case 2: 
                GameCanvas.player.setPosition(0, getX(index), getY(index) - 32);
                break;
              case 3: 
                GameCanvas.player.setPosition(0, getX(index), getY(index) - 48);
                break;
              case 4: 
                GameCanvas.player.setPosition(0, getX(index), getY(index) - 64);
              }
            }
          }
          else if (getState(index) == 3)
          {
            // When the player no longer touches it, an object in state 3 drops back to state 2.
            setState(index, 2, 0);
          }
        }
        else if (GameMenu.controlSlot == 4)
        {
          if (GameMenu.collidesWithSelected(this, index))
          {
            selected = index;
            // The sprite must be strictly inside the box horizontally and lastAction must equal
            // dirSelect. State 0 then goes to 1, and state 3 goes to 2.
            if ((GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) > getX(index) + getOffsetX(index)) && (GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) < getX(index) + getOffsetX(index) + getWidth(index)) && (GameCanvas.lastAction == GameMenu.dirSelect)) {
              // Unlike the player branch, state 3 can also turn into 2 here, but only while the
              // sprite is inside the box and the select action is present.
              if (getState(index) == 0) {
                setState(index, 1, 0);
              } else if (getState(index) == 3) {
                setState(index, 2, 0);
              }
            }
            // The small sprite is carried in both state 1 and state 2, using the same 16-pixel
            // steps per sub-state as the player branch.
            if ((getState(index) == 1) || (getState(index) == 2)) {
              switch (getSubState(index))
              {
              case 0: 
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, getX(index), getY(index));
                break;
              case 1: 
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, getX(index), getY(index) - 16);
                break;
              case 2: 
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, getX(index), getY(index) - 32);
                break;
              case 3: 
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, getX(index), getY(index) - 48);
                break;
              case 4: 
                GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, getX(index), getY(index) - 64);
              }
            }
          }
          else if (getState(index) == 3)
          {
            setState(index, 2, 0);
          }
        }
        // Both flags are set or cleared on every on-screen call, and direction chooses which one.
        // When several type 800 objects are processed, the last one decides the flag value.
        if (selected != -1)
        {
          if (getDirection(index) != 0) {
            GameCanvas.player.setJumping(true);
          } else {
            GameCanvas.player.setOnLadder(true);
          }
        }
        else if (getDirection(index) != 0) {
          GameCanvas.player.setJumping(false);
        } else {
          GameCanvas.player.setOnLadder(false);
        }
      }
      else if (getType(index) == 803)
      {
        if (GameMenu.controlSlot == 0)
        {
          // With kind 0, touching is enough as long as the player's state is not 15. Other kinds
          // can also turn state 3 into 2 when the player's x is strictly inside the box.
          if (getKind(index) == 0)
          {
            if ((GameMenu.collidesWithPlayer(this, index)) && (GameCanvas.player.getState(0) != 15)) {
              selected = index;
            }
          }
          else if (GameMenu.collidesWithPlayer(this, index))
          {
            if ((getState(index) == 3) && (GameCanvas.player.getX(0) > getX(index) + getOffsetX(index)) && (GameCanvas.player.getX(0) < getX(index) + getOffsetX(index) + getWidth(index))) {
              setState(index, 2, 0);
            }
            if (GameCanvas.player.getState(0) != 15) {
              selected = index;
            }
          }
        }
        else if (GameMenu.collidesWithSelected(this, index))
        {
          selected = index;
        }
        // Direction chooses between hitLeft and hitRight, and the flag is set or cleared on every
        // call in the same way as for type 800.
        if (selected != -1)
        {
          if (getDirection(index) != 0) {
            GameCanvas.player.setHitLeft(true);
          } else {
            GameCanvas.player.setHitRight(true);
          }
        }
        else if (getDirection(index) != 0) {
          GameCanvas.player.setHitLeft(false);
        } else {
          GameCanvas.player.setHitRight(false);
        }
      }
      else if (getType(index) == 814)
      {
        // Type 814 only moves the player from state 1 to state 2. The player's x must be strictly
        // inside the box, so edge contact has no effect.
        if ((GameMenu.collidesWithPlayer(this, index)) && (GameCanvas.player.getX(0) > getX(index) + getOffsetX(index)) && (GameCanvas.player.getX(0) < getX(index) + getOffsetX(index) + getWidth(index)) && (GameCanvas.player.getState(0) == 1)) {
          GameCanvas.player.setState(0, 2, 0);
        }
      }
      else if (getType(index) == 813)
      {
        if (GameMenu.controlSlot == 4)
        {
          // The sprite must overlap and be in sub-state 1. The sprite's state and mode are set
          // even when isNearWall stops the push.
          if ((GameMenu.overlapsSelected(this, index)) && (GameCanvas.smallSprites.getSubState(GameCanvas.selectedIndex) == 1))
          {
            // Pushes this object 16 pixels toward the side the sprite faces: left when
            // isFacingLeft is true, right otherwise.
            if (!isNearWall(this, index)) {
              if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.selectedIndex)) {
                setPosition(index, getX(index) - 16, getY(index));
              } else {
                setPosition(index, getX(index) + 16, getY(index));
              }
            }
            GameCanvas.smallSprites.setState(GameCanvas.selectedIndex, 2, 2);
            GameCanvas.smallSprites.setMode(GameCanvas.selectedIndex, (byte)0);
          }
        }
        else if ((GameMenu.controlSlot == 0) && (GameCanvas.player.getState(0) != 3) && (getSubState(index) == 1) && (GameMenu.collidesWithPlayer(this, index)) && (GameCanvas.player.getX(0) > getX(index) + getOffsetX(index)) && (GameCanvas.player.getX(0) < getX(index) + getOffsetX(index) + getWidth(index)) && (GameCanvas.player.getState(0) != 17))
        {
          // Snaps the player's x to the object's x and keeps its y. The state 17 guard in the
          // condition stops this from running again while the player is already in state 17.
          GameCanvas.player.setPosition(0, getX(index), GameCanvas.player.getY(0));
          GameCanvas.player.setState(0, 17, 0);
        }
        // lastKey takes priority over pendingKey, so at most one of them is used per call. Using a
        // key resets it to -1, so a second overlapping object cannot push on the same key. The
        // type 4 branch is where these keys are set.
        if (GameCanvas.lastKey != -1)
        {
          if (GameMenu.overlaps(GameCanvas.smallSprites, GameCanvas.lastKey, this, index))
          {
            if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.lastKey)) {
              setPosition(index, getX(index) - 16, getY(index));
            } else {
              setPosition(index, getX(index) + 16, getY(index));
            }
            GameCanvas.smallSprites.setState(GameCanvas.lastKey, 2, 2);
            GameCanvas.smallSprites.setMode(GameCanvas.lastKey, (byte)1);
            GameCanvas.lastKey = -1;
          }
        }
        else if ((GameCanvas.pendingKey != -1) && (GameMenu.overlaps(GameCanvas.smallSprites, GameCanvas.pendingKey, this, index)))
        {
          if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.pendingKey)) {
            setPosition(index, getX(index) - 16, getY(index));
          } else {
            setPosition(index, getX(index) + 16, getY(index));
          }
          GameCanvas.smallSprites.setState(GameCanvas.pendingKey, 2, 2);
          GameCanvas.smallSprites.setMode(GameCanvas.pendingKey, (byte)1);
          GameCanvas.pendingKey = -1;
        }
      }
      else if (getType(index) == 808)
      {
        if (GameMenu.controlSlot == 2)
        {
          // In control slot 2, a selected sprite in state 4 that overlaps this object moves it
          // from state 0 to state 2.
          if ((GameCanvas.smallSprites.getState(GameCanvas.selectedIndex) == 4) && (GameMenu.overlapsSelected(this, index)) && (getType(index) == 808) && (getState(index) == 0)) {
            setState(index, 2, 0);
          }
        }
        else if (GameMenu.controlSlot == 0)
        {
          if (GameMenu.collidesWithPlayer(this, index))
          {
            // Any state other than 0 counts as contact for the flag pair below.
            if (getState(index) != 0) {
              selected = index;
            }
            if (getState(index) == 3)
            {
              if (GameCanvas.player.getSpeed(0) > 0)
              {
                // Needs the player moving right and at least 5 pixels past the object's x, with
                // the tile at the box's right edge not equal to 1. Example: object x 100 starts
                // moving when the player is at x 105, but not at 104.
                if ((GameCanvas.player.getX(0) >= getX(index) + 5) && (MapUtil.tileAt(getX(index) + getOffsetX(index) + getWidth(index), getY(index)) != 1))
                {
                  setFacing(index, false);
                  setState(index, 1, 0);
                }
              }
              else if ((GameCanvas.player.getSpeed(0) < 0) && (GameCanvas.player.getX(0) <= getX(index) - 5) && (MapUtil.tileAt(getX(index) + getOffsetX(index), getY(index)) != 1))
              {
                setState(index, 1, 0);
                setFacing(index, true);
              }
            }
            else if ((getState(index) == 1) || (getState(index) == 4)) {
              // In states 1 and 4 the object stops in state 3 at a wall. Otherwise it keeps the
              // player 5 pixels to the side that isFacingLeft selects.
              if (isNearWall(this, index)) {
                setState(index, 3, 0);
              } else if (isFacingLeft(index)) {
                GameCanvas.player.setPosition(0, getX(index) - 5, GameCanvas.player.getY(0));
              } else {
                GameCanvas.player.setPosition(0, getX(index) + 5, GameCanvas.player.getY(0));
              }
            }
          }
        }
        // Direction chooses between hitCeiling and hitFloor, set or cleared on every call.
        if (selected != -1)
        {
          if (getDirection(index) != 0) {
            GameCanvas.player.setHitCeiling(true);
          } else {
            GameCanvas.player.setHitFloor(true);
          }
        }
        else if (getDirection(index) != 0) {
          GameCanvas.player.setHitCeiling(false);
        } else {
          GameCanvas.player.setHitFloor(false);
        }
      }
      else if (getType(index) == 805)
      {
        if (GameMenu.collidesWithPlayer(this, index)) {
          if (getState(index) == 0)
          {
            // Positive player speed starts the object and forces the player into state 2. Zero or
            // negative speed instead pushes the player out to the right.
            if (GameCanvas.player.getSpeed(0) > 0)
            {
              if (GameCanvas.player.getState(0) != 2) {
                GameCanvas.player.setState(0, 2, 0);
              }
              setState(index, 1, 0);
            }
            else
            {
              // Places the player's box so its left edge meets the object's right edge. Example: x
              // 100, offsetX 4, width 16 and player offsetX 2 give a player x of 118, so the
              // player's box starts at 120.
              GameCanvas.player.setPosition(0, getX(index) + getOffsetX(index) + getWidth(index) - GameCanvas.player.getOffsetX(0), GameCanvas.player.getY(0));
            }
          }
          else if (getState(index) == 2)
          {
            // This mirrors state 0. Negative speed moves the object to state 3, and zero or
            // positive speed puts the player's box right edge on the object's left edge.
            if (GameCanvas.player.getSpeed(0) < 0)
            {
              if (GameCanvas.player.getState(0) != 2) {
                GameCanvas.player.setState(0, 2, 0);
              }
              setState(index, 3, 0);
            }
            else
            {
              GameCanvas.player.setPosition(0, getX(index) + getOffsetX(index) - GameCanvas.player.getOffsetX(0) - GameCanvas.player.getWidth(0), GameCanvas.player.getY(0));
            }
          }
        }
      }
      else if (getType(index) == 804)
      {
        // lastAction must equal dirSelect, and setting it to 0 uses the action up. The player must
        // be entirely to one side of the box; an overlapping x does nothing.
        if ((GameMenu.controlSlot == 0) && (GameMenu.overlapsPlayerReversed(this, index)) && (GameCanvas.lastAction == GameMenu.dirSelect)) {
          // The player's box is entirely to the right of the object, so the player turns with
          // setFacing false and the object goes to state 1. The branch below is the mirror case
          // and sends the object to state 2.
          if (GameCanvas.player.getX(0) + GameCanvas.player.getOffsetX(0) > getX(index) + getOffsetX(index) + getWidth(index))
          {
            GameCanvas.player.setFacing(0, false);
            GameCanvas.player.setState(0, 6, 0);
            setState(index, 1, 0);
            GameCanvas.lastAction = 0;
          }
          else if (GameCanvas.player.getX(0) + GameCanvas.player.getOffsetX(0) + GameCanvas.player.getWidth(0) < getX(index) + getOffsetX(index))
          {
            GameCanvas.player.setFacing(0, true);
            GameCanvas.player.setState(0, 6, 0);
            setState(index, 2, 0);
            GameCanvas.lastAction = 0;
          }
        }
      }
      else if (getType(index) == 801)
      {
        // Runs only while updateBehavior has put a type 811 index into fallingBlock and that
        // platform object overlaps this one.
        if ((GameCanvas.fallingBlock != -1) && (GameMenu.overlaps(GameCanvas.platformSprites, GameCanvas.fallingBlock, this, index))) {
          if (GameMenu.overlapsPlayerReversed(this, index))
          {
            // If the player also overlaps, the block goes back to its spawn point, with row 1 of
            // platformSpawnData as x and row 2 as y, and the player goes to state 17.
            GameCanvas.platformSprites.setPosition(GameCanvas.fallingBlock, GameCanvas.platformSpawnData[1][GameCanvas.fallingBlock], GameCanvas.platformSpawnData[2][GameCanvas.fallingBlock]);
            GameCanvas.player.setState(0, 17, 0);
          }
          // The object then moves from state 1 to 3 or from state 2 to 4. Other states do not
          // change.
          if (getState(index) == 1) {
            setState(index, 3, 0);
          } else if (getState(index) == 2) {
            setState(index, 4, 0);
          }
        }
      }
      else if (getType(index) == 812)
      {
        if (GameMenu.controlSlot == 0)
        {
          if ((getState(index) == 0) && (GameMenu.collidesWithPlayer(this, index)))
          {
            // Undoes one frame of player movement by subtracting its speed. Example: x 50 with
            // speed 3 goes back to 47, so the player cannot pass while the object is in state 0.
            GameCanvas.player.setPosition(0, GameCanvas.player.getX(0) - GameCanvas.player.getSpeed(0), GameCanvas.player.getY(0));
          }
        }
        else if ((GameMenu.controlSlot == 4) && (getState(index) == 0))
        {
          // In control slot 4, overlap with the sprite moves the object to state 1, and collision
          // pushes the sprite back by its own speed in the same way.
          if (GameMenu.overlapsSelected(this, index)) {
            setState(index, 1, 0);
          }
          if (GameMenu.collidesWithSelected(this, index)) {
            GameCanvas.smallSprites.setPosition(GameCanvas.selectedIndex, GameCanvas.smallSprites.getX(GameCanvas.selectedIndex) - GameCanvas.smallSprites.getSpeed(GameCanvas.selectedIndex), GameCanvas.smallSprites.getY(GameCanvas.selectedIndex));
          }
        }
      }
      else if (getType(index) == 807)
      {
        if (GameMenu.controlSlot == 0)
        {
          // Overlap with the player in control slot 0 forces the player into state 3 once, because
          // of the state guard.
          if ((GameMenu.overlapsPlayerReversed(this, index)) && (GameCanvas.player.getState(0) != 3)) {
            GameCanvas.player.setState(0, 3, 0);
          }
        }
        else if ((GameMenu.controlSlot == 3) && (GameMenu.overlaps(this, index, GameCanvas.smallSprites, GameCanvas.selectedIndex)) && (GameCanvas.smallSprites.getState(GameCanvas.selectedIndex) != 7))
        {
          // controlSlot goes back to 0 here, and the state 7 guard keeps this branch from repeating.
          GameMenu.controlSlot = 0;
          GameCanvas.smallSprites.setState(GameCanvas.selectedIndex, 7, 0);
          if (GameCanvas.player.getState(0) != 3) {
            GameCanvas.player.setState(0, 3, 0);
          }
        }
      }
      else if (getType(index) == 811)
      {
        if (GameMenu.controlSlot == 4)
        {
          // This push works the same way as for type 813.
          if ((GameMenu.overlapsSelected(this, index)) && (GameCanvas.smallSprites.getSubState(GameCanvas.selectedIndex) == 1))
          {
            if (!isNearWall(this, index)) {
              if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.selectedIndex)) {
                setPosition(index, getX(index) - 16, getY(index));
              } else {
                setPosition(index, getX(index) + 16, getY(index));
              }
            }
            GameCanvas.smallSprites.setState(GameCanvas.selectedIndex, 2, 2);
            GameCanvas.smallSprites.setMode(GameCanvas.selectedIndex, (byte)0);
          }
          // The object is selected only when the sprite touches it from above, with a smaller y.
          if ((GameMenu.collidesWithSelected(this, index)) && (GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) < getY(index))) {
            selected = index;
          }
        }
        else if ((GameMenu.controlSlot == 0) && (GameMenu.collidesWithPlayer(this, index)))
        {
          selected = index;
        }
        // Direction chooses between swimming and sinking, set or cleared on every call.
        if (selected != -1)
        {
          if (getDirection(index) != 0) {
            GameCanvas.player.setSwimming(true);
          } else {
            GameCanvas.player.setSinking(true);
          }
        }
        else if (getDirection(index) != 0) {
          GameCanvas.player.setSwimming(false);
        } else {
          GameCanvas.player.setSinking(false);
        }
        // Key handling matches type 813: lastKey is checked first, and a used key is reset to -1.
        if (GameCanvas.lastKey != -1)
        {
          if (GameMenu.overlaps(GameCanvas.smallSprites, GameCanvas.lastKey, this, index))
          {
            if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.lastKey)) {
              setPosition(index, getX(index) - 16, getY(index));
            } else {
              setPosition(index, getX(index) + 16, getY(index));
            }
            GameCanvas.smallSprites.setState(GameCanvas.lastKey, 2, 2);
            GameCanvas.smallSprites.setMode(GameCanvas.lastKey, (byte)1);
            GameCanvas.lastKey = -1;
          }
        }
        else if ((GameCanvas.pendingKey != -1) && (GameMenu.overlaps(GameCanvas.smallSprites, GameCanvas.pendingKey, this, index)))
        {
          if (GameCanvas.smallSprites.isFacingLeft(GameCanvas.pendingKey)) {
            setPosition(index, getX(index) - 16, getY(index));
          } else {
            setPosition(index, getX(index) + 16, getY(index));
          }
          GameCanvas.smallSprites.setState(GameCanvas.pendingKey, 2, 2);
          GameCanvas.smallSprites.setMode(GameCanvas.pendingKey, (byte)1);
          GameCanvas.pendingKey = -1;
        }
      }
      else if (getType(index) == 816)
      {
        // Touching the player in control slot 0 puts the object into state 1.
        if ((GameMenu.controlSlot == 0) && (GameMenu.collidesWithPlayer(this, index))) {
          setState(index, 1, 0);
        }
        // Reaching state 2 moves step forward, counts the step unless gameState is 3, and marks
        // the object done.
        if (getState(index) == 2)
        {
          step += 1;
          if (GameCanvas.gameState != 3) {
            GameCanvas.stepCount += 1;
          }
          setDone(index, true);
        }
        else if ((getState(index) == 1) && (getDirection(index) == step + 1))
        {
          // An object in state 1 whose direction is exactly the next expected step sets gameState
          // to 2.
          GameCanvas.gameState = 2;
        }
        if (getDirection(index) == step) {
          GameCanvas.piecesCollected[(GameMenu.level / 10 - 1)] += 1 + step;
        }
      }
      else if (getType(index) == 4)
      {
        if ((GameMenu.controlSlot == 2) && (GameCanvas.smallSprites.getState(GameCanvas.selectedIndex) == 4) && (GameMenu.overlapsSelected(this, index)))
        {
          // The object becomes the active key: direction 1 fills pendingKey and any other
          // direction fills lastKey. Types 813 and 811 use these keys later.
          setState(index, 2, 0);
          setMode(index, (byte)1);
          if (getDirection(index) == 1) {
            GameCanvas.pendingKey = index;
          } else {
            GameCanvas.lastKey = index;
          }
        }
        // Any state other than 2 clears the matching slot, even if the slot holds a different
        // index. A key therefore stays set only while some object in state 2 keeps filling it.
        if (getState(index) != 2)
        {
          if (getDirection(index) == 1) {
            GameCanvas.pendingKey = -1;
          } else {
            GameCanvas.lastKey = -1;
          }
        }
      }
      else if (getType(index) == 3)
      {
        if ((GameMenu.controlSlot == 2) && (GameCanvas.smallSprites.getState(GameCanvas.selectedIndex) == 4) && (GameMenu.overlapsSelected(this, index)))
        {
          // Only state 0 advances to 1, but mode is set to 0 on every call in which the condition
          // holds.
          if (getState(index) == 0) {
            setState(index, 1, 0);
          }
          setMode(index, (byte)0);
        }
      }
      else if (getType(index) == 1)
      {
        if ((GameMenu.controlSlot == 2) && (GameCanvas.smallSprites.getState(GameCanvas.selectedIndex) == 4) && (GameMenu.overlapsSelected(this, index)) && (getState(index) != 4)) {
          setState(index, 4, 0);
        }
      }
      // The select result is handed to lastSelected for every type, so no later call sees a
      // leftover index.
      if (selected != -1)
      {
        lastSelected = selected;
        selected = -1;
      }
      if (GameMenu.collidesWithPlayer(this, index)) {}
    }
  }
  
  /**
   * Moves objects on their own by reading map tiles, with each type code handled separately.
   * updateObject calls it after interact, so state changes made by interact are seen in the same
   * frame.
   */
  private void updateBehavior(int index)
  {
    if (getType(index) == 1)
    {
      if (getState(index) <= 2)
      {
        // At a ledge or a wall the object undoes one step of its speed and turns around.
        if ((!isGrounded(this, index)) || (isNearWall(this, index)))
        {
          setPosition(index, getX(index) - getSpeed(index), getY(index));
          setFacing(index, !isFacingLeft(index));
        }
        // keep patrolling within 64 pixels of the spawn point
        if (getX(index) > GameCanvas.spawnData[1][index] + 64) {
          setFacing(index, true);
        } else if (getX(index) < GameCanvas.spawnData[1][index] - 64) {
          setFacing(index, false);
        }
        // Reacts only when the player is within 20 pixels vertically. Within 48 pixels
        // horizontally the object faces the player and goes to state 3, and within 64 pixels it
        // goes to state 2 with mode 2. Example: a distance of exactly 48 falls in the outer band.
        if ((getY(index) >= GameCanvas.player.getY(0) - 20) && (getY(index) <= GameCanvas.player.getY(0) + 20))
        {
          if ((getX(index) + 48 > GameCanvas.player.getX(0)) && (getX(index) - 48 < GameCanvas.player.getX(0)))
          {
            if (getX(index) > GameCanvas.player.getX(0)) {
              setFacing(index, true);
            } else {
              setFacing(index, false);
            }
            if (getState(index) != 3) {
              setState(index, 3, 0);
            }
          }
          else if ((getX(index) + 64 > GameCanvas.player.getX(0)) && (getX(index) - 64 < GameCanvas.player.getX(0)))
          {
            if (getX(index) > GameCanvas.player.getX(0)) {
              setFacing(index, true);
            } else {
              setFacing(index, false);
            }
            if (getState(index) != 2)
            {
              setState(index, 2, 0);
              setMode(index, (byte)2);
            }
          }
        }
        // While the object stays in state 3, the player is forced into state 3 on every call.
        if (getState(index) == 3) {
          GameCanvas.player.setState(0, 3, 0);
        }
      }
    }
    else if (getType(index) == 808)
    {
      // Landing is tested on the platformSprites object at the same index. On landing, y snaps to
      // 6 pixels above the tile row line and the state moves to 3.
      if ((getState(index) == 2) && (isGrounded(GameCanvas.platformSprites, index)))
      {
        setPosition(index, getX(index), MapUtil.tileRowOf(getY(index)) * 16 - 6);
        setState(index, 3, 0);
      }
    }
    else if (getType(index) == 811)
    {
      // Having both bottom corners over empty tiles puts the object into state 3.
      if (isAirborne(this, index)) {
        setState(index, 3, 0);
      }
      // fallingBlock holds this index only in states 3 and 5. Any type 811 object in another state
      // resets it to -1, so its value depends on processing order.
      if (getState(index) == 3)
      {
        GameCanvas.fallingBlock = index;
        if (isGrounded(GameCanvas.platformSprites, index))
        {
          setPosition(index, getX(index), MapUtil.tileRowOf(getY(index)) * 16);
          setState(index, 4, 0);
        }
      }
      else if (getState(index) == 5)
      {
        GameCanvas.fallingBlock = index;
        if (isGrounded(GameCanvas.platformSprites, index))
        {
          // A landing in state 5 returns the object to its spawn point, while a landing in state 3
          // snaps it to the row line. Both landings end in state 4.
          setPosition(index, GameCanvas.platformSpawnData[1][index], GameCanvas.platformSpawnData[2][index]);
          setState(index, 4, 0);
        }
      }
      else
      {
        GameCanvas.fallingBlock = -1;
      }
    }
    else if (getType(index) == 4)
    {
      // State 0 objects do not move. In state 1 they patrol within 20 pixels of their spawn x.
      if (getState(index) != 0)
      {
        if (getState(index) == 1)
        {
          if (getX(index) > GameCanvas.spawnData[1][index] + 20) {
            setFacing(index, true);
          } else if (getX(index) < GameCanvas.spawnData[1][index] - 20) {
            setFacing(index, false);
          }
        }
        // Undoes one step of speed when either corner tile at y is empty and the tile at (x, y) is
        // also empty.
        if (((MapUtil.tileAt(getX(index) + getOffsetX(index), getY(index)) == 0) || (MapUtil.tileAt(getX(index) + getOffsetX(index) + getWidth(index), getY(index)) == 0)) && (MapUtil.tileAt(getX(index), getY(index)) == 0)) {
          setPosition(index, getX(index) - getSpeed(index), getY(index));
        }
        // Also undoes one step when either corner at y + offsetY is tile 1, so the object cannot
        // walk into solid tiles.
        if ((MapUtil.tileAt(getX(index) + getOffsetX(index), getY(index) + getOffsetY(index)) == 1) || (MapUtil.tileAt(getX(index) + getOffsetX(index) + getWidth(index), getY(index) + getOffsetY(index)) == 1)) {
          setPosition(index, getX(index) - getSpeed(index), getY(index));
        }
        if (MapUtil.tileAt(getX(index), getY(index)) == 0)
        {
          setState(index, 3, 0);
        }
        else if (getState(index) == 3)
        {
          // When the object leaves state 3, it takes smallSprites' x at the same index and snaps y
          // to the tile row line.
          setPosition(index, GameCanvas.smallSprites.getX(index), MapUtil.tileRowOf(getY(index)) * 16);
          setState(index, 1, 0);
        }
      }
    }
    else if (getType(index) == 813)
    {
      // When both corner tiles at y are empty, the object is put into state 1.
      if ((MapUtil.tileAt(getX(index) + getOffsetX(index), getY(index)) == 0) && (MapUtil.tileAt(getX(index) + getOffsetX(index) + getWidth(index), getY(index)) == 0) && (getState(index) != 1)) {
        setState(index, 1, 0);
      }
      if (getState(index) == 1)
      {
        // State 1 moves the object one row below the row given by tileRowOf and returns it to
        // state 0. It therefore drops one row per call while its support is empty.
        setPosition(index, getX(index), MapUtil.tileRowOf(getY(index)) * 16 + 16);
        setState(index, 0, 0);
      }
    }
    else if (getType(index) == 3)
    {
      // Type 3 returns to state 0 whenever controlSlot is not 3. Type 2 is forced to state 5
      // whenever controlSlot is not 2.
      if ((GameMenu.controlSlot != 3) && (getState(index) != 0)) {
        setState(index, 0, 0);
      }
    }
    else if ((getType(index) == 2) && (GameMenu.controlSlot != 2) && (getState(index) != 5)) {
      setState(index, 5, 0);
    }
  }
  
  private void onUpdate(int index) {}
  
  public void updateObject(int index)
  {
    // The 8xx pool skips its own update while gameState is 3. The small pool always runs it.
    if ((this != GameCanvas.platformSprites) || (GameCanvas.gameState != 3)) {
      updateSelf(index);
    }
    // For smallSprites, the controlled index is moved only by player.updateMovement. The other
    // indices run the normal interact, behaviour and select steps.
    if (this == GameCanvas.smallSprites)
    {
      if (index == GameCanvas.selectedIndex)
      {
        // When floorRow of the sprite's bottom edge is negative, y is reduced by the sprite's
        // start y before movement runs.
        if (MapUtil.floorRow(GameCanvas.smallSprites.getY(GameCanvas.selectedIndex) + GameCanvas.smallSprites.getHeight(GameCanvas.selectedIndex)) < 0) {
          setPosition(GameCanvas.selectedIndex, getX(GameCanvas.selectedIndex), getY(GameCanvas.selectedIndex) - getStartY(GameCanvas.selectedIndex));
        }
        GameCanvas.player.updateMovement(GameCanvas.smallSprites, GameCanvas.selectedIndex);
      }
      else
      {
        interact(index);
        updateBehavior(index);
        beginSelect(index);
      }
    }
    else
    {
      interact(index);
      updateBehavior(index);
      beginSelect(index);
    }
  }
  
  /**
   * Probes two tiles 10 pixels above the top of the player's box. The pair reaches 6 pixels past
   * the box on the facing side: left when isFacingLeft is true, right otherwise. The result is
   * true only when both tiles are 0.
   */
  private boolean isClearAbove()
  {
    if (GameCanvas.player.isFacingLeft(0))
    {
      if ((MapUtil.tileAt(GameCanvas.player.getOffsetX(0) + GameCanvas.player.getX(0) - 6, GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) - 10) == 0) && (MapUtil.tileAt(GameCanvas.player.getOffsetX(0) + GameCanvas.player.getX(0) + GameCanvas.player.getWidth(0) - 1, GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) - 10) == 0)) {
        return true;
      }
    }
    else if ((MapUtil.tileAt(GameCanvas.player.getOffsetX(0) + GameCanvas.player.getX(0) + 1, GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) - 10) == 0) && (MapUtil.tileAt(GameCanvas.player.getOffsetX(0) + GameCanvas.player.getX(0) + GameCanvas.player.getWidth(0) + 6, GameCanvas.player.getY(0) + GameCanvas.player.getOffsetY(0) - 10) == 0)) {
      return true;
    }
    return false;
  }
  
  public final void beginSelect(int index)
  {
    // Only types 2, 3 and 4 pass, and only while the player's sub-state is 27. The camera position
    // is saved before controlSlot switches.
    if ((getType(index) > 1) && (getType(index) <= 4) && (GameCanvas.player.getSubState(0) == 27) && (GameMenu.overlapsPlayer(this, index)))
    {
      // The selected index and camera position are recorded before the control slot changes, so
      // the view can be restored later from savedX and savedY.
      GameCanvas.selectedIndex = index;
      GameCanvas.savedX = MapUtil.getCameraX();
      GameCanvas.savedY = MapUtil.getCameraY();
      if (getType(index) == 2)
      {
        GameCanvas.smallSprites.setState(index, 6, 0);
        GameMenu.controlSlot = 2;
      }
      else if (getType(index) == 4)
      {
        GameCanvas.smallSprites.setState(index, 4, 0);
        GameMenu.controlSlot = 4;
      }
      else if (getType(index) == 3)
      {
        GameMenu.controlSlot = 3;
        GameCanvas.smallSprites.setState(index, 6, 0);
      }
      else
      {
        GameMenu.controlSlot = 0;
      }
    }
  }
  
  // rectangles given as (left, top, right, bottom); true when they intersect
  protected boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2)
  {
    // Uses strict comparisons, so boxes that only touch do not overlap. Example: (0,0,10,10) and
    // (10,0,20,10) return false because bx1 is not below ax2.
    return (bx1 < ax2) && (by1 < ay2) && (bx2 > ax1) && (by2 > ay1);
  }
  
  /**
   * Samples the tile row just below the collision box at three points: the right edge, the left
   * edge, and the object's x. Tile values 1 and 3 count as solid. The result is true when the x
   * tile is solid and at least one edge tile is solid.
   */
  public final boolean standsOnFloor(BaseCanvas sprites, int index)
  {
    int i = sprites.getOffsetX(index) + sprites.getX(index);
    int j = i + sprites.getWidth(index);
    int k = sprites.getOffsetY(index) + sprites.getY(index) + sprites.getHeight(index);
    byte b1 = MapUtil.tileAt(j, k);
    byte b2 = MapUtil.tileAt(i, k);
    byte b3 = MapUtil.tileAt(sprites.getX(index), k);
    return ((b1 == 1) || (b1 == 3)) && ((b3 == 1) || (b3 == 3)) || ((b3 == 1) || (b3 == 3)) && ((b2 == 1) || (b2 == 3));
  }
  
  /**
   * True only when both bottom corners rest on non-zero tiles. Any non-zero value counts.
   */
  public final boolean isGrounded(BaseCanvas sprites, int index)
  {
    int i = sprites.getOffsetX(index) + sprites.getX(index);
    int j = i + sprites.getWidth(index);
    int k = sprites.getOffsetY(index) + sprites.getY(index) + sprites.getHeight(index);
    byte b1 = MapUtil.tileAt(j, k);
    byte b2 = MapUtil.tileAt(i, k);
    return (b1 != 0) && (b2 != 0);
  }
  
  /**
   * True only when both bottom corners are over tile 0. With one corner on a ledge, both
   * isGrounded and isAirborne return false.
   */
  public final boolean isAirborne(BaseCanvas sprites, int index)
  {
    int i = sprites.getOffsetX(index) + sprites.getX(index);
    int j = i + sprites.getWidth(index);
    int k = sprites.getOffsetY(index) + sprites.getY(index) + sprites.getHeight(index);
    byte b1 = MapUtil.tileAt(j, k);
    byte b2 = MapUtil.tileAt(i, k);
    return (b1 == 0) && (b2 == 0);
  }
  
  /**
   * Only tile value 1 counts as a wall, so tile 3 does not block.
   */
  public final boolean isNearWall(BaseCanvas sprites, int index)
  {
    byte b1 = 0;
    byte b2 = 0;
    byte b3 = 0;
    int i = sprites.getOffsetX(index) + sprites.getX(index);
    int j = i + sprites.getWidth(index);
    int k = sprites.getOffsetY(index) + sprites.getY(index);
    int m = k + sprites.getHeight(index);
    // Type 1 objects probe only in state 24 (left edge) or state 22 (right edge). In any other
    // state all samples stay 0 and the result is false.
    if (sprites.getType(index) == 1)
    {
      if (sprites.getState(index) == 24)
      {
        b1 = MapUtil.tileAt(i, k);
        b2 = MapUtil.tileAt(i, m - 3);
        b3 = MapUtil.tileAt(i, (m + k) / 2);
      }
      else if (sprites.getState(index) == 22)
      {
        b1 = MapUtil.tileAt(j, k);
        b2 = MapUtil.tileAt(j, m - 3);
        b3 = MapUtil.tileAt(j, (m + k) / 2);
      }
    }
    else if (sprites.isFacingLeft(index))
    {
      // A sprite facing left probes 6 pixels past its right edge at top + 5 and bottom - 9, plus
      // its left edge at mid-height. Example: top 40 and bottom 72 give a mid-height of 56.
      b1 = MapUtil.tileAt(j + 6, k + 5);
      b2 = MapUtil.tileAt(j + 6, m - 9);
      b3 = MapUtil.tileAt(i, (m + k) / 2);
    }
    else
    {
      // The mirror case probes 6 pixels before the left edge, plus the right edge at mid-height.
      b1 = MapUtil.tileAt(i - 6, k + 5);
      b2 = MapUtil.tileAt(i - 6, m - 9);
      b3 = MapUtil.tileAt(j, (m + k) / 2);
    }
    return (b1 == 1) || (b2 == 1) || (b3 == 1);
  }
  
  public int getPower()
  {
    return this.power;
  }
}
