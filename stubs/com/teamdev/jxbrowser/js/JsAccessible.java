package com.teamdev.jxbrowser.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the embedded browser library's marker of classes and methods that page scripts may
 * call; the library is not served. The program's browser component (JavaFX WebView) lets scripts
 * call any public method, so the marker only documents.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JsAccessible {
}
