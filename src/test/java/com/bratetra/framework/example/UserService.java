/*
 * Gives DefaultInnerService its UserMapper through getDao and adds two operations. rename is a
 * transactional read-then-update built from queryByKey and updateByKey, and nextUserNo draws the
 * USER_NO sequence from SequenceDao.
 */
package com.bratetra.framework.example;

import com.bratetra.framework.core.dao.SequenceDao;
import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;
import com.bratetra.framework.core.support.DefaultInnerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 示例服务：读写方法的路由见dal.xml
 */
@Service
public class UserService extends DefaultInnerService<User, UserExample, UserMapper> {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private SequenceDao sequenceDao;

    @Override
    protected UserMapper getDao() {
        return userMapper;
    }

    /**
     * 事务内先读后写，读写都在主库
     */
    @Transactional
    public User rename(String id, String name) {
        User user = queryByKey(id);
        // An unknown id throws ServiceException with ERROR_PARAM_VALUE, "id" as the message
        // argument and the missing id in the text, before anything is written.
        if (user == null) {
            throw new ServiceException(CommonErrorCode.ERROR_PARAM_VALUE, new String[] { "id" }, "no user " + id);
        }
        user.setName(name);
        return updateByKey(user);
    }

    /**
     * 未配置路由，走默认数据源
     */
    public long nextUserNo() {
        return sequenceDao.getSequenceValue("USER_NO");
    }
}
