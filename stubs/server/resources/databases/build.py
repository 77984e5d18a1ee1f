# Builds resources.sqlite (served to the app as databases/resources.sqlite) from resources.sql.
import os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
db = os.path.join(here, 'resources.sqlite')
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
con.executescript(open(os.path.join(here, 'resources.sql'), encoding='utf-8').read())
con.commit()
con.close()
