/*
 * Wraps service method calls: it validates the first argument with CheckInputUtil, runs the
 * target, and logs the outcome with the elapsed milliseconds. Failures are logged at a level
 * chosen from the ServiceException code and then rethrown unchanged, so callers see the same
 * exception.
 */
package com.bratetra.framework.core.interceptor;

import com.bratetra.framework.core.exception.CommonErrorCode;
import com.bratetra.framework.core.exception.ServiceException;
import com.bratetra.framework.core.util.CheckInputUtil;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * service拦截器，验证服务平台入口信息参数信息<br>
 *
 */
public class ServiceInterceptor implements MethodInterceptor {

    /**
     * 日志
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        long startTimeMillis = System.currentTimeMillis();
        long endTimeMillis = 0;
        // The name comes from the runtime class of the target object and is used only in log
        // lines.
        String interfaceName = invocation.getThis().getClass().getSimpleName();
        String methodName = invocation.getMethod().getName();
        String txName = "交易：" + interfaceName + "." + methodName;
        Object[] args = invocation.getArguments();
        // 是否无入参的方法
        boolean noArgs = false;
        // Only the first argument decides this; a null first argument skips validation even if
        // later arguments are set.
        if (args == null || args.length < 1 || args[0] == null) {
            noArgs = true;
        }

        // 1.通过注解检验
        try {
            // 非无入参类型的方法需要验证入参为空
            if (!noArgs) {
                // A validation failure lands in the catch below and is logged and timed like any
                // other failure.
                CheckInputUtil.validate(args[0]);
            }

            // 1.执行具体的方法
            Object returnObj = invocation.proceed();

            // 2.打印输出日志
            endTimeMillis = System.currentTimeMillis();
            logger.info(txName + " success ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
            // 3.返回参数
            return returnObj;
        } catch (Exception e) {
            // 1.按异常级别打印日志
            endTimeMillis = System.currentTimeMillis();
            // Only Exception subclasses reach here; Errors and other Throwables pass through
            // without a log line.
            if (e instanceof ServiceException) {
                ServiceException serE = (ServiceException) e;
                // 如果错误码长度小于10
                if (StringUtils.length(serE.getCode()) < 10) {
                    // StringUtils.length counts a null code as 0, so null and short codes all land
                    // in this error branch.
                    logger.error("业务异常:" + serE.getExtMsg(), serE);
                    logger.info(txName + " failure ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
                } else {
                    // 错误码第6位为异常级别
                    String logLevel = serE.getCode().substring(5, 6);
                    // For codes of ten or more characters the sixth character, index 5, selects
                    // the level: "E" logs as an error, the ALARM code logs as an alarm, and
                    // anything else logs a warning.
                    if ("E".equals(logLevel)) {
                        logger.error("业务异常:" + serE.getExtMsg(), serE);
                        logger.info(txName + " failure ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
                    } else if (CommonErrorCode.ALARM.getCode().equals(serE.getCode())) {
                        logger.error("业务异常: alarm[" + serE.getExtMsg() + "]", serE);
                        logger.info(txName + " alarm ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
                    } else {
                        // Warnings log only the message, without the stack trace.
                        logger.warn("业务告警:" + serE.getExtMsg());
                        logger.info(txName + " warn ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
                    }
                }
            } else {
                // Any other exception is logged with its stack trace before the timing line.
                logger.error("未知异常：", e);
                logger.info(txName + " failure ,耗时：" + (endTimeMillis - startTimeMillis) + "ms");
            }
            // 2.抛出异常
            throw e;
        }
    }
}
