/*
 * Holds one user row's id, name and age for the example. The validation annotations carry message
 * keys rather than text, and toString gives the form the example prints, such as u2(alice, 28).
 */
package com.bratetra.framework.example;

import com.bratetra.framework.base.BaseEntity;

import javax.validation.constraints.Max;
import javax.validation.constraints.NotBlank;

/**
 * 示例实体：T_USER表中的用户
 */
public class User extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @NotBlank(message = "user.NULL_PROPERTIES")
    private String id;

    private String name;

    @Max(value = 150, message = "user.ERROR_PARAM_VALUE")
    private Integer age;

    public User() {
    }

    public User(String id, String name, Integer age) {
        this.id = id;
        this.name = name;
        this.age = age;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return id + "(" + name + ", " + age + ")";
    }
}
