/*
 * Provides hex conversion, DES/CBC/PKCS5Padding encryption and decryption of strings, and a pair
 * of file routines: encrypt copies a file into a directory as several randomly sized .cache chunk
 * files whose first 40 bytes are XOR-ed with 0x17, and decrypt joins such chunks back into one
 * file. decryptString expects the hex form of what encryptString returns, so that output goes
 * through bytesToString first. decrypt must receive the chunk paths in the order encrypt returned
 * them.
 */
package com.norbemex.haiyan.edu.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptionUtil {

		//十六进制字符串转字节数组
		public static byte[] stringToBytes(String sHex)
		{
			// Two hex digits per byte; an odd trailing digit is ignored and a non-hex pair throws
			// NumberFormatException.
			byte[] result = new byte[sHex.length() / 2];
			for (int i = 0; i < result.length; i ++)
			{
				int iByte = Integer.parseInt(sHex.substring(i * 2, i * 2 + 2), 16);
				// Values above 127 wrap to negative bytes, e.g. "ff" gives -1.
				result[i] = (byte)iByte;
			}
			return result;
		}
		
		//字节数组转十六进制字符串
		public static String bytesToString(byte[] bytes)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i ++)
			{
				// Masking with 0xFF stops sign extension, so -1 yields "ff" rather than
				// "ffffffff"; single digits are padded, e.g. 10 gives "0a".
				String sHex = Integer.toHexString(bytes[i] & 0XFF);
				if (sHex.length() < 2)
				{
					sHex = "0" + sHex;					
				}
				sb.append(sHex);
			}
			return sb.toString();
		}
		
		private static final String key = "CHANGEME";
		
		//“DES/CBC/PKCS5Padding” 解密算法
		public static String decryptString(String sCiphertext) throws Exception
		{
			byte[] ciphertext = stringToBytes(sCiphertext);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The key string's UTF-8 bytes serve both as the DES key and as the CBC IV; DESKeySpec
			// reads the first 8 bytes, and the cipher needs an 8-byte IV.
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			// A wrong key or corrupted input fails here with an exception the caller must handle.
			byte[] byteResult = cipher.doFinal(ciphertext);
			return new String(byteResult, "UTF-8");
		}

		//“DES/CBC/PKCS5Padding” 加密算法
		public static byte[] encryptString(String sPlaintext) throws Exception
		{
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// Returns raw bytes; PKCS5 padding rounds the length up to the next multiple of 8,
			// e.g. 5 bytes become 8 and 8 become 16.
			return cipher.doFinal(sPlaintext.getBytes("UTF-8"));
		}
		
		/**
		 * 将文件进行块加密
		 * 
		 * @param sourceFilePath 源文件路径
		 * @param dirPath 缓存文件目录
		 * @return 生成的缓存文件路径列表
		 */
		public static ArrayList<String> encrypt(String sourceFilePath,String dirPath){

				   	ArrayList<String> retFilePathList  = new ArrayList<String> ();
				
			        try {
			               	File dirFile  = new File(dirPath);
			        	    if(!dirFile.exists()){
			        	    	dirFile.mkdirs();
			        	    }
			        	    
			        	    File fRaw  = new File(sourceFilePath);
			        	    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fRaw)); 
			                long nRawFileLength  = fRaw.length();
			                byte[] buffer = new byte[8192];
			                int nFileLength = 0; //当前文件块剩余的长度
			                int nWriteCount = 0; 
			                BufferedOutputStream bo = null;
			                while((nWriteCount = bis.read(buffer)) != -1){
			                	// A new name is drawn on every read but used only when a new chunk
			                	// starts.
			                	String fileName = dirPath + UUID.randomUUID().toString() + ".cache";
			                	File fCache = new File(fileName);
			                	// A chunk is closed only once its target is used up, and whole
			                	// reads are written to it, so chunk sizes fall on read boundaries
			                	// and can pass the target by up to one buffer.
			                	if(nFileLength <= 0){ // 要生成新的文件
			                		// The bounds are 5% and 15% of the file length, handed to
			                		// RandomUtil; for 100000 bytes begin is 5000 and end is 15000,
			                		// and for a file under 20 bytes both are 0.
			                		int end  = (int)(nRawFileLength/20 * 3) ;//文件长度的15%
			                		int begin  = (int)(nRawFileLength/20)  ;  //文件长度的5%
			                		nFileLength = RandomUtil.getNextInt(begin,end);
			                		if(bo != null) bo.close();
			                		bo = new BufferedOutputStream(new FileOutputStream(fCache));
			                		// Only the first read of each chunk is XOR-ed, which hides its
			                		// first 40 bytes; decrypt undoes it since x ^ 0x17 ^ 0x17 ==
			                		// x, e.g. 0x41 becomes 0x56 and back.
			                		for(int i = 0 ;i < 40; i++){
			                			buffer[i] = (byte) (buffer[i] ^ 0x17);
			                		}
			                		retFilePathList.add(fileName);
			                	}
			                	bo.write(buffer, 0, nWriteCount);
			                	nFileLength = nFileLength - nWriteCount;
			                	bo.flush();
			                }
			                if(bo != null){
			                    bo.flush();
			                    bo.close();	
			                }
			                if(bis!=null) bis.close();
			          } catch (FileNotFoundException e) {
			                e.printStackTrace();
			          } catch (IOException e) {
			                e.printStackTrace();
			          }
			        return retFilePathList;
		   }
		
		/**
		 * 将解密的文件存放到指定目录
		 * 
		 * @param paths  缓存文件路径列表
		 * @param resultFile 解密后生成的文件
		 * @return 解密后文件的绝对路径
		 */
		public static String  decrypt(List<String> paths,File resultFile){
            File dirFile  = resultFile.getParentFile();

            if(!dirFile.exists()) dirFile.mkdirs();

            int nReadLength = 0;
		    try {				
				BufferedOutputStream bos  = new BufferedOutputStream(new FileOutputStream(resultFile));
				for(int i = 0 ;i < paths.size(); i++){
					String path  = paths.get(i);
					File cache  = new File(path);
					BufferedInputStream bi = new BufferedInputStream(new FileInputStream(cache)); 
					byte[] buffer = new byte[8192];
					// Only this first read is restored; the rest of the chunk is copied unchanged
					// by the loop below.
					nReadLength = bi.read(buffer);
					if(nReadLength > 0){
						// 还原块头部被异或的字节，末尾的块可能不足40字节
		               	for(int j = 0 ;j < Math.min(nReadLength, 40); j++){
		               		buffer[j] = (byte) (buffer[j] ^ 0x17);
		               	}
						bos.write(buffer, 0, nReadLength);
			    		bos.flush();
					}
					while((nReadLength = bi.read(buffer)) != -1){
		    			bos.write(buffer, 0, nReadLength);
		    			bos.flush();
					}	
					bi.close();
				}
				bos.close();
				
			    } catch (FileNotFoundException e) {
				    e.printStackTrace();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			// Returned whether or not copying finished; errors only print a stack trace.
			return 	resultFile.getAbsolutePath();
		}
}
