/*
 * Chooses master or slave from the ContextHolder stack: the outermost method, the current method
 * and the global transactional flag, checked against method route configs in DalConfig. Rules are
 * tried in a fixed order. Transactions and master markings end in MASTER_NAME, and only the two
 * slave rules delegate to SlaveLoadBalance. When nothing matches, the result is null.
 */
package com.bratetra.framework.dal.router;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;
import com.bratetra.framework.dal.context.ContextHolder;
import com.bratetra.framework.dal.context.MethodInfo;
import com.bratetra.framework.dal.datasource.DataSourceType;
import com.bratetra.framework.dal.datasource.DynamicDataSource;
import com.bratetra.framework.dal.loadbalance.SlaveLoadBalance;
import com.bratetra.framework.dal.util.DalConfigUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataSourceRouter implements DataSourceRouter {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private DalConfig dalConfig;

    private SlaveLoadBalance slaveLoadBalanceBean;

    public DefaultDataSourceRouter(DalConfig dalConfig, SlaveLoadBalance slaveLoadBalanceBean) {
        this.dalConfig = dalConfig;
        this.slaveLoadBalanceBean = slaveLoadBalanceBean;
    }

    @Override
    public String selectCurrentDataSourceKey() {
        // Branch order matters: all master rules run before both slave rules, so any transaction
        // or master marking beats a slave setting. For example, with an outer method set to Slave,
        // an inner one configured Master and no transaction, the first four checks fail and
        // isOuterSlaveAndInnerMaster returns master with a warning.
        if (isOuterTx()) {
            logger.debug("最外层方法：{} 已{}，走{}", getFirstMethodName(), "开启事务", "Master");
            return DynamicDataSource.MASTER_NAME;
        } else if (isOuterSlaveAndInnerTx()) {
            logger.warn("最外层方法{}设置为Slave，内部方法{}开启了事务，走Master。可能存在逻辑或配置错误。请检查！", getFirstMethodName(), getCurrentMethodName());
            return DynamicDataSource.MASTER_NAME;
        } else if (isGlobalTx()) {
            logger.debug("方法：{} 已{}，走{}", getCurrentMethodName(), "开启事务", "Master");
            return DynamicDataSource.MASTER_NAME;
        } else if (isOuterMaster()) {
            logger.debug("最外层方法：{} 已{}，走{}", getFirstMethodName(), "标识Master", "Master");
            return DynamicDataSource.MASTER_NAME;
        } else if (isOuterSlaveAndInnerMaster()) {
            logger.warn("最外层方法{}设置为Slave，内部方法{}设置了Master，走Master。可能存在逻辑或配置错误。请检查！", getFirstMethodName(), getCurrentMethodName());
            return DynamicDataSource.MASTER_NAME;
        } else if (isMaster()) {
            logger.debug("方法：{} 已{}，走{}", getCurrentMethodName(), "标识Master", "Master");
            return DynamicDataSource.MASTER_NAME;
        } else if (isOuterSlaveAndInnerDefault()) {
            logger.debug("最外层方法{}设置为Slave，内部方法{}未定义，走{}", getFirstMethodName(), getCurrentMethodName(), "Slave");
            return slaveLoadBalanceBean.selectSlaveDataSourceKey();
        } else if (isSlave()) {
            logger.debug("方法：{} 已{}，走{}", getCurrentMethodName(), "标识Slave", "Slave");
            return slaveLoadBalanceBean.selectSlaveDataSourceKey();
        } else {
            // No rule applies; the caller receives null, which the log message records as going to
            // Master.
            if (getCurrentMethodName() != null) {
                logger.debug("方法：{} 没开启事务且未定义主从配置，走{}", getCurrentMethodName(), "Master");
            }
            return null;
        }
    }

    /**
     * 最外层方法设置为Slave且内部方法开启了事务。
     * 这种情况比较少，可能是写配置时的失误
     */
    private boolean isOuterSlaveAndInnerTx() {
        MethodInfo firstMethodInfo = ContextHolder.getFirstMethodInfo();
        // Uses the use value stored in MethodInfo at interception time, whereas isOuterMaster
        // queries DalConfig again.
        if (firstMethodInfo != null && DataSourceType.Slave.equals(firstMethodInfo.getUse()) && ContextHolder.isGlobalTransactional()) {
            return true;
        }
        return false;
    }

    /**
     * 最外层方法设置为Slave 且内部方法定义为Master
     * 这种情况比较少，可能是写配置时的失误
     */
    private boolean isOuterSlaveAndInnerMaster() {
        MethodInfo firstMethodInfo = ContextHolder.getFirstMethodInfo();
        // isMaster checks the current method's config, not the outermost method's.
        if (firstMethodInfo != null && DataSourceType.Slave.equals(firstMethodInfo.getUse()) && isMaster()) {
            return true;
        }
        return false;
    }

    /**
     * 最外层方法设置为Slave 且内部方法没有定义
     */
    private boolean isOuterSlaveAndInnerDefault() {
        MethodInfo firstMethodInfo = ContextHolder.getFirstMethodInfo();
        MethodInfo currentMethodInfo = ContextHolder.getCurrentMethodInfo();

        // A null current MethodInfo counts as having no route, so an outer Slave still makes this
        // true.
        if (firstMethodInfo != null && DataSourceType.Slave.equals(firstMethodInfo.getUse()) && !isExistMethodRouteInDalConfig(currentMethodInfo)) {
            return true;
        }
        return false;
    }

    /**
     * 最外层方法已开启事务
     */
    private boolean isOuterTx() {
        MethodInfo firstMethodInfo = ContextHolder.getFirstMethodInfo();
        // Boolean.TRUE.equals treats a null tx as false.
        if (firstMethodInfo != null && Boolean.TRUE.equals(firstMethodInfo.getTx())) {
            return true;
        }
        return false;
    }

    /**
     * 是否全局事务
     */
    private boolean isGlobalTx() {
        if (ContextHolder.isGlobalTransactional()) {
            return true;
        }
        return false;
    }

    /**
     * 最外层方法已标识Master
     */
    private boolean isOuterMaster() {
        MethodInfo firstMethodInfo = ContextHolder.getFirstMethodInfo();
        if (firstMethodInfo != null) {
            // Looks up the outermost method's route again by class, method name and parameter type
            // instead of reading its stored use.
            MethodRouterConfig methodRouterConfig = DalConfigUtil.getMethodRouteConfig(dalConfig, firstMethodInfo.getClassName(), firstMethodInfo.getMethodName(), firstMethodInfo.getMethodParamType());
            if (methodRouterConfig != null && DataSourceType.Master.equals(methodRouterConfig.getUse())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前方法已标识主库
     */
    private boolean isMaster() {
        if (hasMethodRouteInDalConfig(ContextHolder.getCurrentMethodInfo(), DataSourceType.Master)) {
            return true;
        }
        return false;
    }

    /**
     * 当前方法已标识从库
     */
    private boolean isSlave() {
        if (hasMethodRouteInDalConfig(ContextHolder.getCurrentMethodInfo(), DataSourceType.Slave)) {
            return true;
        }
        return false;
    }

    /**
     * 方法在配置中是否存在且主从库匹配
     */
    private boolean hasMethodRouteInDalConfig(MethodInfo methodInfo, DataSourceType use) {
        // With no MethodInfo, for example an empty stack, this returns false.
        if (methodInfo != null) {
            MethodRouterConfig methodRouterConfig = DalConfigUtil.getMethodRouteConfig(dalConfig, methodInfo.getClassName(), methodInfo.getMethodName(), methodInfo.getMethodParamType());
            if (methodRouterConfig != null && use.equals(methodRouterConfig.getUse())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 方法在配置中是否存在
     */
    private boolean isExistMethodRouteInDalConfig(MethodInfo methodInfo) {
        if (methodInfo != null) {
            // Any matching config counts here, whatever its use value.
            MethodRouterConfig methodRouterConfig = DalConfigUtil.getMethodRouteConfig(dalConfig, methodInfo.getClassName(), methodInfo.getMethodName(), methodInfo.getMethodParamType());
            if (methodRouterConfig != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when no call is recorded; used only in log messages.
     */
    private String getCurrentMethodName() {
        MethodInfo methodInfo = ContextHolder.getCurrentMethodInfo();
        if (methodInfo != null) {
            return methodInfo.getSimpleMethodName();
        }
        return null;
    }

    /**
     * Null when no call is recorded; used only in log messages.
     */
    private String getFirstMethodName() {
        MethodInfo methodInfo = ContextHolder.getFirstMethodInfo();
        if (methodInfo != null) {
            return methodInfo.getSimpleMethodName();
        }
        return null;
    }
}
