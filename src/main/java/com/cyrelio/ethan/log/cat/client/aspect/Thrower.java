package com.cyrelio.ethan.log.cat.client.aspect;

/**
 * Rethrows any throwable unchanged, checked ones too, with no wrapping.
 */
public final class Thrower {

    public static void __throw(Throwable exception) {
        Thrower.<RuntimeException>sneaky(exception);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable exception) throws T {
        throw (T) exception;
    }
}
