/*
 * Turns codes found at fixed positions of a number string into Chinese province names in three
 * ways: two tables keyed by two-digit codes, and a chain of tests on a three-character area code.
 * The tables start empty and are filled only by loadProvinceByIdCode and loadProvinceByAltCode, so
 * each must run before its getter or lookups return null. Each load clears its table first, so
 * calling it again leaves the same contents. getProvinceByAreaCode needs no setup.
 */
package com.bw.gamecomb.payment.util;

import java.util.HashMap;

public class ProvinceCodes {
	
	public static HashMap<String, String> provinceByIdCode = new HashMap<String, String>();
	public static HashMap<String, String> provinceByAltCode = new HashMap<String, String>();
	
	
	
	/**
	 * Uses the characters at index 8 and 9, so idCode needs at least 10 characters or substring
	 * throws StringIndexOutOfBoundsException; an unknown code returns null. Example: if those
	 * characters are 09, the result is 上海.
	 */
	public static String getProvinceByIdCode(String idCode){
		
		return provinceByIdCode.get(idCode.substring(8, 10));
		
	}
	
	public static void loadProvinceByIdCode(){
		
		// Clearing first means a reload never keeps entries from an earlier fill.
		provinceByIdCode.clear();
		provinceByIdCode.put("01", "北京");
		provinceByIdCode.put("02", "天津");
		provinceByIdCode.put("03", "河北");
		provinceByIdCode.put("04", "山西");
		provinceByIdCode.put("05", "内蒙古");
		provinceByIdCode.put("06", "辽宁");
		provinceByIdCode.put("07", "吉林");
		provinceByIdCode.put("08", "黑龙江");
		provinceByIdCode.put("09", "上海");
		provinceByIdCode.put("10", "江苏");
		provinceByIdCode.put("11", "浙江");
		provinceByIdCode.put("12", "安徽");
		provinceByIdCode.put("13", "福建");
		provinceByIdCode.put("14", "江西");
		provinceByIdCode.put("15", "山东");
		provinceByIdCode.put("16", "河南");
		provinceByIdCode.put("17", "湖北");
		provinceByIdCode.put("18", "湖南");
		provinceByIdCode.put("19", "广东");
		provinceByIdCode.put("20", "广西");
		provinceByIdCode.put("21", "海南");
		provinceByIdCode.put("22", "四川");
		provinceByIdCode.put("23", "贵州");
		provinceByIdCode.put("24", "云南");
		provinceByIdCode.put("25", "西藏");
		provinceByIdCode.put("26", "陕西");
		provinceByIdCode.put("27", "甘肃");
		provinceByIdCode.put("28", "青海");
		provinceByIdCode.put("29", "宁夏");
		provinceByIdCode.put("30", "新疆");
		provinceByIdCode.put("31", "重庆");
		
		
	}
	
	/**
	 * Uses the characters at index 9 and 10, so altCode needs at least 11 characters; an unknown
	 * code returns null. Example: 31 there gives 上海, while 31 in the id table gives 重庆, so each
	 * string must go through its own getter.
	 */
	public static String getProvinceByAltCode(String altCode){
		
		return provinceByAltCode.get(altCode.substring(9, 11));
	}
	
	public static void loadProvinceByAltCode(){
		
		provinceByAltCode.clear();
		provinceByAltCode.put("11", "北京");
		provinceByAltCode.put("13", "天津");
		provinceByAltCode.put("18", "河北");
		provinceByAltCode.put("19", "山西");
		provinceByAltCode.put("10", "内蒙古");
		provinceByAltCode.put("91", "辽宁");
		provinceByAltCode.put("90", "吉林");
		provinceByAltCode.put("97", "黑龙江");
		provinceByAltCode.put("31", "上海");
		provinceByAltCode.put("34", "江苏");
		provinceByAltCode.put("36", "浙江");
		provinceByAltCode.put("30", "安徽");
		provinceByAltCode.put("38", "福建");
		provinceByAltCode.put("75", "江西");
		provinceByAltCode.put("17", "山东");
		provinceByAltCode.put("76", "河南");
		provinceByAltCode.put("71", "湖北");
		provinceByAltCode.put("74", "湖南");
		provinceByAltCode.put("51", "广东");
		provinceByAltCode.put("59", "广西");
		provinceByAltCode.put("50", "海南");
		provinceByAltCode.put("81", "四川");
		provinceByAltCode.put("85", "贵州");
		provinceByAltCode.put("86", "云南");
		provinceByAltCode.put("79", "西藏");
		provinceByAltCode.put("84", "陕西");
		provinceByAltCode.put("87", "甘肃");
		provinceByAltCode.put("70", "青海");
		provinceByAltCode.put("88", "宁夏");
		provinceByAltCode.put("89", "新疆");
		provinceByAltCode.put("83", "重庆");
		
	}

