// Stands in for the app's HTTP server: one signed-in user's say-hi queue and inbox (stubs/data.json),
// held in memory and changed by the requests.
package com.fentetix.stub;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class StubServer {

	public static final int PAGE_SAYHI = 5, PAGE_MAIL = 10;

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final JsonObject user;
	private final List<JsonObject> queue, rows;
	private final JsonArray groups;
	private boolean groupDeleted;

	private StubServer(int port) throws IOException {
		JsonObject d = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
		user = d.getAsJsonObject("user");
		queue = gson.fromJson(d.get("sayHiQueue"), new TypeToken<ArrayList<JsonObject>>() {}.getType());
		rows = gson.fromJson(d.get("rows"), new TypeToken<ArrayList<JsonObject>>() {}.getType());
		groups = d.getAsJsonArray("questionGroups");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server on the port (0: any free one) with the data file loaded fresh. */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ImageIO.setUseCache(false);
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	JsonObject user() {
		return user;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try (ex) {
			// The raw text: "//app/..." would otherwise read "app" as a host.
			String raw = ex.getRequestURI().toString(), path = raw.replaceFirst("\\?.*", "").replaceFirst("^/+", "");
			Map<String, String> p = new HashMap<>();
			JsonObject answer;
			try {
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				if (path.startsWith("avatar/")) {
					send(ex, 200, "image/png", png(path, Math.min(480, Math.max(1, num(p, "size", 120)))));
					return;
				}
				answer = answer(path, p);
			} catch (RuntimeException e) {
				answer = env(0, "参数错误：" + e.getMessage(), null);
			}
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes());
			else
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String path, Map<String, String> p) {
		JsonObject d = new JsonObject();
		switch (path) {
		case "email/receive-sayhi-detail-new.do":
			JsonArray list = new JsonArray();
			for (JsonObject o : queue.subList(0, Math.min(PAGE_SAYHI, queue.size()))) {
				o = o.deepCopy();
				o.addProperty("objAvatar", avatar(o));
				list.add(o);
			}
			d.add("sayHiList", list);
			return env(queue.size() <= PAGE_SAYHI ? 2 : 1, null, d);
		case "email/reply-new-sayhi.do":
			return reply(p);
		case "email/replyhi-asktype-list.do":
			int g = Math.floorMod(num(p, "group", 0), groups.size());
			d.add("list", groups.get(g));
			d.addProperty("group", g);
			return env(1, null, d);
		case "email/receive-email-list.do":
			return mailList(p);
		case "email/delete-email-by-id.do":
			Set<String> ids = words(p.get("objMemberIds")), tids = words(p.get("templateIds"));
			groupDeleted |= tids.contains("group");
			rows.removeIf(r -> num(r, "sayHi") == 0 && ids.contains(str(r, "objMemberId"))
					|| tids.contains(str(r, "emailTemplateId")) || tids.contains(str(r, "qid")));
			return env(1, "删除成功", null);
		case "email/unread-count.do":
			int n = groupShown() ? queue.size() : 0;
			for (JsonObject r : rows)
				n += num(r, "notReadCount");
			d.addProperty("adminCount", num(user, "adminUnread"));
			d.addProperty("receiveCount", n);
			return env(1, null, d);
		case "app/nvshen/tswk-charm.do":
			d.addProperty("scoreTswk", num(user, "scoreTswk"));
			return env(1, null, d);
		default:
			return null;
		}
	}

	private JsonObject reply(Map<String, String> p) {
		String id = p.get("objMemberId"), msg;
		JsonObject who = null;
		for (JsonObject o : queue)
			if (str(o, "objMemberId").equals(id))
				who = o;
		if (who == null)
			return env(0, "找不到这个招呼", null);
		switch (p.getOrDefault("content", "")) {
		case "0":
			msg = "已拒绝";
			break;
		case "1":
			msg = "已接受";
			break;
		case "3":
			boolean known = false;
			for (JsonElement g : groups)
				for (JsonElement t : g.getAsJsonArray())
					known |= str(t.getAsJsonObject(), "type").equals(p.get("type"));
			if (!known)
				return env(0, "请选择一个问题", null);
			msg = "问题已发送";
			break;
		case "4":
			if (p.getOrDefault("emailContent", "").isBlank())
				return env(0, "信件内容不能为空", null);
			msg = "信件已发送";
			break;
		default:
			return env(0, "不认识的回复方式", null);
		}
		queue.remove(who);
		return env(1, msg, null);
	}

	private JsonObject mailList(Map<String, String> p) {
		Set<String> t = words(p.get("templateType"));
		boolean hi = t.contains("sayhi"), q = t.contains("question");
		List<JsonObject> all = new ArrayList<>();
		if (hi && groupShown()) {
			JsonObject g = new JsonObject();
			JsonArray avatars = new JsonArray();
			String count = String.valueOf(queue.size()), time = "";
			for (JsonObject o : queue) {
				avatars.add(avatar(o));
				time = str(o, "sendTime").compareTo(time) > 0 ? str(o, "sendTime") : time;
			}
			g.addProperty("sayHi", 4);
			g.addProperty("emailTemplateId", "group");
			g.addProperty("countPersion", queue.size());
			g.add("avatars", avatars);
			g.addProperty("nickname", "新招呼");
			g.addProperty("emailTemplateContent", "有" + count + "个人向你打招呼");
			g.addProperty("startIndex", 1);
			g.addProperty("endIndex", 1 + count.length());
			g.addProperty("notReadCount", queue.size());
			g.addProperty("sendTime", time);
			all.add(g);
		}
		for (JsonObject r : rows) {
			int k = num(r, "sayHi");
			if (k == 0 || k == 1 && hi || k == 3 && q) {
				r = r.deepCopy();
				r.addProperty("avatar", avatar(r));
				all.add(r);
			}
		}
		int from = Math.max(0, num(p, "startIndex", 0)), to = Math.min(all.size(), from + PAGE_MAIL);
		JsonArray page = new JsonArray();
		for (int i = from; i < to; i++)
			page.add(all.get(i));
		return env(to >= all.size() ? 2 : 1, null, page);
	}

	private boolean groupShown() {
		return !groupDeleted && !queue.isEmpty();
	}

	private String avatar(JsonObject o) {
		return url() + "avatar/" + str(o, "objMemberId") + ".png";
	}

	private static JsonObject env(int status, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		if (msg != null)
			o.addProperty("msg", msg);
		if (data != null)
			o.add("data", data);
		return o;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	private static int num(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsInt() : 0;
	}

	private static int num(Map<String, String> p, String k, int def) {
		String v = p.getOrDefault(k, "").trim();
		return v.isEmpty() ? def : Integer.parseInt(v);
	}

	private static Set<String> words(String s) {
		Set<String> w = new HashSet<>();
		for (String x : (s == null ? "" : s).split(","))
			if (!x.isBlank())
				w.add(x.trim());
		return w;
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i != 0 && !kv.isEmpty())
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
	}

	private static byte[] png(String path, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() * 0x9E3779B1 & 0x7f7f7f | 0x404040;
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
