/*
 * Tests SpriteFont wrapping and measuring on a small inline font, and animation timing on entries
 * cut from the game's resource packs. A headless emulator is started once, then the shared font is
 * loaded for the text tests, while each animation check builds its own SpriteFont from bytes that
 * entry() extracts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* The SpriteFont rules the screens rest on: wrapping, character widths and animation timing. */
public class SpriteFontTest {

    /**
     * Space, '#', '~' and lower case are not in it.
     */
    private static final String MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,?";

    private static SpriteFont font;

    @BeforeClass
    public static void bootEmulator() {
        // Fonts and images need the emulator's device; no MIDlet is started.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        font = new SpriteFont(MAP);
        // A font entry: kind 1, Font.STYLE_PLAIN, Font.SIZE_SMALL, top 0, one palette, white.
        font.load(new byte[] {1, 0, 8, 0, 1, -1, -1, -1, 0}, 0);
    }

    @Test
    public void wrappedLinesFitTheWidth() {
        String text = "WHICH OF THESE ANIMALS CAN SLEEP STANDING UP WITHOUT FALLING OVER?";
        // Rejoining with single spaces must rebuild the text, so each break drops exactly one
        // space, and every line measures at most 80.
        String[] lines = font.wrapText(text, 80);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 80);
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void lineBreaksAndEmptyLinesAreKept() {
        // Each newline ends a line, so a double or trailing one yields an empty line, and empty
        // text still yields one line.
        assertArrayEquals(new String[] {"AB", "", "CD", ""}, font.wrapText("AB\n\nCD\n", 240));
        assertArrayEquals(new String[] {""}, font.wrapText("", 240));
    }

    @Test
    public void wordWiderThanTheLineIsCut() {
        String[] lines = font.wrapText("MMMMMMMMMMMMMMMMMMMM", 30);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i].length() > 0);
            joined.append(lines[i]);
        }
        assertEquals("MMMMMMMMMMMMMMMMMMMM", joined.toString());
        // At width 0 each line still takes one character, so twenty characters give twenty lines.
        assertEquals(20, font.wrapText("MMMMMMMMMMMMMMMMMMMM", 0).length);
    }

    @Test
    public void unmappedCharactersAdvanceLikeASpace() {
        // Unmapped characters advance by a space's width, and lower case measures as upper case.
        int space = font.stringWidth(" ");
        assertTrue(space > 0);
        assertEquals(space, font.stringWidth("#"));
        assertEquals(font.stringWidth("ABC"), font.stringWidth("abc"));
        assertEquals(font.stringWidth("A") + space + font.stringWidth("B"), font.stringWidth("A~B"));
        assertTrue(font.stringWidth("W") > 0);
    }

    @Test
    public void loopedAnimationsHaveTimedFramesAndADummyLastFrame() throws Exception {
        // {pack, entry, animation}: the looping animations, whose last frame is never shown.
        Object[][] looped = {{"/s", 2, 1}, {"/mob", 1, 1}, {"/mob", 2, 0}};
        for (int i = 0; i < looped.length; i++) {
            SpriteFont sprite = new SpriteFont(null);
            sprite.load(entry((String) looped[i][0], ((Integer) looped[i][1]).intValue()), 0);
            int anim = ((Integer) looped[i][2]).intValue();
            // The count includes the dummy frame, and every frame, the dummy too, must have a
            // positive duration.
            int count = sprite.getFrameCount(anim);
            assertTrue(looped[i][0] + " needs a shown frame and a dummy one", count >= 2);
            for (int f = 0; f < count; f++) {
                assertTrue(sprite.getFrameDuration(anim, f) > 0);
            }
        }
    }

    /** Entry i of a library pack: u16 LE N, N x u32 LE offsets, then the data. */
    private static byte[] entry(String pack, int i) throws Exception {
        InputStream in = SpriteFontTest.class.getResourceAsStream(pack);
        byte[] all = new byte[in.available()];
        new DataInputStream(in).readFully(all);
        in.close();
        // Data starts after the count and the N offsets, e.g. N = 3 gives 14; entry i runs from
        // offset i to offset i + 1, counted from there.
        int start = 2 + 4 * (all[0] & 0xFF | (all[1] & 0xFF) << 8);
        byte[] data = new byte[le32(all, 2 + 4 * i + 4) - le32(all, 2 + 4 * i)];
        System.arraycopy(all, start + le32(all, 2 + 4 * i), data, 0, data.length);
        return data;
    }

    private static int le32(byte[] b, int p) {
        // Reads little-endian; masking each byte with 0xFF stops its sign from spreading into the
        // higher bits.
        return b[p] & 0xFF | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
    }
}
