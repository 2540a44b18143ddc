#!/usr/bin/env python3
"""Makes the placeholder art and sounds of src/main/res from the names in R.java.

Run from the repository root:  python3 tools/make_placeholders.py

- res/drawable/<name>.png for every R.drawable: one solid square each, coloured by kind
  (textures are square powers of two; shadow and light maps white; sprite sheets show their grid;
  button states in colours that tell them apart; image buttons carry a word). A drawable written
  by hand as XML (button_bg.xml, the selector over the button states) is left alone.
- res/raw/<name>.wav for every sound, song and the splash sound: a short tone
  (8 kHz mono 8-bit; 0.2 s for effects, 1 s for songs).
- res/raw/<name>.bin, an empty stand-in, for every other R.raw (levels, models) that has no file
  yet; a file already there under that name (any extension) is never touched.
Standard library only (zlib + struct PNG writer, wave).
"""
import math
import os
import re
import struct
import wave
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/com/zalretra/deadlychambers/R.java')
RES = os.path.join(ROOT, 'src/main/res')


def r_names(kind):
    src = open(R_JAVA).read()
    block = re.search(r'class ' + kind + r'\s*\{(.*?)\}', src, re.S).group(1)
    return re.findall(r'int (\w+)\s*=', block)


def png(path, w, h, pixel):
    """pixel(x, y) -> (r, g, b, a)"""
    rows = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


# A 5x7 font for the few words drawn on images (rows top to bottom, 5 bits each).
FONT = {
    'A': [14, 17, 17, 31, 17, 17, 17], 'E': [31, 16, 16, 30, 16, 16, 31], 'G': [14, 17, 16, 23, 17, 17, 15],
    'M': [17, 27, 21, 21, 17, 17, 17],
}


def word_pixels(word, w, h, scale):
    """Set of (x, y) covered by word, centred in a w x h image."""
    tw, th = (len(word) * 6 - 1) * scale, 7 * scale
    ox, oy = (w - tw) // 2, (h - th) // 2
    pts = set()
    for i, ch in enumerate(word):
        for row, bits in enumerate(FONT[ch]):
            for col in range(5):
                if bits & (16 >> col):
                    for dy in range(scale):
                        for dx in range(scale):
                            pts.add((ox + (i * 6 + col) * scale + dx, oy + row * scale + dy))
    return pts


# Sprite sheets: rows x columns, as the renderers split them.
GRIDS = {'fire_tex': 3, 'rpg_explosion_tex': 4, 'plasma_explosion_tex': 2, 'bullet_hits_tex': 2}

COLOURS = [  # (name pattern, colour), first match wins
    (r'shadowmap|lightmap', (255, 255, 255)),
    (r'^button_normal$', (40, 60, 120)), (r'^button_pressed$', (200, 120, 20)),
    (r'^button_selected$', (40, 130, 200)), (r'^button_disabled$', (90, 90, 90)),
    (r'boss_door|drawdoor', (140, 30, 30)), (r'door', (120, 80, 40)),
    (r'skybox', (110, 170, 230)), (r'portal_inside', (60, 200, 220)), (r'portal_outside', (80, 40, 160)),
    (r'^dungeon_tex', (110, 100, 90)), (r'^corridors_tex', (100, 100, 120)), (r'^garden_tex', (70, 130, 60)),
    (r'^castle_tex', (150, 140, 120)), (r'^tower_tex', (120, 110, 140)),
    (r'^monster1', (60, 160, 60)), (r'^monster2', (100, 160, 40)), (r'^monster3', (40, 140, 110)),
    (r'^monster5', (140, 170, 50)), (r'^monster6', (30, 110, 60)),
    (r'boss', (150, 40, 150)), (r'^pat_skin', (50, 90, 200)),
    (r'^wep_', (70, 70, 80)),
    (r'^bullet', (240, 210, 60)), (r'^laser', (240, 40, 40)), (r'^plasma', (60, 220, 240)),
    (r'^bubble', (240, 130, 200)), (r'^fire', (250, 130, 20)), (r'^rpg', (240, 100, 30)),
    (r'^smoke', (160, 160, 160)), (r'^materialize', (180, 120, 255)), (r'^gloworb', (255, 240, 150)),
    (r'heath_item|health', (220, 30, 30)), (r'key', (230, 200, 40)), (r'weapon_pickup', (60, 240, 60)),
    (r'mapicon', (250, 250, 120)), (r'^hud|text_bg|game_button|loading|story', (50, 50, 70)),
    (r'^ico_|^icon$', (200, 160, 40)), (r'^other_', (40, 100, 60)),
    (r'how_to_play_js1', (150, 90, 200)), (r'how_to_play_multi', (40, 170, 170)), (r'how_to_play_single', (170, 170, 60)),
    (r'splash', (200, 60, 40)), (r'menu_dc_logo', (220, 180, 40)), (r'menu_bg', (20, 20, 30)),
]


# Kept exact: white maps (the shadow map's green channel is the light) and the button states.
EXACT = re.compile(r'shadowmap|lightmap|^button_')


def colour(name):
    for pat, c in COLOURS:
        if re.search(pat, name):
            break
    else:
        c = (128, 128, 128)
    if EXACT.search(name):
        return c
    # things of one kind get a shade of their own (-24..+24 a channel, from the name)
    h = zlib.crc32(name.encode())
    return tuple(max(0, min(255, v + (h >> (8 * i)) % 49 - 24)) for i, v in enumerate(c))


def make_drawables():
    d = os.path.join(RES, 'drawable')
    os.makedirs(d, exist_ok=True)
    for name in r_names('drawable'):
        if os.path.exists(os.path.join(d, name + '.xml')):
            continue  # written by hand (button_bg: the selector over the button states)
        r, g, b = colour(name)
        size = 128 if name in ('bpg_splash_300', 'menu_dc_logo') else 64
        mark = set()
        if name.startswith('other_'):
            mark = word_pixels('GAME', size, size, 2)
        n = GRIDS.get(name)

        def pixel(x, y, r=r, g=g, b=b, n=n, mark=mark):
            if (x, y) in mark:
                return (255, 255, 255, 255)
            if n and (x * n // size != (x + 1) * n // size or y * n // size != (y + 1) * n // size):
                return (40, 20, 0, 255)  # the line between two cells of the sheet
            return (r, g, b, 255)
        png(os.path.join(d, name + '.png'), size, size, pixel)


def tone(path, seconds, freq):
    rate = 8000
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / rate))
                            for i in range(int(rate * seconds))))


SOUND = re.compile(r'_sound(_\d+)?$|_song(_\d+)?$|_splash$|^player_|^concrete_|^explosion$|^portal$')


def make_raw():
    d = os.path.join(RES, 'raw')
    os.makedirs(d, exist_ok=True)
    for i, name in enumerate(r_names('raw')):
        if SOUND.search(name):
            song = re.search(r'_song', name)
            tone(os.path.join(d, name + '.wav'), 1.0 if song else 0.2, 220 + 20 * (i % 30))
        elif not any(os.path.splitext(f)[0] == name for f in os.listdir(d)):
            open(os.path.join(d, name + '.bin'), 'wb').close()


if __name__ == '__main__':
    make_drawables()
    make_raw()
