/*
 * Contract for types that expose an int value through getValue.
 */
package com.bratetra.framework.core.orm;

public interface IntegerValuedEnum {
    int getValue();
}
