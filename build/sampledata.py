#!/usr/bin/env python3
"""Makes the app's sample databases (run from the repo root: python3 build/sampledata.py).

Writes:
  src/main/assets/dictionary.db + dictionary.info   offline dictionary (tables word, word_zh)
  src/main/assets/bookyingyu.db + bookyingyu.info   book catalogue (press, book, unit, block, page, book_word, grammar)
  build/sampledata/<book.resource>.db               per-book databases, the packages the stub server hands out
                                                    (here yingyu7a.db: book 1 with its audio and page images)
  stubs/server/data/book/<book.resource>/...        that package's audio and page images, which the stub server
                                                    serves at their URLs (for books not yet downloaded)
  stubs/server/data/apk/<resource>.apk              the companion apps' APKs (client/dispatch.do?resource=...):
                                                    the compiled manifest only (aapt), unsigned
Each .info holds the decimal CRC32 of its .db, no newline. The encoded columns (unit.sections, block.sentences,
page.anchors, book_word.detail, grammar.content) are UTF-8 text encoded as utils.BlobCodec decodes it:
AES/ECB/PKCS5Padding with the app's key (BlobCodec.DEFAULT_KEY, read from BlobCodec.java; the environment variable
BLOB_KEY overrides it, as the system property yingyu100.blobKey does in the app). Needs python3, openssl and
Debian's aapt and android-framework-res.
Audio is silent MPEG-2 layer III (16 kHz mono); page images are small PNGs with the anchor boxes drawn in.
"""
import json, os, re, sqlite3, struct, subprocess, tempfile, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, "src/main/assets")
PACKAGES = os.path.join(ROOT, "build/sampledata")
VERSION = 4  # PRAGMA user_version; book.db.DbVersions wants at least this
MEDIA = "https://media.example/book/"

key = os.environ.get("BLOB_KEY") or re.search(r'DEFAULT_KEY = "([^"]*)"', open(os.path.join(
    ROOT, "src/main/java/com/kk/yingyu100/utils/BlobCodec.java"), encoding="utf-8").read()).group(1)


def enc(obj):
    text = obj if isinstance(obj, str) else json.dumps(obj, ensure_ascii=False, separators=(",", ":"))
    return subprocess.run(["openssl", "enc", "-aes-%d-ecb" % (len(key) * 8), "-K", key.encode().hex(), "-nosalt"],
                          input=text.encode("utf-8"), capture_output=True, check=True).stdout


