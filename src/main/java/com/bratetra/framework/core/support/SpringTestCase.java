/*
 * Base for JUnit 4 tests that run inside a Spring context loaded from application.xml on the
 * classpath; subclasses get that context and a logger named after their own runtime class.
 */
package com.bratetra.framework.core.support;

import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractJUnit4SpringContextTests;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@ContextConfiguration(locations="classpath:application.xml")
@RunWith(SpringJUnit4ClassRunner.class)
public abstract class SpringTestCase extends AbstractJUnit4SpringContextTests{
	
	protected Logger logger = LoggerFactory.getLogger(getClass());

}
