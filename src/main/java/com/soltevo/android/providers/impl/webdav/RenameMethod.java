/*
 * Ties the rename method interface to the shared WebDAV helpers, with no members of its own.
 */
package com.soltevo.android.providers.impl.webdav;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends WebDavMethod implements IRenameMethod {
}
