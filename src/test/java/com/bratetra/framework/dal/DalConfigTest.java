/*
 * Builds DAL configurations from inline XML with DalConfigXmlParser and checks which method route
 * DalConfigUtil chooses for a class, method and parameter list. It also checks that bad
 * configurations and bad load locations raise IllegalArgumentException with recognisable text.
 */
package com.bratetra.framework.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bratetra.framework.dal.config.DalConfig;
import com.bratetra.framework.dal.config.DalConfigLoader;
import com.bratetra.framework.dal.config.DalConfigXmlParser;
import com.bratetra.framework.dal.config.configitem.MethodRouterConfig;
import com.bratetra.framework.dal.datasource.DataSourceType;
import com.bratetra.framework.dal.util.DalConfigUtil;
import com.bratetra.framework.example.UserService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class DalConfigTest {

    private static final String SERVICE = UserService.class.getName();

    private static final String MASTER = "<data-source id=\"m\" mode=\"Master\" data-source-class=\"x\"/>";

    private static final String SLAVE = "<data-source id=\"s\" mode=\"Slave\" data-source-class=\"x\"/>";

    /**
     * Wraps the given data-source and route elements in a dal-config document with the given
     * version, then parses it from UTF-8 bytes.
     */
    private static DalConfig parse(String version, String dataSources, String routes) {
        String xml = "<dal-config version=\"" + version + "\"><data-source-config>" + dataSources
                + "</data-source-config><method-router-config>" + routes + "</method-router-config></dal-config>";
        return new DalConfigXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The method attribute may hold a trailing * for a prefix and | between alternatives; an empty
     * param applies to any parameter list.
     */
    private static String route(String className, String method, String param, String use) {
        return "<method-router classname=\"" + className + "\" method=\"" + method + "\" param=\"" + param + "\" use=\"" + use + "\"/>";
    }

    /**
     * Returns the matched route's data-source type, or null when no route matches.
     */
    private static DataSourceType lookup(DalConfig config, String method, String param) {
        MethodRouterConfig routerConfig = DalConfigUtil.getMethodRouteConfig(config, SERVICE, method, param);
        return routerConfig == null ? null : routerConfig.getUse();
    }

    @Test
    public void exactParamsBeforeWildcardBeforeLongestPrefix() {
        DalConfig config = parse("1.0", MASTER + SLAVE,
                route(SERVICE, "findByCondition", "[Map,Integer,Integer]", "Master") + route(SERVICE, "findByCondition", "", "Slave")
                + route(SERVICE, "query*|delete", "", "Slave") + route(SERVICE, "queryBy*", "", "Master"));
        // A route with exactly matching parameters wins over the same method's route with an empty
        // param.
        assertEquals(DataSourceType.Master, lookup(config, "findByCondition", "[Map,Integer,Integer]"));
        // Other parameters fall back to the route with an empty param, which is Slave.
        assertEquals(DataSourceType.Slave, lookup(config, "findByCondition", "[Map]"));
        // queryByKey fits both query* (Slave) and queryBy* (Master); the longer prefix wins, so it
        // is Master.
        assertEquals(DataSourceType.Master, lookup(config, "queryByKey", "[Object]"));
        // queryAll fits only query*, which is Slave.
        assertEquals(DataSourceType.Slave, lookup(config, "queryAll", "[*]"));
        // delete matches the plain alternative in "query*|delete".
        assertEquals(DataSourceType.Slave, lookup(config, "delete", "[Object]"));
        // a plain name beside a prefix in the same route stays exact
        assertNull(lookup(config, "deleteAll", "[*]"));
    }

    @Test
    public void routeWithoutMethodCoversEveryMethodOfItsClass() {
        // A route without a method attribute covers every method of its class, but no other class.
        DalConfig config = parse("1.0", MASTER + SLAVE, "<method-router classname=\"" + SERVICE + "\" use=\"Slave\"/>");
        assertEquals(DataSourceType.Slave, lookup(config, "rename", "[String,String]"));
        assertNull(DalConfigUtil.getMethodRouteConfig(config, "com.example.Other", "rename", "[String,String]"));
    }

    @Test
    public void configErrorsAreReported() {
        // Only version 1.0 is accepted.
        assertError("1.0 version", () -> parse("2.0", MASTER, ""));
        // A Slave route is rejected when only a master source is configured.
        assertError("只配置了一个主数据源", () -> parse("1.0", MASTER, route(SERVICE, "queryByKey", "", "Slave")));
        // The routed class must be loadable.
        assertError("类不存在:com.example.Missing", () -> parse("1.0", MASTER, route("com.example.Missing", "get", "", "Master")));
        // The routed method must exist on that class.
        assertError("method=missing", () -> parse("1.0", MASTER, route(SERVICE, "missing", "", "Master")));
        // A load location needs a file: or remote: prefix, so classpath: is refused.
        assertError("[file:|remote:]", () -> new DalConfigLoader().load("classpath:dal.xml"));
        // A file: location whose target is absent is reported as not existing.
        assertError("does not exist", () -> new DalConfigLoader().load("file:classpath:missing-dal.xml"));
    }

    /**
     * Requires IllegalArgumentException specifically and prints the full message when the expected
     * fragment is missing.
     */
    private static void assertError(String expected, ThrowingRunnable runnable) {
        String message = assertThrows(IllegalArgumentException.class, runnable).getMessage();
        assertTrue(message, message.contains(expected));
    }
}
