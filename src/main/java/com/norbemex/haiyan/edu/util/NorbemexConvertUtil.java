/*
 * Converts any object to a number by parsing its String.valueOf text. It returns a caller-supplied
 * default, or zero in the short overloads, when the object is null or its text does not parse. It
 * also shortens strings, optionally adding a suffix.
 */
package com.norbemex.haiyan.edu.util;

public class NorbemexConvertUtil {
	public static double toDouble(Object obj, double defaultValue) { 
        if (obj != null) { 
            try { 
            	// Any exception leaves defaultValue untouched, so "abc" with a default of 1.5
            	// returns 1.5, while "3" parses to 3.0.
            	defaultValue = Double.parseDouble(String.valueOf(obj)); 
            } catch (Exception error) { 
            } 
        } 
        return defaultValue; 
    } 
     
    public static double toDouble(Object obj) { 
        return toDouble(obj, 0.0); 
    }
    
    public static int toInt(Object obj, int defaultValue) { 
        if (obj != null) { 
            try { 
            	// Integer.valueOf accepts only a plain decimal integer within int range, so "3.0",
            	// "" and "3000000000" all return the default.
            	defaultValue = Integer.valueOf(String.valueOf(obj));
            } catch (Exception error) { 
            } 
        } 
        return defaultValue; 
    } 
     
    public static int toInt(Object obj) { 
        return toInt(obj, 0); 
    }
    
    public static long toLong(Object obj, long defaultValue) { 
        if (obj != null) { 
            try { 
            	defaultValue = Long.valueOf(String.valueOf(obj));
            } catch (Exception error) { 
            } 
        } 
        return defaultValue; 
    } 
    
    public static float toFloat(Object obj, float defaultValue) { 
        if (obj != null) { 
            try { 
            	defaultValue = Float.parseFloat(String.valueOf(obj)); 
            } catch (Exception error) { 
            } 
        } 
        return defaultValue; 
    } 
    
    public static float toFloat(Object obj){
    	return toFloat(obj, 0.0f); 
    }
    
    public static float[] toFloats(Object[] objs, float defaultValue){
    	// Each element is converted on its own, so an unparsable entry takes the default only in
    	// its own slot.
    	float[] returnValue=new float[objs.length]; 
    	for(int i=0; i<objs.length; i++){
    		returnValue[i]=toFloat(objs[i], defaultValue);
    	}
    	return returnValue;
    }
    
    public static float[] toFloats(Object[] objs){
    	return toFloats(objs, 0.0f); 
    }
    
    /**
	 * 字符串大于指定长度后截取，若不超过原值返回
	 * @param str 原字符串
	 * @param length 截取长度
	 * @param addstr 后缀
	 * @return 截取并加上后缀的字符串，未超过长度时返回原字符串
	 */
	public static String cutString(String str, int length, String addstr){
		String cutStr;
		// The suffix is added after the first length characters, so the result can be longer than
		// length: ("abcdef", 3, "...") gives "abc...".
		if (str.length()>length){
			cutStr=str.substring(0, length);
			str=cutStr+addstr;
		}
		return str;
	}
	/**
	 * 字符串大于指定长度后截取，若不超过原值返回
	 * @param str 原字符串
	 * @param length 截取长度
	 * @return 截取后的字符串，未超过长度时返回原字符串
	 */
	public static String cutString(String str, int length){
		return cutString(str,length, "");
	}
}
