package com.jalvitra.visitorcheckerapp3.wallet;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A secp256k1 key pair, or a public key alone. Signatures are ECDSA over the SHA-256 of the
 * message, so a message of any length can be signed.
 */
public class ECKey {

    /**
     * Every key shares these curve parameters, so keys, signatures and points all use the same
     * curve.
     */
    private static final X9ECParameters PARAMS = CustomNamedCurves.getByName("secp256k1");
    private static final ECDomainParameters CURVE = new ECDomainParameters(
            PARAMS.getCurve(), PARAMS.getG(), PARAMS.getN(), PARAMS.getH());

    // null for a key made from a public key alone
    private final BigInteger priv;
    private final ECPoint pub;

    /** A new random key pair. */
    public ECKey() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(CURVE, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        // Takes the key pair's d and Q as they are; the public point is never derived again from
        // d.
        this.priv = ((ECPrivateKeyParameters) keyPair.getPrivate()).getD();
        this.pub = ((ECPublicKeyParameters) keyPair.getPublic()).getQ();
    }

    private ECKey(BigInteger priv, ECPoint pub) {
        this.priv = priv;
        this.pub = pub;
    }

    public static ECKey fromPrivate(byte[] privKeyBytes) {
        // Sign 1 reads the bytes as unsigned, so a first byte of 0x80 or more does not give a
        // negative key. The point is normalized to affine coordinates.
        BigInteger priv = new BigInteger(1, privKeyBytes);
        return new ECKey(priv, CURVE.getG().multiply(priv).normalize());
    }

    /** Takes a compressed or uncompressed encoded point. */
    public static ECKey fromPublicOnly(byte[] pubKeyBytes) {
        return new ECKey(null, CURVE.getCurve().decodePoint(pubKeyBytes));
    }

    /** The public key as a compressed point (33 bytes). */
    public byte[] getPubKey() {
        return pub.getEncoded(true);
    }

    public byte[] getPrivKeyBytes() {
        // Always 32 bytes, zero-padded on the left, so a key with leading zero bytes keeps its
        // length. This needs priv, which is null for a key from fromPublicOnly.
        return BigIntegers.asUnsignedByteArray(32, priv);
    }

    /** RIPEMD-160 of the SHA-256 of the public key. */
    public byte[] getPubKeyHash() {
        // Hashes the compressed encoding, so a key read from a compressed or an uncompressed point
        // gives the same hash.
        return digest(new RIPEMD160Digest(), sha256(getPubKey()));
    }

    public ECDSASignature doSign(byte[] input) {
        // The HMAC k calculator derives k from the key and the hash, so the same key and message
        // always give the same signature, with no random source.
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, new ECPrivateKeyParameters(priv, CURVE));
        // The signer gets the 32-byte hash, never the message itself, so the message can have any
        // length.
        BigInteger[] components = signer.generateSignature(sha256(input));
        return new ECDSASignature(components[0], components[1]);
    }

    public boolean verify(byte[] data, ECDSASignature signature) {
        // Verifying needs no k, so the default signer is enough.
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(pub, CURVE));
        // Must hash exactly as doSign does, or no signature will verify.
        return signer.verifySignature(sha256(data), signature.r, signature.s);
    }

    /**
     * Package-private so Base58 can use it for the checksum.
     */
    static byte[] sha256(byte[] input) {
        return digest(new SHA256Digest(), input);
    }

    private static byte[] digest(Digest digest, byte[] input) {
        // Output sized by the digest: 32 bytes for SHA-256, 20 for RIPEMD-160.
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(input, 0, input.length);
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Holds r and s only; no recovery id is kept.
     */
    public static class ECDSASignature {
        public final BigInteger r;
        public final BigInteger s;

        public ECDSASignature(BigInteger r, BigInteger s) {
            this.r = r;
            this.s = s;
        }

        /**
         * r and s as big-endian bytes (a leading zero byte is allowed). v is the recovery id,
         * which verifying against a known public key does not need.
         */
        public static ECDSASignature fromComponents(byte[] r, byte[] s, byte v) {
            // v is dropped. Sign 1 keeps a first byte of 0x80 or more from making r or s negative.
            return new ECDSASignature(new BigInteger(1, r), new BigInteger(1, s));
        }
    }
}
