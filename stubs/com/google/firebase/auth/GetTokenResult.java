// Stand-in for Firebase Auth's com.google.firebase.auth.GetTokenResult: the user's id token.
package com.google.firebase.auth;

public final class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
