package com.bririrex.app.sdk.player;

/**
 * Thrown when the chosen player cannot play the given media. Unchecked, because the player libs
 * override setMediaPath without a throws clause while their callers still catch it.
 */
public class UnsupportPlayerException extends RuntimeException {

    public UnsupportPlayerException(String message) {
        super(message);
    }
}
