package com.razerdp.annotations.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the service-registration annotation of com.razerdp.annotations (not served here).
 * It marks a service implementation; here ManagerService registers the class itself.
 */
@Target(ElementType.TYPE)
public @interface ServiceImpl {
}
