package com.alvanex.cse.util;

/**
 * This debug util class is to be used for debug purposes and requires an implementing
 * method to uphold the interface (methods to debug/warn/error).
 *
 */
public class SELogger{
    /**
     * This logger is shared by all callers, and setLogger swaps it for everyone. The default
     * prints to standard output.
     */
    public static SELoggerInterface out=new SysOutLogger();
    public static void setLogger(SELoggerInterface logger){
        out=logger;
    }
    

    public interface SELoggerInterface{
        public boolean isDebugEnabled();
        public void debug(Object msg);
        public void warn(Object msg);
        public void error(Object msg);
        public void error(Object msg,Throwable t);
    }

    public final static class SysOutLogger implements SELoggerInterface {

        /**
         * Always true, so debug output is never filtered out.
         */
        public final boolean isDebugEnabled() {
            return true;
        }

        public final void debug(Object o) {
            System.out.println(o);
        }

        public final void warn(Object o) {
            // Warnings and errors print exactly like debug messages, with no level marker.
            debug(o);
        }

        public final void error(Object o) {
            debug(o);
        }

        public final void error(Object o, Throwable t) {
            debug(o);
            // The stack trace goes to standard error, separately from the message on standard
            // output.
            t.printStackTrace();
        }
}

}
