/*
 * Stand-in for the platform's log, over java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void error(String msg, Throwable ex) {
        logger.log(Level.SEVERE, msg, ex);
    }

    public void error(String msg, Object arg) {
        logger.log(Level.SEVERE, msg + arg);
    }
}
