import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the app's start (part of the server stand-in HelloServer): usage statistics and
 * the latest version record, whose softUrl names a file this server serves.
 */
public class StartEndpoints {
	/** usage records: imei, sourceType, userId */
	public static final List<Map<String, Object>> TRACES = new ArrayList<>();

	public static void register() {
		String[] version = HelloServer.seed("start_version").get(0);
		HelloServer.FILES.put(version[2], ("HelloBaby v" + version[0]).getBytes(StandardCharsets.UTF_8));
		HelloServer.ROUTES.put("/appGuest/saveUserTrace.do", req -> {
			synchronized (TRACES) {
				TRACES.add(HelloServer.map("imei", req.get("imei"), "sourceType", req.get("sourceType"), "userId", req.get("userId")));
			}
			req.answer(1000, "ok");
		});
		HelloServer.ROUTES.put("/appGuest/getSoftInfo.do", req -> req.answer(1000, "ok", "versionInfo",
				HelloServer.map("softVersion", version[0], "softDigest", version[1], "softUrl", version[2],
						"appType", req.getInt("appType", 3))));
	}
}
