// Stand-in for ZBar's Image, written for this project; not the real library.
package net.sourceforge.zbar;

// A frame for ImageScanner; the first width*height bytes of data are read as 8-bit grey (Y800); the format name is not checked.
public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
