/*
 * Message centre endpoints of the server stand-in: the message list (MsgManager.getMsgList)
 * and the message page shown in ActivityMsgDetail. Messages are kept in memory, seeded from
 * seed.txt lines "message|userId|title|digest|pubTime"; PushServer adds pushed ones.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageEndpoints {
	/** every message: id, userId, title, digest, pubTime ("yyyy-MM-dd HH:mm:ss") */
	static final List<Map<String, Object>> MESSAGES = new CopyOnWriteArrayList<>();

	public static void register() {
		for (String[] row : HelloServer.seed("message")) {
			add(Integer.parseInt(row[0]), row[1], row[2], row[3]);
		}
		// messages of the user published at or after modTimeString ("0" = all); the client skips ids it has
		HelloServer.ROUTES.put("/appMain/getMsgList.do", req -> {
			String since = req.get("modTimeString") == null ? "0" : req.get("modTimeString");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : MESSAGES) {
				if (m.get("userId").equals(req.userId()) && ((String) m.get("pubTime")).compareTo(since) >= 0) {
					list.add(HelloServer.map("id", m.get("id") + "", "title", m.get("title"), "digest", m.get("digest"),
							"pubTime", m.get("pubTime"), "operateType", 0, "sendType", "2", "isread", "0"));
				}
			}
			req.answer(1000, "成功", "messageList", list);
		});
		// the page of one message, only for its receiver's session
		HelloServer.ROUTES.put("/appMain/getMsgDetail.do", req -> {
			String cookie = req.ex.getRequestHeaders().getFirst("Cookie");
			Matcher sid = Pattern.compile("JSESSIONID=(\\w+)").matcher(cookie == null ? "" : cookie);
			Integer uid = sid.find() ? HelloServer.SESSIONS.get(sid.group(1)) : null;
			Map<String, Object> m = find(req.getInt("id", -1));
			if (uid == null) {
				req.html("<p>请先登录</p>");
			} else if (m == null || !m.get("userId").equals(uid)) {
				req.html("<p>消息不存在</p>");
			} else {
				req.html("<h3>" + m.get("title") + "</h3><p>" + m.get("pubTime") + "</p><p>" + m.get("digest") + "</p>");
			}
		});
	}

	/** stores a message for the user, published now when pubTime is null */
	public static Map<String, Object> add(int userId, String title, String digest, String pubTime) {
		Map<String, Object> m = HelloServer.map("id", HelloServer.IDS.incrementAndGet(), "userId", userId, "title", title,
				"digest", digest, "pubTime", pubTime != null ? pubTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		MESSAGES.add(m);
		return m;
	}

	static Map<String, Object> find(int id) {
		for (Map<String, Object> m : MESSAGES) {
			if (m.get("id").equals(id)) return m;
		}
		return null;
	}
}
