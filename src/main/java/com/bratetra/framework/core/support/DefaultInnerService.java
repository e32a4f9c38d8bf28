/*
 * Fixes the primary key type to String, leaving entity, Example and Dao types to subclasses.
 */
package com.bratetra.framework.core.support;

public abstract class DefaultInnerService<T, E, Dao extends BaseDao<T, E, String>> extends BaseInnerServiceImpl<T, E, String, Dao> {

}
