package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An archive of named entries. Each archive is a folder among the resources under its own name,
 * and an entry is a file in it: entry "/m8.pnp" of "/m.pak" is the resource "/m.pak/m8.pnp".
 */
public final class ResourceArchive {
    private final String name;
    private static int[] crcTable;

    public ResourceArchive(final String name, final boolean b) {
        this.name = name;
    }

    /**
     * 0 when the entry exists, negative when it is absent.
     */
    public final int findEntry(final String entry) {
        return this.loadBytes(entry) == null ? -1 : 0;
    }

    public final byte[] loadBytes(final String entry) {
        try {
            final InputStream in = this.getClass().getResourceAsStream(this.name + entry);
            if (in == null) {
                return null;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
            return null;
        }
    }

    /**
     * A script or table as UTF-8 text, or null when absent.
     */
    public final String readString(final String entry) {
        final byte[] b = this.loadBytes(entry);
        try {
            return b == null ? null : new String(b, "UTF-8");
        }
        catch (Exception ex) {
            return new String(b);
        }
    }

    /**
     * A ".pnp" entry is a PNG image.
     */
    public final Image createImage(final String entry) {
        final byte[] b = this.loadBytes(entry);
        return b == null ? null : Image.createImage(b, 0, b.length);
    }

    /**
     * The indexed PNG with its PLTE chunk replaced by the palette entry, whose bytes are RGB
     * triples.
     */
    public final Image createPalettedImage(final String entry, final String palette) {
        final byte[] png = this.loadBytes(entry);
        final byte[] plt = this.loadBytes(palette);
        if (png == null || plt == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(png, 0, 8);
        int pos = 8;
        while (pos + 8 <= png.length) {
            final int len = (png[pos] & 0xFF) << 24 | (png[pos + 1] & 0xFF) << 16 | (png[pos + 2] & 0xFF) << 8 | (png[pos + 3] & 0xFF);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                final byte[] chunk = new byte[4 + plt.length];
                System.arraycopy(png, pos + 4, chunk, 0, 4);
                System.arraycopy(plt, 0, chunk, 4, plt.length);
                writeInt(out, plt.length);
                out.write(chunk, 0, chunk.length);
                writeInt(out, crc(chunk));
            }
            else {
                out.write(png, pos, len + 12);
            }
            pos += len + 12;
        }
        final byte[] b = out.toByteArray();
        return Image.createImage(b, 0, b.length);
    }

    private static void writeInt(final ByteArrayOutputStream out, final int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // The PNG chunk CRC (CRC-32 over chunk type and data).
    private static int crc(final byte[] b) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = -1;
        for (int i = 0; i < b.length; ++i) {
            c = crcTable[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
        }
        return ~c;
    }
}
