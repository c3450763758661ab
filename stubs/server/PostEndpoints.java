/*
 * Posts part of the server stand-in: a user's posts (growth records) with their picture, audio and
 * video files, paged newest first, the milestone flag (one milestone a day per user), delete. The
 * uploaded files are served at /growthrecords<path> and /app/growthRecord/download?realtiveUrl=<path>,
 * <path> being the app's path below the SD card. Seed lines
 * "post_record|userId|yyyy-MM-dd HH:mm|title|text|isMileStore|picture path (a small PNG is served)".
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class PostEndpoints {
	static class Post {
		long id, mills;
		int userId;
		String title, txtContent;
		boolean isMileStore, isMark;
		/** "img", "audio", "video" -> path */
		Map<String, String> paths = new ConcurrentHashMap<>();

		Map<String, Object> json() {
			Map<String, Object> m = HelloServer.map("id", id, "title", title, "txtContent", txtContent, "mills", mills,
					"isMileStore", isMileStore, "isMark", isMark);
			for (Map.Entry<String, String> e : paths.entrySet()) {
				m.put(e.getKey() + "Path", e.getValue());
				m.put(e.getKey() + "Size", HelloServer.FILES.get(FILE_ROOT + e.getValue()).length);
			}
			return m;
		}
	}

	static final String FILE_ROOT = "/growthrecords";
	static final String[] MEDIA = { "img", "audio", "video" };
	static final Map<Long, Post> POSTS = new ConcurrentHashMap<>();

	static LocalDate day(long mills) {
		return java.time.Instant.ofEpochMilli(mills).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** the user's other posts of that day lose their milestone */
	static void onlyMilestoneOfDay(Post p) {
		for (Post o : POSTS.values()) {
			if (o != p && o.userId == p.userId && day(o.mills).equals(day(p.mills))) {
				o.isMileStore = false;
				o.isMark = false;
			}
		}
	}

	static Post own(HelloServer.Req req) {
		Post p = POSTS.get((long) req.getInt("id", -1));
		return p != null && p.userId == req.userId() ? p : null;
	}

	public static void register() throws Exception {
		for (String[] r : HelloServer.seed("post_record")) {
			Post p = new Post();
			p.id = HelloServer.IDS.incrementAndGet();
			p.userId = Integer.parseInt(r[0]);
			p.mills = LocalDateTime.parse(r[1], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
					.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			p.title = r[2];
			p.txtContent = r[3];
			p.isMileStore = p.isMark = Boolean.parseBoolean(r[4]);
			if (!r[5].isEmpty()) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
				HelloServer.FILES.put(FILE_ROOT + r[5], png.toByteArray());
				p.paths.put("img", r[5]);
			}
			POSTS.put(p.id, p);
		}
		HelloServer.ROUTES.put("/appMain/getGrowthRecord.do", req -> {
			int uid = req.userId();
			long before = Long.parseLong(req.get("beforeMills") == null ? "0" : req.get("beforeMills"));
			List<Post> list = new ArrayList<>();
			for (Post p : POSTS.values()) {
				if (p.userId == uid && (before == 0 || p.mills < before)) list.add(p);
			}
			list.sort(Comparator.comparingLong((Post p) -> p.mills).reversed());
			List<Object> page = new ArrayList<>();
			for (Post p : list.subList(0, Math.min(req.getInt("length", 10), list.size()))) page.add(p.json());
			req.answer(1000, "", "recordArr", page);
		});
		HelloServer.ROUTES.put("/appMain/addGrowthRecord.do", req -> {
			if (req.userId() == -1) {
				req.answer(2002, "请先登录");
				return;
			}
			Post p = new Post();
			p.id = HelloServer.IDS.incrementAndGet();
			p.userId = req.userId();
			p.title = req.get("title");
			p.txtContent = req.get("txtContent");
			p.mills = Long.parseLong(req.get("mills"));
			p.isMileStore = Boolean.parseBoolean(req.get("isMileStore"));
			p.isMark = Boolean.parseBoolean(req.get("isMark"));
			for (String media : MEDIA) {
				if (req.files.containsKey(media + "File") && req.get(media + "Path") != null) {
					HelloServer.FILES.put(FILE_ROOT + req.get(media + "Path"), req.files.get(media + "File"));
					p.paths.put(media, req.get(media + "Path"));
				}
			}
			if (p.isMileStore) onlyMilestoneOfDay(p);
			POSTS.put(p.id, p);
			req.answer(1000, "发表成功", "id", p.id);
		});
		HelloServer.ROUTES.put("/appMain/updateMilestone.do", req -> {
			Post p = own(req);
			if (p == null) {
				req.answer(6000, "记录不存在");
				return;
			}
			p.isMileStore = p.isMark = Boolean.parseBoolean(req.get("isMileStore"));
			if (p.isMileStore) onlyMilestoneOfDay(p);
			req.answer(1000, "");
		});
		HelloServer.ROUTES.put("/appMain/delGrowthRecord.do", req -> {
			Post p = own(req);
			if (p == null) {
				req.answer(6000, "记录不存在");
				return;
			}
			POSTS.remove(p.id);
			for (String path : p.paths.values()) HelloServer.FILES.remove(FILE_ROOT + path);
			req.answer(1000, "删除成功");
		});
		HelloServer.ROUTES.put("/app/growthRecord/download", req -> {
			byte[] data = HelloServer.FILES.get(FILE_ROOT + req.get("realtiveUrl"));
			if (data == null) {
				req.send(404, "text/plain", new byte[0]);
			} else {
				req.send(200, "application/octet-stream", data);
			}
		});
	}
}
