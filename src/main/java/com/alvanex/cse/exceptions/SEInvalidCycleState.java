/*
 * A checked exception that holds no data beyond what Exception provides.
 */
package com.alvanex.cse.exceptions;

public class SEInvalidCycleState extends Exception {
}
