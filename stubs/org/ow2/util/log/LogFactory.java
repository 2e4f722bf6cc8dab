// Stand-in for the logging library's LogFactory: hands on to java.util.logging.
package org.ow2.util.log;

import java.util.logging.Logger;

/**
 * Gives the logger of a class.
 */
public class LogFactory {

    /**
     * @param type the class
     * @return its logger
     */
    public static Log getLog(final Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
