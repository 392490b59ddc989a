/*
 * A checked exception with no fields or message, raised only by its type.
 */
package com.alvanex.cse.exceptions;

public class SECyclerUncalledException extends Exception {
   
}