def mp3(ms):
    """Silent MPEG-2 layer III, 8 kbit/s, 16 kHz mono: 36-byte frames of 36 ms."""
    return (b"\xff\xf3\x18\xc0" + b"\0" * 32) * max(1, ms // 36)


def png(w, h, boxes, bg=(250, 246, 232)):
    """A page: background, and each box (x1, y1, x2, y2, rgb) filled in."""
    rows = []
    for y in range(h):
        row = bytearray(bg * w)
        for x1, y1, x2, y2, rgb in boxes:
            if y1 <= y < y2:
                row[3 * x1:3 * x2] = bytes(rgb) * (x2 - x1)
        rows.append(b"\0" + bytes(row))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")


def ean13(d12):
    s = sum(int(c) * (3 if i % 2 else 1) for i, c in enumerate(d12))
    return d12 + str((10 - s % 10) % 10)


# ---------------------------------------------------------------- book catalogue
PRESSES = [(1, "人民教育出版社", "人教版", "Go for it! 新目标英语"),
           (2, "外语教学与研究出版社", "外研版", "New Standard English 新标准英语")]
# _id, name, press_id, grade, stage, barcode, sequence, resource
BOOKS = [(1, "七年级上册", 1, 7, "初中", ean13("978710700101"), 1, "yingyu7a"),
         (2, "七年级下册", 1, 7, "初中", ean13("978710700102"), 2, "yingyu7b"),
         (3, "七年级上册", 2, 7, "初中", ean13("978751350201"), 1, "waiyan7a"),
         (4, "必修1", 1, 10, "高中", ean13("978710700110"), 1, "yingyu10a"),
         (5, "必修1", 2, 10, "高中", ean13("978751350210"), 1, "waiyan10a")]
# unit: _id, name, sequence, book_id, page_start, display_mode, sections [(sid, sn, ssn, pst)]
UNITS = [(1, "1.My name's Gina.", 1, 1, "1", 1, [(1, "Section A", "1a-1c", "1"), (2, "Section B", "1a-1d", "2")]),
         (2, "2.This is my sister.", 2, 1, "3", 1, [(3, "Section A", "1a-2d", "3"), (4, "Section B", "1a-2c", "4")])]
# block: _id, unit_id, section_id, sequence, group_name, name, page_start, sentences [(english, chinese)]
BLOCKS = [
    (1, 1, 1, 1, "1a", "Listen and number", "1", [
        ("Hello! I'm Cindy.", "你好！我是辛迪。"), ("Hi, Cindy. I'm Dale.", "你好，辛迪。我是戴尔。")]),
    (2, 1, 1, 2, "1b", "Conversation 1", "1", [
        ("What's your name?", "你叫什么名字？"), ("My name's Gina.", "我叫吉娜。"), ("Nice to meet you!", "见到你很高兴！")]),
    (3, 1, 2, 1, "1a", "Numbers", "2", [
        ("zero, one, two, three", "零，一，二，三"), ("What's your telephone number?", "你的电话号码是多少？"),
        ("It's 281-9176.", "是 281-9176。")]),
    (4, 2, 3, 1, "1a", "My family", "3", [
        ("This is my sister.", "这是我的妹妹。"), ("These are my parents.", "这是我的父母。")]),
    (5, 2, 3, 2, "2a", "Conversation 2", "3", [
        ("Who's she?", "她是谁？"), ("She's my grandmother.", "她是我的奶奶。"), ("Have a good day!", "祝你过得愉快！")]),
    (6, 2, 4, 1, "2b", "A family photo", "4", [
        ("Here are two nice photos of my family.", "这是我家的两张漂亮照片。"),
        ("My grandparents are in the first photo.", "我的祖父母在第一张照片里。")]),
]
# page: _id, unit_id, page_no, sequence; anchors come from the blocks that start on the page
PAGES = [(1, 1, "1", 1), (2, 1, "2", 2), (3, 2, "3", 3), (4, 2, "4", 4)]
# book_word: unit_id, word, evo (phonetic), detail (meaning)
WORDS = [(1, "name", "/neɪm/", "n. 名字；名称"), (1, "nice", "/naɪs/", "adj. 令人愉快的；好的"),
         (1, "meet", "/miːt/", "v. 遇见；相逢"), (1, "what", "/wɒt/", "pron. 什么"),
         (1, "your", "/jɔː(r)/", "pron. 你的；你们的"), (1, "number", "/ˈnʌmbə(r)/", "n. 数字；号码"),
         (1, "telephone", "/ˈtelɪfəʊn/", "n. 电话"),
         (2, "sister", "/ˈsɪstə(r)/", "n. 姐；妹"), (2, "mother", "/ˈmʌðə(r)/", "n. 母亲"),
         (2, "father", "/ˈfɑːðə(r)/", "n. 父亲"), (2, "parent", "/ˈpeərənt/", "n. 父（母）亲"),
         (2, "brother", "/ˈbrʌðə(r)/", "n. 兄；弟"), (2, "family", "/ˈfæməli/", "n. 家；家庭"),
         (2, "photo", "/ˈfəʊtəʊ/", "n. 照片")]
GRAMMAR = [(1, 1, "be 动词 am / is / are", 1,
            "<h3>be 动词</h3><p>I <b>am</b> Gina. 我用 am；he / she / it 用 <b>is</b>；you / we / they 用 <b>are</b>。</p>"
            "<p>What's = What is；I'm = I am；She's = She is。</p>")]

SCHEMA = """
CREATE TABLE press (_id INTEGER PRIMARY KEY, name TEXT, short_name TEXT, description TEXT);
CREATE TABLE book (_id INTEGER PRIMARY KEY, name TEXT, press_id INTEGER, grade INTEGER, stage TEXT, barcode TEXT,
  sequence INTEGER, resource TEXT);
CREATE TABLE unit (_id INTEGER PRIMARY KEY, name TEXT, sequence INTEGER, book_id INTEGER, page_start TEXT,
  word_audio BLOB, word_audio_uri TEXT, display_mode INTEGER, sections BLOB);
CREATE TABLE block (_id INTEGER PRIMARY KEY, name TEXT, book_id INTEGER, book_name TEXT, unit_id INTEGER,
  unit_name TEXT, unit_page_start INTEGER, page_start TEXT, section_id INTEGER, section_name TEXT,
  section_sequence INTEGER, sequence INTEGER, type INTEGER, group_name TEXT, audio BLOB, audio_uri TEXT, sentences BLOB);
CREATE TABLE page (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, page_no TEXT, img BLOB, img_uri TEXT,
  sequence INTEGER, anchors BLOB);
CREATE TABLE book_word (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, word TEXT, evo TEXT,
  audio_st INTEGER, audio_uri TEXT, audio BLOB, detail BLOB, sequence INTEGER);
CREATE TABLE grammar (_id INTEGER PRIMARY KEY, book_id INTEGER, title TEXT, sequence INTEGER, content BLOB);
"""


def anchors_of(page_no):
    """Anchor boxes (in the 680 x 960 page space) of the blocks that start on a page, one under the other."""
    out = []
    for i, b in enumerate(x for x in BLOCKS if x[6] == page_no):
        y = 120 + i * 300
        out.append({"x1": 60, "y1": y, "x2": 620, "y2": y + 240, "bid": b[0]})
    return out


def book_db(path, books, blobs):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    db.executemany("INSERT INTO press VALUES (?,?,?,?)", PRESSES)
    db.executemany("INSERT INTO book VALUES (?,?,?,?,?,?,?,?)", [b for b in BOOKS if b[0] in books])
    res = {b[0]: b for b in BOOKS}
    units = {u[0]: u for u in UNITS}
    for uid, name, seq, bid, pst, mode, secs in UNITS:
        if bid not in books:
            continue
        words = [w for w in WORDS if w[0] == uid]
        db.execute("INSERT INTO unit VALUES (?,?,?,?,?,?,?,?,?)", (
            uid, name, seq, bid, pst, mp3(1000 * len(words)) if blobs else None,
            MEDIA + "%s/unit%d_words.mp3" % (res[bid][7], uid), mode,
            enc([{"sid": s, "sn": sn, "ssn": ssn, "pst": p} for s, sn, ssn, p in secs])))
    for bid_, uid, sid, seq, group, name, pst, sents in BLOCKS:
        uid_, uname, useq, bid, upst, mode, secs = units[uid]
        if bid not in books:
            continue
        sec = [s for s in secs if s[0] == sid][0]
        db.execute("INSERT INTO block VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (
            bid_, name, bid, res[bid][1], uid, uname, int(upst), pst, sid, sec[1] + " " + sec[2],
            secs.index(sec) + 1, seq, 1, group, mp3(2500 * len(sents)) if blobs else None,
            MEDIA + "%s/block%d.mp3" % (res[bid][7], bid_),
            enc([{"c": c, "e": e, "st": 2500 * i} for i, (e, c) in enumerate(sents)])))
    for pid, uid, page_no, seq in PAGES:
        bid = units[uid][3]
        if bid not in books:
            continue
        anchors = anchors_of(page_no)
        img = png(170, 240, [(a["x1"] // 4, a["y1"] // 4, a["x2"] // 4, a["y2"] // 4, (198, 226, 255))
                             for a in anchors]) if blobs else None
        db.execute("INSERT INTO page VALUES (?,?,?,?,?,?,?,?)", (
            pid, bid, uid, page_no, img, MEDIA + "%s/page%s.png" % (res[bid][7], page_no), seq, enc(anchors)))
    for i, (uid, word, evo, detail) in enumerate(WORDS):
        bid = units[uid][3]
        if bid not in books:
            continue
        st = 1000 * [w for w in WORDS if w[0] == uid].index((uid, word, evo, detail))
        db.execute("INSERT INTO book_word VALUES (?,?,?,?,?,?,?,?,?,?)", (
            i + 1, bid, uid, word, evo, st, MEDIA + "%s/word_%s.mp3" % (res[bid][7], word),
            mp3(800) if blobs else None, enc(detail), i + 1))
    for g in GRAMMAR:
        if g[1] in books:
            db.execute("INSERT INTO grammar VALUES (?,?,?,?,?)", g[:4] + (enc(g[4]),))
    db.execute("PRAGMA user_version=%d" % VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


# ---------------------------------------------------------------- dictionary
# word, UK phonetic, US phonetic, senses [(part, [(meaning, [examples])])]: a part is the name of its string
# resource (n, v, adj, pron, interj: WordDetailView shows R.string.<part>); the short meaning (detail) is made
# from the senses, one "part.<TAB>meanings" line each, as WordDetailView and the search list show it
DICT = [
    ("apple", "ˈæpl", "ˈæpəl", [("n", [("苹果", ["An apple a day keeps the doctor away."])])]),
    ("April", "ˈeɪprəl", "ˈeprəl", [("n", [("四月", ["My birthday is in April."])])]),
    ("book", "bʊk", "bʊk", [("n", [("书；书籍", ["This is my English book."])]),
                                          ("v", [("预订", ["I want to book a room."])])]),
    ("breakfast", "ˈbrekfəst", "ˈbrɛkfəst", [("n", [("早餐", ["I have breakfast at seven."])])]),
    ("brother", "ˈbrʌðə(r)", "ˈbrʌðɚ", [("n", [("兄；弟", ["He is my brother."])])]),
    ("color", "ˈkʌlə(r)", "ˈkʌlɚ", [("n", [("颜色", ["What color is it?"])])]),
    ("colour", "ˈkʌlə(r)", "ˈkʌlɚ", [("n", [("颜色（英式拼写）", ["What colour is your bag?"])])]),
    ("English", "ˈɪŋɡlɪʃ", "ˈɪŋɡlɪʃ", [("n", [("英语", ["I like English."])]),
                                                        ("adj", [("英国的；英语的", ["an English teacher"])])]),
    ("family", "ˈfæməli", "ˈfæməli", [("n", [("家；家庭", ["There are four people in my family."])])]),
    ("father", "ˈfɑːðə(r)", "ˈfɑðɚ", [("n", [("父亲；爸爸", ["My father is a doctor."])])]),
    ("friend", "frend", "frɛnd", [("n", [("朋友", ["She is my good friend."])])]),
    ("good", "ɡʊd", "ɡʊd", [("adj", [("好的", ["Good morning!"]), ("擅长的", ["He is good at English."])])]),
    ("goodbye", "ˌɡʊdˈbaɪ", "ˌɡʊdˈbaɪ", [("interj", [("再见", ["Goodbye, Miss Gao!"])])]),
    ("grandmother", "ˈɡrænmʌðə(r)", "ˈɡrænˌmʌðɚ", [("n", [("（外）祖母", ["She's my grandmother."])])]),
    ("hello", "həˈləʊ", "həˈloʊ", [("interj", [("你好；喂", ["Hello, I'm Cindy."])])]),
    ("meet", "miːt", "mit", [("v", [("遇见；相逢", ["Nice to meet you."]), ("会面", [])])]),
    ("morning", "ˈmɔːnɪŋ", "ˈmɔrnɪŋ", [("n", [("早晨；上午", ["Good morning, Helen!"])])]),
    ("mother", "ˈmʌðə(r)", "ˈmʌðɚ", [("n", [("母亲；妈妈", ["My mother is a teacher."])])]),
    ("name", "neɪm", "nem", [("n", [("名字；名称", ["What's your name?"])]),
                                           ("v", [("命名；给……取名", ["They named the cat Mimi."])])]),
    ("nice", "naɪs", "naɪs", [("adj", [("令人愉快的；好的", ["Nice to meet you!"])])]),
    ("number", "ˈnʌmbə(r)", "ˈnʌmbɚ", [("n", [("数字", ["Say the numbers."]), ("号码", ["phone number"])])]),
    ("parent", "ˈpeərənt", "ˈpɛrənt", [("n", [("父亲；母亲", ["These are my parents."])])]),
    ("photo", "ˈfəʊtəʊ", "ˈfoʊtoʊ", [("n", [("照片", ["Here is a photo of my family."])])]),
    ("red", "red", "rɛd", [("adj", [("红色的", ["a red apple"])]), ("n", [("红色", [])])]),
    ("school", "skuːl", "skul", [("n", [("学校", ["I go to school by bike."])])]),
    ("sister", "ˈsɪstə(r)", "ˈsɪstɚ", [("n", [("姐；妹", ["This is my sister."])])]),
    ("student", "ˈstjuːdnt", "ˈstudnt", [("n", [("学生", ["I'm a student."])])]),
    ("teacher", "ˈtiːtʃə(r)", "ˈtitʃɚ", [("n", [("老师；教师", ["Ms Wang is our English teacher."])])]),
    ("telephone", "ˈtelɪfəʊn", "ˈtɛləˌfon", [("n", [("电话", ["What's your telephone number?"])]),
                                                     ("v", [("打电话", [])])]),
    ("thank", "θæŋk", "θæŋk", [("v", [("感谢；谢谢", ["Thank you!"])])]),
    ("this", "ðɪs", "ðɪs", [("pron", [("这；这个", ["This is my friend Jane."])])]),
    ("those", "ðəʊz", "ðoʊz", [("pron", [("那些", ["Those are my brothers."])])]),
    ("what", "wɒt", "wʌt", [("pron", [("什么", ["What's this in English?"])])]),
    ("your", "jɔː(r)", "jʊr", [("pron", [("你的；你们的", ["Is this your pen?"])])]),
]
# Chinese word, senses [(part, shown as it is, [English translations])]
DICT_ZH = [
    ("苹果", [("n.", ["apple"])]), ("四月", [("n.", ["April"])]), ("书", [("n.", ["book"])]),
    ("早餐", [("n.", ["breakfast"])]), ("早上", [("n.", ["morning"])]), ("兄弟", [("n.", ["brother"])]),
    ("颜色", [("n.", ["color", "colour"])]), ("英语", [("n.", ["English"])]), ("家庭", [("n.", ["family"])]),
    ("父亲", [("n.", ["father", "parent"])]), ("母亲", [("n.", ["mother", "parent"])]), ("朋友", [("n.", ["friend"])]),
    ("好", [("adj.", ["good", "nice"])]), ("再见", [("int.", ["goodbye"])]), ("你好", [("int.", ["hello"])]),
    ("名字", [("n.", ["name"])]), ("号码", [("n.", ["number", "telephone"])]), ("照片", [("n.", ["photo"])]),
    ("红色", [("n.", ["red"]), ("adj.", ["red"])]), ("学校", [("n.", ["school"])]), ("学生", [("n.", ["student"])]),
    ("姐妹", [("n.", ["sister"])]), ("老师", [("n.", ["teacher"])]), ("电话", [("n.", ["telephone"])]),
    ("感谢", [("v.", ["thank"])]), ("这个", [("pron.", ["this"])]), ("那些", [("pron.", ["those"])]),
    ("什么", [("pron.", ["what"])]), ("你的", [("pron.", ["your"])]), ("遇见", [("v.", ["meet"])]),
]


def dictionary_db(path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, p TEXT, e TEXT, a TEXT, ext TEXT, detail TEXT);
CREATE INDEX word_p ON word (p);
CREATE INDEX word_word ON word (word);
CREATE TABLE word_zh (_id INTEGER PRIMARY KEY, word TEXT, p TEXT, ext TEXT);
CREATE INDEX word_zh_p ON word_zh (p);
""")
    for i, (w, uk, us, senses) in enumerate(DICT):
        detail = "\n".join(p + ".\t" + "；".join(m for m, ex in glosses) for p, glosses in senses)
        ext = [{"p": p, "is": [dict({"i": m}, **({"s": ex} if ex else {})) for m, ex in glosses]}
               for p, glosses in senses]
        db.execute("INSERT INTO word VALUES (?,?,?,?,?,?,?)", (
            i + 1, w, w[0], uk, us, json.dumps(ext, ensure_ascii=False), detail))
    for i, (w, senses) in enumerate(DICT_ZH):
        db.execute("INSERT INTO word_zh VALUES (?,?,?,?)", (
            i + 1, w, w[0], json.dumps([{"p": p, "is": t} for p, t in senses], ensure_ascii=False)))
    db.commit()
    db.execute("VACUUM")
    db.close()


def info(db_path):
    with open(db_path, "rb") as f:
        crc = zlib.crc32(f.read()) & 0xffffffff
    with open(db_path[:-3] + ".info", "w") as f:
        f.write(str(crc))


def media(db_path, out):
    """The stub server's copies of a per-book database's media, at the paths of their URLs (MEDIA...)."""
    db = sqlite3.connect(db_path)
    for table, blob, uri in (("unit", "word_audio", "word_audio_uri"), ("block", "audio", "audio_uri"),
                             ("page", "img", "img_uri"), ("book_word", "audio", "audio_uri")):
        for data, url in db.execute("SELECT %s, %s FROM %s WHERE %s IS NOT NULL" % (blob, uri, table, blob)):
            path = os.path.join(out, url[len(MEDIA):])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
    db.close()


# download resource -> package of the companion apps that the code and stubs/server/data/apps.json fetch through
# client/dispatch.do?resource=... (packages as MainActivity.isPoemAppInstalled and AppUtils name them)
APPS = {"kkpoem": "com.kk.poem", "kkyuwen": "com.kk.yuwen", "kkyingyu100k": "com.kk.yingyu100k"}


def apk(path, package):
    """The plainest APK: a zip holding only the compiled AndroidManifest.xml; unsigned."""
    with tempfile.TemporaryDirectory() as tmp:
        manifest = os.path.join(tmp, "AndroidManifest.xml")
        with open(manifest, "w") as f:
            f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"\n'
                    '    android:versionCode="1" android:versionName="1.0">\n  <application/>\n</manifest>\n' % package)
        subprocess.run(["aapt", "package", "-f", "-M", manifest, "-I",
                        "/usr/share/android-framework-res/framework-res.apk", "-F", path], check=True)


if __name__ == "__main__":
    os.makedirs(ASSETS, exist_ok=True)
    os.makedirs(PACKAGES, exist_ok=True)
    dictionary_db(os.path.join(ASSETS, "dictionary.db"))
    book_db(os.path.join(ASSETS, "bookyingyu.db"), {b[0] for b in BOOKS}, False)
    book_db(os.path.join(PACKAGES, "yingyu7a.db"), {1}, True)
    media(os.path.join(PACKAGES, "yingyu7a.db"), os.path.join(ROOT, "stubs/server/data/book"))
    for name in ("dictionary.db", "bookyingyu.db"):
        info(os.path.join(ASSETS, name))
    os.makedirs(os.path.join(ROOT, "stubs/server/data/apk"), exist_ok=True)
    for resource, package in APPS.items():
        apk(os.path.join(ROOT, "stubs/server/data/apk", resource + ".apk"), package)
    for name in os.listdir(ASSETS) + os.listdir(PACKAGES):
        print(name)
