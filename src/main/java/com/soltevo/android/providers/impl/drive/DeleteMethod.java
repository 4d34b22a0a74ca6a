/*
 * Pairs DriveMethod with IDeleteMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.drive;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends DriveMethod implements IDeleteMethod {
}
