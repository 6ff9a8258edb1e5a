/*
 * addEventTag logs one debug line, then proceeds with the intercepted AspectJ join point and
 * returns its result unchanged.
 */
package com.brirotro.sdk.aspectj.eventbus;

import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;

public class EventBusAspect {

    public void register() {

    }

    public Object addEventTag(ProceedingJoinPoint joinPoint) throws Throwable {
        Log.d("EventBusAspect", "regist invokdd");
        Object result = joinPoint.proceed();
        return result;
    }

}
