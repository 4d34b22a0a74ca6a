/*
 * Pairs DriveMethod with IRenameMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.drive;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends DriveMethod implements IRenameMethod {
}
