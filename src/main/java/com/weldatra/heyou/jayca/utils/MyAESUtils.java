/*
 * Static helpers that encrypt and decrypt UTF-8 text with AES or DESede in CBC mode with PKCS5
 * padding, carrying the ciphertext as Base64. The methods differ in how the key becomes bytes,
 * which Base64 flags they use, and what they return on failure: encrypt22 and encrypt return null,
 * decrypt22 and decrypt33 return an empty string, and decrypt returns null. Every exception is
 * swallowed, so callers must check the result rather than catch anything.
 */
package com.weldatra.heyou.jayca.utils;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MyAESUtils {
    /**
     * AES加密
     *
     * @param SEADKEYs
     * @param vs
     * @param content
     * @return
     */
    public static String encrypt22(String SEADKEYs,String vs,String content)  {
        try {
            // getBytes() uses the platform default charset, so the key must encode to 16, 24 or 32
            // bytes and the IV to 16 bytes; otherwise init throws and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(SEADKEYs.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec aps=new IvParameterSpec(vs.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec,aps );
            byte[] byteAES = cipher.doFinal(content.getBytes("utf-8"));
            // NO_WRAP keeps the output on one line; decrypt22 and decrypt33 decode with the same
            // flag.
            String obj = Base64.encodeToString(byteAES, Base64.NO_WRAP);
            return obj;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     *
     * @param key ASCII
     * @param iv
     * @param data Base64编码
     * @return
     */
    public static String decrypt22(String key, String iv, String data){
        // Unlike encrypt22, this encodes the key as ASCII. A wrong key, IV or padding lands in the
        // catch and yields an empty string.
        String clearString = "";
        try {

            //实例化秘钥包
            SecretKeySpec sks = new SecretKeySpec(key.getBytes("ASCII"), "AES");
            //创建密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 设置iv偏移量 如果IV未空，则全部设置为0
            IvParameterSpec ivParameterSpec = iv == null ? new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) : new IvParameterSpec(iv.getBytes());
            //初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, sks,ivParameterSpec);
            //解密
            byte []decrypted= cipher.doFinal( Base64.decode(data, Base64.NO_WRAP));

            clearString = new String(decrypted,"utf-8");
        } catch (Exception e) {
            clearString = "";
        }
        return clearString;
    }

    /**
     *
     * @param key ASCII
     * @param iv
     * @param data Base64编码
     * @return
     */
    public static String decrypt33(String key, String iv, String data){
        // Triple DES variant: a non-null iv must encode to the 8-byte DESede block size.
        String clearString = "";
        try {
            // 生成密钥包
            SecretKeySpec sks = new SecretKeySpec(key.getBytes("ASCII"), "DESede");
            // 创建密码器
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // 设置iv偏移量 如果IV未空，则全部设置为0
            IvParameterSpec ivParameterSpec = iv == null ? new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) : new IvParameterSpec(iv.getBytes());

            // 初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, sks, ivParameterSpec);

            // Input must be single-line Base64 as NO_WRAP expects; the plaintext is decoded as
            // UTF-8.
            byte []decrypted= cipher.doFinal( Base64.decode(data, Base64.NO_WRAP));

            clearString = new String(decrypted,"utf-8");

        } catch (Exception e) {
            clearString = "";
        }
        return clearString;
    }








    public static String encrypt(String keyString, String cbcnumber,String encryptString) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(), "AES");//AES加密
            IvParameterSpec ivParameterSpec = new IvParameterSpec(cbcnumber.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);//加密
            byte[] encrypted = cipher.doFinal(encryptString.getBytes("utf-8"));
            // DEFAULT inserts line breaks every 76 characters and ends with a newline, unlike the
            // NO_WRAP output of encrypt22; decrypt reads this form.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Same AES/CBC decryption as decrypt22, but it reads DEFAULT-flagged Base64 and returns null
     * instead of an empty string on failure.
     */
    public static String decrypt(String symmetricKey, String iv, String encryptText) {
        String clearString = null;
        try {

            byte[] key=symmetricKey.getBytes("ASCII");
            //实例化秘钥包
            SecretKeySpec sks = new SecretKeySpec(key, "AES");
            //创建密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 设置iv偏移量 如果IV未空，则全部设置为0
            IvParameterSpec ivParameterSpec = iv == null ? new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) : new IvParameterSpec(iv.getBytes());
            //初始化密码器
            cipher.init(Cipher.DECRYPT_MODE, sks,ivParameterSpec);
            //解密
            byte []decrypted= cipher.doFinal( Base64.decode(encryptText, Base64.DEFAULT));
            clearString =new String(decrypted,"utf-8");
        } catch (Exception e) {
            clearString = null;
        }
        return clearString;

    }
}
