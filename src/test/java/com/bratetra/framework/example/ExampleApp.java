/*
 * Drives UserService through the Spring context built from application.xml, which the try block
 * closes when it ends. Each printed line pairs a call with the database its label says should
 * serve it.
 */
package com.bratetra.framework.example;

import com.bratetra.framework.base.IPage;

import java.util.Collections;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例应用：读走从库，写走主库。每个库预置的用户u1以库名为名字，可看出是哪个库应答
 */
public class ExampleApp {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("application.xml")) {
            UserService userService = context.getBean(UserService.class);
            for (int i = 0; i < 3; i++) {
                System.out.println("queryByKey(u1) read from slave: " + userService.queryByKey("u1"));
            }
            userService.insert(new User("u2", "alice", 28));
            // The insert went to the master, so this read, which is labelled as served by a slave,
            // shows u2 only if that slave already holds the row.
            System.out.println("insert(u2) written to master; queryByKey(u2) on a slave: " + userService.queryByKey("u2"));
            System.out.println("rename(u2) in a transaction on master: " + userService.rename("u2", "alice2"));
            IPage<User> page = userService.findByCondition(Collections.<String, Object>singletonMap("Like_name", "slave"), 1, 10);
            System.out.println("findByCondition(Like_name=slave) on a slave: " + page.getData() + ", total " + page.getTotalRecordCount());
            for (int i = 0; i < 3; i++) {
                System.out.println("nextUserNo on master: " + userService.nextUserNo());
            }
        }
    }
}
