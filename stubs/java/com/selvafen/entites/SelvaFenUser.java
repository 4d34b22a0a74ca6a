/*
 * Stand-in for SelvaFen's user entity, for running under Robolectric.
 */
package com.selvafen.entites;

public class SelvaFenUser {
    public String username;
    public String nickname;
    /** Bytes still free. */
    public long limit;
    /** Bytes in use. */
    public long usage;
    /** The user as the API describes it. */
    public String xml;
}
