/*
 * Keeps per-thread state for the current call path: a stack of MethodInfo entries and a sticky
 * global transaction flag. The top of the stack is the innermost method and index 0 is the
 * outermost. The flag becomes true once any pushed entry has tx TRUE, and popping never lowers it.
 * Only clearAll resets the flag and drops the stack.
 */
package com.bratetra.framework.dal.context;

import java.util.Stack;

import org.springframework.core.NamedThreadLocal;

/**
 * 数据源上下文线程栈（用于保存调用链路上指定方法的数据源标识）
 */
public class ContextHolder {

    /**线程栈全局事务标识，当一个方法被声明了事务，那么整个线程执行过程都会被标记为true*/
    private static ThreadLocal<Boolean> globalTransactional = new NamedThreadLocal<>("线程栈全局事务标识");

    /**线程栈方法信息*/
    private static ThreadLocal<Stack<MethodInfo>> methodStack = new NamedThreadLocal<Stack<MethodInfo>>("调用的方法栈信息"){
        // Gives each thread its own empty stack on first get, and again after remove, so get never
        // returns null.
        @Override
        protected Stack<MethodInfo> initialValue() {
            return new Stack<MethodInfo>();
        }
    };



    public static void pushMethodInfo(MethodInfo methodInfo){
        if(Boolean.TRUE.equals(methodInfo.getTx())){//如果线程栈任意一个方法被声明了事务，那么整个线程栈都标记为全局事务
            setGlobalTransactional(true);
        }
        methodStack.get().push(methodInfo);
    }

    public static void popMethodInfo(){
        // Popping an empty Stack would throw EmptyStackException, so extra pops do nothing.
        if(isStackEmpty()){
            return;
        }
        methodStack.get().pop();
    }

    public static boolean isStackEmpty(){
        return methodStack.get().isEmpty();
    }


    public static MethodInfo getCurrentMethodInfo(){
        if(isStackEmpty()){
            return null;
        }
        return methodStack.get().peek();
    }

    public static MethodInfo getFirstMethodInfo(){
        if(isStackEmpty()){
            return null;
        }
        // Stack extends Vector, so index 0 is the first entry pushed, which is the outermost
        // method on this thread.
        return methodStack.get().get(0);
    }


    private static void setGlobalTransactional(boolean begin) {
        // Once the flag is true it stays true, which makes later calls an OR of all transactional
        // entries.
        if(Boolean.TRUE.equals(globalTransactional.get())){//采用"或"操作
            return;
        }
        globalTransactional.set(begin ? true : null);
    }

    public static Boolean isGlobalTransactional(){
        // An unset flag (null) reads as false.
        return globalTransactional.get() != null ? globalTransactional.get().booleanValue() : false;
    }

    /**
     * 清理线程变量
     */
    public static void clearAll() {
        globalTransactional.remove();
        methodStack.remove();
    }



}
