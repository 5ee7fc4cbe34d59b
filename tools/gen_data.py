#!/usr/bin/python3
# Writes the game's data files into src/main/resources/: the packed data file (records at the offsets
# the program's keys name), the bitmap font inside it, and the text file. All art is blank
# placeholders. Needs python3-pil and xfonts-base (apt) to read an X11 bitmap font.
# Run: /usr/bin/python3 tools/gen_data.py   (output is the same on every run)
import gzip, os, struct, zlib
from PIL import PcfFontFile

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
DATA_FILE = 'x'                 # the loader's path names
TEXT_FILES = ['cUItext_' + lang for lang in ('en', 'fr', 'it', 'de', 'es')]
FONT = '/usr/share/fonts/X11/misc/5x7-ISO8859-1.pcf.gz'
RAW, PNG, SHEET = 2, 1, 11      # record types


def ints(*v):
    return struct.pack('>%di' % len(v), *v)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(pix, pal, clear=True):
    """8-bit indexed PNG in three parts: signature+IHDR, PLTE(+tRNS: index 0 clear), IDAT+IEND."""
    head = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', len(pix[0]), len(pix), 8, 3, 0, 0, 0))
    colours = chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in pal)) + (chunk(b'tRNS', b'\0') if clear else b'')
    body = chunk(b'IDAT', zlib.compress(b''.join(b'\0' + bytes(r) for r in pix), 9)) + chunk(b'IEND', b'')
    return head, colours, body


def image(w, h, c=0):
    return [bytearray([c] * w) for _ in range(h)]


def rect(pix, x, y, w, h, c):
    for j in range(y, y + h):
        for i in range(x, x + w):
            pix[j][i] = c
    return pix


def framed(w, h):               # splash, logo, about: a flat panel with a border
    return b''.join(png(rect(image(w, h, 1), 1, 1, w - 2, h - 2, 2), [0, 0x404040, 0xC0C0C0], False))


def tone(notes):
    """Nokia Smart Messaging ringing tone: tempo, then (note, duration) pairs; one pattern, no title."""
    bits = '00000010' + '0100101' + '0' + '0011101' + '001' + '0000' + '00000001'
    bits += '000' + '00' + '0000' + format(len(notes) + 1, '08b') + '100' + '01110'
    for n, d in notes:
        bits += '001' + format(n, '04b') + format(d, '03b') + '00'
    bits += '00000000'
    bits += '0' * (-len(bits) % 8)
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))


