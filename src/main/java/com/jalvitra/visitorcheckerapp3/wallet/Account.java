/*
 * Fills the BaseAccount fields from a key: an address from the public-key hash, the raw key bytes,
 * and their Base64 strings. The boolean constructor starts from a new ECKey, and
 * createWithPrivateKey or createWithPublicKey rebuild the fields from a stored Base64 key. The
 * static signWithPrivateKey and verifyWithPublicKey pass a signature around as decimal r and s
 * joined by "|||", so verify accepts only that format. All Base64 uses NO_WRAP, so the strings
 * have no line breaks.
 */
package com.jalvitra.visitorcheckerapp3.wallet;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class Account extends BaseAccount {

    /**
     * The separator contains regex metacharacters, which is why verification quotes it before
     * splitting.
     */
    private static final String SIGN_SPLITER = "|||";

    /**
     * Leaves every field unset until one of the create methods is called.
     */
    public Account() {
    }

    public Account(Boolean createWallet) {
        // Unboxing a null Boolean here throws NullPointerException, and false leaves the account
        // empty.
        if(createWallet){
            createWithoutKey();
        }
    }

    private void createWithoutKey(){
        ECKey ecKey = new ECKey();

        byte[] pubHash = ecKey.getPubKeyHash();
        Log.d("Account", "createWithoutKey, pubHash=" + pubHash);

        // The address depends only on the public-key hash, so rebuilding from the same private key
        // gives the same address.
        this.address = Base58.encodeChecked(0, pubHash);
        Log.d("Account", "createWithoutKey, address=" + this.address);

        this.bytePrivateKey = ecKey.getPrivKeyBytes();
        Log.d("Account", "createWithoutKey, bytePrivateKey=" + this.bytePrivateKey.toString());

        this.bytePublicKey = ecKey.getPubKey();
        Log.d("Account", "createWithoutKey, bytePublicKey=" + this.bytePublicKey.toString());

        //- Base64 Encode
        this.privateKey = Base64.encodeToString(this.bytePrivateKey, Base64.NO_WRAP);

        //- Base64 Encode
        this.publicKey = Base64.encodeToString(this.bytePublicKey, Base64.NO_WRAP);
        Log.d("Account", "createWithoutKey, publicKey=" + this.publicKey);

    }

    public void createWithPrivateKey(String strPrivateKey){
        //- Base64 Decode
        byte[] decodedPrivateKey = Base64.decode(strPrivateKey, Base64.NO_WRAP);
        // The string must be Base64 in the form stored in privateKey, since it is decoded with
        // NO_WRAP before the key is rebuilt.
        ECKey ecKey = ECKey.fromPrivate(decodedPrivateKey);

        byte[] pubHash = ecKey.getPubKeyHash();
        Log.d("Account", "createWithPrivateKey, pubHash=" + pubHash);

        this.address = Base58.encodeChecked(0, pubHash);
        Log.d("Account", "createWithPrivateKey, address=" + this.address);

        this.bytePrivateKey = ecKey.getPrivKeyBytes();
        Log.d("Account", "createWithPrivateKey, bytePrivateKey=" + this.bytePrivateKey.toString());

        this.bytePublicKey = ecKey.getPubKey();
        Log.d("Account", "createWithPrivateKey, bytePublicKey=" + this.bytePublicKey.toString());

        //- Base64 Encode
        this.privateKey = Base64.encodeToString(this.bytePrivateKey, Base64.NO_WRAP);

        //- Base64 Encode
        this.publicKey = Base64.encodeToString(this.bytePublicKey, Base64.NO_WRAP);
        Log.d("Account", "createWithPrivateKey, publicKey=" + this.publicKey);

    }

    public void createWithPublicKey(String strPublicKey){
        //- Base64 Decode
        byte[] decodedPublicKey = Base64.decode(strPublicKey, Base64.NO_WRAP);

        // No private key exists on this path, so the private-key fields keep whatever values they
        // held before.
        ECKey ecKey = ECKey.fromPublicOnly(decodedPublicKey);

        byte[] pubHash = ecKey.getPubKeyHash();
        Log.d("Account", "createWithPublicKey, pubHash=" + pubHash);

        // Derived the same way as in the other create methods, so it matches the address of the
        // account that owns this key.
        this.address = Base58.encodeChecked(0, pubHash);
        Log.d("Account", "createWithPublicKey, address=" + this.address);

        //- Base64 Encode
        this.publicKey = Base64.encodeToString(decodedPublicKey, Base64.NO_WRAP);
        Log.d("Account", "createWithPublicKey, publicKey=" + this.publicKey);

    }

    public static String signWithPrivateKey(String strPrivateKey, String message){
        Log.d("Account", "signWithPrivateKey, message=" + message);

        byte[] decodedPrivateKey = Base64.decode(strPrivateKey, Base64.NO_WRAP);
        ECKey ecKey = ECKey.fromPrivate(decodedPrivateKey);
        // getBytes uses the platform default charset, and verification encodes the message the
        // same way, so the two match on the same platform.
        ECKey.ECDSASignature signature = ecKey.doSign(message.getBytes());

        // r,s 를 별도로 문자로 반환함...
        String strSign = signature.r.toString() + SIGN_SPLITER + signature.s.toString();

        return strSign;
    }

    public static boolean verifyWithPublicKey(String strPublicKey, String message, String strSignKey){
        Log.d("Account", "verifyWithPublicKey, strPublicKey=" + strPublicKey);
        Log.d("Account", "verifyWithPublicKey, message=" + message);
        Log.d("Account", "verifyWithPublicKey, fullSignature=" + strSignKey);

        byte[] decodedPublicKey = Base64.decode(strPublicKey, Base64.NO_WRAP);
        ECKey ecKey = ECKey.fromPublicOnly(decodedPublicKey);

        // Trimming and then splitting turns "12|||34" into ["12","34"]. With no separator the
        // array has one element, and reading index 1 throws ArrayIndexOutOfBoundsException.
        String[] strSignKeyList = strSignKey.trim().split(Pattern.quote(SIGN_SPLITER));
        strSignKeyList[0].toString();
        strSignKeyList[1].toString();

        // Both parts must be decimal integers, otherwise NumberFormatException is thrown.
        BigInteger r = new BigInteger(strSignKeyList[0]);
        BigInteger s = new BigInteger(strSignKeyList[1]);

        // toByteArray gives big-endian two's-complement bytes, which can include a leading zero
        // byte when the top bit of the value is set.
        ECKey.ECDSASignature signature = ECKey.ECDSASignature.fromComponents(
                r.toByteArray(), s.toByteArray(), (byte)(0x1c));

        // Returns false when the message, key and signature do not match. Malformed input throws
        // earlier instead.
        boolean result = ecKey.verify(message.getBytes(), signature);
        Log.d("Account", "verifyWithPublicKey, result=" + result);

        return result;
    }


}
