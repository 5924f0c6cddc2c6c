package game.lib.engine.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads a resource pack from the jar. A pack holds named entries: the entry count, then for each
 * entry its name (UTF), its length and its bytes.
 */
public class ResourceLoader
{
    private static Hashtable entries;

    public static void openPack(String name) throws IOException
    {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no pack " + name);
        }
        DataInputStream data = new DataInputStream(in);
        entries = new Hashtable();
        int count = data.readInt();
        for (int i = 0; i < count; i++) {
            String entry = data.readUTF();
            byte[] bytes = new byte[data.readInt()];
            data.readFully(bytes);
            entries.put(entry, bytes);
        }
        data.close();
    }

    public static Image loadImage(String name) throws IOException
    {
        byte[] bytes = (byte[]) entries.get(name);
        if (bytes == null) {
            throw new IOException("no entry " + name);
        }
        return Image.createImage(bytes, 0, bytes.length);
    }

    public static void closePack()
    {
        entries = null;
    }
}
