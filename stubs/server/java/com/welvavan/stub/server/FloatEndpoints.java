package com.welvavan.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's float button endpoints: gifts and their claims, notices, system messages,
 * customer service, the bulletin, the marquee, the rebate page and the user profile. Their content
 * comes from the data file; each account's gift codes and read system messages are kept in
 * memory. A claimed gift's code is printed to the log as "gift code <number> <gift id> = <code>".
 */
class FloatEndpoints {
	static void install(final StubServer server) {
		final Accounts accounts = server.accounts;
		/* per account number: gift id to its code, in the order claimed */
		final Map<Long, LinkedHashMap<Integer, String>> codes = new HashMap<Long, LinkedHashMap<Integer, String>>();
		/* per account number: the newest system message it has listed */
		final Map<Long, Long> readSysMsg = new HashMap<Long, Long>();
		final Random random = new Random();

		server.route("/gift/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Accounts.Account account = accounts.byToken(call.get("token"));
				Map<Integer, String> got = account == null ? null : codes.get(account.number);
				List<JsonElement> list = new ArrayList<JsonElement>();
				long maxId = 0;
				for (JsonElement item : server.data().getAsJsonArray("gifts")) {
					JsonObject gift = item.getAsJsonObject();
					int id = gift.get("id").getAsInt();
					gift.addProperty("got", got != null && got.containsKey(id) ? 1 : 0);
					list.add(gift);
					maxId = Math.max(maxId, id);
				}
				Map<String, Object> answer = StubServer.ok();
				answer.put("list", list);
				answer.put("maxId", maxId);
				answer.put("emptyTips", "暂无礼包哦~~");
				return StubServer.json(answer);
			}
		});

		server.route("/gift/get/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "请先登录"));
				}
				int id = Integer.parseInt(call.get("gift_id"));
				if (gift(server, id) == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "礼包不存在"));
				}
				if (!codes.containsKey(account.number)) {
					codes.put(account.number, new LinkedHashMap<Integer, String>());
				}
				if (codes.get(account.number).containsKey(id)) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "您已经领取过该礼包"));
				}
				StringBuilder code = new StringBuilder();
				for (int i = 0; i < 10; i++) {
					code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
				}
				codes.get(account.number).put(id, code.toString());
				server.log("gift code " + account.number + " " + id + " = " + code);
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/gift/code/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (codes.containsKey(account.number)) {
					for (Map.Entry<Integer, String> entry : codes.get(account.number).entrySet()) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("giftId", entry.getKey());
						item.put("title", gift(server, entry.getKey()).get("title").getAsString());
						item.put("cdkey", entry.getValue());
						list.add(0, item);
					}
				}
				return StubServer.json(page(list, call));
			}
		});

		server.route("/customer/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Map<String, Object> answer = StubServer.ok();
				answer.put("list", server.data().getAsJsonArray("customer"));
				return StubServer.json(answer);
			}
		});

		server.route("/notice/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				List<JsonElement> list = new ArrayList<JsonElement>();
				long[] maxIds = new long[3];
				for (JsonElement item : server.data().getAsJsonArray("notices")) {
					int type = item.getAsJsonObject().get("type").getAsInt();
					maxIds[type] = Math.max(maxIds[type], item.getAsJsonObject().get("id").getAsLong());
					list.add(item);
				}
				Map<String, Object> answer = page(list, call);
				answer.put("globalMaxNoticeId", maxIds[0]);
				answer.put("agentMaxNoticeId", maxIds[1]);
				answer.put("gameMaxNoticeId", maxIds[2]);
				return StubServer.json(answer);
			}
		});

		server.route("/sysmsg/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (JsonElement item : server.data().getAsJsonArray("sysmsgs")) {
					list.add(item);
				}
				Map<String, Object> answer = page(list, call);
				for (Object item : (List<?>) answer.get("list")) {
					long id = ((JsonObject) item).get("id").getAsLong();
					if (!readSysMsg.containsKey(account.number) || readSysMsg.get(account.number) < id) {
						readSysMsg.put(account.number, id);
					}
				}
				return StubServer.json(answer);
			}
		});

		server.route("/sysmsg/count/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				Long read = readSysMsg.get(account.number);
				int count = 0;
				for (JsonElement item : server.data().getAsJsonArray("sysmsgs")) {
					if (read == null || item.getAsJsonObject().get("id").getAsLong() > read) {
						count++;
					}
				}
				Map<String, Object> answer = StubServer.ok();
				answer.put("count", count);
				return StubServer.json(answer);
			}
		});

		server.route("/bulletin/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Map<String, Object> answer = StubServer.ok();
				// "bulletin" off: the operator has taken the bulletin down
				if (!"off".equals(server.setting("bulletin", "on"))) {
					JsonObject bulletin = server.data().getAsJsonObject("bulletin");
					answer.put("title", bulletin.get("title").getAsString());
					answer.put("content", bulletin.get("content").getAsString());
				}
				return StubServer.json(answer);
			}
		});

		server.route("/marquee/list/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				JsonObject marquee = server.data().getAsJsonObject("marquee");
				Map<String, Object> answer = StubServer.ok();
				answer.put("interval", marquee.get("interval").getAsLong());
				answer.put("list", marquee.getAsJsonArray("list"));
				return StubServer.json(answer);
			}
		});

		server.route("/rebate/page/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				String body = account == null ? "<p>请先登录</p>"
						: "<p>账号 " + account.number + "，游戏 " + call.get("apk_id") + "</p><p>暂无可领取的返利</p>";
				return new StubServer.Answer("text/html; charset=utf-8",
						StubServer.bytes("<html><body><h3>返利</h3>" + body + "</body></html>"));
			}
		});

		server.route("/user/info/ANDROID/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				JsonObject profile = server.data().getAsJsonObject("profile");
				profile.addProperty("userID", Long.parseLong(call.get("user_id")));
				return StubServer.json(profile);
			}
		});
	}

	private static JsonObject gift(StubServer server, int id) throws Exception {
		JsonArray gifts = server.data().getAsJsonArray("gifts");
		for (JsonElement item : gifts) {
			if (item.getAsJsonObject().get("id").getAsInt() == id) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items from start, count of them, with the cursor after them and whether more remain. */
	private static Map<String, Object> page(List<?> items, StubServer.Call call) {
		int start = Math.min(items.size(), Integer.parseInt(call.get("start")));
		int end = Math.min(items.size(), start + Integer.parseInt(call.get("count")));
		Map<String, Object> answer = StubServer.ok();
		answer.put("list", new ArrayList<Object>(items.subList(start, end)));
		answer.put("start", end);
		answer.put("more", end < items.size() ? 1 : 0);
		return answer;
	}
}
