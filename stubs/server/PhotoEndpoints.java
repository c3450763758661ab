/*
 * Photo part of the server stand-in: photo uploads (file part houseMaps; HelloServer serves the
 * stored files at the returned path) and the photo items of each user (save, list, delete). Items
 * live in memory.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoEndpoints {
	/** photo items by id: id, userId, photoUrl, thumbnailUrl, photoDetail, createTime, customTime */
	static final Map<Integer, Map<String, Object>> ITEMS = new ConcurrentHashMap<>();

	/** "2014-03-01 08:00:00.0" (java.sql.Timestamp) -> "2014-03-01 08:00:00" */
	static String time(String s) {
		return s == null || s.length() < 19 ? s : s.substring(0, 19);
	}

	public static void register() {
		HelloServer.ROUTES.put("/ajaxUpload/oneUpload.do", req -> {
			byte[] data = req.files.get("houseMaps");
			if (data == null) {
				req.answer(4000, "没有上传文件");
				return;
			}
			String path = HelloServer.store(req.fileNames.get("houseMaps"), data);
			req.answer(1000, "上传成功", "data", HelloServer.map("filePath", path));
		});
		// creates the item without an id (or with an unknown one), updates it with its id
		HelloServer.ROUTES.put("/appMain/addPhotoItem.do", req -> {
			Map<String, Object> item = ITEMS.get(req.getInt("id", 0));
			if (item == null) {
				item = new LinkedHashMap<>();
				item.put("id", HelloServer.IDS.incrementAndGet());
			}
			item.put("userId", req.userId());
			for (String f : new String[] { "photoUrl", "thumbnailUrl", "photoDetail" }) {
				if (req.form.containsKey(f)) item.put(f, req.get(f));
			}
			if (req.form.containsKey("createTimeString")) item.put("createTime", time(req.get("createTimeString")));
			if (req.form.containsKey("customTimeString")) item.put("customTime", time(req.get("customTimeString")));
			ITEMS.put((Integer) item.get("id"), item);
			req.answer(1000, "保存成功", "data", item);
		});
		HelloServer.ROUTES.put("/appMain/getPhotoItem.do", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> item : ITEMS.values()) {
				if (item.get("userId").equals(req.userId())) list.add(item);
			}
			req.answer(1000, "ok", "photoItemList", list);
		});
		HelloServer.ROUTES.put("/appMain/delPhotoItem.do", req -> {
			ITEMS.remove(req.getInt("id", 0));
			req.answer(1000, "删除成功");
		});
	}
}
