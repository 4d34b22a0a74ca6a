/*
 * Pairs DropboxMethod with IRenameMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.dropbox;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends DropboxMethod implements IRenameMethod {
}
