/*
 * Contract for business event types, such as enums, that expose a code string.
 */
package com.bratetra.framework.enums;

/**
 * 业务事件，业务日志以事件编码开头
 */
public interface BaseEvent {

    String getCode();
}
