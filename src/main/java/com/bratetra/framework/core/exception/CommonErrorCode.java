/*
 * Fixed catalogue pairing a ten-character code with a MessageFormat pattern. ServiceException
 * keeps the code string and fills the pattern's {0} with its first argument to build the exception
 * message.
 */
package com.bratetra.framework.core.exception;

/**
 * 通用错误码。错误码第6位为异常级别：E为错误，A为告警，W为警告；信息中的{0}、{1}等由参数填充
 */
public enum CommonErrorCode {

    NULL_PROPERTIES("COMM0W0001", "{0} must not be empty"),

    ERROR_PARAM_VALUE("COMM0W0002", "The value of {0} is invalid"),

    UNKHOWN_ERROR("COMM0E0001", "Unknown error: {0}"),

    ERROR_FILE_UPLOAD("COMM0E0002", "File transfer failed: {0}"),

    ALARM("COMM0A0001", "Alarm: {0}");

    private String code;

    private String message;

    CommonErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
