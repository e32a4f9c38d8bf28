/*
 * Serializes objects to JSON through one shared ObjectMapper with default settings, and turns
 * Jackson's write failure into JsonParseException.
 */
package com.bratetra.framework.core.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换工具类
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转JSON文本，转换失败时抛出JsonParseException
     */
    public static String beanToJson(Object obj) throws JsonParseException {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // The cast selects the constructor that takes a parser, which is absent here.
            // getOriginalMessage drops any location suffix, and e is kept as the cause.
            throw new JsonParseException((JsonParser) null, e.getOriginalMessage(), e);
        }
    }
}
