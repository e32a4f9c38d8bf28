/*
 * Contract for types that expose a String value through getValue.
 */
package com.bratetra.framework.core.orm;

public interface StringValuedEnum {
    String getValue();
}
