/*
 * Read-only description of an application. The constructor sets name, description and owner, and
 * there are no setters, so a value never changes after creation; nulls are kept as passed.
 */
package com.bratetra.framework.dal.config.configitem;

/**
 * 应用基本信息
 */
public class ApplicationInfo {
    /**应用名*/
    private String applicationName;

    /**应用描述*/
    private String applicationDesc;

    /**应用负责人*/
    private String applicationOwner;

    public ApplicationInfo(String applicationName, String applicationDesc, String applicationOwner) {
        this.applicationName = applicationName;
        this.applicationDesc = applicationDesc;
        this.applicationOwner = applicationOwner;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationDesc() {
        return applicationDesc;
    }

    public String getApplicationOwner() {
        return applicationOwner;
    }
}
