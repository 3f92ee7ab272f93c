/*
 * Any version other than 3, including 0 or a negative number, yields a QuadaNia4.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * 按版本号创建登录与订单后端：3 为 QuadaNia3，其余为 QuadaNia4
 */
public class QuadaNiaFactory {
    public static QuadaNiaListener getInstance(int version) {
        if (version == 3) {
            return new QuadaNia3();
        }
        return new QuadaNia4();
    }
}
