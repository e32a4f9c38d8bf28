/*
 * Checks read/write splitting end to end. Reads through UserService must hit a slave; writes,
 * transactional calls and calls without a route must hit the master. DataSourceRouter's rules are
 * then checked on method stacks built by hand. Each database's u1 row is named after that
 * database, so a name shows where a read went.
 */
package com.bratetra.framework.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bratetra.framework.core.exception.ServiceException;
import com.bratetra.framework.core.support.SpringTestCase;
import com.bratetra.framework.dal.context.ContextHolder;
import com.bratetra.framework.dal.context.MethodInfo;
import com.bratetra.framework.dal.datasource.DataSourceType;
import com.bratetra.framework.dal.datasource.DynamicDataSource;
import com.bratetra.framework.dal.router.DataSourceRouter;
import com.bratetra.framework.example.User;
import com.bratetra.framework.example.UserService;

import java.util.Collections;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReadWriteSplittingTest extends SpringTestCase {

    @Autowired
    private UserService userService;

    @Autowired
    private DynamicDataSource dynamicDataSource;

    /**
     * Builds a JdbcTemplate on a named DataSource bean, bypassing routing, so each database can be
     * inspected directly.
     */
    private JdbcTemplate jdbc(String dataSourceId) {
        return new JdbcTemplate(applicationContext.getBean(dataSourceId, DataSource.class));
    }

    /**
     * Counts the T_USER rows with the given ID in one chosen database.
     */
    private int count(String dataSourceId, String id) {
        return jdbc(dataSourceId).queryForObject("select count(*) from T_USER where ID = ?", Integer.class, id);
    }

    @Test
    public void readsGoToASlaveAndWritesToTheMasterOnly() {
        // each database's u1 is named after it
        assertTrue(userService.queryByKey("u1").getName().startsWith("slave"));
        // A paged criteria query is also served by a slave.
        assertTrue(userService.findByCondition(Collections.<String, Object>singletonMap("id", "u1"), 1, 10)
                .getData().iterator().next().getName().startsWith("slave"));
        userService.insert(new User("rw1", "written", 20));
        // The insert reached the master and neither slave; these test databases do not copy rows
        // between each other.
        assertEquals(1, count("master", "rw1"));
        assertEquals(0, count("slave0", "rw1") + count("slave1", "rw1"));
        // So a plain read of the new row goes to a slave and finds nothing.
        assertNull(userService.queryByKey("rw1"));
        // Every call's method entry has been removed again once the calls return.
        assertTrue(ContextHolder.isStackEmpty());
    }

    @Test
    public void transactionalAndUnroutedCallsGoToTheMaster() {
        userService.insert(new User("rw2", "before", 20));
        // rename reads rw2 inside its transaction, which only the master holds
        assertEquals("after", userService.rename("rw2", "after").getName());
        // The master holds the renamed row.
        assertEquals("after", jdbc("master").queryForObject("select NAME from T_USER where ID = ?", String.class, "rw2"));
        // the sequence table exists on the master only
        assertTrue(userService.nextUserNo() >= 10);
        // A call that fails still leaves the stack empty and the global transaction flag cleared.
        assertThrows(ServiceException.class, () -> userService.rename("missing", "x"));
        assertTrue(ContextHolder.isStackEmpty());
        assertTrue(!ContextHolder.isGlobalTransactional());
    }

    @Test
    public void routerAppliesItsRulesInOrder() {
        // Stacks of MethodInfo are pushed by hand and the router is asked for its key. The finally
        // block clears the shared ContextHolder state so other tests start clean.
        DataSourceRouter router = dynamicDataSource.getDataSourceRouter();
        try {
            // A transactional call goes to the master even though its route says Slave.
            assertEquals("master", route(router, call("queryByKey", DataSourceType.Slave, true)));
            // A transactional call nested inside a Slave read sends the read to the master.
            assertEquals("master", route(router, call("queryByKey", DataSourceType.Slave, false), call("rename", DataSourceType.Default, true)));
            // A Master call below a Slave read wins.
            assertEquals("master", route(router, call("insert", DataSourceType.Master, false), call("queryByKey", DataSourceType.Slave, false)));
            // A Master call nested inside a Slave read also wins.
            assertEquals("master", route(router, call("queryByKey", DataSourceType.Slave, false), call("insert", DataSourceType.Master, false)));
            // An unrouted, non-transactional call nested inside a Slave read inherits a slave key,
            // which begins with slave_.
            assertTrue(route(router, call("queryByKey", DataSourceType.Slave, false), call("nextUserNo", DataSourceType.Default, false)).startsWith("slave_"));
            // An unrouted call alone yields no key.
            assertNull(route(router, call("nextUserNo", DataSourceType.Default, false)));
        } finally {
            ContextHolder.clearAll();
        }
    }

    /**
     * Clears any earlier state, then pushes the calls so the first argument is pushed first and
     * the last ends on top.
     */
    private String route(DataSourceRouter router, MethodInfo... stack) {
        ContextHolder.clearAll();
        for (MethodInfo methodInfo : stack) {
            ContextHolder.pushMethodInfo(methodInfo);
        }
        return router.selectCurrentDataSourceKey();
    }

    /**
     * Builds a UserService method entry with parameters [Object], the given data-source use and
     * the given transactional flag.
     */
    private MethodInfo call(String methodName, DataSourceType use, boolean tx) {
        return new MethodInfo(UserService.class.getName(), methodName, "[Object]", use, tx);
    }
}
