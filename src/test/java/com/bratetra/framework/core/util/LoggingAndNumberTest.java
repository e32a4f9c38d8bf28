/*
 * Checks three helpers. BussLogUtils must write "code|json" or plain JSON lines to the "buss."
 * logger. ContextSlf4jUtil must put ServiceContext values into the SLF4J MDC and remove them.
 * NumberUtils.parsePercent must turn percent text into a fraction, or into null.
 */
package com.bratetra.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratetra.framework.core.context.ContextHeaderKey;
import com.bratetra.framework.core.context.ContextSlf4jUtil;
import com.bratetra.framework.core.context.ServiceContext;
import com.bratetra.framework.enums.BaseEvent;

import java.util.Collections;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class LoggingAndNumberTest {

    /**
     * A single-value event whose code EV001 is expected to lead the logged line.
     */
    enum UserEvent implements BaseEvent {
        SIGNED_UP;

        @Override
        public String getCode() {
            return "EV001";
        }
    }

    @Test
    public void bussLogWritesEventCodeAndJson() {
        // The logger name BussLogUtils is expected to write to; the cast to Logback's Logger
        // allows attaching the capturing appender.
        Logger bussLogger = (Logger) LoggerFactory.getLogger("buss.");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        bussLogger.addAppender(appender);
        // The finally block detaches the appender even when a call fails, so the shared logger
        // stops feeding it.
        try {
            BussLogUtils.info(UserEvent.SIGNED_UP, Collections.singletonMap("id", "u1"));
            BussLogUtils.info(Collections.<String, Object>singletonMap("k", "v"));
            // an object Jackson cannot write is reported, not thrown
            BussLogUtils.info(UserEvent.SIGNED_UP, new Object());
        } finally {
            bussLogger.detachAppender(appender);
        }
        // Three calls leave two events here: the object Jackson cannot write produces no line on
        // this logger.
        assertEquals(2, appender.list.size());
        // With an event, the line is its code, a bar, then the EventLogObject as JSON; without an
        // event, only the payload JSON is written.
        assertEquals("EV001|{\"event\":\"SIGNED_UP\",\"obj\":{\"id\":\"u1\"}}", appender.list.get(0).getFormattedMessage());
        assertEquals("{\"k\":\"v\"}", appender.list.get(1).getFormattedMessage());
    }

    @Test
    public void mdcKeysAreAddedAndRemoved() {
        ServiceContext context = new ServiceContext();
        context.setRequestFlowNo("F0001");
        context.setConsumerIp("127.0.0.1");
        ContextSlf4jUtil.addLogKey2MDC(context);
        assertEquals("F0001", MDC.get(ContextHeaderKey.REQUEST_FLOWNO));
        assertEquals("127.0.0.1", MDC.get(ContextHeaderKey.CONSUMER_IP));
        // Removal clears both keys, so a later request on this thread does not inherit them.
        ContextSlf4jUtil.rmvLogKeyFromMDC();
        assertNull(MDC.get(ContextHeaderKey.REQUEST_FLOWNO));
        assertNull(MDC.get(ContextHeaderKey.CONSUMER_IP));
    }

    @Test
    public void parsePercent() {
        // "50%" gives 0.5, and "100%" gives exactly 1.0.
        assertEquals(0.5, NumberUtils.parsePercent("50%"), 1e-9);
        // Non-numeric or blank text yields null rather than an exception.
        assertNull(NumberUtils.parsePercent("fifty"));
        assertNull(NumberUtils.parsePercent(" "));
        assertEquals(1.0, NumberUtils.parsePercent("100%"), 0);
    }
}
