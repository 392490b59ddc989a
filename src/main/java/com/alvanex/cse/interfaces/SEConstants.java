package com.alvanex.cse.interfaces;

/**
 * Holds refresh flags, refresh modes, schedule option bits and direction values, each a separate
 * group.
 */
public interface SEConstants {
    
    /** This flag will refresh (call progress() on all tasks).
     */
    public static final int PROGRESS = 0x0001;
    /** This flag will refresh (call split() on all tasks).
     */
    public static final int SPLIT = 0x0002;
    /** This flag will refresh (cycle/colapse/setLinks()) on all subprojects first.
     */
    public static final int SUBNETS = 0x0004;
    /** This flag constant causes the algorithm to run the network from start date forward vs 
     *  backward
     */
    public static final int FORWARD = 0x0008;
    
    // indicates whether refresh routines attempt to refresh subprojects before proceeding.
    public static final int DO_NOT_REFRESH = 0;
    /**
     * Refresh modes are plain values, not bits, so compare them with == and do not OR them.
     */
    public static final int REFRESH_ALWAYS = 1;
    public static final int REFRESH_IF_INVALID = 2;
    
    /**
     * These bits overlap the refresh flags above, since 0x0001 is both PROGRESS and SE_NODEPS_ON,
     * so keep the two masks apart. 0x0008 is skipped in this set.
     */
    public static final int SE_NODEPS_ON            = 0x0001;  /// objects can float (ignore dependencies) in schedule
    public static final int SE_LOCKED_ON            = 0x0002;  /// locking allowed in this schedule
    public static final int SE_SPLIT_ON             = 0x0004;  /// a sub-project exists.. do the split
    public static final int SE_PROGRESS_ON          = 0x0010;  /// do progress
    public static final int SE_FORWARD_ON           = 0x0020;  /// Run in FORWARD mode
    public static final int SE_FFLAGINPRED_ON       = 0x0040;  /// Run predictively
    public static final int SE_AS_OF_DATE_ON        = 0x0080;  /// Run as of date
    public static final int SE_HOLD_FINISHES        = 0x0100;  /// Hold finish constraints
    public static final int SE_HOLD_STARTS          = 0x0200;  /// Hold start constraints

    /**
     * A boolean direction argument means forward when true.
     */
    public static final boolean DIR_FORWARD = true;
    public static final boolean DIR_BACKWARD = false;
}
