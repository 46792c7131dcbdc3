/*
 * The editor SDK's licence check (com.aliyun.common.license.LicenseInterface): whether the licence
 * is complete, and whether a licensed function (2 pictures and pasters, 5 captions) may be used.
 */
package com.aliyun.common.license;

public interface LicenseInterface {

    boolean isLicenseCompletion();

    boolean checkLicenseFunction(int function);
}
