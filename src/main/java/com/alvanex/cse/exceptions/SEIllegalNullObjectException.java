/*
 * A checked exception with no fields, constructors or message of its own.
 */
package com.alvanex.cse.exceptions;

public class SEIllegalNullObjectException extends Exception {
}
