/*
 * Pairs a business event with any payload object. Under Jackson's default bean mapping, its
 * getters yield the JSON properties event and obj.
 */
package com.bratetra.framework.core.util;

import com.bratetra.framework.enums.BaseEvent;

/**
 * 业务日志内容：业务事件及日志对象
 */
public class EventLogObject {

    private BaseEvent event;

    private Object obj;

    public BaseEvent getEvent() {
        return event;
    }

    public void setEvent(BaseEvent event) {
        this.event = event;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
