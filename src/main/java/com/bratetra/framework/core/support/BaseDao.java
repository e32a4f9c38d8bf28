package com.bratetra.framework.core.support;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 数据访问操作Mapper基类
 * <p>
 * Description: 将一些默认的sql操作放入其中，service通过继承它就可以直接调用完成一些简单的操作。 <br>
 */
public interface BaseDao<T, E, K> extends Serializable {
    
    /**
     * 新增数据[全字段插入]
     *
     * @param record
     * @return
     */
    int insert(T record);

    /**
     * 新增数据[非空字段插入]
     *
     * @param record
     * @return
     */
    int insertSelective(T record);

    /**
     * 根据主键删除数据
     *
     * @param key
     * @return
     */
    int deleteByPrimaryKey(K key);
    /**
     * 根据条件删除数据
     *
     * @param listCriteria
     * @return
     */
    int deleteByCriteria(E listCriteria);

    /**
     * 根据条件计算数据行数
     *
     * @param listCriteria
     * @return
     */
    int countByCriteria(E listCriteria);

    /**
     * 根据主键查询对象
     *
     * @param key
     * @return
     */
    T selectByPrimaryKey(K key);

    /**
     * 根据条件查询对象列表
     *
     * @param listCriteria
     * @return
     */
    List<T> selectByCriteria(E listCriteria);

    /**
     * 根据主键更新数据[只更新非空字段]
     *
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(T record);

    /**
     * 根据条件更新数据[只更新非空字段]
     *
     * @param record
     * @param listCriteria
     * @return
     */
    int updateByCriteriaSelective(@Param("record") T record, @Param("example") E listCriteria);
}
