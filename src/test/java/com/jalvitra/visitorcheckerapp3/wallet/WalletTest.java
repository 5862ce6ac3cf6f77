/*
 * Checks Base58Check against known encodings, and checks that Account signatures hold only for
 * their own message and key, and that an account can be rebuilt from its private key.
 */
package com.jalvitra.visitorcheckerapp3.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void base58CheckGivesTheKnownAddressOfAPublicKeyHash() {
        assertEquals("16UwLL9Risc3QfPqBUvKofHmBQ7wMtjvM",
                Base58.encodeChecked(0, Hex.decode("010966776006953D5567439E5E39F86A0D273BEE")));
        // Version 0 and a 20-byte all-zero hash give 21 leading zero bytes, which become 21
        // leading '1' characters ahead of the checksum's digits.
        assertEquals("1111111111111111111114oLvT2", Base58.encodeChecked(0, new byte[20]));
    }

    @Test
    public void aSignatureHoldsForItsMessageAndKeyOnly() {
        Account account = new Account(true);
        // A 5000-character message shows that a long message can be signed. Changing the message
        // or verifying with another account's key must each fail.
        String message = new String(new char[5000]).replace('\0', 'x');
        String signature = Account.signWithPrivateKey(account.privateKey, message);
        assertTrue(Account.verifyWithPublicKey(account.publicKey, message, signature));
        assertFalse(Account.verifyWithPublicKey(account.publicKey, message + "y", signature));
        assertFalse(Account.verifyWithPublicKey(new Account(true).publicKey, message, signature));

        // An account rebuilt from the private key alone must give the same address and public key.
        Account restored = new Account();
        restored.createWithPrivateKey(account.privateKey);
        assertEquals(account.address, restored.address);
        assertEquals(account.publicKey, restored.publicKey);
    }
}
