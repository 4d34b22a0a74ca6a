/*
 * Pairs CopyMethod with IDeleteMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.copy;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends CopyMethod implements IDeleteMethod {
}
