package game.engine.core.lib;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A pool of sprites held in arrays indexed by sprite. Each sprite plays the states of its type
 * from the animation table /anim.txt: a state is a run of frames, each moving the sprite by its
 * dx, dy (dx mirrored while the sprite faces left), and is followed by its next state. The
 * sprite's origin is the middle of its feet; the table also gives each type's collision box and
 * frame box relative to that origin.
 */
public class BaseCanvas
{
    private static Hashtable rows;
    private static Hashtable typeBoxes;
    private static final int[] NO_BOX = new int[8];

    private int[] x, y, vx, vy, state, subState, startY;
    private short[] type;
    private byte[] direction, kind, mode;
    private boolean[] facingLeft, active, done, moving;
    private short[][] storedSlot;
    /** Each sprite's boxes from the table, looked up once when it is reset. */
    private int[][] boxes;

    /** The flag is accepted as the callers pass it; a pool draws through the screen's Graphics. */
    public BaseCanvas(boolean doubleBuffered)
    {
        setMode(0);
    }

    /** Sizes the pool for count sprites; every sprite starts cleared. */
    public void setMode(int count)
    {
        x = new int[count];
        y = new int[count];
        vx = new int[count];
        vy = new int[count];
        state = new int[count];
        subState = new int[count];
        startY = new int[count];
        type = new short[count];
        direction = new byte[count];
        kind = new byte[count];
        mode = new byte[count];
        facingLeft = new boolean[count];
        active = new boolean[count];
        done = new boolean[count];
        moving = new boolean[count];
        storedSlot = new short[count][3];
        boxes = new int[count][];
        for (int i = 0; i < count; i++) {
            boxes[i] = NO_BOX;
        }
    }

    /** One sprite's starting values. */
    public void reset(int i, int startY, short type, byte direction, byte kind, boolean active, byte state, byte subState, byte mode, byte facing)
    {
        this.startY[i] = startY;
        this.type[i] = type;
        this.direction[i] = direction;
        this.kind[i] = kind;
        this.active[i] = active;
        this.state[i] = state;
        this.subState[i] = subState;
        this.mode[i] = mode;
        this.facingLeft[i] = facing != 0;
        loadTable();
        int[] box = (int[]) typeBoxes.get(new Integer(type));
        boxes[i] = box != null ? box : NO_BOX;
    }

    public int getObjectCount()
    {
        return x.length;
    }

    /**
     * One step: the next frame of the current state, or at the end of the state the first frame of
     * the state that follows; the sprite moves by that frame's dx, dy.
     */
    public void advance(int i)
    {
        int[] row = row(i);
        subState[i]++;
        if (subState[i] >= (row.length - 1) / 2) {
            state[i] = row[0];
            subState[i] = 0;
            row = row(i);
        }
        vx[i] = facingLeft[i] ? -row[1 + subState[i] * 2] : row[1 + subState[i] * 2];
        vy[i] = row[2 + subState[i] * 2];
        x[i] += vx[i];
        y[i] += vy[i];
    }

    public void updateSelf(int i)
    {
        advance(i);
    }

    /** The table row of the sprite's state: next state, then dx, dy per frame; none stands still. */
    private int[] row(int i)
    {
        loadTable();
        int[] row = (int[]) rows.get(new Integer(type[i] * 100 + state[i]));
        return row != null ? row : new int[] {state[i], 0, 0};
    }

