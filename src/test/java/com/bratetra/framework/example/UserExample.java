/*
 * Collects query conditions. createCriteria and getCriteria both return the one final Criteria,
 * whose and-methods each append a Criterion holding an SQL fragment and one or two values, while
 * limitStart and pageSize hold paging bounds. Because there is only one Criteria, calling
 * createCriteria again adds to the same list rather than starting a new group.
 */
package com.bratetra.framework.example;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例查询条件：BaseInnerServiceImpl按方法名找到Criteria的条件方法
 */
public class UserExample {

    private final Criteria criteria = new Criteria();

    private Integer limitStart;

    private Integer pageSize;

    public Criteria createCriteria() {
        return criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public Integer getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(Integer limitStart) {
        this.limitStart = limitStart;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public static class Criteria {

        private final List<Criterion> criteria = new ArrayList<>();

        public List<Criterion> getCriteria() {
            return criteria;
        }

        public Criteria andIdEqualTo(String value) {
            // The condition string is the column followed by its operator; for example,
            // andIdEqualTo("u1") stores the Criterion ("ID =", "u1", null).
            return add("ID =", value, null);
        }

        public Criteria andNameEqualTo(String value) {
            return add("NAME =", value, null);
        }

        public Criteria andNameLike(String value) {
            return add("NAME like", value, null);
        }

        public Criteria andAgeEqualTo(Integer value) {
            return add("AGE =", value, null);
        }

        public Criteria andAgeGreaterThan(Integer value) {
            return add("AGE >", value, null);
        }

        public Criteria andAgeBetween(Integer value1, Integer value2) {
            // This is the only two-value condition: andAgeBetween(20, 30) stores "AGE between"
            // with 20 as value and 30 as secondValue, kept in the order given.
            return add("AGE between", value1, value2);
        }

        public Criteria andAgeIn(List<Integer> values) {
            // The whole list goes in as one value, so a null or empty list is stored as it is.
            return add("AGE in", values, null);
        }

        private Criteria add(String condition, Object value, Object secondValue) {
            criteria.add(new Criterion(condition, value, secondValue));
            // Returning this lets calls chain, as in
            // createCriteria().andNameLike("%a%").andAgeGreaterThan(18).
            return this;
        }
    }

    public static class Criterion {

        private final String condition;

        private final Object value;

        private final Object secondValue;

        Criterion(String condition, Object value, Object secondValue) {
            this.condition = condition;
            this.value = value;
            this.secondValue = secondValue;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }
    }
}
