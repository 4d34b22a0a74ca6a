/*
 * Rename method for this provider; the class body adds no members.
 */
package com.soltevo.android.providers.impl.selvafen;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends SelvaFenMethod implements IRenameMethod {
}
