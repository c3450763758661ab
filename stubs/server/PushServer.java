/*
 * Stand-in for the app's UDP push server on 127.0.0.1:9911 (push/net/UdpClientSocket). JDK only.
 * Users and password hashes come from AccountEndpoints. Every packet: a 24-byte big-endian header
 * (int Total_Length, int Package_Type, long Seq_Id, 8-byte Verify_Code = first 8 bytes of
 * MD5(Total_Length, Package_Type, Seq_Id, UTF-8 auth code)) and a body. Login (1) is answered
 * 0x80000001 with a status and a new auth code; heartbeat (3) with 0x80000003; logout (2) and push
 * acks (0x80000004) must carry the user's auth code. A push (4) goes to the address a user logged
 * in from. HTTP GET /test/push?userId=&title=&digest= stores a message (MessageEndpoints), pushes it
 * when the user is logged in here and answers its id, whether it was pushed and whether the client
 * acknowledged it (within 5 s).
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer {
	static DatagramSocket socket;
	/** uid -> address of a logged-in client */
	static final Map<Integer, SocketAddress> CLIENTS = new ConcurrentHashMap<>();
	/** uid -> auth code given at its last login */
	static final Map<Integer, String> AUTH = new ConcurrentHashMap<>();
	/** Seq_Id of a push not yet acknowledged -> receiver uid */
	static final Map<Long, Integer> UNACKED = new ConcurrentHashMap<>();
	static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

	public static void register() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 9911));
		new Thread(() -> {
			byte[] buf = new byte[1024];
			while (true) {
				try {
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					socket.receive(dp);
					handle(ByteBuffer.wrap(Arrays.copyOf(dp.getData(), dp.getLength())), dp.getSocketAddress());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "PushServer").start();
		HelloServer.ROUTES.put("/test/push", req -> {
			int uid = req.getInt("userId", -1);
			Map<String, Object> m = MessageEndpoints.add(uid, req.get("title"), req.get("digest"), null);
			long seq = CLIENTS.containsKey(uid) ? push(uid, (Integer) m.get("id"), req.get("title"), req.get("digest")) : -1;
			for (int i = 0; i < 100 && UNACKED.containsKey(seq); i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			req.answer(1000, "成功", "id", m.get("id"), "pushed", seq != -1, "acked", seq != -1 && !UNACKED.containsKey(seq));
		});
		System.out.println("PushServer: listening on udp 127.0.0.1:9911");
	}

	static void handle(ByteBuffer in, SocketAddress from) throws IOException {
		int length = in.getInt();
		int type = in.getInt();
		long seq = in.getLong();
		byte[] code = new byte[8];
		in.get(code);
		if (type == 1 || type == 2) {
			int uid = in.getInt();
			byte[] pwd = new byte[in.getInt()];
			in.get(pwd);
			String auth = AUTH.getOrDefault(uid, "");
			if (type == 2) {
				if (!Arrays.equals(code, verify(length, type, seq, auth))) {
					System.out.println("PushServer: logout of " + uid + " with a wrong verify code, dropped");
					return;
				}
				CLIENTS.remove(uid);
				send(from, 0x80000002, seq, auth, ByteBuffer.allocate(4).putInt(0).array());
				return;
			}
			// MsgStatus: 1001 no such user, 1003 wrong password hash
			AccountEndpoints.User user = AccountEndpoints.USERS.get(uid);
			int status = user == null ? 1001 : user.md5.equalsIgnoreCase(new String(pwd, StandardCharsets.UTF_8)) ? 0 : 1003;
			if (status == 0) {
				auth = UUID.randomUUID().toString().substring(0, 8);
				AUTH.put(uid, auth);
				CLIENTS.put(uid, from);
			}
			byte[] a = auth.getBytes(StandardCharsets.UTF_8);
			send(from, 0x80000001, seq, auth, ByteBuffer.allocate(8 + a.length).putInt(status).putInt(a.length).put(a).array());
		} else if (type == 3) {
			int uid = in.getInt();
			boolean known = CLIENTS.containsKey(uid);
			if (known) CLIENTS.put(uid, from);
			send(from, 0x80000003, seq, AUTH.getOrDefault(uid, ""), ByteBuffer.allocate(4).putInt(known ? 0 : 1005).array());
		} else if (type == 0x80000004) {
			Integer uid = UNACKED.get(seq);
			if (uid != null && Arrays.equals(code, verify(length, type, seq, AUTH.get(uid)))) {
				UNACKED.remove(seq);
			}
		}
	}

	/** sends message id/title/digest to the logged-in user as a push (type 4); gives its Seq_Id */
	static long push(int uid, long msgId, String title, String digest) throws IOException {
		byte[] t = title.getBytes(StandardCharsets.UTF_8);
		byte[] d = digest.getBytes(StandardCharsets.UTF_8);
		long seq = SEQ.incrementAndGet();
		UNACKED.put(seq, uid);
		send(CLIENTS.get(uid), 4, seq, AUTH.get(uid), ByteBuffer.allocate(28 + t.length + d.length)
				.putInt(0).putInt(uid).putInt(1).putLong(msgId).putInt(t.length).put(t).putInt(d.length).put(d).array());
		return seq;
	}

	static void send(SocketAddress to, int type, long seq, String auth, byte[] body) throws IOException {
		int length = 24 + body.length;
		byte[] out = ByteBuffer.allocate(length).putInt(length).putInt(type).putLong(seq)
				.put(verify(length, type, seq, auth)).put(body).array();
		socket.send(new DatagramPacket(out, out.length, to));
	}

	static byte[] verify(int length, int type, long seq, String auth) {
		try {
			byte[] a = auth.getBytes(StandardCharsets.UTF_8);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					ByteBuffer.allocate(16 + a.length).putInt(length).putInt(type).putLong(seq).put(a).array());
			return Arrays.copyOf(md5, 8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
