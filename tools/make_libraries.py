#!/usr/bin/env python3
"""Writes the placeholder resources: library packs, PNG images and silent sounds.

Usage: python3 tools/make_libraries.py   (writes into src/main/resources)

Library pack: u16 N, N x u32 offsets (N = entries + 1, offsets[0] = 0), then the entries.
Entry format (read by SpriteFont.load), all little-endian:
  image sprite: u8 0, u16 F, F x (u16 w, u16 h, s16 ox, s16 oy, u32 fill ARGB, u32 border ARGB),
                u16 A, A x (u16 n, n x (u16 frame, u16 ms))
  font:         u8 1, u8 style, u8 size (MIDP Font constants), s8 top (added to y where a
                character is drawn), u8 P, P x u32 RGB
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

NONE = (8, 8, 0, 0, 0, 0)  # an unused frame: nothing is drawn


def box(w, h, ox, oy, fill=0, border=0):
    return (w, h, ox, oy, fill, border)


def centred(w, h, fill=0, border=0):
    return box(w, h, -(w // 2), -(h // 2), fill, border)


def screen(rgb):
    """An opaque full-screen background, drawn at (120, 160)."""
    return centred(240, 320, 0xFF000000 | rgb, 0xFF000000 | (rgb * 2 & 0xFFFFFF))


def sprite(count, frames, anims):
    """count frames, NONE unless given in frames {index: frame}; anims = list of [(frame, ms)]."""
    data = struct.pack('<BH', 0, count)
    for i in range(count):
        data += struct.pack('<HHhhII', *frames.get(i, NONE))
    data += struct.pack('<H', len(anims))
    for anim in anims:
        data += struct.pack('<H', len(anim))
        for frame, ms in anim:
            data += struct.pack('<HH', frame, ms)
    return data


def anim(frames, ms=150):
    return [(f, ms) for f in frames]


PLAIN, BOLD = 0, 1
SMALL, MEDIUM = 8, 0


def font(style, size, colours, top=0):
    data = struct.pack('<BBBbB', 1, style, size, top, len(colours))
    for c in colours:
        data += struct.pack('<I', c)
    return data


def pack(name, entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    data = struct.pack('<H', len(offsets)) + b''.join(struct.pack('<I', o) for o in offsets)
    write(name, data + b''.join(entries))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, pixel):
    """pixel(x, y) -> (r, g, b, a)"""
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def plain_png(name, w, h, fill, border):
    png(name, w, h, lambda x, y: border if x in (0, w - 1) or y in (0, h - 1) else fill)


WHITE, YELLOW, GREEN, RED, CYAN, GREY = 0xFFFFFFFF, 0xFFFFD040, 0xFF40E040, 0xFFFF5050, 0xFF40C0FF, 0xFF808080
DARK = 0xC0102040  # translucent dark panel


def make_s():
    logo = {i: centred(40 + 20 * i, 20 + 10 * i, 0xFF203060 + 0x080808 * i, WHITE) for i in range(8)}
    logo[8] = screen(0x101830)
    s1 = {0: screen(0x181028), 1: centred(20, 10, 0, WHITE), 2: centred(124, 5, 0, WHITE)}
    s2 = {i: centred(40, 20, 0, GREY) for i in range(26)}
    s2[20] = screen(0x102018)
    s2[25] = screen(0x201810)
    return [sprite(9, logo, [anim(range(9))]),
            sprite(3, s1, []),
            sprite(26, s2, [anim([20, 25], 300), anim([20, 20, 20], 500)])]


def make_menu():
    frames = {0: centred(200, 150, DARK, WHITE), 1: centred(20, 10, 0, GREY),
              2: centred(220, 230, DARK, WHITE), 3: box(8, 10, 0, 0, YELLOW),
              4: centred(20, 10, 0, GREY), 5: box(8, 8, 0, 0, YELLOW), 6: box(8, 8, 0, 0, YELLOW)}
    return [sprite(7, frames, [])]


def make_mob():
    # /mob 0: the studio and the mob members in 20x24 cells drawn from their top-left corner.
    scene = {0: screen(0x0C0C20), 24: box(240, 24, -120, 0, 0xFF182848, WHITE)}
    for i in range(1, 21):  # slot bases: hit 1-5, popped 6-10, dead 11-15, idle 16-20
        scene[i] = box(20, 3, 0, 21, [RED, YELLOW, GREY, 0xFF4060A0][(i - 1) // 5])
    for i in range(25, 81):
        scene[i] = box(12, 16, 4, 4, 0xFFB08060, 0xFF604030)  # member
        scene[i + 56] = box(12, 5, 4, 16, GREY)  # dead member
    for i in range(137, 167, 2):
        scene[i] = box(18, 22, 1, 1, 0, YELLOW)  # blinking highlight, every other frame empty
    for i in range(167, 182):
        scene[i] = box(8, 8, 6, 0, 0x80FFFFA0)  # spotlight icon
    # /mob 1: HUD and bottom panels.
    hud = {0: box(12, 12, 0, 0, 0, YELLOW), 73: box(36, 66, 0, 0, DARK, WHITE),
           54: box(110, 23, 0, 0, DARK, YELLOW), 57: box(110, 23, 0, 0, DARK, WHITE),
           91: box(240, 24, -120, 0, DARK, WHITE),
           98: box(140, 32, 0, 0, DARK, WHITE), 103: box(36, 32, 0, 0, DARK, WHITE)}
    for i in range(69, 73):
        hud[i] = box(36, 66, 0, 0, DARK, [RED, YELLOW, GREEN, CYAN][i - 69])
    for i in range(30, 35):  # the bottom bar growing, 34 = full bar, 33 = its lit variant
        hud[i] = box(48 * (i - 29), 30, -24 * (i - 29), 0, DARK, WHITE)
    hud[33] = box(240, 30, -120, 0, DARK, YELLOW)
    for i in (96, 97):
        hud[i] = box(140 * (i - 95) // 3, 32, 0, 0, DARK, WHITE)
    for i in (101, 102):
        hud[i] = box(12 * (i - 100), 32, 0, 0, DARK, WHITE)
    for i in range(105, 108):
        hud[i] = box(10, 8, 0, 0, [YELLOW, 0, YELLOW][i - 105])
    still = anim([0])
    hud_anims = [still, anim([34, 33, 34], 300), anim([32, 33, 34], 100), still,
                 anim(range(69, 74), 80), anim(range(30, 35), 80), still, still,
                 anim([54, 57, 54, 57, 54], 100), still, still,
                 anim([96, 97, 98], 100), anim([101, 102, 103], 100)]
    end = {0: centred(200, 40, DARK, YELLOW), 1: centred(200, 40, DARK, WHITE)}
    return [sprite(182, scene, []), sprite(108, hud, hud_anims),
            sprite(2, end, [anim([0, 1, 0], 400)])]


def make_d():
    blue = 0xFF4060C0
    edges = {0: box(8, 3, 0, 0, blue), 1: box(3, 8, 0, 0, blue), 2: box(6, 6, 0, 0, blue)}
    return [sprite(3, edges, [anim([0, 1, 2])]),
            sprite(1, {0: box(12, 10, 0, 0, WHITE, blue)}, [anim([0])])]


def make_host():
    # The host stands on (120, 200); each pose has its own border colour so animations show. No
    # fill, and above y 200, so the help labels drawn under the talking host stay readable.
    frames = {i: box(50, 100, -25, -100, 0, 0xFF000000 | (0x402010 + 0x141414 * i)) for i in range(11)}
    return [sprite(11, frames, [anim([2]), anim(range(1, 8)), anim([9, 10, 8, 9]), anim([0, 1, 2])])]


def make_qst():
    # 38 is repainted every frame of the question round, 0 only when the round redraws fully,
    # and the answer rows are not redrawn every frame: 38 is only the strip under the answers.
    q = {38: box(240, 20, -120, 140, 0xFF200C20), 0: box(240, 300, -120, -193, 0xFFC8D0E8, WHITE),
         1: box(180, 36, -90, 0, 0xFF203878, CYAN), 2: box(180, 36, -90, 0, 0xFF383838, RED),
         3: box(180, 36, -90, 0, 0xFF90E090, GREEN), 37: box(180, 36, -90, 0, DARK, WHITE),
         6: box(14, 14, -71, 4, 0xFF304080, WHITE), 7: box(14, 14, -71, 4, YELLOW, WHITE),
         30: box(186, 44, -93, 0, 0, GREEN), 76: box(170, 100, -85, -5, DARK, WHITE),
         86: box(160, 40, -80, 58, 0, GREY), 87: box(150, 14, -75, 60, 0, YELLOW),
         88: box(150, 14, -75, 74, 0, YELLOW)}
    for i in (34, 35, 36):  # letters A, B, C inside the discs
        q[i] = box(6, 8, -75, 5, WHITE)
    for i in range(8, 11):  # side lights, drawn at (0,190) and (221,190)
        q[i] = box(19, 60, 0, -30, 0, [YELLOW, CYAN, WHITE][i - 8])
    for i in range(11, 19):  # selection (11-14) and correct reveal (15-18) around an answer row
        q[i] = box(186, 44, -93, 0, 0, [YELLOW, WHITE, GREEN, WHITE][(i - 11) // 2])
    for i in range(40, 44):  # intro of the question panel
        q[i] = box(40 * (i - 39), 98, -20 * (i - 39), -119, 0, WHITE)
    for i in range(45, 48):
        q[i] = box(240, 8, -120, 48, 0, [GREY, WHITE, GREY][i - 45])
    qst0 = sprite(89, q, [anim([11, 12, 13, 14]), anim([15, 16, 17, 18]), anim([8, 9, 10, 9]),
                          anim([0]), anim(range(40, 44), 80), anim(range(45, 48))])
    # /qst 2: the pay table at (64,130), ten 20-px rows, $10,000 on top. The scene is redrawn under
    # it every frame, so each stepped frame is the ladder from the top down to the row reached:
    # rows 0..9 are stepped down to row 10 - selection.
    pay = {i: centred(20 * (i + 1), 40 * (i + 1), 0, GREY) for i in range(5)}
    pay[5] = centred(112, 204, DARK, WHITE)

    def down_to(r, fill, border):
        return box(108, 20 * (r + 1), -54, -100, fill, border)
    for j in range(10):
        pay[6 + j] = down_to(j, DARK, CYAN)
    for sel in range(1, 11):
        for k in range(10):
            pay[16 + 10 * (sel - 1) + k] = down_to(10 - sel, DARK, YELLOW if k % 2 == 1 else WHITE)
    pay_anims = [anim(range(6))] + [anim(range(16 + 10 * (s - 1), 26 + 10 * (s - 1)), 80) for s in range(1, 11)]
    return [qst0, b'', sprite(116, pay, pay_anims)]


def make_help():
    # /help 0: the compact question layout; markers at (5 + 78 * slot, 243).
    h = {0: box(240, 92, -120, -7, DARK, WHITE), 1: box(76, 50, 0, 0, 0x6040E040, GREEN),
         16: box(76, 50, 0, 0, 0, CYAN), 27: box(76, 50, 0, 0, 0, GREEN),
         28: box(76, 50, 0, 0, 0, YELLOW), 29: box(76, 50, 0, 0, 0x60FF5050, RED)}
    # /help 1: lifeline rows at (120, y); the label is drawn at y + 12.
    rows = {0: box(200, 30, -100, 4, DARK, WHITE), 1: box(200, 30, -100, 4, DARK, YELLOW),
            11: box(200, 30, -100, 4, 0xC0206020, GREEN)}
    return [sprite(30, h, [anim([28, 16, 28, 16]), anim([27, 1, 27, 1])]),
            sprite(12, rows, [anim([0]), anim([1, 11, 1, 11, 11], 120)])]


def make_fn():
    info = [0x102040, 0xFFE080, 0x40E040, 0xFF6060, 0x40C0FF, 0xFFFFFF]
    return [font(BOLD, MEDIUM, [0xFFFFFF]),  # 0 numbers
            font(PLAIN, SMALL, [0xFFFFFF]),  # 1 unused
            font(PLAIN, SMALL, [0xFFFFFF, 0xFFD040]),  # 2 small text
            font(BOLD, SMALL, [0xFFFFFF, 0xFF4040]),  # 3 buttons, money, timer
            font(BOLD, SMALL, [0xFFD040]),  # 4 buttons, other colour
            # 5 measures the text drawn with 6 and 8. drawWords puts 4 px between words, shifts
            # lines with a money word left and the words after it right, so the measure is wider.
            font(BOLD, MEDIUM, info),
            font(PLAIN, SMALL, info, -4),  # 6 questions, answers, dialogue
            font(BOLD, SMALL, [0xFFFFFF, 0xFFD040]),  # 7 labels, menus, soft keys
            # 8 money words, table titles. 6 and 8 are drawn 4 px higher, so that three lines 11 px
            # apart stay inside the host's box as the game's 7-px glyphs do.
            font(BOLD, SMALL, [0xD06000, 0xFFFF00], -4)]


def main():
    os.makedirs(OUT, exist_ok=True)
    pack('s', make_s())
    pack('fn', make_fn())
    pack('menu', make_menu())
    pack('mob', make_mob())
    pack('d', make_d())
    pack('host', make_host())
    pack('qst', make_qst())
    pack('help', make_help())

    plain_png('endemolLogo.png', 160, 80, (40, 60, 120, 255), (255, 255, 255, 255))
    plain_png('new.png', 30, 11, (220, 40, 40, 255), (255, 255, 255, 255))
    plain_png('Igm.png', 13, 9, (80, 80, 80, 255), (255, 255, 255, 255))
    plain_png('helpScreenSeperator.png', 240, 2, (160, 160, 160, 255), (160, 160, 160, 255))
    for name in 'ABC':
        plain_png('mobBubble%s.png' % name, 40, 24, (255, 255, 255, 255), (40, 40, 40, 255))

    def spot(x, y):
        d2 = (x - 24.5) ** 2 + (y - 24.5) ** 2
        return (255, 255, 200, max(0, int(120 * (1 - d2 / 625.0))))
    png('spotlite.png', 50, 50, spot)

    # Silent sounds: MIDI (one track, end of track only) or AMR (NO_DATA frames).
    loops = [0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1]
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
    amr = b'#!AMR\n' + b'\x7c' * 25
    for i, is_amr in enumerate(loops):
        write(str(i), amr if is_amr else midi)


if __name__ == '__main__':
    main()
