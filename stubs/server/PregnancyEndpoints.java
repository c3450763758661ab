import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Endpoints of the pregnancy tab and the calendar (part of the server stand-in HelloServer):
 * knowledge articles paged by time, their pages, the task catalogue by week, each user's task
 * finish records, calendar tips by type and month / week with their month pictures and pages.
 */
public class PregnancyEndpoints {
	/** "userId/taskId" -> {id, taskId, flag} */
	static final Map<String, Map<String, Object>> RECORDS = new ConcurrentHashMap<>();

	public static void register() throws Exception {
		// preg_image|name|RRGGBB: a month picture served under /calendar/
		for (String[] s : HelloServer.seed("preg_image")) {
			BufferedImage img = new BufferedImage(200, 260, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 200; x++)
				for (int y = 0; y < 260; y++)
					img.setRGB(x, y, Integer.parseInt(s[1], 16));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			HelloServer.FILES.put("/calendar/" + s[0], out.toByteArray());
		}
		// preg_knowledge|contentType|id|title|description|readCount|modTimeString|body, newest first
		List<String[]> articles = HelloServer.seed("preg_knowledge");
		articles.sort((a, b) -> b[5].compareTo(a[5]));
		HelloServer.ROUTES.put("/appGuest/getPreknowledge.do", req -> {
			String type = req.get("contentType"), anchor = req.get("modTimeString");
			int direct = req.getInt("direct", 0), length = req.getInt("length", 5);
			List<Object> page = new ArrayList<>();
			for (String[] a : articles) {
				if (!a[0].equals(type) || anchor != null && direct == 1 && a[5].compareTo(anchor) <= 0
						|| anchor != null && direct == 2 && a[5].compareTo(anchor) >= 0)
					continue;
				if ((direct != 1 || anchor == null) && page.size() == length)
					break;
				page.add(HelloServer.map("id", Long.parseLong(a[1]), "title", a[2], "description", a[3],
						"readCount", Integer.parseInt(a[4]), "modTimeString", a[5]));
			}
			req.answer(1000, "ok", "contentList", page);
		});
		HelloServer.ROUTES.put("/appGuest/viewPreknowledge.do", req -> {
			for (String[] a : articles) {
				if (a[1].equals(req.get("id"))) {
					synchronized (a) {
						a[4] = String.valueOf(Integer.parseInt(a[4]) + 1);
					}
					req.html("<h3>" + a[2] + "</h3><p>" + a[6] + "</p>");
					return;
				}
			}
			req.send(404, "text/plain", new byte[0]);
		});

		// preg_task|id|weekNumber|title|description|modTime
		HelloServer.ROUTES.put("/appMain/findPretask.do", req -> {
			List<Object> tasks = new ArrayList<>();
			for (String[] t : HelloServer.seed("preg_task"))
				tasks.add(HelloServer.map("id", Integer.parseInt(t[0]), "title", t[2], "description", t[3],
						"_finish", 0, "modTime", t[4], "weekNumber", Integer.parseInt(t[1])));
			req.answer(1000, "ok", "taskList", tasks);
		});
		HelloServer.ROUTES.put("/appMain/findPretaskRecord.do", req -> {
			if (!ownRecords(req))
				return;
			List<Object> list = new ArrayList<>();
			String prefix = req.userId() + "/";
			for (Map.Entry<String, Map<String, Object>> e : RECORDS.entrySet())
				if (e.getKey().startsWith(prefix))
					list.add(e.getValue());
			req.answer(1000, "ok", "taskList", list);
		});
		HelloServer.ROUTES.put("/appMain/updatePretaskRecord.do", req -> {
			if (!ownRecords(req))
				return;
			// a known record id wins; otherwise the record of this user and task
			Map<String, Object> record = null;
			for (Map<String, Object> r : RECORDS.values())
				if (String.valueOf(r.get("id")).equals(req.get("id")))
					record = r;
			if (record == null)
				record = RECORDS.computeIfAbsent(req.userId() + "/" + req.get("taskId"),
						k -> HelloServer.map("id", HelloServer.IDS.incrementAndGet(), "taskId", req.getInt("taskId", 0)));
			record.put("flag", req.getInt("flag", 0));
			req.answer(1000, "ok", "recordId", record.get("id"));
		});

		// preg_tip|type|month or week|id|title|content|image (type 5: a picture under /calendar/)
		HelloServer.ROUTES.put("/babyService/getCalenRemin.do", req -> {
			String type = req.get("type"), key = req.get(type.equals("5") ? "month" : "week");
			for (String[] t : HelloServer.seed("preg_tip")) {
				if (t[0].equals(type) && t[1].equals(key)) {
					String image = t[5].isEmpty() ? null : "http://" + req.ex.getRequestHeaders().getFirst("Host")
							+ HelloServer.CONTEXT + "/calendar/" + t[5];
					req.answer(1000, "ok", "data", HelloServer.map("id", Long.parseLong(t[2]), "title", t[3],
							"content", t[4], "imageurl", image));
					return;
				}
			}
			req.answer(1000, "ok", "data", null);
		});
		HelloServer.ROUTES.put("/appMain/viewCalenRemin.do", req -> {
			for (String[] t : HelloServer.seed("preg_tip")) {
				if (t[2].equals(req.get("id"))) {
					req.html("<h3>" + t[3] + "</h3><p>" + t[4] + "</p>");
					return;
				}
			}
			req.send(404, "text/plain", new byte[0]);
		});
	}

	/** a session reads and writes only its own user's records */
	static boolean ownRecords(HelloServer.Req req) throws java.io.IOException {
		if (req.userId() == req.getInt("userId", -1))
			return true;
		req.answer(1001, "无权访问其他用户的记录");
		return false;
	}
}
