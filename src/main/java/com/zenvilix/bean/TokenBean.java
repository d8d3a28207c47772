/*
 * Holds a token string with its expiresIn value as a long.
 */
package com.zenvilix.bean;

public class TokenBean {
	public String token;
	public long expiresIn;
}
