// Stand-in for the host game's AuthenticationUnavailableException (not the real game): only the members this project calls, written from its callers.
package com.mojang.authlib.exceptions;

public class AuthenticationUnavailableException extends AuthenticationException
{
    public AuthenticationUnavailableException(String message)
    {
        super(message);
    }
}
