package com.welvavan.stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's login endpoints: login, auto-login, quick register, their captchas, logout, verify,
 * identify and the rebate switch. Codes follow com.welvavan.sdk.Code.
 */
class LoginEndpoints {
	static void install(final StubServer server) {
		final Accounts accounts = server.accounts;

		server.route("/account/login/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String name = call.get("account");
				Accounts.Account account = accounts.find(name);
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "账号不存在"));
				}
				if (account.needPatcha) {
					String patcha = call.get("patcha");
					if (patcha == null || patcha.length() == 0) {
						return StubServer.json(StubServer.fail(StubServer.ERR_PATCH_NULL, "请输入验证码"));
					}
					if (!accounts.checkCaptcha("login:" + name, patcha)) {
						return StubServer.json(StubServer.fail(StubServer.ERR_PATCH_ERROR, "验证码错误"));
					}
				}
				if (!account.pwdHash.equals(call.get("password"))) {
					account.needPatcha = true;
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "账号或密码错误"));
				}
				account.needPatcha = false;
				return session(account, accounts.issueToken(account));
			}
		});

		server.route("/account/autologin/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String token = call.get("token");
				Accounts.Account account = accounts.byToken(token);
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "登录已过期，请重新登录"));
				}
				return session(account, token);
			}
		});

		server.route("/patcha/register/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				return captcha(server, "reg:" + call.get("device_code"));
			}
		});

		server.route("/patcha/login/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				return captcha(server, "login:" + call.get("account"));
			}
		});

		server.route("/patcha/image/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
				int rgb = new Color(call.get("key").hashCode() | 0x808080).getRGB();
				for (int x = 0; x < 100; x++) {
					for (int y = 0; y < 40; y++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return new StubServer.Answer("image/png", png.toByteArray());
			}
		});

		server.route("/account/quickregister/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String key = "reg:" + call.get("device_code");
				String patcha = call.get("patcha");
				if (!accounts.hasCaptcha(key) || patcha == null || patcha.length() == 0) {
					return StubServer.json(StubServer.fail(StubServer.ERR_PATCH_NULL, "请输入验证码"));
				}
				if (!accounts.checkCaptcha(key, patcha)) {
					return StubServer.json(StubServer.fail(StubServer.ERR_PATCH_ERROR, "验证码错误"));
				}
				Accounts.Account account = accounts.create(call.get("password"));
				server.log("registered " + account.number);
				return session(account, accounts.issueToken(account));
			}
		});

		server.route("/account/logout/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				accounts.forgetToken(call.get("token"));
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/verify/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null || !String.valueOf(account.uid).equals(call.get("uid"))) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/identify/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				account.realnameAuthed = true;
				server.log("identified " + account.number + ": " + call.get("full_name"));
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/rebate/switch/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Map<String, Object> answer = StubServer.ok();
				answer.put("enabled", Integer.parseInt(server.setting("rebate_enabled", "0")));
				return StubServer.json(answer);
			}
		});
	}

	/** Issues an answer under the key, prints it to the log, and answers the image's url. */
	static StubServer.Answer captcha(StubServer server, String key) {
		String answer = server.accounts.newCaptcha(key);
		server.log("captcha " + key + " = " + answer);
		Map<String, Object> map = StubServer.ok();
		map.put("url", "https://api.example/patcha/image/2.0?key=" + key + "&t=" + System.nanoTime());
		return StubServer.json(map);
	}

	/** The answer to login, auto-login and register. */
	private static StubServer.Answer session(Accounts.Account account, String token) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("uid", account.uid);
		user.put("number", account.number);
		Map<String, Object> answer = StubServer.ok();
		answer.put("token", token);
		answer.put("user", user);
		answer.put("realnameAuthed", account.realnameAuthed ? 1 : 0);
		answer.put("bindSuggest", account.phone == null ? 1 : 0);
		return StubServer.json(answer);
	}
}
