/*
 * Page result that the constructor fills once, without checks; the getters then return the values
 * exactly as given. The collection is kept by reference, so later changes made by its owner show
 * through getData.
 */
package com.bratetra.framework.core.page.impl;

import com.bratetra.framework.base.IPage;

import java.util.Collection;

/**
 * 分页查询结果的默认实现
 */
public class Page<T> implements IPage<T> {

    private Collection<T> data;

    private int totalRecordCount;

    private int pageNo;

    private int pageSize;

    public Page(Collection<T> data, int totalRecordCount, int pageNo, int pageSize) {
        this.data = data;
        this.totalRecordCount = totalRecordCount;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public Collection<T> getData() {
        return data;
    }

    @Override
    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }
}
