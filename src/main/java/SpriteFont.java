/*
 * SpriteFont: one library entry, either an image sprite (frames and animations) or a font.
 *
 * Entry format, all numbers little-endian (written by tools/make_libraries.py):
 *   u8 kind                      0 = image sprite, 1 = font
 *   image sprite:
 *     u16 F, then F frames       u16 w, u16 h, s16 ox, s16 oy, u32 fill ARGB, u32 border ARGB
 *                                (the frame box is drawn at (x+ox, y+oy); alpha 0 = not drawn)
 *     u16 A, then A animations   u16 n, then n x (u16 frame, u16 duration in ms)
 *   font (glyph i is charMap.charAt(i), drawn with the MIDP device font):
 *     u8 style, u8 size          javax.microedition.lcdui.Font constants
 *     s8 top                     added to y where a character is drawn: the device font's glyphs
 *                                start lower than a bitmap font's, whose top is at y
 *     u8 P, then P x u32 RGB     text colour of each palette
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFont {

    /** [palette][frame]; the game sets it to null to free memory, after which nothing is drawn. */
    public Image[][] frameImages;

    private String charMap;
    private Font font;
    private int top;
    private int[] colors;
    private int palette;

    private int[] frameW;
    private int[] frameH;
    private int[] frameX;
    private int[] frameY;
    private int[][] animFrames;
    private int[][] animMillis;

    private byte[] data;
    private int pos;

    public SpriteFont(String charMap) {
        this.charMap = charMap;
    }

    public void load(byte[] data, int frameCount) {
        this.data = data;
        pos = 0;
        if (u8() == 1) {
            int style = u8();
            int size = u8();
            font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
            top = (byte) u8();
            colors = new int[u8()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = u32() & 0xFFFFFF;
            }
            frameImages = new Image[colors.length][0];
        } else {
            loadFrames();
            animFrames = new int[u16()][];
            animMillis = new int[animFrames.length][];
            for (int a = 0; a < animFrames.length; a++) {
                int n = u16();
                animFrames[a] = new int[n];
                animMillis[a] = new int[n];
                for (int i = 0; i < n; i++) {
                    animFrames[a][i] = u16();
                    animMillis[a][i] = u16();
                }
            }
        }
        this.data = null;
    }

    private void loadFrames() {
        int count = u16();
        frameW = new int[count];
        frameH = new int[count];
        frameX = new int[count];
        frameY = new int[count];
        frameImages = new Image[1][count];
        // Frames with the same look share one image.
        Vector keys = new Vector();
        Vector images = new Vector();
        for (int f = 0; f < count; f++) {
            int w = u16();
            int h = u16();
            frameX[f] = (short) u16();
            frameY[f] = (short) u16();
            int fill = u32();
            int border = u32();
            frameW[f] = w;
            frameH[f] = h;
            if (w == 0 || h == 0 || ((fill | border) >>> 24) == 0) {
                continue;
            }
            String key = w + " " + h + " " + fill + " " + border;
            int k = keys.indexOf(key);
            if (k < 0) {
                int[] rgb = new int[w * h];
                for (int i = 0; i < rgb.length; i++) {
                    int px = i % w;
                    int py = i / w;
                    boolean edge = px == 0 || py == 0 || px == w - 1 || py == h - 1;
                    rgb[i] = edge && (border >>> 24) != 0 ? border : fill;
                }
                keys.addElement(key);
                images.addElement(Image.createRGBImage(rgb, w, h, true));
                k = keys.size() - 1;
            }
            frameImages[0][f] = (Image) images.elementAt(k);
        }
    }

    private int u8() {
        return data[pos++] & 0xFF;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private int u32() {
        return u16() | (u16() << 16);
    }

    public void paintFrame(Graphics g, int frame, int x, int y, int flags, int p6, int anchor) {
        if (frameImages == null || frameW == null || frame < 0 || frame >= frameW.length) {
            return;
        }
        Image img = frameImages[0][frame];
        if (img == null) {
            return;
        }
        int w = frameW[frame];
        int h = frameH[frame];
        int transform = Sprite.TRANS_NONE;
        if ((flags & 3) == 1) {
            transform = Sprite.TRANS_MIRROR;
        } else if ((flags & 3) == 2) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        } else if ((flags & 3) == 3) {
            transform = Sprite.TRANS_ROT180;
        }
        if (anchor == 0) {
            // The own offset, mirrored about x and/or y with the flags.
            x = (flags & 1) != 0 ? x - frameX[frame] - w : x + frameX[frame];
            y = (flags & 2) != 0 ? y - frameY[frame] - h : y + frameY[frame];
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(img, 0, 0, w, h, transform, x, y, anchor);
    }

    public void paintFrame(Graphics g, int anim, int animFrame, int x, int y, int flags, int p7, int p8) {
        if (animFrames == null || anim < 0 || anim >= animFrames.length
                || animFrame < 0 || animFrame >= animFrames[anim].length) {
            return;
        }
        paintFrame(g, animFrames[anim][animFrame], x, y, flags, 0, p8);
    }

    public int getFrameCount(int anim) {
        return animFrames[anim].length;
    }

    public int getFrameDuration(int anim, int animFrame) {
        return animMillis[anim][animFrame];
    }

    public int frameWidth(int frame) {
        return frameW[frame];
    }

    public int frameHeight(int frame) {
        return frameH[frame];
    }

    /** The character drawn for c, or -1 when c only advances like a space. */
    private int glyph(char c) {
        int i = charMap.indexOf(c);
        if (i < 0) {
            i = charMap.indexOf(Character.toUpperCase(c));
        }
        return i < 0 ? -1 : charMap.charAt(i);
    }

    private int advance(int glyph) {
        return font.charWidth(glyph < 0 ? ' ' : (char) glyph);
    }

    public void drawString(Graphics g, String s, int x, int y) {
        if (frameImages == null || s == null) {
            return;
        }
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setColor(colors[palette >= 0 && palette < colors.length ? palette : 0]);
        g.setFont(font);
        for (int i = 0; i < s.length(); i++) {
            int c = glyph(s.charAt(i));
            if (c >= 0) {
                g.drawChar((char) c, x, y + top, Graphics.TOP | Graphics.LEFT);
            }
            x += advance(c);
        }
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += advance(glyph(s.charAt(i)));
        }
        return w;
    }

    public String[] wrapText(String s, int width) {
        Vector lines = new Vector();
        if (s == null) {
            s = "";
        }
        int start = 0;
        while (true) {
            int end = s.indexOf('\n', start);
            wrapLine(s.substring(start, end < 0 ? s.length() : end), width, lines);
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Adds the lines of one paragraph (no '\n'), at least one. */
    private void wrapLine(String s, int width, Vector lines) {
        int before = lines.size();
        String line = "";
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == ' ') {
                i++;
                continue;
            }
            int end = s.indexOf(' ', i);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(i, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (stringWidth(joined) <= width) {
                line = joined;
                i = end;
            } else if (line.length() > 0) {
                lines.addElement(line);
                line = "";
            } else {
                // A word wider than the line: cut it, at least one character per line.
                int n = 1;
                while (n < word.length() && stringWidth(word.substring(0, n + 1)) <= width) {
                    n++;
                }
                lines.addElement(word.substring(0, n));
                i += n;
            }
        }
        if (line.length() > 0 || lines.size() == before) {
            lines.addElement(line);
        }
    }

    public void setPalette(int p) {
        palette = p;
    }

    public void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int lineHeight, int anchor) {
        String[] lines = wrapText(s, w);
        int pitch = lineHeight > 0 ? lineHeight : font.getHeight();
        int height = (lines.length - 1) * pitch + font.getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (h - height) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += h - height;
        }
        for (int i = 0; i < lines.length; i++) {
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lx += (w - stringWidth(lines[i])) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx += w - stringWidth(lines[i]);
            }
            drawString(g, lines[i], lx, y + i * pitch);
        }
    }
}
