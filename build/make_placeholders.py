#!/usr/bin/env python3
"""Writes the placeholder images that app_config.json names: one solid square each, in its own
colour (the store picture, a frame and a text background)."""
import os
import struct
import zlib

root = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
IMAGES = {
    "src/main/assets/images/placeholder_store.png": (0x1E, 0x88, 0xE5),
    "src/main/res/drawable/placeholder_frame.png": (0x8D, 0x6E, 0x63),
    "src/main/res/drawable/placeholder_text_bg.png": (0xFD, 0xD8, 0x35),
}
SIZE = 32


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


for path, rgb in IMAGES.items():
    rows = (b"\0" + bytes(rgb) * SIZE) * SIZE
    png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", SIZE, SIZE, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
    with open(os.path.join(root, path), "wb") as f:
        f.write(png)
    print("%s: %d bytes" % (path, len(png)))
