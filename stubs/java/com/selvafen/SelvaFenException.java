/*
 * Stand-in for SelvaFen's API error, for running under Robolectric.
 */
package com.selvafen;

public class SelvaFenException extends Exception {
    public SelvaFenException(String message) {
        super(message);
    }
}
