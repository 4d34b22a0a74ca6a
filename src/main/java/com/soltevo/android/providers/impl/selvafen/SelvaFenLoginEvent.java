/*
 * Holds one sign-in attempt's username and password in final fields. The constructor sets them
 * once and the getters only read them; nulls are kept as given.
 */
package com.soltevo.android.providers.impl.selvafen;

/**
 * Posted by AddSelvaFenDialog with the credentials the user entered.
 */
public class SelvaFenLoginEvent {

    private final String username;
    private final String password;

    public SelvaFenLoginEvent(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
