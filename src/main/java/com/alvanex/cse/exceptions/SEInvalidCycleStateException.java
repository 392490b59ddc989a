/*
 * A bare checked exception, identified by its type alone.
 */
package com.alvanex.cse.exceptions;

public class SEInvalidCycleStateException extends Exception {
}
