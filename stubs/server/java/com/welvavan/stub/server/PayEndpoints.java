package com.welvavan.stub.server;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's pay endpoints (PayUri): the channel list, an order for each sign endpoint, the
 * order's H5 page and the order query. Orders are kept by game and order number and stay unpaid:
 * nothing here takes a payment. The token names the user; the token length the client masks
 * (assist_01 XOR (assist_02 - 65)) must match it.
 */
class PayEndpoints {
	/** PayWeChatPayCallbackInfo's code for an order not paid. */
	static final int ORDER_UNPAID = 2;

	static class Order {
		String no;
		String channel;
		String subject;
		String amount;
		long number;
		int state = ORDER_UNPAID;
	}

	static void install(final StubServer server) {
		final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();

		server.route("/payment/channels/2.3", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				if (server.accounts.byToken(call.get("token")) == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录"));
				}
				Map<String, Object> answer = StubServer.ok();
				answer.put("list", server.data().get("pay_channels"));
				answer.put("realnameRequired", Integer.parseInt(server.setting("pay_realname_required", "0")));
				answer.put("alertMsg", server.setting("pay_alert_msg", "未成年人请在监护人的监督下理性消费"));
				answer.put("reauthEnabled", Integer.parseInt(server.setting("pay_reauth_enabled", "0")));
				return StubServer.json(answer);
			}
		});

		server.route("/alipay/sign/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Object order = order(server, orders, call);
				if (!(order instanceof Order)) {
					return StubServer.json(order);
				}
				Order o = (Order) order;
				Map<String, Object> answer = StubServer.ok();
				answer.put("sign", "out_trade_no=" + o.no + "&subject=" + o.subject + "&total_amount=" + o.amount
						+ "&notify_url=" + call.get("notify_url"));
				return StubServer.json(answer);
			}
		});

		server.route("/ipaynow/sign/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) throws Exception {
				Object order = order(server, orders, call);
				if (!(order instanceof Order)) {
					return StubServer.json(order);
				}
				Order o = (Order) order;
				Map<String, String> params = new TreeMap<String, String>();
				params.put("appId", "stub" + call.get("apk_id"));
				params.put("mhtOrderNo", o.no);
				params.put("mhtOrderName", o.subject);
				params.put("mhtOrderType", "01");
				params.put("mhtCurrencyType", "156");
				params.put("mhtOrderAmt", new BigDecimal(o.amount).movePointRight(2).toBigInteger().toString());
				params.put("mhtOrderDetail", call.get("body"));
				params.put("mhtOrderStartTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				params.put("notifyUrl", call.get("notify_url"));
				params.put("mhtCharset", "UTF-8");
				params.put("payChannelType", o.channel);
				StringBuilder signed = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					signed.append(param.getKey()).append('=').append(param.getValue()).append('&');
				}
				params.put("mhtSignType", "MD5");
				params.put("mhtSignature", md5(signed.toString()));
				Map<String, Object> answer = StubServer.ok();
				answer.put("params", params);
				return StubServer.json(answer);
			}
		});

		StubServer.Endpoint h5 = new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Object order = order(server, orders, call);
				if (!(order instanceof Order)) {
					return StubServer.json(order);
				}
				Map<String, Object> answer = StubServer.ok();
				answer.put("payUrl", "https://api.pay.example/h5/pay?apk_id=" + call.get("apk_id") + "&out_order_no="
						+ ((Order) order).no);
				return StubServer.json(answer);
			}
		};
		server.route("/syf/h5/sign/2.0", h5);
		server.route("/jinzhu/h5/sign/2.0", h5);

		server.route("/wxpay/sign/2.1", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Object order = order(server, orders, call);
				return order instanceof Order ? page((Order) order) : StubServer.json(order);
			}
		});

		server.route("/h5/pay", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Order order = orders.get(call.get("apk_id") + ":" + call.get("out_order_no"));
				return order == null ? StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "订单不存在")) : page(order);
			}
		});

		server.route("/order/query/2.1", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				Order order = orders.get(call.get("apk_id") + ":" + call.get("out_order_no"));
				if (order == null) {
					return StubServer.json(StubServer.fail(StubServer.ERR_DEFINE, "订单不存在"));
				}
				Map<String, Object> answer = StubServer.ok();
				answer.put("code", order.state);
				answer.put("msg", order.state == ORDER_UNPAID ? "未支付" : "");
				return StubServer.json(answer);
			}
		});
	}

	/** The order the call asks for, kept unpaid; else the failure to answer. */
	private static Object order(StubServer server, Map<String, Order> orders, StubServer.Call call) {
		String token = call.get("token");
		Accounts.Account account = server.accounts.byToken(token);
		if (account == null) {
			return StubServer.fail(StubServer.ERR_TOKEN_OUTDATE, "会话失效,请重新登录");
		}
		int len = Integer.parseInt(call.get("assist_01")) ^ (Integer.parseInt(call.get("assist_02")) - 65);
		if (len != token.length()) {
			return StubServer.fail(StubServer.ERR_DEFINE, "参数错误");
		}
		Order order = new Order();
		order.no = call.get("out_order_no");
		order.channel = call.get("payment_channel");
		order.subject = call.get("subject");
		order.amount = call.get("total_amount");
		order.number = account.number;
		orders.put(call.get("apk_id") + ":" + order.no, order);
		server.log("order " + order.no + " " + order.channel + " " + order.amount + " by " + order.number);
		return order;
	}

	/** The order's H5 pay page. */
	private static StubServer.Answer page(Order order) {
		String html = "<html><head><meta charset=\"utf-8\"></head><body><p>订单 " + order.no + "</p><p>" + order.subject
				+ " " + order.amount + "元</p><p>" + (order.state == ORDER_UNPAID ? "未支付" : "已支付") + "</p></body></html>";
		return new StubServer.Answer("text/html; charset=utf-8", StubServer.bytes(html));
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
