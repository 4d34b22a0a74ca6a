package com.soltevo.android.providers.impl.selvafen;

/**
 * Posted by AddSelvaFenDialog when the user cancels the sign-in.
 */
public class SelvaFenLoginCanceledEvent {
}
