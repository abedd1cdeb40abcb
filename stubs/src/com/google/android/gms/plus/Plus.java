package com.google.android.gms.plus;

/**
 * Stand-in for Google+ sign-in: the API and scope that the sign-in client asks for.
 */
public final class Plus
{
  public static final String API = "Plus.API";
  public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
