package com.jalvitra.visitorcheckerapp3.wallet;

/**
 * The fields an Account fills: its address, and its keys both raw and Base64-encoded.
 */
public class BaseAccount {
    /**
     * Plain public fields with no checks; each stays null until an Account sets it.
     */
    public String address;
    public String privateKey;
    public String publicKey;
    public byte[] bytePrivateKey;
    public byte[] bytePublicKey;
}
