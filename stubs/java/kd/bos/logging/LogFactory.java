// Stand-in for the platform: loggers through log4j.
package kd.bos.logging;

import org.apache.log4j.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        final Logger logger = Logger.getLogger(type);
        return new Log() {
            public void info(String message) {
                logger.info(message);
            }

            public void warn(String message) {
                logger.warn(message);
            }

            public void error(String message) {
                logger.error(message);
            }

            public void error(Throwable e) {
                logger.error(e.getMessage(), e);
            }

            public void error(String message, Throwable e) {
                logger.error(message, e);
            }

            public void warn(Throwable e) {
                logger.warn(e.getMessage(), e);
            }
        };
    }
}
