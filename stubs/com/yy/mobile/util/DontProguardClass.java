// Stand-in for com.yy.mobile.util.DontProguardClass from the maker's "yy" mobile SDK, which no registry
// serves: a marker annotation telling the shrinker to keep the class (and its members) as they are.
package com.yy.mobile.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface DontProguardClass {
}
