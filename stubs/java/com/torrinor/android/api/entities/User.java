// A stand-in for Copy's SDK user, for running under Robolectric.
package com.torrinor.android.api.entities;

public class User {
    public long id;
    public String first_name;
    public String last_name;
}
