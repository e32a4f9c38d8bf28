/*
 * Drives UserService's generic insert, update, delete, criteria and paged queries, and
 * SequenceDao's counter, against real databases. Criteria maps use keys of the form
 * OPERATOR_field, such as Like_name, GT_age, BT_age and IN_age, or a bare field name for equality.
 * Each test seeds its own rows so the expected counts do not depend on other data.
 */
package com.bratetra.framework.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratetra.framework.base.IPage;
import com.bratetra.framework.core.dao.SequenceDao;
import com.bratetra.framework.core.page.PageHelper;
import com.bratetra.framework.example.User;
import com.bratetra.framework.example.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.transaction.TransactionalTestExecutionListener;
import org.springframework.transaction.annotation.Transactional;

/**
 * The test's transaction holds one master connection, so reads see the test's writes, and all
 * of them roll back afterwards; sequence numbers commit in their own transaction.
 */
@TestExecutionListeners(TransactionalTestExecutionListener.class)
@Transactional
public class BaseInnerServiceTest extends SpringTestCase {

    @Autowired
    private UserService userService;

    @Autowired
    private SequenceDao sequenceDao;

    /**
     * Reads alternating key and value arguments: an odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Throws NoSuchElementException when the page holds no rows.
     */
    private static User first(IPage<User> page) {
        return page.getData().iterator().next();
    }

    @Test
    public void crudRoundTrip() {
        userService.insert(new User("c1", "carol", 30));
        assertEquals("carol", userService.queryByKey("c1").getName());
        // A null name in the update leaves the stored name untouched, so only age changes from 30
        // to 31.
        userService.updateByKey(new User("c1", null, 31));
        User updated = userService.queryByKey("c1");
        assertEquals("carol", updated.getName());
        assertEquals(Integer.valueOf(31), updated.getAge());
        userService.delete("c1");
        assertNull(userService.queryByKey("c1"));
        userService.batchInsert(Arrays.asList(new User("b1", "batch1", 1), new User("b2", "batch2", 2)));
        // Like_name "batch" matches both batch rows; adding GT_age 1 keeps only age 2, so the
        // comparison is strictly greater.
        assertEquals(2, userService.queryByCriteria(params("Like_name", "batch")).size());
        assertEquals(1, userService.queryByCriteria(params("Like_name", "batch", "GT_age", 1)).size());
    }

    @Test
    public void findByConditionFiltersAndPages() {
        List<User> users = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // Ids p01 to p25 and names page01 to page25 carry ages 1 to 25. The zero padding keeps
            // ids of equal width.
            users.add(new User(String.format("p%02d", i), String.format("page%02d", i), i));
        }
        userService.batchInsert(users);

        // GT_age 20 leaves ages 21 to 25, which is 5 records, all fitting in one page of 10.
        IPage<User> page = userService.findByCondition(params("Like_name", "page", "GT_age", 20), 1, 10);
        assertEquals(5, page.getTotalRecordCount());
        assertEquals(5, page.getData().size());
        assertEquals(1, page.getPageNo());
        assertEquals(10, page.getPageSize());
        // an unknown field is skipped and a blank value dropped
        page = userService.findByCondition(params("Like_name", "page", "BT_age", "3,7", "EQ_email", "x", "name", " "), 1, 10);
        // BT_age "3,7" includes both ends, ages 3 through 7, which is 5 records starting at p03.
        assertEquals(5, page.getTotalRecordCount());
        assertEquals("p03", first(page).getId());
        // A bare field name matches by equality: age "4" finds p04.
        assertEquals("p04", first(userService.findByCondition(params("age", "4"), 1, 10)).getId());
        // a comma-separated IN on a numeric field becomes a list of numbers
        assertEquals(2, userService.findByCondition(params("Like_name", "page", "IN_age", "3,4"), 1, 10).getTotalRecordCount());
        // page 6 of 5 would start at record 25, the total: it moves to the last page
        page = userService.findByCondition(params("Like_name", "page"), 6, 5);
        assertEquals(5, page.getPageNo());
        // Page 5 skips (5 - 1) * 5 = 20 records, so it opens at the 21st, p21.
        assertEquals("p21", first(page).getId());
        // A page size of 0 falls back to 20, so the first page holds 20 of the 25 records.
        page = userService.findByCondition(params("Like_name", "page"), 1, 0);
        assertEquals(20, page.getPageSize());
        assertEquals(20, page.getData().size());
        // a page past the end moves back by the default size too
        page = userService.findByCondition(params("Like_name", "page"), 5, 0);
        // At the default 20 per page, page 5 would skip 80 records, which is beyond the 25
        // present. It moves to the last page, 2, which holds the remaining 5.
        assertEquals(2, page.getPageNo());
        assertEquals(5, page.getData().size());
        // 45 records at the default 20 per page need 45 / 20 rounded up, which is 3 pages.
        assertEquals(3, new PageHelper<User>(1, 0, 45).getLastPageNo());
    }

    @Test
    public void sequenceIsCreatedAdvancedAndWrapped() {
        // The first request creates TEST_SEQ and returns 10; the next returns 11.
        assertEquals(10, sequenceDao.getSequenceValue("TEST_SEQ"));
        assertEquals(11, sequenceDao.getSequenceValue("TEST_SEQ"));
        // The stored value is set directly on the master database to reach the top of the range
        // without a million calls.
        new JdbcTemplate(applicationContext.getBean("master", DataSource.class))
                .update("UPDATE SMY.SEQUENCE_INFO SET SEQUENCE_VALUE = ? WHERE SEQUENCE_NAME = ?", 999998, "TEST_SEQ");
        assertEquals(999998, sequenceDao.getSequenceValue("TEST_SEQ"));
        // After 999998 is handed out, the counter wraps back to 10 instead of returning 999999.
        assertEquals(10, sequenceDao.getSequenceValue("TEST_SEQ"));
    }
}
