/*
 * Intercepts method calls and records, for each call, a MethodInfo onto the ContextHolder stack
 * before the call proceeds. Each MethodInfo holds the class, method name, parameter type string,
 * the configured master/slave choice and whether a non-read-only @Transactional applies. The entry
 * is popped afterwards, and the whole context is cleared once the stack is empty. The DalConfig
 * used to look up routes is fetched lazily from the DynamicDataSource bean. Order -1 runs this
 * advice before advisors with order 0 or higher.
 */
package com.bratetra.framework.dal.interceptor;

import com.bratetra.framework.core.support.SpringContextHolder;
import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;
import com.bratetra.framework.dal.context.ContextHolder;
import com.bratetra.framework.dal.context.MethodInfo;
import com.bratetra.framework.dal.datasource.DataSourceType;
import com.bratetra.framework.dal.datasource.DynamicDataSource;
import com.bratetra.framework.dal.util.DalConfigUtil;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.transaction.annotation.Transactional;

/**
 * 动态数据源参数增强
 */
public class DynamicDataSourceParamsAdvice implements MethodInterceptor, Ordered {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Stays null until the first getDalConfig call fills it from the DynamicDataSource bean.
     */
    private DalConfig dalConfig;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The finally block pops the entry even when the target method throws, so the stack stays
        // balanced across nested intercepted calls.
        try {
            recordDataSourceParams(invocation);
            return invocation.proceed();
        } finally {
            ContextHolder.popMethodInfo();
            // Nested intercepted calls share one context, and only the outermost call, whose pop
            // empties the stack, clears it.
            if (ContextHolder.isStackEmpty()) {
                logger.debug(">>>清除dal环境变量");
                ContextHolder.clearAll();
            }
        }
    }

    @Override
    public int getOrder() {
        // Lower Ordered values take precedence, so this interceptor wraps the call outside
        // advisors ordered 0 or above.
        return -1;
    }

    /**
     * 获取数据源配置
     */
    private DalConfig getDalConfig() {
        // Looked up once through SpringContextHolder, so the Spring context must be ready before
        // the first intercepted call.
        if (dalConfig == null) {
            DynamicDataSource dynamicDataSource = SpringContextHolder.getBean(DynamicDataSource.class);
            dalConfig = dynamicDataSource.getDalConfig();
        }
        return dalConfig;
    }

    /**
     * 记录数据源相关的参数
     */
    private void recordDataSourceParams(MethodInvocation invocation) {
        String className = invocation.getThis().getClass().getName();
        String methodName = invocation.getMethod().getName();
        String methodParamType = DalConfigUtil.getMethodParam(invocation);

        // Stays Default when no method route config matches this class, method and parameter
        // types.
        DataSourceType use = DataSourceType.Default;

        MethodRouterConfig methodRouterConfig = DalConfigUtil.getMethodRouteConfig(getDalConfig(), invocation);

        if (methodRouterConfig != null) {
            use = methodRouterConfig.getUse();
        }

        Boolean tx = false;
        Transactional classTransactional = invocation.getThis().getClass().getAnnotation(Transactional.class);
        Transactional methodTransactional = invocation.getMethod().getAnnotation(Transactional.class);

        // Class-level @Transactional counts only when the method has no annotation of its own. For
        // example, a transactional class with a method marked @Transactional(readOnly=true) fails
        // this check and the next one, so tx stays false.
        if (classTransactional != null && !classTransactional.readOnly() && methodTransactional == null) {
            tx = true;
        }

        if (methodTransactional != null && !methodTransactional.readOnly()) {
            tx = true;
        }

        MethodInfo methodInfo = new MethodInfo(className, methodName, methodParamType, use, tx);

        // Pushed before logging, so getCurrentMethodInfo reports this call while
        // getFirstMethodInfo reports the outermost intercepted call.
        ContextHolder.pushMethodInfo(methodInfo);

        logger.debug("动态数据源参数: firstMethodDataSourceType={},firstClassName={},firstMethodName={}, firstMethodParam={},firstMethodTransactional={},globalTransactional={}, currentClassName={}, currentMethodName={},currentMethodParam={}",
                ContextHolder.getFirstMethodInfo().getUse(),
                ContextHolder.getFirstMethodInfo().getClassName(),
                ContextHolder.getFirstMethodInfo().getMethodName(),
                ContextHolder.getFirstMethodInfo().getMethodParamType(),
                ContextHolder.getFirstMethodInfo().getTx(),
                ContextHolder.isGlobalTransactional(),
                ContextHolder.getCurrentMethodInfo().getClassName(),
                ContextHolder.getCurrentMethodInfo().getMethodName(),
                ContextHolder.getCurrentMethodInfo().getMethodParamType());
    }

}
