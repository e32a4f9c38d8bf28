package com.bratetra.framework.core.support;

import com.bratetra.framework.base.IPage;

import java.util.List;
import java.util.Map;

/**
 * CRUD and paged query contract for entity T keyed by K. findByCondition pages by page number and
 * page size.
 */
public interface BaseInnerService<T, K>{

    /**
     * 新增
     *
     * @param info
     * @return
     */
    T insert(T info);

    /**
     * 根据主键查询
     *
     * @param key 主键
     * @return
     */
    T queryByKey(K key);


    /**
     * 根据主键修改
     *
     * @param info
     * @return
     */
    T updateByKey(T info);

    /**
     * 根据主键删除
     *
     * @param key 主键
     */
    void delete(K key);

    /**
     * 条件查询
     *
     * @param param
     * @return
     */
    List<T> queryByCriteria(Map<String, Object> param);

    /**
     * 批量插入
     *
     * @param list
     */
    void batchInsert(List<T> list);

    /**
     * 动态sql查询
     *
     * @param params
     * @return
     */
    IPage<T> findByCondition(Map<String, Object> params, Integer page, Integer pageSize);
}
