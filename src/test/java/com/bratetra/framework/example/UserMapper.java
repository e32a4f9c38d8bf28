package com.bratetra.framework.example;

import com.bratetra.framework.core.support.BaseDao;

/**
 * 示例Mapper，语句在同名的UserMapper.xml中
 */
public interface UserMapper extends BaseDao<User, UserExample, String> {
}
