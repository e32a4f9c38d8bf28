/*
 * Copies the request flow number and consumer IP from a ServiceContext into the SLF4J MDC for log
 * output, and removes the same two keys afterwards, so callers pair the two calls on the same
 * thread.
 */
package com.bratetra.framework.core.context;

import org.slf4j.MDC;

/**
 * 日志信息相关记录工具类
 */
public final class ContextSlf4jUtil {
    /**
     * 不允许实例化
     */
    private ContextSlf4jUtil() {
    }

    /**
     * 
     * 功能描述: 添加日志相关信息到slf4j的MDC
     *
     * @param context 服务上下文
     */
    public static void addLogKey2MDC(ServiceContext context) {
        // A null context leaves any existing MDC entries untouched.
        if (null == context) {
            return;
        }
        MDC.put(ContextHeaderKey.REQUEST_FLOWNO, context.getRequestFlowNo());
        MDC.put(ContextHeaderKey.CONSUMER_IP, context.getConsumerIp());
    }

    /**
     * 
     * 功能描述: 清除通过slf4j设置的日志信息
     *
     */
    public static void rmvLogKeyFromMDC() {
        // Only these two keys are removed; other MDC entries stay.
        MDC.remove(ContextHeaderKey.REQUEST_FLOWNO);
        MDC.remove(ContextHeaderKey.CONSUMER_IP);
    }
}