	/**
	 * Reads the three characters at index 10 to 12, so iccid needs at least 13 characters. Unlike
	 * the map lookups, this never returns null: any unmatched code yields "北京".
	 */
	public static String getProvinceByAreaCode(String iccid) {
		
		// Each test compares this three-character string, so an exact match like 010 needs all
		// three characters while prefix tests look at the first two only.
		String areaCode = iccid.substring(10, 13);
		
		String province = "北京";
		
		// Tests run top to bottom and the first match wins, so the exact codes checked here take
		// priority over the two-digit prefix tests below.
		if(areaCode.equals("010")){
			
			province = "北京";
			
		}else if(areaCode.equals("021")){
			
			province = "上海";
			
		}else if(areaCode.equals("022")){
			
			province = "天津";
			
		}else if(areaCode.equals("023")){
			
			province = "重庆";
			
		}else if(areaCode.equals("898")){
			
			province = "海南";
			
		}else if(areaCode.startsWith("31") || areaCode.startsWith("33")){
			
			province = "河北";
			
		}else if(areaCode.startsWith("34") || areaCode.startsWith("35")){
			
			province = "山西";
			
		}else if(areaCode.startsWith("47") || areaCode.startsWith("48")){
			
			province = "内蒙古";
			
		}else if(areaCode.equals("024") || areaCode.startsWith("41") || areaCode.startsWith("42")){
			
			province = "辽宁";
			
		}else if(areaCode.startsWith("43")){
			
			province = "吉林";
			
		}else if(areaCode.startsWith("45") || areaCode.startsWith("46")){
			
			province = "黑龙江";
			
		}else if(areaCode.equals("025") || areaCode.startsWith("51") || areaCode.startsWith("52")){
			
			province = "江苏";
			
		}else if(areaCode.startsWith("57") || areaCode.startsWith("58")){
			
			province = "浙江";
			
		}else if(areaCode.startsWith("55") || areaCode.startsWith("56")){
			
			province = "安徽";
			
		}else if(areaCode.startsWith("59")){
			
			province = "福建";
			
		}else if(areaCode.startsWith("70") || areaCode.startsWith("79")){
			
			province = "江西";
			
		}else if(areaCode.startsWith("53") || areaCode.startsWith("54") || areaCode.startsWith("63")){
			
			province = "山东";
			
		}else if(areaCode.startsWith("37") || areaCode.startsWith("39")){
			
			province = "河南";
			
		}else if(areaCode.equals("027") || areaCode.startsWith("71") || areaCode.startsWith("72")){
			
			province = "湖北";
			
		}else if(areaCode.startsWith("73") || areaCode.startsWith("74")){
			
			province = "湖南";
			
		}else if(areaCode.equals("020") || areaCode.startsWith("66") || areaCode.startsWith("75") || areaCode.startsWith("76")){
			
			province = "广东";
			
		}else if(areaCode.startsWith("77")){
			
			province = "广西";
			
		}else if(areaCode.equals("028") || areaCode.startsWith("81") || areaCode.startsWith("82") || areaCode.startsWith("83")){
			
			province = "四川";
			
		}else if(areaCode.startsWith("85")){
			
			province = "贵州";
			
		}else if(areaCode.startsWith("69") || areaCode.startsWith("87") || areaCode.startsWith("88")){
			
			province = "云南";
			
		}else if(areaCode.startsWith("89")){
			
			province = "西藏";
			
		}else if(areaCode.equals("029") || areaCode.startsWith("91")){
			
			province = "陕西";
			
		}else if(areaCode.startsWith("93") || areaCode.startsWith("94")){
			
			province = "甘肃";
			
		}else if(areaCode.startsWith("95")){
			
			province = "宁夏";
			
		}else if(areaCode.startsWith("97")){
			
			province = "青海";
			
		}else if(areaCode.startsWith("90") || areaCode.startsWith("99")){
			
			province = "新疆";
			
		}else if(areaCode.startsWith("88") || areaCode.startsWith("85")){
			
			province = "港澳台";
			
		}
		
		return province;
	}
}
