package com.welvavan.stub.server;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's account endpoints: the phone code and binding, the contact line, the password
 * change, and the four steps of finding a password, keyed by the client's proc_id. Phone codes are
 * printed to the log ("phone code <phone> = <code>"); a wrong code may be tried again.
 */
class AccountEndpoints {
	/** One password recovery: the account it found, the code sent, and whether it was verified. */
	static class Recovery {
		Accounts.Account account;
		String code;
		boolean verified;
	}

	static void install(final StubServer server) {
		final Accounts accounts = server.accounts;
		final Random random = new Random();
		final Map<String, String> bindCodes = new ConcurrentHashMap<String, String>();
		final Map<String, Recovery> recoveries = new ConcurrentHashMap<String, Recovery>();

		server.route("/account/phone/vcode/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return outdated();
				}
				String phone = call.get("phone");
				bindCodes.put(account.uid + ":" + phone, sendCode(server, random, phone));
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/phone/bind/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return outdated();
				}
				String phone = call.get("phone");
				String code = bindCodes.get(account.uid + ":" + phone);
				if (code == null || !code.equals(call.get("vcode"))) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "验证码错误"));
				}
				Accounts.Account other = accounts.find(phone);
				if (other != null && other != account) {
					Map<String, Object> answer = StubServer.fail(StubServer.ERR_BIND_OTHER, "该手机已被其他账号绑定");
					answer.put("bindByNumber", String.valueOf(other.number));
					return StubServer.json(answer);
				}
				bindCodes.remove(account.uid + ":" + phone);
				accounts.bindPhone(account, phone);
				server.log("bound " + account.number + " to " + phone);
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/contact/brief/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Map<String, Object> answer = StubServer.ok();
				answer.put("text", server.data().get("contact").getAsString());
				return StubServer.json(answer);
			}
		});

		server.route("/account/password/change/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Accounts.Account account = accounts.byToken(call.get("token"));
				if (account == null) {
					return outdated();
				}
				if (!account.pwdHash.equals(call.get("cur_passwd"))) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "原密码错误"));
				}
				account.pwdHash = call.get("new_passwd");
				server.log("password changed " + account.number);
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/findpwd/patcha/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				return LoginEndpoints.captcha(server, "findpwd:" + call.get("proc_id"));
			}
		});

		server.route("/account/findpwd/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String procId = String.valueOf(call.get("proc_id"));
				if (!accounts.checkCaptcha("findpwd:" + procId, call.get("patcha"))) {
					return StubServer.json(StubServer.fail(StubServer.ERR_PATCH_ERROR, "验证码错误"));
				}
				Accounts.Account account = accounts.find(call.get("account"));
				if (account == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "账号不存在"));
				}
				if (account.phone == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "该账号未绑定手机，无法找回密码"));
				}
				Recovery recovery = new Recovery();
				recovery.account = account;
				recoveries.put(procId, recovery);
				Map<String, Object> answer = StubServer.ok();
				answer.put("phone", account.phone.substring(0, 3) + "****" + account.phone.substring(account.phone.length() - 4));
				return StubServer.json(answer);
			}
		});

		server.route("/account/findpwd/sendphone/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Recovery recovery = recoveries.get(String.valueOf(call.get("proc_id")));
				if (recovery == null) {
					return expired();
				}
				recovery.code = sendCode(server, random, recovery.account.phone);
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/findpwd/verifyphone/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Recovery recovery = recoveries.get(String.valueOf(call.get("proc_id")));
				if (recovery == null) {
					return expired();
				}
				if (recovery.code == null || !recovery.code.equals(call.get("vcode"))) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "验证码错误"));
				}
				recovery.verified = true;
				return StubServer.json(StubServer.ok());
			}
		});

		server.route("/account/findpwd/reset/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String procId = String.valueOf(call.get("proc_id"));
				Recovery recovery = recoveries.get(procId);
				String pwdHash = call.get("new_passwd");
				if (recovery == null || !recovery.verified) {
					return expired();
				}
				if (pwdHash == null || pwdHash.length() == 0) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "请输入新密码"));
				}
				recoveries.remove(procId);
				recovery.account.pwdHash = pwdHash;
				server.log("password reset " + recovery.account.number);
				return StubServer.json(StubServer.ok());
			}
		});
	}

	/** A new four-digit code, printed to the log as the phone would receive it. */
	private static String sendCode(StubServer server, Random random, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		server.log("phone code " + phone + " = " + code);
		return code;
	}

	private static StubServer.Answer outdated() {
		return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
	}

	private static StubServer.Answer expired() {
		return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "操作已过期，请重新找回密码"));
	}
}
