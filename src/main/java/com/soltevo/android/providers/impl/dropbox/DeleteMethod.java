/*
 * Pairs DropboxMethod with IDeleteMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.dropbox;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends DropboxMethod implements IDeleteMethod {
}
