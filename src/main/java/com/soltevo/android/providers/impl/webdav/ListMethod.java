/*
 * Lists one level of a WebDAV collection by sending a PROPFIND with depth 1 for display name,
 * content length, last-modified time and resource type, then turning every response after the
 * first into a RemoteEntry. One execute lists a folder entry and makes it the parent; the other
 * lists an account's root and leaves the parent null. Both load the stored entries before the
 * request and pass the new and old lists to ListMethodHelper.insertOrReplace, whose result is
 * returned. The status is SUCCESS for server codes 200 to 399, CONNECTION_PROBLEM on IOException
 * and UNKNOWN_ERROR otherwise, with an empty list when the code is out of range.
 */
package com.soltevo.android.providers.impl.webdav;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;
import com.zalnonix.android.ApplicationConstants;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.w3c.dom.Element;

class ListMethod extends WebDavMethod implements IListMethod {

	@Override
	public ListResult execute(Context context, RemoteEntry folder) {
		// Starts as UNKNOWN_ERROR and stays so when the server answers outside 200 to 399 or a
		// DavException is thrown.
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		// Without a folder there is no account to list; the account's root has its own execute.
		if (folder == null)
			return new ListResult(new ArrayList<RemoteEntry>(), status);
		// Stored children are read before the request so insertOrReplace can compare them with
		// what the server reports now.
		List<RemoteEntry> oldEntries = ListMethodHelper.getInstance().loadFromDatabase(folder);
		List<RemoteEntry> entries = new ArrayList<RemoteEntry>();

		try {
			String path = "";
			if (folder != null)
				path = getAbsolutePath(folder);

			DavPropertyNameSet propNameSet = new DavPropertyNameSet();
			propNameSet.add(DavPropertyName.DISPLAYNAME);
			propNameSet.add(DavPropertyName.GETCONTENTLENGTH);
			propNameSet.add(DavPropertyName.GETLASTMODIFIED);
			propNameSet.add(DavPropertyName.RESOURCETYPE);

			// Depth 1 returns the folder itself plus its direct children, but no deeper levels.
			PropFindMethod method = new PropFindMethod(path, propNameSet, DavConstants.DEPTH_1);
			int statusCode = getModernClient(folder.getAccount()).executeMethod(
					method);
			// Redirect codes (3xx) are counted as success as well.
			if ((statusCode >= 200) && (statusCode < 400)) {
				MultiStatus multiStatus = method.getResponseBodyAsMultiStatus();
				int i = 0;
				for (MultiStatusResponse response : multiStatus.getResponses()) {
					// the first response describes the listed folder itself
					if (i++ == 0) {
						continue;
					}

					// Only properties the server returned with status 200 are read; others are
					// absent from this set.
					DavPropertySet properties = response.getProperties(200);
					DavProperty<?> davProperty = properties
							.get(DavPropertyName.RESOURCETYPE);
					Element ele = null;
					// An XML element as the resource type value marks the entry as a folder, as
					// does a trailing slash on the href.
					if (davProperty.getValue() instanceof Element) {
						ele = (Element) davProperty.getValue();
					}
					// A literal plus is escaped to %2B before decoding so URLDecoder keeps it
					// instead of turning it into a space, e.g. "a+b.txt" stays "a+b.txt" rather
					// than becoming "a b.txt".
					String href = URLDecoder.decode(response.getHref().toString().replace("+", "%2B"), "UTF-8");
					RemoteEntry entry = new RemoteEntry();
					entry.setFolder(href.charAt(href.length()-1) == '/' || ele != null);

					// Folders are given a trailing slash so the name extraction below can always
					// drop exactly one final character.
					if (entry.getFolder() && href.charAt(href.length()-1) != '/')
						href += "/";

					// strip everything up to and including the account's private key
					if (href.contains(folder.getAccount().getPrivateKey())){
						// The href is cut to start at the key, the key is removed, a leading slash
						// is added and any double slash this leaves is collapsed.
						href = href.substring(href.indexOf(folder.getAccount().getPrivateKey()));
						href = href.replace(folder.getAccount().getPrivateKey(), "");
						href = "/" + href;
						href = href.replace("//", "/");
					}
					// remove briefcase stuff
					if (folder.getProviderId() == ApplicationConstants.PROVIDER_HKN)
						href = href.substring(href.indexOf("/briefcase") + "/briefcase".length());

					// A file "/docs/a.txt" yields "/a.txt"; a folder "/docs/photos/" is first cut
					// to "/docs/photos" and yields "/photos". Both keep the leading slash, which
					// is dropped below.
					if (!entry.getFolder())
						entry.setName(href.substring(href.lastIndexOf('/')));
					else {
						String cutTrailingChar = href.substring(0, href.length()-1);
						entry.setName(cutTrailingChar.substring(cutTrailingChar.lastIndexOf('/')));
					}

					// Turns "/a.txt" into "a.txt" and "/photos" into "photos".
					entry.setName(entry.getName().substring(1));
					entry.setVirtualFolder(false);
					entry.setProviderId(getProviderId());
					entry.setAccount(folder.getAccount());
					entry.setParent(folder);

					DavProperty<?> contentLength = properties.get(DavPropertyName.GETCONTENTLENGTH);
					if (contentLength != null) {
						long size = 0;
						try{
							// An unparsable length leaves the size at 0; when the property is
							// missing entirely the size is not set at all.
							size = Long.parseLong((String) contentLength.getValue());
						} catch (Exception e){
						}
						entry.setSize(size);
					}

					DavProperty<?> property = properties.get(DavPropertyName.GETLASTMODIFIED);
					try {
						// Any failure, including a missing property, is swallowed and leaves the
						// remote modification time unset.
						long modifiedAt = this.parseTimestamp((String) property.getValue());
						entry.setRemoteModifiedAt(modifiedAt);
					} catch (Exception e) {
					}

					// Everything up to and including the WebDAV path is cut, the rest is re-rooted
					// at "/", folders get a slash appended, and the result is encoded and
					// normalized before it becomes the remote id.
					if (href.contains(getWebDavPath())) {
						href = "/" + href.substring(href.indexOf(getWebDavPath()) + getWebDavPath().length()) + (entry.getFolder() ? "/" : "");
						href = normalizePath(encode(href));
					}
					entry.setRemoteId(href);
					entry.setCreatedAt(System.currentTimeMillis());
					entry.setUpdatedAt(System.currentTimeMillis());
					// Computed last, after the remote id, account, parent and provider have been
					// filled in.
					entry.setUId(getUniqueEntryId(entry));
					entries.add(entry);
				}

				// The merged list replaces the freshly parsed one as the method's result.
				entries = ListMethodHelper.getInstance().insertOrReplace(entries, oldEntries);

				status = RequestStatus.SUCCESS;
			}

		} catch (IOException e) {
			status = RequestStatus.CONNECTION_PROBLEM;
		} catch (DavException e) {
			status = RequestStatus.UNKNOWN_ERROR;
		}

		return new ListResult(entries, status);
	}

