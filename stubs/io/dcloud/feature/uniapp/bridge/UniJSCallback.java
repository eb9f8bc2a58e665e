// Stand-in for the uni-app SDK: carries a reply back to JS.
package io.dcloud.feature.uniapp.bridge;

/**
 * Only invoke is imitated; the SDK's callback also has invokeAndKeepAlive.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
