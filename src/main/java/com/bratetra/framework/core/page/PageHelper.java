/*
 * Derives page positions from a 1-based page number, a page size and a total record count, and
 * wraps one page of rows in a Page. Some getters change state: getPageSize writes the fallback
 * size into its field, and getCurrentPageFirstElementNo clamps pageNo. Values read afterwards,
 * including those buildPageEntity passes on, reflect those corrections.
 */
package com.bratetra.framework.core.page;

import com.bratetra.framework.base.IPage;
import com.bratetra.framework.core.page.impl.Page;

import java.util.Collection;

/**
 * Page arithmetic over 1-based page numbers. A page size that is not positive falls back to 20.
 */
public class PageHelper<T> {

    private final static int PAGE_SIZE = 20;

    public final static int PAGE_NO = 1;

    private int pageSize;

    private int pageNo;

    private int totalRecordCount = 0;

    public PageHelper(int pageNo, int pageSize, int totalRecordCount) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.totalRecordCount = totalRecordCount;
    }

    public boolean isFirstPage() {
        return getCurrentPageNo() == 1;
    }

    public boolean isLastPage() {
        // Uses >= so a page number beyond the end also counts as the last page.
        return getCurrentPageNo() >= getLastPageNo();
    }

    /**
     * 是否有下一页
     */
    public boolean hasNextPage() {
        return getLastPageNo() > getCurrentPageNo();
    }

    /**
     * 是否有前一页
     */
    public boolean hasPreviousPage() {
        return getCurrentPageNo() > 1;
    }

    public int getLastPageNo() {
        // Ceiling of total over size, never below 1: 50 records at size 20 gives 2 full pages plus
        // 1, so 3, and no records gives 1.
        int lastPageNo = totalRecordCount % getPageSize() == 0 ? (totalRecordCount / getPageSize()) : (totalRecordCount / getPageSize()) + 1;
        if (lastPageNo <= 1) {
            lastPageNo = 1;
        }
        return lastPageNo;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    public int getCurrentPageFirstElementNo() {
        // Clamps pageNo in place. Below 1 becomes 1. A page starting at or past the total moves to
        // the last page: 50 records, size 20, page 5 becomes 3. Returns a 0-based offset.
        if (pageNo <= 1) {
            pageNo = 1;
        } else if ((pageNo - 1) * getPageSize() >= totalRecordCount) {
            pageNo = Math.max(1, (int) Math.ceil(totalRecordCount / (double) getPageSize()));
        }
		return (getCurrentPageNo() - 1) * getPageSize();
	}
	
	public int getCurrentPageLastElementNo() {
		// Exclusive end offset capped at the total: 50 records, size 20, page 3 gives start 40,
		// full page 60, result 50.
		int fullPage = getCurrentPageFirstElementNo() + getPageSize();
		return getTotalRecordCount() < fullPage ? getTotalRecordCount():fullPage;
	}

	public int getNextPageNo(){
		return getCurrentPageNo()+1;
	}

	public  int getPreviousPageNo(){
		return getCurrentPageNo()-1;
	}

    /**
     * 每页记录数
     */
    public int getPageSize() {
        if (pageSize <= 0) {
            pageSize = PAGE_SIZE;
        }
        return pageSize;
    }

    /**
     * 当前的页码
     */
    public int getCurrentPageNo() {
        return pageNo;
    }

    public IPage<T> buildPageEntity(Collection<T> data) {
        return new Page<>(data, totalRecordCount, pageNo, pageSize);
    }
}
