/*
 * Local-provider class that extends LocalMethod, declares IDeleteMethod and adds no members.
 */
package com.soltevo.android.providers.impl.local;

import com.soltevo.android.providers.methods.IDeleteMethod;

public class DeleteMethod extends LocalMethod implements IDeleteMethod {
}
