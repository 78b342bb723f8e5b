/*
 * Defines one constant, the key string used for the refresh token.
 */
package com.norvonix.partner.config;

public class TokenConfig {
    // Refresh Token.
    public static final String refreshTokenKey = "com.norvonix.partner.refresh.token";
}
