/*
 * FTP-package class that declares IDeleteMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.ftp;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod implements IDeleteMethod {
}
