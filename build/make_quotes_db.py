#!/usr/bin/env python3
"""Builds src/main/assets/quotes.db, the database Room copies on first open: the tables,
identity hash and schema version of AppRoomDatabase_Impl.java, taken from its createAllTables,
and the rows a fresh install starts with: a few tags and one quote template (a plain card with
one text, owned by "template" so neither the home feed, "-1", nor My quotes, "self", shows it)."""
import json
import os
import re
import sqlite3

root = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
impl = os.path.join(root, "src/main/java/com/cyterix/appbase/db/AppRoomDatabase_Impl.java")
out = os.path.join(root, "src/main/assets/quotes.db")

src = open(impl, encoding="utf-8").read()
body = src[src.index("public void createAllTables"):src.index("public void dropAllTables")]
statements = [s.replace('\\"', '"') for s in re.findall(r'_db\.execSQL\("((?:[^"\\]|\\.)*)"\);', body)]
version = int(re.search(r"new RoomOpenHelper\.Delegate\((\d+)\)", src).group(1))

os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("PRAGMA page_size=512")
for statement in statements:
    db.execute(statement)
for tag_id, tag, label in [(1, "hope", "Hope"), (2, "kindness", "Kindness"), (3, "life", "Life")]:
    db.execute("INSERT INTO tb_tags (tag_id, tag) VALUES (?, ?)", (tag_id, tag))
    db.execute("INSERT INTO tb_tag_details (tag, tag_label, language) VALUES (?, ?, ?)", (tag, label, "english"))
card = {"content": {
    "text_properties": {"text": "#ffffff,24,impact", "stroke": "#000000,0", "padding": "0,0,0,0",
                        "bg_color": "", "border": "", "border_inner": "", "gravity": "center"},
    "position": {"size": "80*-1", "position_end_rule": "toLeft,toTop,toRight,toBottom",
                 "position_end": "parent+10,parent+35,parent+10,parent+35", "scale_xy": "1*1", "rotation": 0}}}
db.execute("INSERT INTO tb_quotes (q_id, content, theme_color, owner_id) VALUES (?, ?, ?, ?)",
           ("template_plain", json.dumps(card), "#455A64", "template"))
db.execute("INSERT INTO tb_quotes_text (q_id, text, language) VALUES (?, ?, ?)",
           ("template_plain", "Your words here.", "english"))
db.execute("INSERT INTO tb_quote_templates (item_id, quote_id, price) VALUES (?, ?, ?)",
           ("plain", "template_plain", 0))
db.execute("PRAGMA user_version=%d" % version)
db.commit()
db.execute("VACUUM")
db.close()
print("%s: %d statements, version %d, %d bytes" % (out, len(statements), version, os.path.getsize(out)))
