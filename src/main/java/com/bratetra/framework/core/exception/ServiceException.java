/*
 * Unchecked business error built from a CommonErrorCode. The pattern, filled with the arguments,
 * becomes the exception message; the code string is stored apart; extMsg carries optional extra
 * text. The three shorter constructors delegate to the four-argument one, passing null for
 * whatever they lack.
 */
package com.bratetra.framework.core.exception;

import java.text.MessageFormat;

/**
 * 业务异常，异常信息为错误码的信息以参数填充后的文本
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String code;

    private String extMsg;

    public ServiceException(CommonErrorCode code, String[] args) {
        this(code, null, args, null);
    }

    public ServiceException(CommonErrorCode code, String[] args, String extMsg) {
        this(code, null, args, extMsg);
    }

    public ServiceException(CommonErrorCode code, Throwable cause, String[] args) {
        this(code, cause, args, null);
    }

    public ServiceException(CommonErrorCode code, Throwable cause, String[] args, String extMsg) {
        // MessageFormat leaves a placeholder such as {0} as written when args is null or too
        // short. For example, "{0} must not be empty" with {"id"} gives "id must not be empty".
        super(MessageFormat.format(code.getMessage(), (Object[]) args), cause);
        this.code = code.getCode();
        this.extMsg = extMsg;
    }

    public String getCode() {
        return code;
    }

    public String getExtMsg() {
        return extMsg;
    }
}
