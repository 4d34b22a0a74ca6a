/*
 * Delete method for this provider; the class body adds no members.
 */
package com.soltevo.android.providers.impl.webdav;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends WebDavMethod implements IDeleteMethod {
}
