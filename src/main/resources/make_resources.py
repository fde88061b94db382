#!/usr/bin/env python3
"""Writes every resource the game loads into this folder (placeholder art, texts, tables, levels).
Python 3 standard library only. Run: python3 make_resources.py"""
import os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---- DataOutputStream-style writers (big-endian) ----
def s8(v): return struct.pack('>b', v)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)
def s64(v): return struct.pack('>q', v)
def utf(s):
    b = s.encode('utf-8')          # modified UTF-8 equals UTF-8 for these texts (no NUL, BMP only)
    return struct.pack('>H', len(b)) + b
def arr(fmt, xs):                  # readBytes/readShorts/readInts/readLongs/readBooleans: s8 n + n items
    if not xs: return s8(0)
    return s8(len(xs)) + b''.join(fmt(x) for x in xs)
def bytes_(xs): return arr(s8, xs)
def shorts(xs): return arr(s16, xs)
def ints(xs): return arr(s32, xs)
def longs(xs): return arr(s64, xs)
def bools(xs): return arr(lambda b: s8(1 if b else 0), xs)
def matrix(fmt, rows): return s8(len(rows)) + b''.join(arr(fmt, r) for r in rows)


# ---- PNG: one flat opaque colour (or one per frame) ----
def png(name, w, h, rgb, frames=()):       # frames: one colour per frame of a strip, left to right
    raw = (b'\0' + (b''.join(bytes(c) * (w // len(frames)) for c in frames) if frames else bytes(rgb) * w)) * h
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def colour(i):
    return ((i * 97) % 200 + 40, (i * 57) % 200 + 40, (i * 151) % 200 + 40)


# ======================= /lang.dat =======================
T = [''] * 243
LEVELS = ['Bờ biển', 'Làng chài', 'Rừng dừa', 'Pháo đài biển', 'Thung lũng', 'Cầu treo', 'Hang đá',
          'Căn cứ núi', 'Sa mạc', 'Ốc đảo', 'Hẻm núi', 'Nhà máy', 'Thành phố', 'Nhà ga', 'Đường ray',
          'Tổng hành dinh']
for i, n in enumerate(LEVELS):
    T[i] = 'Màn %d: %s' % (i + 1, n)
    T[20 + i] = 'Vượt qua %s, hạ gục quân địch và tiến về phía trước.' % n.lower()
for i in (3, 7, 11, 15):
    T[20 + i] = 'Trùm đang chờ ở %s. Hãy chuẩn bị vũ khí thật tốt!' % LEVELS[i].lower()
for i, n in enumerate(['Rừng rậm', 'Cao nguyên', 'Đáy biển', 'Tổng bộ']):      # as menu 34 names the maps
    T[16 + i] = 'Bản đồ: %s' % n
    T[36 + i] = 'Đấu đội trên bản đồ %s.' % n.lower()
T[40] = 'Huấn luyện'
T[41] = 'Học cách di chuyển, nhảy và bắn trước khi ra trận.'
TIPS = ['Nhặt hộp máu để hồi phục.', 'Vũ khí mới có số đạn giới hạn.', 'Nhảy lên bục để tránh đạn.',
        'Trùm có nhiều máu, hãy kiên nhẫn.', 'Hạ địch liên tiếp để được thưởng.', 'Đứng yên bắn chính xác hơn.',
        'Đồng đội máy sẽ giúp bạn.', 'Cướp cờ rồi mang về căn cứ.', 'Giữ điểm càng lâu càng tốt.',
        'Hết mạng là thua cuộc.', 'Chúc may mắn!']
for i, t in enumerate(TIPS):
    T[42 + i] = t
T[53] = 'Đang tải ......'
T[54] = 'Bạn'
T[55] = 'Chơi tiếp'
T[56] = 'Hướng dẫn'
T[57] = 'Chơi mới'
T[58] = 'Bảng xếp hạng'
T[59] = 'Cài đặt'
T[60] = 'Thoát'
T[61] = 'Giới thiệu'
T[62] = 'Âm thanh'
T[63] = 'Bật'
T[64] = 'Tắt'
T[65] = 'Đối kháng'
T[66] = 'Tử chiến'
T[67] = 'Cướp cờ'
T[68] = 'Chiếm điểm'
T[69] = 'Hai đội tiêu diệt lẫn nhau. Đội đạt đủ số lần hạ gục trước sẽ thắng.'
T[70] = 'Cướp cờ của đối phương và mang về căn cứ mình. Đội cướp đủ số cờ trước sẽ thắng.'
T[71] = 'Chiếm và giữ các điểm trên bản đồ. Đội giữ đủ thời gian trước sẽ thắng.'
T[72] = 'Bắt đầu'
T[73] = 'Luật chơi'
T[74] = 'Chọn bản đồ'
T[75] = 'Đội hình'
T[76] = 'Số lần hạ gục:'
T[77] = '10 lần'
T[78] = '20 lần'
T[79] = '30 lần'
T[80] = 'Thời gian:'
T[81] = '3 phút'
T[82] = '5 phút'
T[83] = '10 phút'
T[84] = 'Số cờ:'
T[85] = '1 cờ'
T[86] = '3 cờ'
T[87] = '5 cờ'
T[88] = 'Thời gian giữ:'
T[89] = '5 phút'
T[90] = '10 phút'
T[91] = '15 phút'
T[92] = 'Đội xanh'
T[93] = 'Đội đỏ'
T[94] = 'Người chơi'
T[95] = 'Máy'
T[96] = 'Không'
T[97] = 'Trống'
T[98] = 'Chọn nhân vật'
T[99] = 'Tên người chơi:'
T[100] = 'Gửi điểm'
T[101] = 'Chiến binh cân bằng, máu và tốc độ vừa phải. Phù hợp cho người mới.'
T[102] = 'Nhanh nhẹn, nhảy cao nhưng máu ít. Hợp với lối đánh linh hoạt.'
T[103] = 'Máu trâu, chạy chậm. Chịu đòn tốt ở tuyến đầu.'
T[104] = 'Chọn màn'
T[105] = 'Màn đã khóa'
T[106] = 'Âm lượng'
T[107] = 'Điểm cao'
T[108] = 'Xóa dữ liệu'
T[109] = 'Tỉ lệ trúng:'
T[110] = 'Thời gian:'
T[111] = 'Thưởng:'
T[112] = 'Tổng điểm:'
T[113] = 'Hoàn thành màn chơi!'
T[114] = 'Đội xanh đã chiến thắng! Cảm ơn bạn đã chiến đấu hết mình.'
T[115] = 'Đội đỏ đã chiến thắng! Hãy thử lại lần sau.'
T[116] = 'Đội xanh'
T[117] = 'Đội đỏ'
T[118] = 'ghi điểm!'
T[119] = 'Thua cuộc'
T[120] = 'Chiến thắng'
T[121] = 'Hòa'
T[122] = 'Hết giờ'
T[123] = 'Kết quả trận đấu'
T[124] = 'Mạng:'
T[125] = 'Điểm:'
T[126] = 'Đạn:'
T[127] = 'Trùm'
T[128] = 'Tiếp tục'
T[129] = 'Chơi lại'
T[130] = 'Về menu'
T[131] = 'Thông báo'
T[132] = 'Bạn chưa nhập tên. Hãy nhập tên trước khi gửi điểm.'
T[133] = 'Đang gửi...'
T[134] = '\n'.join([                      # 15 lines a page: two pages of text, the third for help0/help1
    'Điều khiển', 'Di chuyển: %M', 'Nhảy: %J', 'Bắn: %F', 'Vũ khí đặc biệt: %Q', 'Đổi vũ khí: %W',
    'Ngồi xuống: %D', 'Xác nhận: %B', 'Menu: %L', '', 'Mục tiêu', 'Hạ hết quân địch để qua màn.',
    'Trùm chờ ở cuối các màn', '4, 8, 12 và 16.', '',
    'Vật phẩm', 'Hộp máu: hồi phục máu.', 'Hộp đạn: đổi vũ khí mới,', 'số đạn có giới hạn.',
    'Năng lượng: đủ 100 thì', 'dùng được vũ khí đặc biệt.', 'Mạng: thêm một mạng.', '', 'Đấu đội',
    'Cướp cờ của đối phương', 'hoặc chiếm các điểm', 'khống chế để thắng.', '', 'Trang sau: hình minh họa.', '', ' '])
T[135] = 'Tạm dừng'
T[136] = 'Nhập tên'
T[137] = 'Hủy'
T[138] = 'Đồng ý'
T[139] = 'Có'
T[140] = 'Không'
T[141] = 'Lưu'
T[142] = 'Đang lưu...'
T[143] = 'Đã lưu'
HEROES = ['Hùng', 'Lan', 'Dũng', 'Tuấn', 'Mai', 'Bảo']
DESC = ['Chỉ huy trẻ tuổi, giỏi súng trường.', 'Xạ thủ nhanh nhẹn của đội.', 'Lính pháo binh khỏe mạnh.',
        'Cận vệ trung thành, luôn đi trước.', 'Nữ đặc công đến từ phương Bắc.', 'Đối thủ bí ẩn của cả đội.']
for i in range(6):
    T[144 + i] = HEROES[i]
    T[162 + i] = DESC[i]
for i, t in enumerate(['Súng lục', 'Súng máy', 'Súng hoa cải', 'Súng laser', 'Lựu đạn', 'Tên lửa',
                       'Súng phun lửa', 'Pháo', 'Mìn', 'Súng bắn tỉa', 'Khiên', 'Hộp máu']):
    T[150 + i] = t
for i in range(168, 222):
    T[i] = TIPS[i % len(TIPS)]
T[222] = ('Chào %U!\nCảm ơn bạn đã chơi trò chơi này.\nThiết kế, lập trình, đồ họa, âm thanh: nhóm phát triển.\n'
          'Hẹn gặp lại!')
T[223] = 'Mở khóa màn mới!'
T[224] = ('$01Cuối cùng tổng hành dinh của địch đã sụp đổ.\n$02Chúng ta đã làm được, %U!\n'
          '$03Hòa bình đã trở lại với vùng đất này.\n$04Nhưng vẫn còn những kẻ thù ở ngoài kia.\n'
          '$05Khi cần, chúng ta sẽ lại lên đường.\n$06Hẹn gặp lại!')
T[225] = 'Chúc mừng! Bạn đã hoàn thành tất cả các màn chơi. Hãy thử chế độ đối kháng!'
T[226] = 'Đang tải ......'
T[227] = 'Nhấn %B để tiếp tục'
T[228] = ' bỏ qua'
T[229] = ' tiếp tục'
T[230] = 'Tạm dừng - nhấn phím bất kì'
T[231] = 'Phím bất kì để tiếp tục'
T[232] = 'Trở về'
for i, k in enumerate(['phím 5', 'phím 4/6', 'phím 2', 'phím 1', 'phím 3', 'phím 5', 'phím mềm trái', 'phím 8']):
    T[233 + i] = k
T[241] = 'Trở về'
T[242] = 'Phím 0'
assert all(T), [i for i, t in enumerate(T) if not t]
put('lang.dat', s32(len(T)) + b''.join(utf(t) for t in T))


# ======================= /spr_s60.dat + sprite strips =======================
# set -> (frame width, frame height, frames); each set is one horizontal strip "sN.png" cut by sliceW.
SIZE = {0: (5, 7, 11),                                     # digits 0-9 and ':'
        4: (240, 80, 1), 6: (240, 80, 1), 7: (240, 80, 1), 8: (240, 80, 1),   # level background strips
        23: (16, 16, 1), 53: (120, 40, 1), 98: (240, 40, 1),
        57: (64, 64, 1), 58: (64, 64, 1), 59: (64, 64, 1), 60: (64, 64, 1), 61: (64, 64, 1),  # portraits
        90: (96, 20, 2), 91: (96, 20, 2), 92: (96, 20, 2), 93: (96, 20, 2), 94: (96, 20, 2),  # menu buttons
        106: (64, 64, 8), 107: (64, 64, 8), 121: (96, 64, 8), 122: (64, 64, 8)}              # bosses
for i in range(12, 18): SIZE[i] = (24, 32, 16)                      # heroes
for i in (67, 100, 101, 102, 103, 104, 105): SIZE[i] = (24, 32, 16)  # enemies
for i in range(79, 83): SIZE[i] = (24, 24, 16)                      # tiles, one frame per tile id
SIZE[124], SIZE[125] = (48, 24, 8), (96, 24, 1)                     # main-menu button halves, the lone button
MENU_SETS = (2, 87, 118, 123, 124, 125)                             # menu sprites: each frame its own colour
spr = [s8(0)]
for i in range(126):
    w, h, n = SIZE.get(i, (16, 16, 16))
    png('s%d.png' % i, w * n, h, colour(i), [colour(i * 16 + f) for f in range(n)] if i in MENU_SETS else ())
    spr.append(utf('s%d.png' % i) + s8(w - 256 if w > 127 else w) + s8(h - 256 if h > 127 else h) + s8(0))
put('spr_s60.dat', b''.join(spr))


# ======================= other images =======================
IMAGES = {'menu_bg.png': (240, 320), 'logo0.png': (160, 80), 'logo1.png': (160, 80), 'logo2.png': (160, 80),
          'ld0.png': (200, 12), 'ld1.png': (200, 12), 'a.png': (240, 320), 'a2.png': (40, 40),
          '_i.png': (120, 60), 'zhuangt.png': (240, 40), '0.png': (8, 8), '1.png': (8, 8), '3.png': (8, 8),
          'help0.png': (200, 120), 'help1.png': (200, 120), 'menu.png': (240, 320), 'QQyx.png': (60, 20),
          'cssm_use.png': (40, 20), 'jt_sx.png': (16, 16)}
for n in range(1, 7): IMAGES['weapon_%d.png' % n] = (48, 32)
for n in ('xk0 z_ylsz sy z1_ylsz z2_ylsz xk1 z_sltj z_sjsz sure back msxz phb z_jq z_m xzjs xzgq z_ms yxsz '
          'z_xzdt z_xzzy z_dwsz z_jryx cssm yjwq sd weapon_selected weapon_bj').split():
    IMAGES[n + '.png'] = (40, 20)
for n in ['cg-1-%d' % k for k in range(1, 11)] + ['cg-2-1', 'cg-2-2', 'cg-2-3', 'cg-2-4-1', 'cg-2-4-2'] \
        + ['cg-3-%d' % k for k in range(2, 10)] + ['cg-4-%d' % k for k in range(1, 4)] + ['cg-5-%d' % k for k in range(1, 7)]:
    IMAGES[n + '.png'] = (240, 320) if n in ('cg-1-10', 'cg-2-1', 'cg-4-1', 'cg-5-1') else (120, 100)
for k, (name, (w, h)) in enumerate(sorted(IMAGES.items())):
    png(name, w, h, colour(k + 130))
put('resource0.pak', b'\0\0\0\0')


# ======================= /Enemies.dat (data.md §3.6) =======================
# per type: weapon, x speed px, y speed px (types 0/1: step delay /20 ms), flipped, rule set
ENEMY = [(7, 2, 3, 0, 0), (1, 2, 3, 0, 1), (4, 0, 0, 0, 2), (5, 0, 0, 0, 2),
         (2, 1, 2, 0, 0), (7, 0, 0, 0, 2), (3, 3, 2, 1, 3)]
stats = [[(w, vx + st % 2, vy, fl, rs if st < 4 or rs == 2 else 3) for st in range(8)]
         for (w, vx, vy, fl, rs) in ENEMY]
ranges = [[(180 + 10 * st, 110 + 5 * st, 800, 1500 - 100 * st, 80 + 8 * t + 8 * st) for st in range(8)]
          for t in range(7)]
# AI rules: conditions (flag ids, negative = must be clear; None = always) -> weights left, right, stay, jump, cancelFire
RULES = [
    [(None, (0, 0, 2, 0, 0)), ([20], (3, 0, 0, 0, 0)), ([21], (0, 3, 0, 0, 0)), ([26], (0, 0, 6, 0, 0)),
     ([4], (0, 0, 0, 1, 0)), ([-13], (0, 0, 6, 0, 1))],                                    # 0 walk and shoot
    [(None, (0, 0, 1, 0, 0)), ([20], (5, 0, 0, 0, 0)), ([21], (0, 5, 0, 0, 0)), ([4], (0, 0, 0, 1, 0)),
     ([13, 23], (0, 0, 0, 1, 0))],                                                        # 1 rush
    [(None, (0, 0, 10, 0, 0)), ([-25], (0, 0, 0, 0, 1))],                                  # 2 stand (turrets)
    [(None, (0, 0, 2, 0, 0)), ([26, 20], (0, 4, 0, 0, 0)), ([26, 21], (4, 0, 0, 0, 0)),
     ([-25, 20], (3, 0, 0, 0, 0)), ([-25, 21], (0, 3, 0, 0, 0)), ([4], (0, 0, 0, 1, 0))],  # 3 keep distance
]
e = [s8(7)] + [s8(8) + b''.join(bytes_(r) for r in t) for t in stats]
e += [s8(7)] + [s8(8) + b''.join(shorts(r) for r in t) for t in ranges]
e += [s8(len(RULES))] + [s8(len(rs)) + b''.join(bytes_(c or []) for c, w in rs) for rs in RULES]
e += [s8(len(RULES))] + [s8(len(rs)) + b''.join(shorts(w) for c, w in rs) for rs in RULES]
put('Enemies.dat', b''.join(e))


# ======================= level files (data.md §3.5) =======================
def node(x, y, shape, sub, body, fire=-1, done=-1, line=None):
    """layer-0 node: position px (y up from the map bottom), shape 0 immediate / 2 x-line trigger /
    3 script-only (run when an action queues it); line = trigger x for shape 2."""
    return s32(x) + s32(y) + s8((shape << 4 | sub) - (256 if shape >= 8 else 0)) + s8(fire) + s8(done) \
        + (s32(line) if shape == 2 else b'') + body
def drop(items, delay=0): return s8(-1) + s16(delay) + bytes_(items)        # sub 0: drop items, no anim
SCRIPT = s8(-2)                                                            # sub 0: plain script trigger
def waves(*groups): return s8(0) + s8(len(groups)) + b''.join(bytes_(g) for g in groups)   # sub 1
MARK = s16(0)                                                              # sub 2: position marker
def spot(d, v): return s8(1) + s8(d) + s8(v)                               # sub 4 k=1: spawn/base point
def group(param, state, enemy, n, side, loot=(4, 4, 8, 9, 1)):            # layer-1 spawn group; side 0 left,
    return bytes([param | state << 4 | (0x80 if enemy else 0), n | side << 6]) + bytes_(list(loot)) + s8(0)
                                                                           # 1 right, 2 random; loot = drop ids
def action(cmds, queue=(), delay=1, then=()):                              # layer-2 node; cmds in run order,
    out = s8(delay) + bytes_(list(queue)) + bytes_(list(then)) + s8(len(cmds))   # then = actions fired next update
    for c in reversed(cmds):                                               # the game runs them last to first
        out += bytes([c[0] << 4 | len(c) - 1]) + b''.join(s8(a) for a in c[1:])
    return out
def tiles(grid):
    out = b''
    for row in grid:                                                       # top row first
        c = 0
        while c < len(row):
            n = 1
            while c + n < len(row) and row[c + n] == row[c] and n < 127: n += 1
            out += bytes([0x80 | n]) + s8(row[c]); c += n
    return out
def level(name_id, title_id, index, mode, grid, spawns, drops, groups, actions, stories, links=None):
    out = s8(1) + s8(name_id) + s8(title_id) + s8(index) + s8(mode) + s16(len(grid[0])) + s16(len(grid)) + tiles(grid)
    out += s8(len(spawns)) + b''.join(spawns)
    out += s8(len(drops)) + b''.join(s8(k) + s8(v) for k, v in drops)
    out += s8(len(groups)) + b''.join(groups)
    out += s8(len(actions)) + b''.join(actions)
    out += s8(len(stories)) + b''.join(utf(t) for t in stories)
    if links is None: return out + s8(0)
    n = len(links)
    out += s8(1) + s8(n)
    for a in range(n):
        for b in range(n):
            if a != b: out += s8(links[a][b][0]) + (s8(links[a][b][1]) if links[a][b][0] else b'')
    return out
def terrain(cols, platforms=(), crates=()):
    """10 rows: 8 air rows, surface tile 0, fill tile 1; platforms (row from bottom, first col, length) of
    tile 2; crates = columns with a block (tile 3) standing on the ground."""
    g = [[-1] * cols for _ in range(8)] + [[0] * cols, [1] * cols]
    for r, c0, n in platforms:
        for c in range(c0, c0 + n): g[9 - r][c] = 2
    for c in crates: g[7][c] = 3
    return g
DROPS = [(1, 1), (6, 5), (3, 4), (8, 1), (0, 0)]  # (kind, value): machine gun, health +50, grenades, extra life, nothing
DROPS += [(2, 2), (4, 3), (5, 5), (7, 5), (9, 10), (10, 0), (12, 0), (14, 0)]  # 5-7 shotgun, laser, rockets, 8 bonus
# +500, 9 energy +100 (enough for the special), 10 the mount, 11 the air strike, 12 a 300-health object on the enemies' side

def story(hp):
    index, boss = hp // 4, hp % 4 == 3
    cols = 64
    W = cols * 24
    hero_line = ['$0Quân địch đang chiếm %s. Tiến lên thôi!' % LEVELS[hp].lower(),
                 '$1%U, cẩn thận, phía trước có phục kích. Nhấn %B để bắn.']
    stories = [''.join(hero_line),
               '$2Ngươi đến được tận đây sao? Để xem ngươi trụ được bao lâu!$0Đừng hòng cản đường ta!' if boss
               else '$1Làm tốt lắm, %U! Khu vực này đã an toàn.$0Tiếp tục đến điểm hẹn.',
               '$1Trùm đã bị hạ. Rút quân thôi!$0Nhiệm vụ hoàn thành!']
    enemy = 3 + hp % 7                                                    # unitParam 3..9 = enemy types 0..6
    groups = [group(3, hp % 4, True, 2 + hp // 6, 1), group(4, hp % 8, True, 2, 2),
              group(enemy, 1, True, 2, 1), group(3 + (hp + 3) % 7 % 6, 2, True, 3, 2)]   # locked wave: no type 6, hovering over shots
    spawns = [node(48, 48, 0, 4, spot(0, 0)),                             # 0 player start
              node(48, 48, 0, 0, drop([]), fire=0),                       # 1 runs the intro dialogue
              node(300, 60, 2, 0, drop([0, 1]), line=200),                # 2 pickups
              node(350, 48, 2, 1, waves([0]), line=350),                  # 3 first wave
              node(700, 48, 2, 1, waves([1], [2]), line=700),             # 4 two waves
              node(900, 60, 2, 0, drop([2, 3]), line=800),                # 5 pickups
              node(1000, 48, 2, 0, SCRIPT, fire=2, line=1000),            # 6 camera lock
              node(960, 48, 3, 2, MARK), node(1200, 48, 3, 2, MARK),      # 7, 8 locked view edges
              node(1100, 48, 3, 1, waves([3]), done=3)]                   # 9 wave inside the lock
    actions = [action([(10, 1, 0)]),                                      # 0 intro dialogue, then 1
               action([(0, 6)]),                                          # 1 input on
               action([(4, 7, 8), (0, 0)], queue=[9]),                    # 2 lock the view, start wave 9
               action([(0, 1), (3, 0, -1, 0)])]                           # 3 unlock, camera back on the player
    if boss:
        groups.append(group({3: 10, 7: 12, 11: 11, 15: 13}[hp], 0, True, 1, 1))
        spawns += [node(1250, 48, 2, 0, SCRIPT, fire=4, line=1250),       # 10 boss arena
                   node(W - 240, 48, 3, 2, MARK), node(W, 48, 3, 2, MARK),  # 11, 12 arena edges
                   node(W - 80, 96, 3, 3, s8(4), done=6)]                 # 13 the boss
        actions += [action([(0, 5), (4, 11, 12), (0, 0), (10, 5, 1)], queue=[13]),   # 4 boss music, lock, talk
                    action([(0, 6)]),                                     # 5 input on
                    action([(10, 7, 2)]),                                 # 6 boss down: closing talk
                    action([(0, 4)])]                                     # 7 end of level
    else:
        spawns += [node(W - 120, 48, 2, 0, SCRIPT, fire=4, line=W - 120)]  # 10 exit
        actions += [action([(10, 5, 1)]), action([(0, 4)])]               # 4 closing talk, 5 end of level
    spawns += [node(450, 60, 2, 0, drop([5 + hp % 3, 8]), line=420),     # a new weapon and a bonus
               node(600, 60, 2, 0, drop([9]), line=560)]                  # energy for the special
    if hp % 4 == 0:
        spawns += [node(560, 48, 2, 0, drop([10]), line=440)]             # the mount (boardable 1 s on), waves ahead
    if hp % 2 == 1:
        spawns += [node(760, 48, 2, 0, drop([11]), line=760)]             # air strike on the waves at 700
    if hp % 4 in (1, 2):
        spawns += [node(600, 48, 2, 0, drop([12]), line=400)]             # the enemy object in the way
    grid = terrain(cols, [(3, 14, 5), (4, 40, 4)], [28])
    return level(hp, 20 + hp, index, 0, grid, spawns, DROPS, groups, actions, stories)

def versus(k):
    cols = 40
    W = cols * 24
    spawns = [node(W // 2, 48, 0, 0, drop([]), fire=0),                   # 0 starts the round
              node(48, 48, 3, 4, spot(0, 0)), node(96, 48, 3, 4, spot(0, 0)),           # side 0 spawns
              node(W - 48, 48, 3, 4, spot(0, 1)), node(W - 96, 48, 3, 4, spot(0, 1)),   # side 1 spawns
              node(72, 48, 3, 4, spot(1, 0)), node(W - 72, 48, 3, 4, spot(1, 1))]      # flag bases
    for x in (W // 4, W // 2, 3 * W // 4):                                # capture points / waypoints
        spawns += [node(x, 48, 3, 4, s8(0)), node(x, 48, 3, 4, s8(2))]
    actions = [action([(0, 1)], then=[1]), action([], then=[2]),         # build both teams; once the player
               action([(0, 6)])]                                          # has landed (and input stopped), input on
    grid = terrain(cols, [(3, 8, 4), (3, 28, 4)])
    links = [[(0, 0), (1, 4), (2, 4)], [(1, 0), (0, 0), (1, 1)], [(2, 1), (2, 0), (0, 0)]]
    return level(16 + k, 36 + k, k, 1, grid, spawns, [], [], actions, [], links)

def tutorial():
    W = 48 * 24
    spawns = [node(48, 48, 0, 4, spot(0, 0)), node(48, 48, 0, 0, drop([]), fire=0),
              node(300, 60, 2, 0, drop([0, 1]), line=250),
              node(600, 48, 2, 1, waves([0]), line=600),
              node(W - 120, 48, 2, 0, SCRIPT, fire=6, line=W - 120)]
    actions = [action([(10, 1, 0)]),
               action([(0, 6), (11, 2, 6)]),                              # press right (11, label, key)
               action([(11, 3, 2)]),                                      # press jump
               action([(11, 4, 5)]),                                      # press fire
               action([(10, 5, 1)]), action([(0, 6)]),
               action([(10, 7, 2)]), action([(0, 4)])]
    stories = ['$1Chào mừng đến trại huấn luyện, %U!$1Nhấn phím 4 và 6 để di chuyển, phím 2 để nhảy, %B để bắn.',
               '$1Tốt lắm! Giờ hãy tiến sang phải và hạ bia tập bắn.',
               '$1Bạn đã sẵn sàng ra trận!']
    return level(40, 41, 0, 0, terrain(48, [(3, 20, 4)]), spawns, DROPS, [group(3, 0, True, 2, 1)],
                 actions, stories)

NAMES = ['l%d.dat' % (i + 1) for i in range(16)] + ['v%d.dat' % (i + 1) for i in range(4)]
for i in range(16): put(NAMES[i], story(i))
for k in range(4): put(NAMES[16 + k], versus(k))
put('level0.dat', tutorial())


# ======================= /lut_s60.dat: 66 blocks in read order (data.md §3.4) =======================
SEQ = [0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3]                 # one 12-step animation, frames below 8
W_TIME = []                                                # per weapon: reload, burst interval, cooldown, fire delay, shots
W_ANIM, W_JIT, W_FLAG, W_ICON, W_BULLET = [], [], [], [], []
for w in range(20):
    shots = (1, 5, 3, 1, 1, 1, 4, 1, 3, 1, 1, 1, 1, 1, 1, 1, 4, 6, 3, 8)[w]
    W_TIME += [40 + 10 * (w % 4), 80 + 20 * (w % 3), 150 + 50 * (w % 5), 120 + 40 * (w % 4), shots]
    W_ANIM += [[w % 8, (w % 8) + 8], [(w + 1) % 8, (w + 1) % 8 + 8], [(w + 2) % 8, (w + 2) % 8 + 8]]
    W_JIT += [(0, 2, 4)[w % 3], (0, 1, 2)[w % 3]]
    W_FLAG += [w in (1, 6, 16, 17), w in (6, 19), w not in (0, 10, 11)]
    W_ICON.append(w % 12 if w else -1)
    W_BULLET.append((0, 1, 2, 3, 4, 5, 6, 0)[w % 8] if w else 8)         # 8: the heroes' pistol, used by no enemy
W_BULLET[17:19] = [9, 10]                                                  # the bosses 7 and 9 (levels 3, 7): their own rows
HERO = [255, 3500, 21000, 160, 200, 4096, 22000, 140, 320, 3000, 19000, 180,
        280, 3500, 21000, 160, 230, 3800, 21500, 150, 260, 3500, 21000, 170]   # per hero: health, walk, jump, sight
OFFS = [[0, 0]] + [[k % 3 - 1, -(k % 2)] for k in range(1, 16)]              # per hero frame: x, y offsets px
BG = [0x3A6EA5, 0x4F7F3A, 0x002429, 0x5A4A6A]                              # level background colours (2 is overridden)
BULLET = [[0, 1, 10240, 0, 10, 1500, 0, 0], [2, 3, 12288, 0, 10, 1200, 0, 0], [4, 5, 9216, 1024, 8, 500, 0, 0],
          [6, 7, 16384, 0, 14, 1500, 0, 0], [8, 9, 6144, 6144, 30, 2500, 512, 24], [10, 11, 8192, 0, 40, 2500, 0, 32],
          [12, 13, 6144, 0, 4, 400, 0, 0], [14, 15, 24576, -4096, 50, 3000, 256, 40],
          [0, 1, 10240, 0, 40, 1500, 0, 0], [2, 3, 12288, 0, 4, 1200, 0, 0], [4, 5, 9216, 1024, 3, 500, 0, 0]]
# per bullet type (row 7: air strike, row 8: the heroes' pistol, rows 9-10: rows 1-2 at less damage for the bosses' weapons 17, 18)
TILE = lambda: [bools([False] * 16), bools([True] * 4 + [False] * 12), bools([False, False, False, True] + [False] * 12),
                bytes_([0] * 16)]                                           # remap flags, solid, breakable, slope
lut = [s8(20) + b''.join(utf(n) for n in NAMES),                           # 1 level file names
       bytes_([0, 0, 2, 2, 2, 0, 0]),                                      # 2 unitFlags per enemy type (2 = walker)
       bytes_([24, 32, 24, 32, 24, 24, 24, 24, 24, 32, 24, 32, 24, 32]),   # 3 unitSizes w, h
       bytes_([6, 20, 6, 20, 4, 12, 4, 12, 6, 16, 6, 16, 6, 20]),          # 4 muzzleOffsets x, y
       ints([]), matrix(s16, BULLET),                                      # 5 indexList (unread), 6 bullet specs
       bytes_([0, 3, 5, 8, 10]), bytes_([0, 6, 1, 1, 2, 7, 3, 4, 10, 11]),  # 7 itemPriority, 8 walkFrames
       shorts([-1] + [30, 40, 20, 10, 8] * 3 + [10, 10, 10, 60]),          # 9 pickup ammo per weapon
       ints([600] * 8), ints(BG), shorts([]),                              # 10 stanceDurations, 11 levelSkyColors, 12 masks
       bytes_(W_ICON), bytes_(W_BULLET),                                    # 13 weaponIcons, 14 bulletTypes
       matrix(s8, W_ANIM), bytes_(W_JIT), longs(W_TIME), bools(W_FLAG),     # 15-18 the weapon block
       bytes_([0, 1, 2]), bytes_([3, 4, 5]), bytes_([0, 1, 2, 3, 4, 5]),   # 19 sparksLeft, 20 sparksRight, 21 flameFrames
       bytes_([100, 100, 100, 100])]                                        # 22 levelTileKey: never matches
for L in range(4): lut += TILE()                                            # 23-38 per-level tile tables
lut += [longs([-1, 180000, 300000, 600000]),                               # 39 levelTimeLimits
        ints([-1, 10, 20, 30]), ints([-1, 1, 3, 5]),                        # 40 scoreLimits, 41 captureLimits
        bytes_([0, 1, 2, 3, -1, 2]), bytes_([3, 4, 5, 0, 1, 2]),           # 42 enemyHp (portraits), 43 mapLevels
        ints([-1, 300000, 600000, 900000]),                                 # 44 levelSeconds
        bytes_([0] * 16), bytes_([0]), bytes_([0]),                         # 45 frameHeights, 46-47 unread
        bytes_([0]), bytes_([0]), bytes_([0]),                              # 48-49 skipped, 50 unread
        matrix(s32, OFFS), matrix(s32, OFFS), matrix(s32, OFFS), matrix(s32, OFFS),  # 51-54 hero/mount offsets
        ints(HERO), bytes_([0]),                                            # 55 heroStats, 56 unread
        bytes_([0]), bytes_([0]),                                           # 57-58 skipped
        bytes_([0]), bytes_([0]), bytes_([0]),                              # 59-61 unread
        ints([6000, 6000, 6000]), ints([2000, 2000, 2000]),                # 62 phaseDurations, 63 phaseMinDurations
        bytes_([0]), bytes_([0])]                                           # 64-65 unread
lut.append(b''.join(s16(0) + bytes_(SEQ) for g in range(33)))             # 66 the 33 animation sequences
assert len(lut) == 66
put('lut_s60.dat', b''.join(lut))