	@Override
	public ListResult execute(Context context, Account account) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		List<RemoteEntry> oldEntries = ListMethodHelper.getInstance().loadFromDatabase(account);
		List<RemoteEntry> entries = new ArrayList<RemoteEntry>();

		try {
			// The root URL is the account's base URL with the WebDAV path and a trailing slash
			// appended.
			String path = getBaseUrl(account, getWebDavPath() + "/");

			DavPropertyNameSet propNameSet = new DavPropertyNameSet();
			propNameSet.add(DavPropertyName.DISPLAYNAME);
			propNameSet.add(DavPropertyName.GETCONTENTLENGTH);
			propNameSet.add(DavPropertyName.GETLASTMODIFIED);
			propNameSet.add(DavPropertyName.RESOURCETYPE);

			PropFindMethod method = new PropFindMethod(path, propNameSet, DavConstants.DEPTH_1);
			int statusCode = getModernClient(account).executeMethod(method);
			if ((statusCode >= 200) && (statusCode < 400)) {
				MultiStatus multiStatus = method.getResponseBodyAsMultiStatus();
				int i = 0;
				for (MultiStatusResponse response : multiStatus.getResponses()) {
					// the first response describes the listed folder itself
					if (i++ == 0) {
						continue;
					}

					DavPropertySet properties = response.getProperties(200);
					DavProperty<?> davProperty = properties
							.get(DavPropertyName.RESOURCETYPE);
					Element ele = null;
					if (davProperty.getValue() instanceof Element) {
						ele = (Element) davProperty.getValue();
					}
					String href = URLDecoder.decode(response.getHref().toString().replace("+", "%2B"), "UTF-8");
					RemoteEntry entry = new RemoteEntry();
					entry.setFolder(href.charAt(href.length()-1) == '/' || ele != null);

					if (entry.getFolder() && href.charAt(href.length()-1) != '/')
						href += "/";

					// strip everything up to and including the account's private key
					if (href.contains(account.getPrivateKey())){
						href = href.substring(href.indexOf(account.getPrivateKey()));
						href = href.replace(account.getPrivateKey(), "");
						href = "/" + href;
						href = href.replace("//", "/");
					}
					// remove briefcase stuff
					if (account.getProviderId() == ApplicationConstants.PROVIDER_HKN)
						href = href.substring(href.indexOf("/briefcase") + "/briefcase".length());

					if (!entry.getFolder())
						entry.setName(href.substring(href.lastIndexOf('/')));
					else {
						String cutTrailingChar = href.substring(0, href.length()-1);
						entry.setName(cutTrailingChar.substring(cutTrailingChar.lastIndexOf('/')));
					}

					entry.setName(entry.getName().substring(1));
					entry.setVirtualFolder(false);
					entry.setProviderId(getProviderId());
					entry.setAccount(account);
					// A null parent marks the entry as sitting directly under the account's root.
					entry.setParent(null);

					DavProperty<?> contentLength = properties.get(DavPropertyName.GETCONTENTLENGTH);
					if (contentLength != null) {
						long size = 0;
						try{
							size = Long.parseLong((String) contentLength.getValue());
						} catch (Exception e){
						}
						entry.setSize(size);
					}

					DavProperty<?> property = properties.get(DavPropertyName.GETLASTMODIFIED);
					try {
						long modifiedAt = this.parseTimestamp((String) property.getValue());
						entry.setRemoteModifiedAt(modifiedAt);
					} catch (Exception e) {
					}

					if (href.contains(getWebDavPath())) {
						href = "/" + href.substring(href.indexOf(getWebDavPath()) + getWebDavPath().length()) + (entry.getFolder() ? "/" : "");
						href = normalizePath(encode(href));
					}
					entry.setRemoteId(href);
					entry.setCreatedAt(System.currentTimeMillis());
					entry.setUpdatedAt(System.currentTimeMillis());
					entry.setUId(getUniqueEntryId(entry));
					entries.add(entry);
				}

				// New and stored root entries are merged the same way as for folders.
				entries = ListMethodHelper.getInstance().insertOrReplace(entries, oldEntries);

				status = RequestStatus.SUCCESS;
			}

		} catch (IOException e) {
			status = RequestStatus.CONNECTION_PROBLEM;
		} catch (DavException e) {
			status = RequestStatus.UNKNOWN_ERROR;
		}

		return new ListResult(entries, status);
	}
}
