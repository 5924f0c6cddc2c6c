package game.engine.core.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The level's tile map and the camera. Tiles are 16 pixels square. Layer 1 is the collision
 * layer (0 empty, 1 solid, 2 hazard, 3 one-way platform), layer 2 holds the ledge marks 1-4.
 * Outside the map layer 1 reads solid and every other layer empty. The camera is the top-left
 * corner of the view in map pixels.
 */
public class MapUtil
{
    private static int columns;
    private static int rows;
    private static byte[][] layers = new byte[2][0];
    private static int[][] objects = new int[0][];
    private static int cameraX;
    private static int cameraY;
    private static int viewWidth;
    private static int viewHeight;

    public static void setView(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Reads a map: a line with the column and row counts, then one line of digits per row for
     * layer 1 and again for layer 2, then one line per object: type, x, y, direction, kind.
     */
    public static void load(InputStream in) throws IOException
    {
        Vector lines = readLines(in);
        int[] size = numbers((String) lines.elementAt(0));
        columns = size[0];
        rows = size[1];
        layers = new byte[2][columns * rows];
        for (int layer = 0; layer < 2; layer++) {
            for (int row = 0; row < rows; row++) {
                String line = (String) lines.elementAt(1 + layer * rows + row);
                for (int column = 0; column < columns; column++) {
                    layers[layer][row * columns + column] = (byte) (line.charAt(column) - '0');
                }
            }
        }
        objects = new int[lines.size() - 1 - 2 * rows][];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = numbers((String) lines.elementAt(1 + 2 * rows + i));
        }
        cameraX = 0;
        cameraY = 0;
    }

    /** The map's objects, each {type, x, y, direction, kind}. */
    public static int[][] getObjects()
    {
        return objects;
    }

    public static int getColumns()
    {
        return columns;
    }

    public static int getRows()
    {
        return rows;
    }

    public static byte tileAt(int x, int y)
    {
        return tileAtLayer(1, x, y);
    }

    public static byte tileAtLayer(int layer, int x, int y)
    {
        int column = tileColumn(x);
        int row = tileRow(y);
        if (column < 0 || column >= columns || row < 0 || row >= rows) {
            return (byte) (layer == 1 ? 1 : 0);
        }
        return layers[layer - 1][row * columns + column];
    }

    public static int tileRow(int y)
    {
        return y >> 4;
    }

    public static int tileRowOf(int y)
    {
        return tileRow(y);
    }

    public static int tileColumn(int x)
    {
        return x >> 4;
    }

    /** Screen y of a map y: below 0 is above the view, screen height or more is below it. */
    public static int groundAt(int y)
    {
        return y - cameraY;
    }

    public static int floorRow(int y)
    {
        return groundAt(y);
    }

    public static int getCameraX()
    {
        return cameraX;
    }

    public static int getCameraY()
    {
        return cameraY;
    }

    public static int getMarginX()
    {
        return viewWidth / 2;
    }

    public static int getMarginY()
    {
        return viewHeight / 2;
    }

    public static void setCamera(int x, int y)
    {
        cameraX = x;
        cameraY = y;
    }

    /** Centres the view on a map point, kept inside the map. */
    public static void follow(int x, int y)
    {
        cameraX = Math.max(0, Math.min(x - getMarginX(), columns * 16 - viewWidth));
        cameraY = Math.max(0, Math.min(y - getMarginY(), rows * 16 - viewHeight));
    }

    /** The lines of a text resource, trimmed, without blank lines and # comments. */
    public static Vector readLines(InputStream in) throws IOException
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = in.read();
            if (c == '\n' || c == -1) {
                String text = line.toString().trim();
                if (text.length() > 0 && text.charAt(0) != '#') {
                    lines.addElement(text);
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        } while (c != -1);
        in.close();
        return lines;
    }

    /** The whole numbers in a line, in order; anything else separates them. */
    public static int[] numbers(String line)
    {
        int[] found = new int[line.length()];
        int count = 0;
        int i = 0;
        while (i < line.length()) {
            boolean negative = line.charAt(i) == '-';
            int start = negative ? i + 1 : i;
            int end = start;
            while (end < line.length() && Character.isDigit(line.charAt(end))) {
                end++;
            }
            if (end > start) {
                int value = Integer.parseInt(line.substring(start, end));
                found[count++] = negative ? -value : value;
                i = end;
            } else {
                i++;
            }
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
