// Stand-in for the Kochava analytics plug, whose SDK is not available.
// It sends nothing: each call is recorded in CALLS as "method args" (e.g. "eventReport CreateRole {...}").
package com.pritatix.sdk.plug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KochavaPlug extends BasePlug {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void register(String result) {
        CALLS.add("register " + result);
    }

    @Override
    public void login(String result) {
        CALLS.add("login " + result);
    }

    @Override
    public void pay(String result) {
        CALLS.add("pay " + result);
    }

    @Override
    public void logout(String result) {
        CALLS.add("logout " + result);
    }

    @Override
    public void eventReport(String event, String extInfo) {
        CALLS.add("eventReport " + event + " " + extInfo);
    }
}
