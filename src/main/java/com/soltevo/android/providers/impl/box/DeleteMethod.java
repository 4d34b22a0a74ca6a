/*
 * Box delete operation; declares no members beyond BoxMethod and IDeleteMethod.
 */
package com.soltevo.android.providers.impl.box;

import com.soltevo.android.providers.methods.IDeleteMethod;

class DeleteMethod extends BoxMethod implements IDeleteMethod {
}
