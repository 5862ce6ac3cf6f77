package com.jalvitra.visitorcheckerapp3;

/**
 * The one wallet account of this install, as the screens and every RestMsg read it; MainActivity
 * fills it from the AccountInfo row at start.
 */
public final class MyInfo {
    public static String accountAddress;
    public static String publicKey;
    public static String privateKey;
    public static String longitude;
    public static String latitude;
    public static String phoneNumber;
    public static String firebaseUserId;
    public static String qrCode;
    /**
     * Stays 0 until the server's id is stored. Location updates are sent only when it is non-zero.
     */
    public static long serverId;

    private MyInfo() {
    }
}
