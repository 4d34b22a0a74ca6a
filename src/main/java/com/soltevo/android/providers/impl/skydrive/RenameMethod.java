/*
 * Rename method for this provider; the class body adds no members.
 */
package com.soltevo.android.providers.impl.skydrive;

import com.soltevo.android.providers.methods.IRenameMethod;

class RenameMethod extends SkydriveMethod implements IRenameMethod {
}
