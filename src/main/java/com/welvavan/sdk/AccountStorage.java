package com.welvavan.sdk;

import android.os.Environment;

import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.login.AccountInfo.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The remembered accounts and the latest session, kept in a file on external storage so that every
 * game with the SDK on the device finds them. Where the file cannot be read or written, the lists
 * are empty and nothing is kept.
 */
public class AccountStorage {
	private static final String TAG = "AccountStorage";

	public static class AccountItem extends Account {
		public AccountItem(String account, String pwd, String game) {
			super(account, pwd, game);
		}
	}

	public static class SessionData {
		public String account;
		public String token;

		public SessionData(String account, String token) {
			this.account = account;
			this.token = token;
		}
	}

	/**
	 * This is the whole file's JSON shape. Every change reads it all, edits it, then writes it all
	 * back.
	 */
	private static class Store {
		List<AccountItem> accounts = new ArrayList<AccountItem>();
		SessionData session;
	}

	private static AccountStorage instance = new AccountStorage();

	public static AccountStorage shareInstance() {
		return instance;
	}

	/**
	 * The list is parsed anew on each call. Changing it writes nothing back.
	 */
	public synchronized List<AccountItem> loadAccount() {
		return read().accounts;
	}

	public synchronized SessionData loadSessionData() {
		return read().session;
	}

	/**
	 * Puts the account first, in place of an older entry for it.
	 */
	public synchronized void saveAccount(String account, String pwd, String game) {
		Store store = read();
		// Removing before inserting at 0 keeps one entry per account, the most recent first.
		remove(store, account);
		store.accounts.add(0, new AccountItem(account, pwd, game));
		write(store);
	}

	public synchronized void saveSessionData(String account, String token) {
		Store store = read();
		store.session = new SessionData(account, token);
		write(store);
	}

	public synchronized void replacePwd(String account, String pwd) {
		Store store = read();
		for (AccountItem item : store.accounts) {
			if (item.account.equals(account)) {
				// An account that is not stored is not added, but the file is written either way.
				item.pwd = pwd;
			}
		}
		write(store);
	}

	public synchronized void removeAccount(String account) {
		Store store = read();
		remove(store, account);
		write(store);
	}

	private static void remove(Store store, String account) {
		for (Iterator<AccountItem> iter = store.accounts.iterator(); iter.hasNext();) {
			if (iter.next().account.equals(account)) {
				iter.remove();
			}
		}
	}

	private File file() {
		return new File(Environment.getExternalStorageDirectory(), "welvavan" + File.separator + "accounts.json");
	}

	private Store read() {
		File file = file();
		Store store = null;
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				// The buffer is sized from the file length. The loop stops at the end of the file,
				// and off counts the bytes actually read.
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
				in.close();
				store = Json.parseJsonObject(new String(data, 0, off, "UTF-8"), Store.class);
			} catch (Exception e) {
				// An unreadable or unparsable file gives an empty store, as if no file existed.
				HLog.error(TAG, "read %s failed %s", file, e);
			}
		}
		if (store == null) {
			store = new Store();
		}
		// JSON without an accounts list parses to null here, so the list is replaced.
		if (store.accounts == null) {
			store.accounts = new ArrayList<AccountItem>();
		}
		return store;
	}

	private void write(Store store) {
		File file = file();
		try {
			// The directory is created on the first write.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(Json.toJson(store).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failed write is only logged; the caller sees no error.
			HLog.error(TAG, "write %s failed %s", file, e);
		}
	}
}
