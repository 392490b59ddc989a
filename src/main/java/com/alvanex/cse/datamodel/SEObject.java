package com.alvanex.cse.datamodel;

/**
 * Base class of the scheduling data model; objects of the same class are equal when their ids match.
 */
abstract public class SEObject {

    public abstract long getId() throws Throwable;

    /**
     * Equal when the runtime class and the id match. A null argument makes getClass throw; that is
     * caught, printed, and false is returned.
     */
    public boolean equals(Object o) {
        try {
            return o == this
                    || (o.getClass().equals(this.getClass())
                            && ((SEObject) o).getId() == getId());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
