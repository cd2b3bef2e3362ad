/*
 * Supplies a Sleuth Tracer through one factory method.
 */
package com.weibo.api.motan.filter.sleuth;

import org.springframework.cloud.sleuth.Tracer;

public interface SleuthTracerFactory {

    Tracer getTracer();
}
