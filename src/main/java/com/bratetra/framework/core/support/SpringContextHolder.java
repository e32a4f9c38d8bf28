/*
 * Spring calls setApplicationContext when it creates this component, and the context is stored in
 * a static field so plain static code can look up beans. Until then the field is null and both
 * getBean methods throw NullPointerException. If a later context also creates this bean, it
 * replaces the earlier one.
 */
package com.bratetra.framework.core.support;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring容器，供非Spring管理的代码静态获取Bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringContextHolder.applicationContext = applicationContext;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> requiredType) {
        return applicationContext.getBean(requiredType);
    }
}
