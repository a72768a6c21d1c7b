/*
 * Encrypts and decrypts strings for storage in shared preferences. Each instance opens the Android
 * keystore and creates an RSA key pair under a fixed alias if none exists. When that succeeds, the
 * instance uses RSA with the key pair; otherwise initialized stays false and both methods fall
 * back to AES with a fixed key. A value must be read back in the same mode it was written with.
 */
package app.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCipher {
    public KeyStore keyStore;
    public Context context;
    /**
     * Set only when the keystore loaded and key creation finished without a checked exception; it
     * chooses the RSA or AES branch in encrypt and decrypt.
     */
    public boolean initialized = false;
    /**
     * Static, so the outcome of the last key check by any instance applies to all of them.
     */
    public static boolean keysReady;

    public KeyStoreCipher(Context context) {
        try {
            this.context = context;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            createKeyIfMissing();
            initialized = true;
        } catch (KeyStoreException e){
            e.toString();
        } catch (CertificateException e){
            e.toString();
        } catch (NoSuchAlgorithmException e){
            e.toString();
        } catch (IOException e){
            e.toString();
        } catch (InvalidAlgorithmParameterException e){
            e.toString();
        } catch (NoSuchProviderException e){
            e.toString();
        }
    }

    /**
     * Creating a new instance runs the key check first, so keysReady is current. If the key pair
     * is not ready, the value is stored as plain text. Each write is committed synchronously.
     */
    public static void putEncryptedString(Context context, String value, String key, SharedPreferences.Editor editor) {
        KeyStoreCipher encryption = new KeyStoreCipher(context);
        if (keysReady) {
            editor.putString(key, encryption.encrypt(value)).commit();
        } else {
            editor.putString(key, value).commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void createKeyIfMissing() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
    {
        final String alias = "PelvilorAlias";
        if (!keyStore.containsAlias(alias)) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The key's certificate is valid from now for one year.
            end.add(Calendar.YEAR, 1);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias).setSubject(new X500Principal("CN=Sample Name, O=Android Authority")).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();

            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(spec);

            try {
                // AppUtils.resetAppData is called only when the key pair is created here, not when
                // the alias already exists. An IllegalStateException from generation marks the
                // keys not ready instead of failing.
                generator.generateKeyPair();
                keysReady = true;
                AppUtils.resetAppData(context);
            } catch (IllegalStateException e) {
                keysReady = false;
            }
        } else {
            keysReady = true;
        }
    }

    public String decrypt(String input) {
        if (initialized) {
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("PelvilorAlias", null);

                Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

                // encrypt writes one block of the key's size for each piece of the value.
                byte[] encrypted = Base64.decode(input, Base64.DEFAULT);
                // The RSA block size in bytes is the modulus length; with a 2048-bit key each
                // block is 256 bytes, so a 512-byte payload is read as two blocks.
                int blockSize = ((RSAKey) privateKeyEntry.getPrivateKey()).getModulus().bitLength() / 8;
                ArrayList<Byte> values = new ArrayList<>();
                for (int offset = 0; offset < encrypted.length; offset += blockSize) {
                    // Math.min keeps the last slice inside the array. Each block gets its own
                    // stream, read to the end, so the cipher finishes one block before starting
                    // the next.
                    CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted, offset, Math.min(blockSize, encrypted.length - offset)), output);
                    int nextByte;
                    while ((nextByte = cipherInputStream.read()) != -1) {
                        values.add((byte) nextByte);
                    }
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i).byteValue();
                }

                String decryptedVal = new String(bytes, 0, bytes.length, "UTF-8");
                return decryptedVal;
            } catch (Exception e){
                // Any failure, including input written by the AES branch or stored as plain text,
                // yields an empty string here, while the AES branch below returns null.
                return "";
            }
        } else {
            try {
                String secretKey = "AES_KEY_16_BYTES";
                SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] getVal;
                getVal = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
                return new String(getVal, "UTF-8");
            } catch (Exception e){
                e.toString();
                return null;
            }
        }
    }

    public String encrypt(String input) {
        if (initialized) {
            try {
                String encryptedVal = "";
                // An empty value skips the keystore and returns an empty string.
                if (!input.isEmpty()) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("PelvilorAlias", null);
                    PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

                    Cipher input1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    input1.init(Cipher.ENCRYPT_MODE, publicKey);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // One RSA block holds the key's size less 11 bytes of PKCS#1 padding, so a longer
                    // value is encrypted a piece at a time.
                    byte[] plain = input.getBytes("UTF-8");
                    // With a 2048-bit key a piece is 256 - 11 = 245 bytes. A 300-byte value
                    // becomes pieces of 245 and 55 bytes and two 256-byte blocks, which decrypt
                    // reads back at offsets 0 and 256.
                    int pieceSize = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
                    for (int offset = 0; offset < plain.length; offset += pieceSize) {
                        // Closing each stream finishes one piece. It also closes the shared
                        // ByteArrayOutputStream, which has no effect on that stream, so later
                        // pieces append after earlier ones.
                        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input1);
                        cipherOutputStream.write(plain, offset, Math.min(pieceSize, plain.length - offset));
                        cipherOutputStream.close();
                    }

                    encryptedVal = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                }
                return encryptedVal;
            } catch (Exception e){
                return "";
            }
        } else {
            try {
                String secretKey = "AES_KEY_16_BYTES";
                Cipher cipher = Cipher.getInstance("AES");
                SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                byte[] encryptedBytes = cipher.doFinal(input.getBytes("UTF-8"));
                return android.util.Base64.encodeToString(encryptedBytes, 0);
            } catch (Exception e){
                e.toString();
                return null;
            }
        }
    }
}
