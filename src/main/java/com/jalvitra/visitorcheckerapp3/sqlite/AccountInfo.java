/*
 * Plain holder for one account row, moved between AccountInfoDBHelper and MyInfo.
 * MainActivity.loadAccount creates it with the address, keys and date; updateLocation later sets
 * the coordinates; VerifyCodeActivity.register sets the phone and Firebase id. Each change is
 * written back with updateRow on the row found by address. The text fields start empty, so an
 * unset value reads as "" rather than null.
 */
package com.jalvitra.visitorcheckerapp3.sqlite;

/**
 * One row of the account table. Every text field starts empty, never null, because
 * AccountInfoDBHelper trims each column it reads back.
 */
public class AccountInfo {
    /**
     * Local row id, separate from serverId.
     */
    private long id;
    /**
     * Stays 0 for a new row; MainActivity.updateLocation sends location updates only once this is
     * nonzero.
     */
    private long serverId;
    /**
     * Key that getRow uses in MainActivity and VerifyCodeActivity to find this row again.
     */
    private String accountAddress = "";
    private String privateKey = "";
    private String publicKey = "";
    /**
     * Stored as text from String.valueOf on the double, e.g. "126.978".
     */
    private String longitude = "";
    private String latitude = "";
    private String phoneNumber = "";
    private String firebaseUserId = "";
    private String qrCode = "";
    /**
     * Text produced by DateUtil.fromDateToStr when the row is first created.
     */
    private String createdDate = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirebaseUserId() {
        return firebaseUserId;
    }

    public void setFirebaseUserId(String firebaseUserId) {
        this.firebaseUserId = firebaseUserId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
