// Stand-in for the uni-app SDK: a module, given its instance by the host.
package io.dcloud.feature.uniapp.common;

public class UniModule {
    /**
     * Only this field is imitated; the SDK's module also has callbacks such as onActivityResult.
     */
    public UniSDKInstance mUniSDKInstance;
}
