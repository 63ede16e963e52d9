#!/usr/bin/env python3
"""Builds src/main/assets/quotes.db, the empty database Room copies on first open: the tables,
identity hash and schema version of AppRoomDatabase_Impl.java, taken from its createAllTables."""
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
db.execute("PRAGMA user_version=%d" % version)
db.commit()
db.execute("VACUUM")
db.close()
print("%s: %d statements, version %d, %d bytes" % (out, len(statements), version, os.path.getsize(out)))
