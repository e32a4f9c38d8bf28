package com.bratetra.framework.base;

import java.util.Collection;

/**
 * 分页查询结果
 */
public interface IPage<T> {

    /**
     * 当前页的记录
     */
    Collection<T> getData();

    /**
     * 总记录数
     */
    int getTotalRecordCount();

    /**
     * 当前页码
     */
    int getPageNo();

    /**
     * 每页记录数
     */
    int getPageSize();
}