    private static synchronized void loadTable()
    {
        if (rows != null) {
            return;
        }
        rows = new Hashtable();
        typeBoxes = new Hashtable();
        try {
            Vector lines = MapUtil.readLines(BaseCanvas.class.getResourceAsStream("/anim.txt"));
            for (int n = 0; n < lines.size(); n++) {
                String line = (String) lines.elementAt(n);
                int[] values = MapUtil.numbers(line);
                if (line.startsWith("box")) {
                    int[] box = new int[8];
                    System.arraycopy(values, 1, box, 0, 8);
                    typeBoxes.put(new Integer(values[0]), box);
                } else {
                    int[] row = new int[values.length - 2];
                    System.arraycopy(values, 2, row, 0, row.length);
                    rows.put(new Integer(values[0] * 100 + values[1]), row);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getX(int i)
    {
        return x[i];
    }

    public int getY(int i)
    {
        return y[i];
    }

    public void setPosition(int i, int x, int y)
    {
        this.x[i] = x;
        this.y[i] = y;
    }

    /** The horizontal part of the last step. */
    public int getVx(int i)
    {
        return vx[i];
    }

    public int getVy(int i)
    {
        return vy[i];
    }

    public int getSpeed(int i)
    {
        return getVx(i);
    }

    public int getStartY(int i)
    {
        return startY[i];
    }

    public int getState(int i)
    {
        return state[i];
    }

    public int getAnim(int i)
    {
        return getState(i);
    }

    public void setState(int i, int state, int subState)
    {
        this.state[i] = state;
        this.subState[i] = subState;
    }

    public void setAnim(int i, int state, int subState)
    {
        setState(i, state, subState);
    }

    /** The frame of the current state. */
    public int getSubState(int i)
    {
        return subState[i];
    }

    public int getAnimState(int i)
    {
        return getSubState(i);
    }

    public short getType(int i)
    {
        return type[i];
    }

    public byte getKind(int i)
    {
        return kind[i];
    }

    public byte getDirection(int i)
    {
        return direction[i];
    }

    public void setMode(int i, byte mode)
    {
        this.mode[i] = mode;
    }

    public boolean isFacingLeft(int i)
    {
        return facingLeft[i];
    }

    public void setFacing(int i, boolean left)
    {
        facingLeft[i] = left;
    }

    public boolean isHeld(int i)
    {
        return isFacingLeft(i);
    }

    public void setHeld(int i, boolean left)
    {
        setFacing(i, left);
    }

    public void setActive(int i, boolean active)
    {
        this.active[i] = active;
    }

    public void setDone(int i, boolean done)
    {
        this.done[i] = done;
    }

    /** A finished sprite takes no more part in play. */
    public boolean isBlocked(int i)
    {
        return done[i];
    }

    public void setMoving(int i, boolean moving)
    {
        this.moving[i] = moving;
    }

    /** An inactive or finished sprite is neither drawn nor collided with. */
    public boolean isHidden(int i)
    {
        return !active[i] || done[i];
    }

    public short[] getStoredSlot(int i)
    {
        return storedSlot[i];
    }

    /** Collision box, relative to the origin. */
    public int getOffsetX(int i)
    {
        return boxes[i][0];
    }

    public int getOffsetY(int i)
    {
        return boxes[i][1];
    }

    public int getWidth(int i)
    {
        return boxes[i][2];
    }

    public int getHeight(int i)
    {
        return boxes[i][3];
    }

    public int getLeftOffset(int i)
    {
        return getOffsetX(i);
    }

    public int getTopOffset(int i)
    {
        return getOffsetY(i);
    }

    public int getExtentX(int i)
    {
        return getWidth(i);
    }

    public int getExtentY(int i)
    {
        return getHeight(i);
    }

    /** Frame box, relative to the origin. */
    public int getFrameX(int i)
    {
        return boxes[i][4];
    }

    public int getFrameY(int i)
    {
        return boxes[i][5];
    }

    public int getFrameWidth(int i)
    {
        return boxes[i][6];
    }

    public int getFrameHeight(int i)
    {
        return boxes[i][7];
    }

    public int getBoxLeft(int i)
    {
        return getFrameX(i);
    }

    public int getBoxTop(int i)
    {
        return getFrameY(i);
    }

    public int getBoxWidth(int i)
    {
        return getFrameWidth(i);
    }

    public int getBoxHeight(int i)
    {
        return getFrameHeight(i);
    }
}
