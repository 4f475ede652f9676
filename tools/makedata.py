#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: the maps, animation banks, quest table and
fee point, and the placeholder images (plain PNG through zlib, no PIL). The texts (*.txt) are kept by hand.

Run from anywhere: python3 tools/makedata.py
"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# 3x5 pixel digits, for numbered placeholder rows
DIGITS = ["111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
          "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"]


def png(name, w, h, pixel):
    """pixel(x, y) -> (r, g, b, a)"""
    rows = b"".join(b"\0" + b"".join(struct.pack("4B", *pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
    with open(os.path.join(RES, name + ".png"), "wb") as f:
        f.write(data)


def solid(rgba):
    return lambda x, y: rgba


def number_at(n, x0, y0, scale=1):
    """a test: is (x, y) on the digits of n drawn from (x0, y0)?"""
    s = str(n)

    def on(x, y):
        i = (x - x0) // (4 * scale)
        if i < 0 or i >= len(s) or y < y0 or y >= y0 + 5 * scale or (x - x0) % (4 * scale) >= 3 * scale:
            return False
        col, row = ((x - x0) % (4 * scale)) // scale, (y - y0) // scale
        return DIGITS[int(s[i])][row * 3 + col] == "1"
    return on


def numbered_rows(w, h, row_h):
    """one bar per row, each with its 1-based row number"""
    def pixel(x, y):
        r = y // row_h
        if y % row_h in (0, row_h - 1):
            return (0, 0, 0, 0)
        if number_at(r + 1, w // 2 - 4, r * row_h + 3, 2)(x, y):
            return (255, 255, 255, 255)
        return (40, 90, 160, 255)
    return pixel


def arrow(w, h, left):
    def pixel(x, y):
        d = abs(y - h // 2)
        inside = x >= d * w // (h // 2 + 1) if left else (w - 1 - x) >= d * w // (h // 2 + 1)
        return (255, 200, 0, 255) if inside else (0, 0, 0, 0)
    return pixel


# ---- animation banks (Animator): /anim/N.bin + /anim/N.png --------------------------------------
# N.bin, big-endian: s16 action count; per action s16 frame count, then per frame 20 s16:
#   image region x y w h, region top-left relative to the foot point (facing right) ox oy,
#   duration (ticks), dx dy (step per tick), step (acceleration), attack type, hit level,
#   attack box l t r b, body box l t r b (relative to the foot point, facing right; l >= r = none).
# An action with no frames (or beyond the count) uses Animator's built-in standing frame.
BODY = (-10, -40, 10, 0)
NOBOX = (0, 0, 0, 0)


def frame(region, dur=3, dx=0, dy=0, step=0, atype=0, level=0, attack=NOBOX, body=BODY):
    x, y, w, h, ox, oy = region
    return (x, y, w, h, ox, oy, dur, dx, dy, step, atype, level) + tuple(attack) + tuple(body)


def action(n, region, attack_at=(), atype=0, level=2, attack=(5, -35, 40, -5), **kw):
    """n frames; frames listed in attack_at carry the attack box"""
    return [frame(region, atype=atype if i in attack_at else 0, level=level if i in attack_at else 0,
                  attack=attack if i in attack_at else NOBOX, **kw) for i in range(n)]


def write_bank(bank, actions, width, height, pixel):
    os.makedirs(os.path.join(RES, "anim"), exist_ok=True)
    out = struct.pack(">h", len(actions))
    for frames in actions:
        out += struct.pack(">h", len(frames))
        for f in frames:
            out += struct.pack(">20h", *f)
    with open(os.path.join(RES, "anim", "%d.bin" % bank), "wb") as f:
        f.write(out)
    png("anim/%d" % bank, width, height, pixel)


def figure(color):
    """48x40 sheet: standing figure at x 0..19, attacking figure (with a blade) at x 20..47"""
    def pixel(x, y):
        body = (4 <= x % 20 <= 15 and 12 <= y) or (6 <= x % 20 <= 13 and 2 <= y < 12)
        if x < 20 and body:
            return color
        if x >= 20 and (4 <= x - 20 <= 15 and (12 <= y or 6 <= x - 20 <= 13 and 2 <= y)):
            return color
        if x >= 36 and 18 <= y <= 20:
            return (230, 230, 230, 255)
        return (0, 0, 0, 0)
    return pixel


STAND = (0, 0, 20, 40, -10, -40)
STRIKE = (20, 0, 28, 40, -10, -40)


def fighter(count, moves, attacks, knock, launch=(), stills=()):
    """moves: {action: dx}; attacks: {action: (type, frames)}; knock: {action: dx}"""
    acts = []
    for a in range(count):
        if a in attacks:
            t, n = attacks[a]
            acts.append(action(n, STRIKE, attack_at=(1, 2) if n > 3 else (1,), atype=t))
        elif a in moves:
            acts.append(action(4, STAND, dx=moves[a], dy=max(1, moves[a] // 2)))
        elif a in launch:
            acts.append(action(6, STAND, dx=-2, dy=-8, step=2))
        elif a in knock:
            acts.append(action(3, STAND, dx=knock[a]))
        else:
            acts.append(action(4 if a in stills else 3, STAND))
    return acts


def animations():
    # 0 hero: action = state (Hero.slotMap); walk 1 / run 2 give speed (dx + bonus) / 2
    # 9 = the run attack: it grabs and throws (attack type 2: the monster is thrown, state 15)
    hero_attacks = {5: (0, 3), 6: (0, 3), 7: (1, 3), 9: (2, 3), 42: (0, 4)}
    for a in (11, 12, 13, 14, 33, 34, 35, 36, 37, 38):
        hero_attacks[a] = (1, 4)
    hero = fighter(54, {1: 6, 2: 10}, hero_attacks, {a: -3 for a in range(23, 32)}, stills=(32, 33))
    # walking into a monster grabs it (Hero.updateWalk): the walk frames carry a short grab box
    hero[1] = action(4, STAND, attack_at=range(4), level=0, attack=(2, -30, 14, -10), dx=6, dy=3)
    write_bank(0, hero, 48, 40, figure((60, 120, 230, 255)))
    # 3 monster: action = Enemy.frameTable[state]; walk 1 / run 2 dx is the speed itself
    monster = fighter(24, {1: 3, 2: 5}, {3: (0, 3), 4: (0, 3), 5: (1, 3), 6: (0, 3), 7: (1, 3), 15: (0, 3), 22: (0, 3)},
                      {8: -4, 12: -2, 14: -3, 16: -2, 17: -1, 18: -1}, launch=(13,), stills=(11,))
    monster[2] = action(4, STRIKE, attack_at=(2,), dx=5, dy=2)
    monster[7] = action(4, STRIKE, attack_at=(1, 2), atype=1, dx=7, dy=3)
    # 14 = thrown (state 15): the flying body hits others; the damage lands after frame 4 (hit level 5)
    monster[14] = [frame(STAND, dx=6, level=5 if i >= 4 else 0, attack=BODY) for i in range(6)]
    write_bank(3, monster, 48, 40, figure((200, 60, 60, 255)))
    # 4 patrol unit: PatrolUnit.stateTable; 2 patrol (tramples on frame 1), 3 attack, 6 walks off
    patrol = fighter(8, {6: 3}, {3: (1, 3)}, {4: -1, 5: -1})
    patrol[2] = action(3, STRIKE, attack_at=(1,), dx=4, dy=1)
    write_bank(4, patrol, 48, 40, figure((150, 110, 40, 255)))
    # 5 pet: action = state; 5 attack
    write_bank(5, fighter(23, {1: 3}, {5: (0, 3)}, {a: -2 for a in range(13, 19)}), 48, 40,
               figure((230, 200, 60, 255)))
    # 68 / 75 town hero: 0 side, 1 down, 2 up
    for bank in (68, 75):
        write_bank(bank, [action(4, STAND, dx=4, dy=4) for _ in range(3)], 48, 40, figure((60, 120, 230, 255)))
    # 62 NPC, 63 merchant (Npc / Merchant): 0 stand, 1 stagger
    write_bank(62, [action(4, STAND), action(3, STAND)], 48, 40, figure((60, 200, 90, 255)))
    write_bank(63, [action(4, STAND), action(3, STAND)], 48, 40, figure((170, 90, 200, 255)))
    # 1 effects: digits 0-9 at actions 0-9, 10-19, 41-50, 51-60 (10x14 each), sparks elsewhere (16x16)
    digit_actions = {}
    for base in (0, 10, 41, 51):
        for d in range(10):
            digit_actions[base + d] = d
    effects = []
    for a in range(80):
        if a in digit_actions:
            d = digit_actions[a]
            effects.append([frame((d * 10, 0, 10, 14, -5, -14), dur=12, body=NOBOX)])
        else:
            loops = a in (68, 69, 70, 71)
            effects.append([frame((100 + 16 * (i % 2), 0, 16, 16, -8, -16 if loops else -8), dur=3, body=NOBOX)
                            for i in range(2 if loops else 4)])

    def effect_pixel(x, y):
        if x < 100:
            color = (255, 230, 80, 255)
            return color if number_at(x // 10, (x // 10) * 10 + 2, 2, 2)(x, y) else (0, 0, 0, 0)
        cx = 108 if x < 116 else 124
        r = 6 if x < 116 else 3
        return (255, 255, 255, 220) if (x - cx) ** 2 + (y - 8) ** 2 <= r * r else (0, 0, 0, 0)
    write_bank(1, effects, 132, 16, effect_pixel)
    # 2 icons (items, skills, pickups): action n = one 16x16 square, numbered
    icons = [[frame((16 * n, 0, 16, 16, -8, -8), dur=100, body=(-8, -16, 8, 0))] for n in range(40)]
    write_bank(2, icons, 640, 16, lambda x, y: (255, 255, 255, 255) if number_at(x // 16, (x // 16) * 16 + 2, 5)(x, y)
               else (40 + (x // 16) * 37 % 200, 80 + (x // 16) * 53 % 160, 120, 255) if 1 <= x % 16 <= 14 and 1 <= y <= 14
               else (0, 0, 0, 0))


# ---- maps (TileMap): /bin/map.bin, map index = GameState.changeMap id ------------------------------
# Format in TileMap.load: header table, map table + records, static tile set, animated tile set,
# sprite table (GameState.spriteCount = 1 sprite: a 32x16 PNG, frame 0 floor, frame 1 wall).
# Tile 0 = field floor, 1 = wall, 2 = town floor (layer 0); layer 2: 1 = blocked. Maps 0 (start field),
# 4 (town with the inn) and 39 (challenge) are rooms with a wall border; the other indices are 1x1
# placeholders. Gates (open border cells): field right edge rows 6-8, town left edge rows 16-17
# (LevelData.exits leads through them).
def room(w, h, ground=0, gates=()):
    walls = [1 if (x in (0, w - 1) or y in (0, h - 1)) and (x, y) not in gates else 0 for y in range(h) for x in range(w)]
    tiles = [1 if c else ground for c in walls]
    return (struct.pack(">hhbbbb", w, h, 16, 16, 0, 0) + bytes(tiles) + b"\xff" * (w * h) + bytes(walls))


def table(records):
    offsets, pos = [], 0
    for r in records:
        offsets.append(pos)
        pos += len(r)
    offsets.append(pos)
    return struct.pack(">B", len(records)) + b"".join(struct.pack(">i", o) for o in offsets) + b"".join(records)


def maps():
    sizes = {0: (40, 14, 0, ((39, 6), (39, 7), (39, 8))), 4: (20, 20, 2, ((0, 16), (0, 17))), 39: (20, 20)}
    records = [room(*sizes.get(i, (1, 1))) for i in range(40)]
    static = struct.pack(">bhhhhh", 1, 0, 3, 0, 1, 2) + bytes([3, 0, 0, 0, 1, 0, 2, 3, 0, 0, 1, 0, 2, 0])
    animated = bytes([0, 0, 0])
    png("tiles", 48, 16, lambda x, y: (70, 110, 70, 255) if x < 16 else (120, 80, 40, 255) if x < 32 else (150, 150, 140, 255))
    with open(os.path.join(RES, "tiles.png"), "rb") as f:
        tiles = f.read()
    os.remove(os.path.join(RES, "tiles.png"))
    sprite = struct.pack(">i", len(tiles)) + tiles
    data = (struct.pack(">bi", 0, 0) + table(records) + table([static]) + table([animated])
            + struct.pack(">ii", 0, len(sprite)) + sprite)
    os.makedirs(os.path.join(RES, "bin"), exist_ok=True)
    with open(os.path.join(RES, "bin", "map.bin"), "wb") as f:
        f.write(data)


# ---- quest table (Quest.load): /bin/quest.bin -------------------------------------------------------
# s16 count; per quest: s8 id, s8 goal (the story switch GameState.switches[goal] that marks it done),
# UTF title, summary, two unused UTFs, then four reward blocks,
# each a presence byte (1 = present): s16 type, s8, s16 value (types = hero stat index: 9 exp, 10 gold);
# s16 type, s8, s16 value; s16 consumable id, s16 count; s16 equipment id, s16 count.
# The town's innkeeper (Quest.talk) gives quest switches[45]: 0 is done on reaching the town (switch 44);
# nothing in the game sets switch 46 yet, so quest 1 stays open.
def utf(text):
    """DataOutput.writeUTF (no NUL or surrogate characters here)"""
    b = text.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def quests():
    def quest(qid, goal, title, summary, exp, gold, weapon=None):
        out = struct.pack(">bb", qid, goal) + utf(title) + utf(summary) + utf("") + utf("")
        out += struct.pack(">bhbh", 1, 9, 0, exp) + struct.pack(">bhbh", 1, 10, 0, gold) + b"\0"
        return out + (struct.pack(">bhh", 1, weapon, 1) if weapon is not None else b"\0")
    data = struct.pack(">h", 2) + quest(0, 44, "潜入废城", "穿过城外的荒野，找到城里的旅馆落脚。", 100, 200, 0) \
        + quest(1, 46, "老爹的下落", "在城里打听老爹的消息。", 300, 500)
    with open(os.path.join(RES, "bin", "quest.bin"), "wb") as f:
        f.write(data)


def fee_point():
    """the payment channel's fee point (ChannelInfo.load): disabled, enabled, gameCode, serviceCode, message, fee in fen, channelId"""
    data = (struct.pack(">??", False, True) + utf("G2001") + utf("10660001")
            + utf("本次服务需发送1条短信,资费2元(不含通信费)。按“确定”键购买。") + struct.pack(">i", 200) + utf("0"))
    os.makedirs(os.path.join(RES, "com", "garsario", "channel", "bin"), exist_ok=True)
    with open(os.path.join(RES, "com", "garsario", "channel", "bin", "fee.bin"), "wb") as f:
        f.write(data)
    # the title bar's end pieces
    png("com/garsario/channel/bin/title", 12, 25, solid((35, 145, 177, 255)))


def digit_strip(rgba):
    return lambda x, y: rgba if x < 70 and number_at(x // 7, (x // 7) * 7 + 2, 1)(x, y) else (0, 0, 0, 0)


def main():
    os.makedirs(RES, exist_ok=True)
    # title and main menu
    png("Mainmenu", 208, 208, lambda x, y: (16, 24 + y // 8, 48 + y // 4, 255))
    png("MMchar", 80, 160, numbered_rows(80, 160, 16))
    png("MarrowL", 8, 12, arrow(8, 12, True))
    png("MarrowR", 8, 12, arrow(8, 12, False))
    png("wonder1", 120, 80, lambda x, y: (255, 255, 255, 255) if number_at(1, 52, 30, 4)(x, y) else (60, 120, 60, 255))
    maps()
    quests()
    png("wonder2", 120, 80, lambda x, y: (255, 255, 255, 255) if number_at(2, 52, 30, 4)(x, y) else (60, 60, 120, 255))
    # dialogue box corner and speech arrow, name plate
    png("scriptwin", 16, 16, solid((184, 174, 120, 255)))
    png("scriptarr", 8, 8, solid((184, 174, 120, 255)))
    png("cursor", 64, 16, solid((90, 60, 30, 255)))
    # in-game marks: worn item, locked skill, progress bar, combo bar, digits 0-9 and '/'
    png("equipped", 10, 10, solid((255, 220, 0, 255)))
    png("lock", 12, 12, solid((128, 128, 128, 255)))
    png("progress", 100, 6, solid((0, 200, 0, 255)))
    png("combobar", 72, 3, solid((255, 160, 0, 255)))
    png("digits", 75, 7, digit_strip((255, 255, 255, 255)))
    # cover over an inactive set-bonus icon (Layout 2, elements 32..49 are 20x13)
    png("coverImage", 20, 13, lambda x, y: (0, 0, 0, 170))
    # red and green digit strips that UiRenderer loads when its class is first used
    png("UI_shuzired", 70, 7, digit_strip((255, 60, 60, 255)))
    png("UI_shuzigreen", 70, 7, digit_strip((60, 255, 60, 255)))
    fee_point()

    animations()


if __name__ == "__main__":
    main()
