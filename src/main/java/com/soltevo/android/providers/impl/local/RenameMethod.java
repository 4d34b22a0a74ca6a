/*
 * Local-provider class that extends LocalMethod, declares IRenameMethod and adds no members.
 */
package com.soltevo.android.providers.impl.local;

import com.soltevo.android.providers.methods.IRenameMethod;

public class RenameMethod extends LocalMethod implements IRenameMethod {
}
