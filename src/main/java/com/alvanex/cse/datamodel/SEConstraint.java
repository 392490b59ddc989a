/*
 * Gives subclasses a common way to label a constraint: they supply a numeric type code and a time,
 * and the base class maps the code to a short name and formats both for display.
 */
package com.alvanex.cse.datamodel;

import com.alvanex.xmlserver.core.NkTime;

public abstract class SEConstraint extends SEObject {

    /**
     * Code 0 means no constraint and is labelled "None"; codes 1 to 8 are the constraint kinds
     * that follow.
     */
    public static final int NONE = 0;

    //------------------------------
    // Constraint Types
    //------------------------------
    public static final int ALAP = 1;
    public static final int ASAP = 2;
    public static final int FNE = 3;
    public static final int FNL = 4;
    public static final int FON = 5;
    public static final int SON = 6;
    public static final int SNE = 7;
    public static final int SNL = 8;

    public SEConstraint() {
    }

    public abstract short getConstraintType() throws Throwable;

    public abstract NkTime getTime() throws Throwable;

    public String getConstraintTypeString() throws Throwable {

        switch (getConstraintType()) {
        case NONE:
            return "None";
        case ALAP:
            return "ALAP";
        case ASAP:
            return "ASAP";
        case FNE:
            return "FNE";
        case FNL:
            return "FNL";
        case FON:
            return "FON";
        case SON:
            return "SON";
        case SNE:
            return "SNE";
        case SNL:
            return "SNL";
        // Any code outside 0 to 8 is labelled "Invalid" instead of raising an error.
        default:
            return "Invalid";
        }
    }

    public String toString() {
        try {
            return "Constraint[" + getConstraintTypeString() + "(" + getTime() + ")]";
        } catch (Throwable t) {
            t.printStackTrace();
            return t.toString();
        }
    }
}
