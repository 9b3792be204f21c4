/*
 * Wraps the log4j root logger behind static methods that do nothing until init(true) has run, so
 * logging is off unless it is initialised. init adds a console appender and setFile adds one file
 * appender; both print only the message and a line break.
 */
package de.cynolix;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Container for log4j logging.
 */
public class Log {

    protected static Logger logger = null;
    protected static PatternLayout logLayout = null;
    protected static FileAppender fileAppender = null;

    /**
     * Calling init(true) again adds a further console appender, so each message prints once per
     * call.
     */
    protected static void init(boolean needed) {
        if (!needed) {
            return;
        }
        logger = Logger.getRootLogger();
        logLayout = new PatternLayout("%m%n");
        logger.addAppender(new ConsoleAppender(logLayout));
    }

    protected static void setFile(String filename) throws IOException {
        if (logger == null) {
            return;
        }
        if (fileAppender != null) {
            // Any earlier file appender is detached and closed first, so output goes to only one file.
            logger.removeAppender(fileAppender);
            fileAppender.close();
        }
        // The false argument truncates the file instead of appending to it. setFile does nothing
        // if init has not enabled logging.
        fileAppender = new FileAppender(logLayout, filename, false);
        logger.addAppender(fileAppender);
    }

    protected static void fatal(Object msg) {
        if (logger != null) {
            logger.fatal(msg);
        }
    }

    protected static void debug(Object msg) {
        if (logger != null) {
            logger.debug(msg);
        }
    }

    protected static void info(Object msg) {
        if (logger != null) {
            logger.info(msg);
        }
    }

    protected static void warn(Object msg) {
        if (logger != null) {
            logger.warn(msg);
        }
    }

    protected static void error(Object msg) {
        if (logger != null) {
            logger.error(msg);
        }
    }
}
