/*
 * Stand-in for SelvaFen's folder or file entity, for running under Robolectric.
 */
package com.selvafen.entites;

public class SelvaFenEntry {
    public String name;
    public boolean folder;
    public long size;
    /** Last change, epoch milliseconds. */
    public long modified;
    /** "/folders/<id>/contents" for a folder, "/files/<id>/data" for a file. */
    public String href;
}
