// Stand-in for the uni-app SDK: marks a method that JS may call.
package io.dcloud.feature.uniapp.annotation;

/**
 * With no Retention, this stays in class files only, unlike the SDK's annotation, which is read at
 * run time.
 */
public @interface UniJSMethod {
    boolean uiThread();
}
