package com.quadania.mobileappsdk.sdk;

/**
 * Order lifecycle hooks. QuadaNia4 calls payStart once and payEnd(0) only after an order id arrives.
 */
public interface ZTPayIntf {
    void payEnd(int code);

    void payStart();
}
