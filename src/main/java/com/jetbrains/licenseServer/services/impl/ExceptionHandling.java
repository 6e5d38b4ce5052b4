/*
 * Decides whether a failure is an optimistic-lock conflict and may be dropped, or must be rethrown
 * wrapped in a RuntimeException.
 */
package com.jetbrains.licenseServer.services.impl;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.OptimisticLockException;

import org.springframework.dao.OptimisticLockingFailureException;

public class ExceptionHandling {

    public static void consumeOptimisticLockExceptionOrRethrow(Throwable e) {
        Set<Throwable> stack = new HashSet<Throwable>();
        Throwable cause = e;
        // The visited set ends the walk if a cause chain loops back on itself. An optimistic-lock
        // exception at any depth makes the method return without throwing.
        while (cause != null && stack.add(cause)) {
            if (isOptimisticLockException(cause)) return;
            cause = cause.getCause();
        }
        throw new RuntimeException(e);
    }

    private static boolean isOptimisticLockException(Throwable e) {
        return (e instanceof OptimisticLockException) ||
               (e instanceof oracle.toplink.essentials.exceptions.OptimisticLockException) ||
               (e instanceof OptimisticLockingFailureException);
    }
}
