/*
 * Account part of the server stand-in: login (session cookie), registration, profile changes,
 * avatar upload, password change and recovery. Users live in memory, seeded from seed.txt lines
 * "account_user|id|nickname|md5|email|userType|pregTime".
 */
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountEndpoints {
	static class User {
		int id, userType;
		String nickname, md5, email, pregTime, headPath = "";
	}

	/** users by id */
	static final Map<Integer, User> USERS = new ConcurrentHashMap<>();

	static User byName(String nickname) {
		for (User u : USERS.values()) {
			if (u.nickname.equals(nickname)) return u;
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static final SecureRandom RANDOM = new SecureRandom();

	/** the password's MD5 as 32 hex digits, the form the app sends and the server keeps */
	static String md5(String pwd) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void register() {
		for (String[] r : HelloServer.seed("account_user")) {
			User u = new User();
			u.id = Integer.parseInt(r[0]);
			u.nickname = r[1];
			u.md5 = r[2];
			u.email = r[3];
			u.userType = Integer.parseInt(r[4]);
			u.pregTime = r[5];
			USERS.put(u.id, u);
		}
		HelloServer.ROUTES.put("/j_spring_security_check", req -> {
			User u = byName(String.valueOf(req.get("j_username")));
			if (u == null || !u.md5.equalsIgnoreCase(String.valueOf(req.get("j_password")))) {
				req.answer(6000, "昵称或密码错误");
				return;
			}
			req.login(u.id);
			req.answer(1000, "登录成功", "userId", u.id, "phone", "", "email", u.email, "username", u.nickname,
					"nikName", u.nickname, "userType", u.userType, "pregTime", u.pregTime, "headPath", u.headPath);
		});
		HelloServer.ROUTES.put("/appMain/reg.do", req -> {
			String name = req.get("username");
			if (empty(name) || empty(req.get("pwd")) || empty(req.get("pregTime"))) {
				req.answer(5000, "注册信息不完整");
			} else if (byName(name) != null) {
				req.answer(5001, "该昵称已被注册");
			} else {
				User u = new User();
				u.id = HelloServer.IDS.incrementAndGet();
				u.nickname = name;
				u.md5 = req.get("pwd");
				u.email = req.get("email");
				u.userType = req.getInt("userType", 0);
				u.pregTime = req.get("pregTime");
				USERS.put(u.id, u);
				req.answer(1000, "注册成功");
			}
		});
		HelloServer.ROUTES.put("/appMain/updateUser.do", req -> {
			User u = USERS.get(req.userId());
			if (u == null) {
				req.answer(6000, "用户不存在");
				return;
			}
			String nick = req.get("nickName");
			if (nick != null && byName(nick) != null && byName(nick) != u) {
				req.answer(5001, "该昵称已被注册");
				return;
			}
			if (req.files.containsKey("file")) u.headPath = HelloServer.store(req.fileNames.get("file"), req.files.get("file"));
			if (req.get("email") != null) u.email = req.get("email");
			if (nick != null) u.nickname = nick;
			if (req.get("pregTime") != null) u.pregTime = req.get("pregTime");
			req.answer(1000, "修改成功", "headPath", u.headPath);
		});
		HelloServer.ROUTES.put("/appMain/modifyPwd.do", req -> {
			User u = USERS.get(req.userId());
			if (u == null || !u.md5.equalsIgnoreCase(String.valueOf(req.get("oldPwd")))) {
				req.answer(6001, "原密码错误");
			} else {
				u.md5 = req.get("newPwd");
				req.answer(1000, "密码修改成功，请重新登录");
			}
		});
		// A new random password replaces the old one; the mail service is not rebuilt, so the
		// "mail" is a line in the server's output.
		HelloServer.ROUTES.put("/appGuest/getPassword.do", req -> {
			User u = byName(String.valueOf(req.get("username")));
			if (u == null) {
				req.answer(6000, "昵称不存在");
			} else if (empty(u.email) || !u.email.contains("@")) {
				req.answer(9001, "未绑定邮箱");
			} else {
				String pwd = String.format("%08d", RANDOM.nextInt(100000000));
				u.md5 = md5(pwd);
				System.out.println("HelloServer: mail to " + u.email + ": " + pwd);
				req.answer(1000, "新密码已发送至绑定邮箱");
			}
		});
	}
}
