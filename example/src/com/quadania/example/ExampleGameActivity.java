/*
 * Drives a full SDK session from the game side. onCreate creates the SDK and starts init and
 * login. Every later step runs from onFinished as the matching message arrives: login success
 * triggers the role report and the payment, the payment result triggers quit, and the quit message
 * sets the flag that a runner polls.
 */
package com.quadania.example;

import android.app.Activity;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.json.JSONObject;

/**
 * The game's part: create the SDK, initialise, log in; once logged in report the role and pay;
 * once the payment is answered, quit. Every message from the SDK is printed.
 */
public class ExampleGameActivity extends Activity implements IZTListener {

    /**
     * Set only when message 4 arrives; ExampleRun polls it to end its loop.
     */
    boolean quit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If creation fails nothing else is called, so quit stays false.
        if (!IZTLibBase.newInstance(this)) {
            System.out.println("SDK not created: check assets/ztsdk_config.properties");
            return;
        }
        IZTLibBase.getInstance().initQuadaNia("6001", "Example Game", true, this);
        IZTLibBase.getInstance().loginQuadaNia("1", "Zone 1", false);
    }

    @Override
    public void onFinished(int what, int errcode, JSONObject json) {
        System.out.println("message " + what + " errcode " + errcode + " " + json);
        IZTLibBase sdk = IZTLibBase.getInstance();
        // A failed login (errcode not 0) is only printed, so no payment and no quit follow.
        if (what == 1 && errcode == 0) {
            System.out.println("login user " + sdk.getLoginUserInfo());
            sdk.loginOkQuadaNia("role-1", "Hero", "10", "1", "Zone 1");
            ZTPayInfo payInfo = new ZTPayInfo();
            payInfo.setAmount(600);
            payInfo.setProductId("gems.60");
            payInfo.setProductName("60 gems");
            sdk.payQuadaNia(payInfo);
        } else if (what == 3) {
            sdk.quitQuadaNia();
        } else if (what == 4) {
            quit = true;
        }
    }
}
