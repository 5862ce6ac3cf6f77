/*
 * Keeps one process-wide holder for the main activity, the verify-code activity and a phone
 * number, so screens can reach each other without passing references. Each getter returns whatever
 * was last set, or null before its setter has run. BarcodeReaderActivity relies on this when
 * forwarding scan results.
 */
package com.jalvitra.visitorcheckerapp3;

public final class GlobalDataManager {
    private static final String TAG_NAME = "GlobalDataManager=>";
    private static final GlobalDataManager instance = new GlobalDataManager();

    private MainActivity mainActivity;
    private VerifyCodeActivity verifyCodeActivity;
    private String phoneNumber;

    private GlobalDataManager() {
    }

    public static GlobalDataManager getInstance() {
        return instance;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public VerifyCodeActivity getVerifyCodeActivity() {
        return verifyCodeActivity;
    }

    public void setVerifyCodeActivity(VerifyCodeActivity activity) {
        this.verifyCodeActivity = activity;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }
}
