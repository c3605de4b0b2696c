#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (a filled rectangle) in one colour.
With a WORD, the rectangle carries that word centred (ImageMagick's convert and the CJK font of
fonts-wqy-microhei draw it; only needed when remaking such a PNG), in TEXTRRGGBB (default 212121).
usage: placeholder.py OUT.png RRGGBB [WIDTH HEIGHT [WORD [TEXTRRGGBB]]]"""
import struct, subprocess, sys, zlib

out, colour = sys.argv[1], bytes.fromhex(sys.argv[2])
w, h = (int(sys.argv[3]), int(sys.argv[4])) if len(sys.argv) > 4 else (48, 48)
if len(sys.argv) > 5:
    word, text = sys.argv[5], sys.argv[6] if len(sys.argv) > 6 else "212121"
    size = min(h * 0.55, w * 0.9 / len(word))  # CJK glyphs are square: the word fits both ways
    subprocess.run(["convert", "-size", f"{w}x{h}", "xc:#" + sys.argv[2], "-gravity", "center",
                    "-font", "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc", "-pointsize", f"{size:.1f}",
                    "-fill", "#" + text, "-annotate", "+0+0", word, "-strip", "PNG24:" + out], check=True)
    sys.exit()
row = b"\0" + colour * w
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
    + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b"")
open(out, "wb").write(png)