def font():
    """Type-11 frame sheet, 87 frames of 5x12 cells (8 apart) in rows of 16: ASCII 32..95, the 22 accented
    letters of Layout.glyphCodes, then a box for every other byte. White glyphs, black shadow."""
    codes = list(range(32, 96)) + [161, 180, 191, 192, 193, 196, 199, 200, 201, 202, 203, 204, 205, 206,
                                   209, 210, 211, 214, 217, 218, 220, 212]
    glyphs = PcfFontFile.PcfFontFile(gzip.open(FONT)).glyph
    pix = image(128, 72)
    table = [87]
    for k in range(87):
        x, y = (k % 16) * 8, (k // 16) * 12
        table += [x, y, 3 if k == 0 else 5, 12, 0, 0]   # 5 px a glyph (25 to a 128-px line), a narrow space
        if k == 86:
            rect(rect(pix, x, y + 4, 5, 5, 2), x + 1, y + 5, 3, 3, 0)
            continue
        g = glyphs[codes[k]][3]          # 5x7 cell, baseline at row 6: caps land on rows 3..8
        assert g.size == (5, 7) and glyphs[codes[k]][1][1] == -6
        for c, d in ((1, 1), (2, 0)):
            for j in range(7):
                for i in range(5):
                    if g.getpixel((i, j)):
                        pix[y + j + 3 + d][x + i + d] = c
    table = struct.pack('>%dh' % len(table), *table)
    return struct.pack('>i', len(table)) + table + b''.join(png(pix, [0, 0, 0xFFFFFF]))


def track_triggers(laps):       # (segment, value) pairs: a few curves, a low hill, then a sentinel never reached
    t = []
    for k, v in ((1, 30), (2, 0), (3, -50), (4, 0), (5, 30), (6, 0), (7, 3000)):
        t += [laps * k // 8, v]
    return ints(*(t + [32767, 0]))


def flat(w, h, colour):         # a blank placeholder image: one flat colour
    return b''.join(png(image(w, h, 1), [0, colour]))


def records():
    """(key, type, payload) for every record; keys are (offset << 32) | id."""
    road = b''.join(ints(*([0x707070] * 16 + [0x606060] * 16)) + bytes(128) for _ in range(8))  # 8 colour tables: grey stripes
    perspective = ints(*[max(0, 2640 // (490 - k) - 10) for k in range(233, 469)])
    laps = [138, 142, 144, 170, 118, 141, 149, 173, 158]
    trig = [83730442881071, 85628282471663, 88037336537176, 90309204216476, 92681201819885,
            94714619736622, 96814796627430, 98813167257028, 100946684585250]
    outline = [102842619489990, 104185231059155, 105493870416911, 106631192989910, 108253008875169,
               109526179036467, 110871132283323, 112043018030708, 113320590761396]
    recs = [(21057994471, SHEET, font()),
            (66447098526442, PNG, flat(128, 24, 0x506080)), (71541574549574, PNG, flat(128, 24, 0x408040)),
            (75231378884406, PNG, flat(128, 24, 0x806040)),
            (79639278889835, RAW, perspective),
            (114629504566655, RAW, ints(2)),
            (115717915218543, RAW, tone([(1, 3), (5, 3), (8, 3), (5, 3), (1, 2), (0, 3), (8, 2)])),
            (116176999923499, PNG, framed(96, 24)),
            (119105002767202, PNG, framed(64, 32)), (124290137837286, PNG, framed(64, 32)),
            (156116966288382, PNG, flat(44, 11, 0xFFFFFF)),      # 4 arrow frames of 11x11
            (157156799422727, PNG, framed(64, 32)),
            (163384139059023, PNG, flat(40, 22, 0xFFD000)),      # 2 turn-sign frames of 20x22
            (164603358225196, PNG, flat(16, 16, 0xFFD000)),
            (167572637788152, RAW, road)]
    recs += [(k, RAW, track_triggers(n)) for k, n in zip(trig, laps)]
    recs += [(k, RAW, ints(0, 0, 100, 0, 100, 60, 0, 60, 0, 0)) for k in outline]
    # Car images (GameView.carHeaderIds/carBodyIds, shared by all cars): a palette record and per
    # image a body record (IDAT+IEND then the PNG's first 33 bytes), joined by loadImage(header, body).
    recs.append((214748364801001, RAW, png(image(1, 1), [0, 0x101010, 0xD02020, 0x681010, 0x90C0F0, 0xFF0000])[1]))
    head, _, tail = png(image(32, 20, 2), [0])                          # one flat 32x20 body for all three
    recs += [(key, RAW, tail + head) for key in (219043332097002, 223338299393003, 227633266689004)]
    return recs


def data_file(recs):
    recs = sorted(recs)
    out = bytearray(4)
    for key, kind, payload in recs:
        at, id = key >> 32, key & 0xFFFFFFFF
        assert at >= len(out) and (kind != PNG or len(payload) <= 5120), hex(id)
        out += bytes(at - len(out)) + struct.pack('>IIB', len(payload), id, kind) + payload
    return bytes(out)


def text():
    """149 placeholders L<i>, little-endian length first; markers kept where the code needs them."""
    s = ['L%d' % i for i in range(149)]
    for i in (24, 37, 84, 85, 86, 117):     # 37: GroupTable's footer that takes a car name
        s[i] += ' #'
    for i in (116, 120):
        s[i] += ' # #'
    for i in (133, 134, 135, 136, 147):
        s[i] += '|'
    s[39] = '39'
    s[127] = 'L127 $|#|'
    return b''.join(struct.pack('<H', len(t)) + t.encode('latin-1') for t in s)


if __name__ == '__main__':
    recs = records()
    with open(os.path.join(OUT, DATA_FILE), 'wb') as f:
        f.write(data_file(recs))
    for name in TEXT_FILES:
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(text())
    for key, kind, payload in sorted(recs):
        print('%dL  offset %5d  id 0x%08x  type %2d  %5d bytes' % (key, key >> 32, key & 0xFFFFFFFF, kind, len(payload)))
