-- 随包数据库 local_db.db 的内容。生成：
--   rm -f src/main/assets/local_db.db && python3 -c "import sqlite3;c=sqlite3.connect('src/main/assets/local_db.db');c.executescript(open('src/main/assets/local_db.sql',encoding='utf-8').read());c.close()"

-- 孕期大事记模板：_id == _note_id == preEvent（R.array.important_note 第 _id 项）
CREATE TABLE note_tablet (_id INTEGER PRIMARY KEY, _note_id INTEGER, _note_title TEXT, _note_content TEXT, _note_time TEXT);
INSERT INTO note_tablet VALUES (1, 1, '得知怀孕', '看到两条杠的那一刻，心里满是惊喜', '');
INSERT INTO note_tablet VALUES (2, 2, '第一次产检', '建好档案，从此和宝宝一起成长', '');
INSERT INTO note_tablet VALUES (3, 3, '第一次听到胎心', '咚咚咚，像小火车一样的心跳声', '');
INSERT INTO note_tablet VALUES (4, 4, '第一次B超', '屏幕上小小的一团，就是你呀', '');
INSERT INTO note_tablet VALUES (5, 5, '唐氏筛查', '紧张地等待结果，一切平安', '');
INSERT INTO note_tablet VALUES (6, 6, '第一次胎动', '肚子里轻轻一动，是你在打招呼', '');
INSERT INTO note_tablet VALUES (7, 7, '四维彩超', '第一次看清你的小脸蛋', '');
INSERT INTO note_tablet VALUES (8, 8, '糖耐量检查', '喝下甜甜的糖水，为健康把关', '');
INSERT INTO note_tablet VALUES (9, 9, '准备待产包', '小衣服、小袜子，一件件收拾好', '');
INSERT INTO note_tablet VALUES (10, 10, '宝宝出生', '终于见面了，欢迎来到这个世界', '');
