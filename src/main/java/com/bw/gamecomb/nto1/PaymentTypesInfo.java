/*
 * Keeps a per-province table of which payment types M, U and T are enabled for each item, plus a
 * per-province BWMMFirst flag, and answers lookups against it. toMap parses JSON of that shape
 * into nested maps and stores them as the table both getters read, so it must run before either
 * getter. Lookups fall back from an unknown province to the BWDefault province, and from an
 * unknown item to that province's BWDefault item.
 */
package com.bw.gamecomb.nto1;

import com.bw.gamecomb.lite.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypesInfo {
	// 省份计费方式信息，Map的key------>记录：各省(省份名称或默认BWDefault，下一级key)->道具(道具名或默认BWDefault道具，下一级key)
	// -->支付方式(M,U,T)->BOOLEAN(true>>ENABLED,false>>DISABLED)
	private static HashMap<String, HashMap<String, Object>> provinceToTypes;
	private static  HashMap<String, HashMap<String, Object>> initialProvinceTypes=new HashMap();

	// 默认计费配置：北京、上海和默认省份共用同一份道具配置
	static {
		HashMap<String, Object> itemToTypes=new HashMap<String, Object>();
		HashMap<String, Object> itemTypes=new HashMap<String, Object>();
		HashMap<String, Object> defaultTypes=new HashMap<String, Object>();
		itemTypes.put("M", true);
		itemTypes.put("U", false);
		itemTypes.put("T", true);
		// Both items hold the same map instance, so changing one item's entry changes the other's
		// too.
		itemToTypes.put("商品1", itemTypes);
		itemToTypes.put("商品2", itemTypes);
		defaultTypes.put("M", false);
		defaultTypes.put("U", false);
		defaultTypes.put("T", true);
		itemToTypes.put("BWDefault", defaultTypes);
		// BWMMFirst holds a bare Boolean next to the item maps, which is why the inner value type
		// is Object and readers cast.
		itemToTypes.put("BWMMFirst", true);
		initialProvinceTypes.put("北京",itemToTypes);
		initialProvinceTypes.put("上海",itemToTypes);
		initialProvinceTypes.put("BWDefault",itemToTypes);
	}
	/**
	 * Method getCarrierOperatorFirst(获取相关省份当前道具下， 支付方式(M,U,T)是否启用)
	 * 
	 * @param province 地区
	 * @param item 道具
	 * @param type 支付方式
	 * @return booleanValue true(启用)/false(被禁用)
	 */
	public static boolean getCarrierOperatorFirst(String province, String item, String type) {
		Logger.info("getChannelFirst province = " + province +" item = " + item + " type = " + type);
		// Returned unchanged, meaning enabled, when neither the province nor BWDefault is in the
		// table.
		boolean booleanValue = true;
		HashMap<String, Object> itemToTypes=null;
		if(provinceToTypes.containsKey(province)){
			itemToTypes = provinceToTypes.get(province);
			HashMap<String, Object> defaultTypes= (HashMap<String, Object>)itemToTypes.get("BWDefault");
			// Example: for 上海, 商品3 and M with the starting table loaded, 商品3 is absent, so the
			// BWDefault item map is used and the result is false.
			HashMap<String, Object> payTypes =itemToTypes.containsKey(item) ? (HashMap<String, Object>)itemToTypes.get(item) : defaultTypes;
			// The type must be a key of the chosen map; a missing key yields null, and unboxing it
			// throws NullPointerException.
			booleanValue=(Boolean)payTypes.get(type);
		}else if(provinceToTypes.containsKey("BWDefault")){
			itemToTypes = provinceToTypes.get("BWDefault");
			HashMap<String, Object> defaultTypes= (HashMap<String, Object>)itemToTypes.get("BWDefault");
			HashMap<String, Object> payTypes =itemToTypes.containsKey(item) ? (HashMap<String, Object>)itemToTypes.get(item) : defaultTypes;
			booleanValue=(Boolean)payTypes.get(type);
		}
		return booleanValue;
	}
	/**
	 * Method getMMFirst(是否首先使用MM进行计费)
	 * 
	 * @param province 地区
	 * @return booleanValue true(首先选择MM计费)/false(首选其他)
	 */
	public static boolean getMMFirst(String province) {
		boolean booleanValue = false;
		HashMap<String, Object> item;
		
		if(provinceToTypes.containsKey(province)){
			item = provinceToTypes.get(province);
			booleanValue =(Boolean)item.get("BWMMFirst");
		}else if(provinceToTypes.containsKey("BWDefault")){
			item = provinceToTypes.get("BWDefault");
			booleanValue =(Boolean)item.get("BWMMFirst");
		}
		return booleanValue;
	}
	public static void main(String []args){
		System.out.println("provinceToTypesx---->   "+initialProvinceTypes);
		provinceToTypes=toMap(initialProvinceTypes.toString());
		System.out.println("provinceToTypes ---->   "+provinceToTypes);

		System.out.println("上海getMMFirst --- >  "+PaymentTypesInfo.getMMFirst("上海"));
		System.out.println( PaymentTypesInfo.getCarrierOperatorFirst("上海","商品2","M"));
	}
	// 解析省份计费配置的JSON，并作为当前配置保存
	public static HashMap<String, HashMap<String, Object>> toMap(String json) {
		HashMap<String, HashMap<String, Object>> hashMap=new HashMap<String, HashMap<String, Object>>();
		try {
			JSONObject jsonObject = new JSONObject(json);

			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String province = iterator.next();//各省份
				String value = jsonObject.get(province).toString();
				JSONObject itemsJson=new JSONObject(value);
				HashMap<String, Object> itemToTypes=new HashMap<String, Object>();
				Iterator<String> itemIterator = itemsJson.keys();
				while (itemIterator.hasNext()) {
					HashMap<String, Object> payTypes=new HashMap<String, Object>();
					String item = itemIterator.next();
					// BWMMFirst keeps its parsed JSON value as is, while every other key must hold
					// an object of payment types.
					if(!item.equals("BWMMFirst")) {
						String  itemValue = itemsJson.get(item).toString();
						JSONObject jsonType=new JSONObject(itemValue);
						Iterator<String> iteratorType = jsonType.keys();
						while (iteratorType.hasNext()) {
							String type = iteratorType.next();
							// Each payment type value must be a JSON boolean, or the cast throws
							// ClassCastException.
							Boolean boolValue=(Boolean)jsonType.get(type);
							payTypes.put(type, boolValue);
						}
						itemToTypes.put(item, payTypes);
					}else{
						itemToTypes.put(item, itemsJson.get(item));
					}
				}
				hashMap.put(province,itemToTypes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result replaces the current table even after a parse error. Example:
		// {"北京":{"商品1":{"M":true},"BWMMFirst":true}} gives 北京 -> {商品1 -> {M -> true}, BWMMFirst ->
		// true}.
		provinceToTypes=hashMap;
		return hashMap;
	}
}
