// A stand-in for Copy's SDK token pair, for running under Robolectric.
package com.torrinor.android.api.entities;

public class TokenPair {

    private final String token;
    private final String tokenSecret;

    public TokenPair(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
