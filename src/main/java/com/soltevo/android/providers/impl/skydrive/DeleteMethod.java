/*
 * Delete method for this provider; the class body adds no members.
 */
package com.soltevo.android.providers.impl.skydrive;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends SkydriveMethod implements IDeleteMethod {
}
