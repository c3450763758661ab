/*
 * Timeline (diary) part of the server stand-in: note (type 0) and diary (type 1) entries per user
 * with their photos, paged by publish time; several files uploaded at once with thumbnails.
 * Seeded from seed.txt lines "timeline_entry|userId|type|preEvent|pubTimeString|title|noteContent|content".
 * Deleted entries stay with operType 3 so that note syncs can report them.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class TimelineEndpoints {
	static class Entry {
		int id, userId, type, preEvent, operType;
		String pubTimeString, title, noteContent, content, modTime;
		List<Map<String, Object>> files = new ArrayList<>();

		/** the photos as JSON-array text, "" when there are none (the client parses the text) */
		String fileText() {
			return files.isEmpty() ? "" : HelloServer.toJson(files);
		}

		Map<String, Object> json() {
			return HelloServer.map("id", id, "userId", userId, "type", type, "preEvent", preEvent,
					"pubTimeString", pubTimeString, "title", title, "noteContent", noteContent, "content", content,
					"timefileList", fileText(), "operType", operType, "modTime", modTime, "flag", 0);
		}
	}

	static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();
	static final int PAGE = 20;

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	/** the user's live entries, newest publish time first */
	static List<Entry> live(int userId) {
		List<Entry> list = new ArrayList<>();
		for (Entry e : ENTRIES.values()) {
			if (e.userId == userId && e.operType != 3) list.add(e);
		}
		list.sort((a, b) -> a.pubTimeString.equals(b.pubTimeString) ? b.id - a.id
				: b.pubTimeString.compareTo(a.pubTimeString));
		return list;
	}

	static List<Map<String, Object>> json(List<Entry> entries) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Entry e : entries) out.add(e.json());
		return out;
	}

	/** direct 0: newest page; 1: the page just newer than time; 2: the page just older */
	static List<Entry> page(List<Entry> all, int direct, String time, int length) {
		List<Entry> newer = new ArrayList<>(), older = new ArrayList<>();
		for (Entry e : all) {
			int c = direct == 0 ? -1 : e.pubTimeString.compareTo(time);
			if (c > 0) newer.add(e);
			else if (c < 0) older.add(e);
		}
		if (direct == 1) return newer.subList(Math.max(0, newer.size() - length), newer.size());
		return older.subList(0, Math.min(length, older.size()));
	}

	/** the user the app names in the form (-1 for a guest), else the session's */
	static int uid(HelloServer.Req req) {
		return req.getInt("userId", req.userId());
	}

	static String base(HelloServer.Req req) {
		return "http://" + req.ex.getRequestHeaders().getFirst("Host") + HelloServer.CONTEXT;
	}

	/** a JPEG 200 pixels wide, or the bytes themselves when they are no image */
	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			int h = Math.max(1, src.getHeight() * 200 / src.getWidth());
			BufferedImage dst = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src, 0, 0, 200, h, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	public static void register() {
		for (String[] r : HelloServer.seed("timeline_entry")) {
			Entry e = new Entry();
			e.id = HelloServer.IDS.incrementAndGet();
			e.userId = Integer.parseInt(r[0]);
			e.type = Integer.parseInt(r[1]);
			e.preEvent = Integer.parseInt(r[2]);
			e.pubTimeString = r[3];
			e.title = r[4];
			e.noteContent = r[5];
			e.content = r[6];
			e.modTime = now();
			ENTRIES.put(e.id, e);
		}
		// note entries (type 0) changed after modTimeString, deleted ones included
		HelloServer.ROUTES.put("/appMain/getTimeLineBase.do", req -> {
			String since = req.get("modTimeString");
			List<Entry> list = new ArrayList<>();
			for (Entry e : ENTRIES.values()) {
				if (e.userId == uid(req) && e.type == 0 && (empty(since) || e.modTime.compareTo(since) > 0)) list.add(e);
			}
			req.answer(1000, "", "contentList", json(list), "pubList", new ArrayList<>());
		});
		// pubList: the entries with exactly the boundary time, so the client can merge without gaps
		HelloServer.ROUTES.put("/appMain/getTimeLineBaseDirect.do", req -> {
			int direct = req.getInt("direct", 0);
			String time = req.get("pubTimeString");
			if (direct != 0 && empty(time)) {
				req.answer(5000, "缺少时间");
				return;
			}
			List<Entry> all = live(uid(req)), same = new ArrayList<>();
			for (Entry e : all) {
				if (direct != 0 && e.pubTimeString.equals(time)) same.add(e);
			}
			req.answer(1000, "", "contentList", json(page(all, direct, time, req.getInt("length", PAGE))),
					"pubList", json(same));
		});
		HelloServer.ROUTES.put("/appMain/addTimeLine.do", req -> {
			int uid = uid(req);
			if (uid < 0 || empty(req.get("content")) || empty(req.get("pubTimeString"))) {
				req.answer(5000, "请填写时间和内容");
				return;
			}
			Entry e = req.get("id") == null ? new Entry() : ENTRIES.get(req.getInt("id", 0));
			if (e == null || (e.id != 0 && e.userId != uid)) {
				req.answer(5001, "记录不存在");
				return;
			}
			if (e.id == 0) {
				e.id = HelloServer.IDS.incrementAndGet();
				e.userId = uid;
				ENTRIES.put(e.id, e);
			}
			e.type = req.getInt("type", 1);
			e.preEvent = e.type == 0 ? req.getInt("preEvent", 1) : 0;
			e.title = req.get("title");
			e.noteContent = req.get("noteContent");
			e.content = req.get("content");
			e.pubTimeString = req.get("pubTimeString");
			e.modTime = now();
			req.answer(1000, "保存成功", "timelineId", e.id, "contentList", json(page(live(uid), 0, null, PAGE)),
					"pubList", new ArrayList<>());
		});
		HelloServer.ROUTES.put("/appMain/delTimeLine.do", req -> {
			Entry e = ENTRIES.get(req.getInt("id", 0));
			if (e == null || e.userId != uid(req) || e.operType == 3) {
				req.answer(5001, "记录不存在");
				return;
			}
			e.operType = 3;
			e.modTime = now();
			req.answer(1000, "删除成功", "id", e.id, "operType", 3);
		});
		// parts houseMaps0..N in that order
		HelloServer.ROUTES.put("/ajaxUpload/myUpload.do", req -> {
			List<Map<String, Object>> files = new ArrayList<>();
			for (int i = 0; req.files.containsKey("houseMaps" + i); i++) {
				byte[] data = req.files.get("houseMaps" + i);
				String name = req.fileNames.get("houseMaps" + i);
				files.add(HelloServer.map("filePath", base(req) + HelloServer.store(name, data),
						"zipurl", base(req) + HelloServer.store("s_" + name, thumbnail(data))));
			}
			if (files.isEmpty()) req.answer(5000, "没有收到文件");
			else req.answer(1000, "上传成功", "fileList", files);
		});
		// urlList "filePath,zipurl;filePath,zipurl;..."
		HelloServer.ROUTES.put("/appMain/addTimeLineFile.do", req -> {
			Entry e = ENTRIES.get(req.getInt("id", 0));
			if (e == null || empty(req.get("urlList"))) {
				req.answer(5001, "记录不存在");
				return;
			}
			for (String pair : req.get("urlList").split(";")) {
				String[] p = pair.split(",", 2);
				e.files.add(HelloServer.map("id", HelloServer.IDS.incrementAndGet(), "url", p[0],
						"zipurl", p.length > 1 ? p[1] : p[0]));
			}
			e.modTime = now();
			req.answer(1000, "", "timelineId", e.id, "timefileList", e.fileText());
		});
		HelloServer.ROUTES.put("/appMain/delTimeLineFile.do", req -> {
			Entry e = ENTRIES.get(req.getInt("timelineId", 0));
			int fileId = req.getInt("id", 0);
			if (e == null || !e.files.removeIf(f -> f.get("id").equals(fileId))) {
				req.answer(5001, "图片不存在");
				return;
			}
			e.modTime = now();
			req.answer(1000, "删除成功", "timelineId", e.id, "timefileList", e.fileText());
		});
	}
}
