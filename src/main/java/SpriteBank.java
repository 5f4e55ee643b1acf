import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Art and animation of one sprite bank, read from the pack that MainGameCanvas.loadIndex opened
 * last. The bank's entries are first, first + stride, first + 2 * stride, and so on. The first one
 * holds the data: u8 palette count P; u8 animation count A, then A pairs of u8 frame count and u8
 * first frame (animTable); u16 big-endian frame count F, then F * 4 bytes (frameData: rect index,
 * ticks per frame with 0 holding, event tick, event value); u8 rect count R, then R * 6 signed
 * big-endian u16 values (frameRects: width, height, anchor x, anchor y, source x, source y). The
 * next P entries are PNG images of the same sheet, one per palette.
 */
final class SpriteBank
{
    static SpriteBank[] sprites;
    /**
     * One image per palette; null until loadFrames has run.
     */
    Image[] images;
    int index;
    /**
     * Palette used by drawFrame.
     */
    int palette;
    /**
     * Palette used by drawSprite.
     */
    int spritePalette;
    short[] animTable;
    byte[] frameData;
    short[] frameRects;

    SpriteBank(int n) {
        index = n;
    }

    /**
     * Area actors pass -1 and get no bank.
     */
    static final SpriteBank get(int n) {
        if (n < 0) {
            return null;
        }
        return sprites[n];
    }

    final void loadFrames(int first, int stride) {
        final byte[] data = MainGameCanvas.readEntry(first);
        int pos = 0;
        final int palettes = data[pos++] & 0xFF;
        animTable = new short[(data[pos++] & 0xFF) * 2];
        for (int i = 0; i < animTable.length; ++i) {
            animTable[i] = (short)(data[pos++] & 0xFF);
        }
        frameData = new byte[(((data[pos] & 0xFF) << 8) + (data[pos + 1] & 0xFF)) * 4];
        pos += 2;
        System.arraycopy(data, pos, frameData, 0, frameData.length);
        pos += frameData.length;
        frameRects = new short[(data[pos++] & 0xFF) * 6];
        for (int i = 0; i < frameRects.length; ++i) {
            frameRects[i] = (short)(((data[pos] & 0xFF) << 8) + (data[pos + 1] & 0xFF));
            pos += 2;
        }
        final Image[] loaded = new Image[palettes];
        for (int i = 0; i < palettes; ++i) {
            final byte[] png = MainGameCanvas.readEntry(first + (i + 1) * stride);
            loaded[i] = Image.createImage(png, 0, png.length);
        }
        index = first;
        images = loaded;
    }

    /**
     * Draws rect offset / 6 with its anchor at (x, y) in the palette that palette selects.
     * 0x1000000 mirrors it horizontally and 0x2000000 vertically, both about the anchor; other
     * flag bits are ignored.
     */
    final void drawFrame(Graphics g, int offset, int x, int y, int flags) {
        final int w = frameRects[offset];
        final int h = frameRects[offset + 1];
        int left = x - frameRects[offset + 2];
        int top = y - frameRects[offset + 3];
        int transform = Sprite.TRANS_NONE;
        if ((flags & 0x1000000) != 0) {
            left = x + frameRects[offset + 2] - w;
            transform = Sprite.TRANS_MIRROR;
        }
        if ((flags & 0x2000000) != 0) {
            top = y + frameRects[offset + 3] - h;
            transform = (transform == Sprite.TRANS_MIRROR) ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
        }
        final Image image = images[(palette < images.length) ? palette : 0];
        g.drawRegion(image, frameRects[offset + 4], frameRects[offset + 5], w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The same drawing as drawFrame, in the palette that spritePalette selects.
     */
    final void drawSprite(Graphics g, int offset, int x, int y, int flags) {
        final int saved = palette;
        palette = spritePalette;
        drawFrame(g, offset, x, y, flags);
        palette = saved;
    }
}
