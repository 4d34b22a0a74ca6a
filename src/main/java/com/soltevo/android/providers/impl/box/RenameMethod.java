/*
 * Box rename operation; declares no members beyond BoxMethod and IRenameMethod.
 */
package com.soltevo.android.providers.impl.box;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends BoxMethod implements IRenameMethod {
}
