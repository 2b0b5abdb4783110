// Stand-in for the host game's AuthenticationException (not the real game): only the members this project calls, written from its callers.
package com.mojang.authlib.exceptions;

public class AuthenticationException extends Exception
{
    public AuthenticationException(String message)
    {
        super(message);
    }
}
