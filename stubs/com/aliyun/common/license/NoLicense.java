/*
 * Stand-in for the editor SDK's licence, which can't be had (it is granted by Aliyun's licence
 * server): it always refuses, so compose and the licensed effects end at the licence check.
 */
package com.aliyun.common.license;

public class NoLicense implements LicenseInterface {

    @Override
    public boolean isLicenseCompletion() {
        return false;
    }

    @Override
    public boolean checkLicenseFunction(int function) {
        return false;
    }
}
