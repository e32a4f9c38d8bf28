package com.bratetra.framework.core.context;

/**
 *
 * <p>内部用到的键值定义（上下文）</p>
 */
public final class ContextHeaderKey {

    /**
     * KEY: session票据key
     */
    public static final String TOKEN_ID = "smy.tokenId";

    /**
     * KEY: 请求流水号key
     */
    public static final String REQUEST_FLOWNO = "smy.requestFlowNo";


    /** KEY: 请求端IPkey */
    public static final String CONSUMER_IP = "smy.consumerIp";

    /**
     * KEY：终端环境key
     */
    public static final String TERMINAL_ENVIRONMENT = "smy.terminalEnvironment";
}
