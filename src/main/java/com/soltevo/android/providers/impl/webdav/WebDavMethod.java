package com.soltevo.android.providers.impl.webdav;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.zalnonix.android.ApplicationConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Shared base of the WebDAV methods. The account holds what BaseWebDavAuthenticationBean stored:
 * the user name as remote id, the password as public key, the server address (host and path,
 * without scheme) as private key and "1" as auth token for https.
 */
class WebDavMethod {

	private BaseWebDavProvider provider;

	public void setProvider(BaseWebDavProvider provider) {
		this.provider = provider;
	}

	protected int getProviderId() {
		return provider.getProviderId();
	}

	protected String getWebDavPath() {
		return provider.getWebDavPath();
	}

	protected HttpClient getModernClient(Account account) {
		Protocol.registerProtocol("https", new Protocol("https", new SSLSocketFactoryImpl(), 443));

		HttpClient client = new HttpClient();
		client.getState().setCredentials(AuthScope.ANY,
				new UsernamePasswordCredentials(account.getRemoteId(), account.getPublicKey()));
		return client;
	}

	/**
	 * The path part of the stored server address, e.g. "/webdav/" for "host:8089/webdav".
	 */
	private String getServerPath(Account account) {
		String server = account.getPrivateKey();
		return server.indexOf('/') < 0 ? "/" : normalizePath(server.substring(server.indexOf('/')) + "/");
	}

	/**
	 * The URL of path on the account's server. A path that already starts with the server
	 * address's own path (a whole href kept as remote id) is not prefixed with it again.
	 */
	protected String getBaseUrl(Account account, String path) {
		String server = account.getPrivateKey();
		String host = server.indexOf('/') < 0 ? server : server.substring(0, server.indexOf('/'));
		String serverPath = getServerPath(account);
		path = normalizePath("/" + path);
		if (!path.startsWith(serverPath))
			path = normalizePath(serverPath + path);
		return "http" + ("1".equals(account.getAuthToken()) ? "s" : "") + "://" + host + path;
	}

	/**
	 * The remote id of the account's root, derived as ListMethod derives ids from the server's
	 * hrefs: with an empty WebDAV path the whole server path is kept, except for HKN, whose
	 * listing strips everything up to /briefcase.
	 */
	protected String getRootId(Account account) {
		return getWebDavPath().length() > 0 || getProviderId() == ApplicationConstants.PROVIDER_HKN ? "/" : getServerPath(account);
	}

	protected String getAbsolutePath(RemoteEntry entry) {
		return getBaseUrl(entry.getAccount(), getWebDavPath() + "/" + entry.getRemoteId());
	}

	/**
	 * Parses an RFC 1123 date as sent in getlastmodified, e.g. "Wed, 16 Dec 2026 14:42:05 GMT".
	 */
	protected long parseTimestamp(String timestamp) throws ParseException {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(timestamp).getTime();
	}

	protected String normalizePath(String path) {
		while (path.contains("//"))
			path = path.replace("//", "/");
		return path;
	}

	/**
	 * URL-encodes each segment of a decoded path and keeps the slashes.
	 */
	protected String encode(String path) throws UnsupportedEncodingException {
		StringBuilder encoded = new StringBuilder();
		String[] segments = path.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0)
				encoded.append('/');
			encoded.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
		}
		return encoded.toString();
	}

	/**
	 * The status of a failed request: 400 an illegal name, 401 and 403 no permission, 404 and 409
	 * (parent missing) a missing folder, anything else a server error.
	 */
	protected RequestStatus getStatus(int statusCode) {
		switch (statusCode) {
			case 400:
				return RequestStatus.ILLEGAL_FILENAME;
			case 401:
			case 403:
				return RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
			case 404:
			case 409:
				return RequestStatus.REMOTE_FOLDER_NOT_FOUND;
			default:
				return RequestStatus.UNKNOWN_SERVER_ERROR;
		}
	}

	protected String getUniqueEntryId(RemoteEntry entry) {
		return DaoHelper.generateRemoteEntryUID(entry);
	}
}
