#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (a filled rectangle) in one colour.
usage: placeholder.py OUT.png RRGGBB [WIDTH HEIGHT]"""
import struct, sys, zlib

out, colour = sys.argv[1], bytes.fromhex(sys.argv[2])
w, h = (int(sys.argv[3]), int(sys.argv[4])) if len(sys.argv) > 4 else (48, 48)
row = b"\0" + colour * w
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
    + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b"")
open(out, "wb").write(png)
