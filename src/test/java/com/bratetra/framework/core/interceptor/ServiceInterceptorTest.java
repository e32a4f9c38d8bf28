/*
 * Checks UserService calls made through the Spring proxy. Bad arguments must become a
 * ServiceException with the matching code and filled message. CheckInputUtil must fall back to
 * UNKHOWN_ERROR. ServiceInterceptor must log a thrown ServiceException at a level chosen by its
 * code and rethrow the same instance. Levels are read from a ListAppender attached to the
 * interceptor's logger before each test and detached after it.
 */
package com.bratetra.framework.core.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;
import com.bratetra.framework.core.support.SpringTestCase;
import com.bratetra.framework.core.util.CheckInputUtil;
import com.bratetra.framework.example.User;
import com.bratetra.framework.example.UserService;

import javax.validation.constraints.NotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class ServiceInterceptorTest extends SpringTestCase {

    @Autowired
    private UserService userService;

    /**
     * The cast to Logback's Logger is needed to add appenders; it only succeeds when Logback backs
     * SLF4J on the test classpath.
     */
    private final Logger interceptorLogger = (Logger) LoggerFactory.getLogger(ServiceInterceptor.class);

    /**
     * JUnit creates a new test instance per method, so each test gets a fresh appender whose
     * in-memory list starts empty.
     */
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

    /**
     * Its validation message has no dot; the test expects UNKHOWN_ERROR with the raw message as
     * the argument.
     */
    static class NoDotMessage {
        @NotNull(message = "nodot")
        String value;
    }

    /**
     * Its dotted message names no error code; the test expects UNKHOWN_ERROR with an
     * IllegalArgumentException as the cause.
     */
    static class UnknownCodeMessage {
        @NotNull(message = "value.NO_SUCH_CODE")
        String value;
    }

    @Before
    public void attachAppender() {
        // A Logback appender that is not started ignores the events it is given, so start must
        // come before attaching.
        appender.start();
        interceptorLogger.addAppender(appender);
    }

    @After
    public void detachAppender() {
        // The logger outlives the test instance, so without detaching, the finished test's
        // appender would keep collecting events.
        interceptorLogger.detachAppender(appender);
    }

    @Test
    public void invalidFirstArgumentIsRefusedAndValidOneGoesThrough() {
        // A blank id counts as empty, so NULL_PROPERTIES is filled with the field name, giving "id
        // must not be empty".
        ServiceException e = assertThrows(ServiceException.class, () -> userService.insert(new User(" ", "x", 1)));
        assertEquals(CommonErrorCode.NULL_PROPERTIES.getCode(), e.getCode());
        assertEquals("id must not be empty", e.getMessage());
        // An age of 200 is refused with ERROR_PARAM_VALUE, naming age as the invalid field.
        e = assertThrows(ServiceException.class, () -> userService.updateByKey(new User("u1", null, 200)));
        assertEquals(CommonErrorCode.ERROR_PARAM_VALUE.getCode(), e.getCode());
        assertEquals("The value of age is invalid", e.getMessage());
        // A valid read still passes through and is served by a slave database, whose u1 row is
        // named after it.
        assertTrue(userService.queryByKey("u1").getName().startsWith("slave"));
    }

    @Test
    public void checkInputUtilFallsBackToUnknownError() {
        ServiceException e = assertThrows(ServiceException.class, () -> CheckInputUtil.validate(new NoDotMessage()));
        assertEquals(CommonErrorCode.UNKHOWN_ERROR.getCode(), e.getCode());
        assertEquals("Unknown error: nodot", e.getMessage());
        e = assertThrows(ServiceException.class, () -> CheckInputUtil.validate(new UnknownCodeMessage()));
        assertEquals(CommonErrorCode.UNKHOWN_ERROR.getCode(), e.getCode());
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void serviceExceptionIsLoggedAtItsLevelAndRethrownUnchanged() {
        // rename of an unknown id throws with extMsg set, and the interceptor logs it at WARN as
        // the first captured event.
        ServiceException e = assertThrows(ServiceException.class, () -> userService.rename("missing", "x"));
        assertEquals("no user missing", e.getExtMsg());
        assertEquals(Level.WARN, appender.list.get(0).getLevel());
        // Codes with E and A in the level position both log at ERROR. The check at the end reads
        // the alarm call's event, because levelLogged cleared the list first.
        assertEquals(Level.ERROR, levelLogged(new ServiceException(CommonErrorCode.ERROR_FILE_UPLOAD, new String[] { "f" })));
        assertEquals(Level.ERROR, levelLogged(new ServiceException(CommonErrorCode.ALARM, new String[] { "a" })));
        assertTrue(appender.list.get(0).getFormattedMessage().contains("alarm"));
    }

    /**
     * Wraps a Runnable that throws the given exception in a Spring AOP proxy with a fresh
     * ServiceInterceptor, so any code can be tried without the container. assertSame proves the
     * exception is rethrown unchanged rather than wrapped. get(0) is the interceptor's event for
     * this call only.
     */
    private Level levelLogged(ServiceException thrown) {
        // The cast to Runnable gives the lambda an interface type, which ProxyFactory proxies.
        ProxyFactory factory = new ProxyFactory((Runnable) () -> {
            throw thrown;
        });
        factory.addAdvice(new ServiceInterceptor());
        Runnable proxy = (Runnable) factory.getProxy();
        // Clearing here drops the events logged by earlier calls in the same test.
        appender.list.clear();
        assertSame(thrown, assertThrows(ServiceException.class, proxy::run));
        return appender.list.get(0).getLevel();
    }
}
