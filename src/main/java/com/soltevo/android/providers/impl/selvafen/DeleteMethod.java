package com.soltevo.android.providers.impl.selvafen;

import com.soltevo.android.providers.methods.IDeleteMethod;

/**
 * SelvaFen-package class that extends SelvaFenMethod, declares IDeleteMethod and adds no members.
 */
class DeleteMethod extends SelvaFenMethod implements IDeleteMethod {
}
