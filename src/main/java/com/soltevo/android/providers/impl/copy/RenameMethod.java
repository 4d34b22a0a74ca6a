/*
 * Pairs CopyMethod with IRenameMethod and adds no members of its own.
 */
package com.soltevo.android.providers.impl.copy;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends CopyMethod implements IRenameMethod {
}
