/*
 * Mutable per-request holder for a request flow number and the caller's IP. Both stay null until
 * their setters run, and ContextSlf4jUtil copies them into the logging MDC.
 */
package com.bratetra.framework.core.context;

/**
 * 服务上下文
 */
public class ServiceContext {

    /** 请求流水号 */
    private String requestFlowNo;

    /** 请求端IP */
    private String consumerIp;

    public String getRequestFlowNo() {
        return requestFlowNo;
    }

    public void setRequestFlowNo(String requestFlowNo) {
        this.requestFlowNo = requestFlowNo;
    }

    public String getConsumerIp() {
        return consumerIp;
    }

    public void setConsumerIp(String consumerIp) {
        this.consumerIp = consumerIp;
    }
}
