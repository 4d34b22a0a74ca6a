/*
 * FTP-package class that declares IRenameMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.ftp;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod implements IRenameMethod {
}
