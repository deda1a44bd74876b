package com.welvavan.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in's usage endpoint: statOnline reports play sessions as data
 * "uid,start,end$uid,start,end..." (epoch seconds). A batch is recorded whole, or refused whole
 * when a session is not three numbers, has no uid or ends before it starts.
 */
public class UsageEndpoints {
	/** The sessions recorded since the stand-in was last reset, each "uid,start,end". */
	public static final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());

	static void install(final StubServer server) {
		sessions.clear();

		server.route("/stat/online/2.0", new StubServer.Endpoint() {
			@Override
			public StubServer.Answer handle(StubServer.Call call) {
				String data = call.get("data");
				List<String> batch = new ArrayList<String>();
				for (String record : data == null ? new String[0] : data.split("\\$")) {
					String[] parts = record.split(",");
					long uid = 0, start = 0, end = -1;
					try {
						if (parts.length == 3) {
							uid = Long.parseLong(parts[0]);
							start = Long.parseLong(parts[1]);
							end = Long.parseLong(parts[2]);
						}
					} catch (NumberFormatException e) {
						uid = 0;
					}
					if (uid <= 0 || end < start) {
						return StubServer.json(StubServer.fail(StubServer.ERR_CLIENT, "数据错误"));
					}
					batch.add(uid + "," + start + "," + end);
				}
				if (batch.isEmpty()) {
					return StubServer.json(StubServer.fail(StubServer.ERR_CLIENT, "数据错误"));
				}
				for (String session : batch) {
					server.log("online " + session);
				}
				sessions.addAll(batch);
				return StubServer.json(StubServer.ok());
			}
		});
	}
}
