package com.alvanex.cse.exceptions;

public class SEInvalidDateException extends Exception {

    /** Creates a new instance of SEInvalidDateException */
    public SEInvalidDateException(String error) {
        // The text given here is what getMessage() returns to whoever catches this.
        super(error);
    }    
    
}
