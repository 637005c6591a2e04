/*
 * Lookup tables from numeric category codes to drawable resource ids, one table per use: point
 * picker, map markers, plain icons, detail headers, blue-background badges and city levels. A
 * further table maps codes to English category names. Each getter builds its HashMap on the first
 * call, stores it in a static field and returns that same map afterward, so all callers share one
 * map and can change it. Some tables use Integer keys and others the decimal String of the code.
 * Their code sets differ, so get returns null for a code a table does not hold.
 */
package com.oblarel.bean;

import com.oblarel.R;

import java.util.HashMap;
import java.util.Map;

public class Category {
    /**
     * The public static fields stay null until their getter first runs, so reading them directly
     * before that gives null.
     */
    public static Map<Integer, Integer> choosePoiIcons;
    public static Map<Integer, Integer> mapIcons;
    public static Map<Integer, Integer> poiIcons;
    public static Map<String, Integer> detailTypeIcons;
    public static Map<Integer, Integer> blueBgIcons;
    private static Map<String, Integer> blueBgTypeIcons;
    
    /**
     * This table holds code 21 but not 8; code 1000 maps to the catch-all icon.
     */
    public static Map<Integer, Integer> getChoosePoiIcons() {
    	if (choosePoiIcons == null) {
    		choosePoiIcons = new HashMap<Integer, Integer>();
    		choosePoiIcons.put(1, R.drawable.im_poi_category_choosepoi_car);
    		choosePoiIcons.put(5, R.drawable.im_poi_category_choosepoi_restaurant);
    		choosePoiIcons.put(6, R.drawable.im_poi_category_choosepoi_shoping);
    		choosePoiIcons.put(7, R.drawable.im_poi_category_choosepoi_life);
    		choosePoiIcons.put(9, R.drawable.im_poi_category_choosepoi_hospital);
    		choosePoiIcons.put(10, R.drawable.im_poi_category_choosepoi_hotel);
    		choosePoiIcons.put(11, R.drawable.im_poi_category_choosepoi_attraction);
    		choosePoiIcons.put(12, R.drawable.im_poi_category_choosepoi_business );
    		choosePoiIcons.put(14, R.drawable.im_poi_category_choosepoi_education);
    		choosePoiIcons.put(15, R.drawable.im_poi_category_choosepoi_traffic);
    		choosePoiIcons.put(19, R.drawable.im_poi_category_choosepoi_street);
    		choosePoiIcons.put(21, R.drawable.im_poi_category_choosepoi_relaxation);
    		choosePoiIcons.put(1000, R.drawable.im_poi_category_choosepoi_na);
    	}
    	return choosePoiIcons;
    }

    /**
     * This table holds code 8 but not 21, with 1000 as the catch-all. It uses the same Integer
     * codes as getPoiIcons.
     */
    public static Map<Integer, Integer> getMapIcons() {
    	if (mapIcons == null) {
    		mapIcons = new HashMap<Integer, Integer>();
    		mapIcons.put(11, R.drawable.im_poi_category_map_attraction);
    		mapIcons.put(10, R.drawable.im_poi_category_map_hotel);
    		mapIcons.put(5, R.drawable.im_poi_category_map_restaurant);
    		mapIcons.put(15, R.drawable.im_poi_category_map_traffic);
    		mapIcons.put(8, R.drawable.im_poi_category_map_relaxation);
    		mapIcons.put(6, R.drawable.im_poi_category_map_shoping);
    		mapIcons.put(1, R.drawable.im_poi_category_map_car);
    		mapIcons.put(7, R.drawable.im_poi_category_map_life);
    		mapIcons.put(14, R.drawable.im_poi_category_map_education);
    		mapIcons.put(19, R.drawable.im_poi_category_map_street);
    		mapIcons.put(12, R.drawable.im_poi_category_map_business);
    		mapIcons.put(9, R.drawable.im_poi_category_map_hospital);
    		mapIcons.put(1000, R.drawable.im_poi_category_map_na);
    	}
    	return mapIcons;
    }

	/**
	 * Same codes as getMapIcons, pointing at the plain icon drawables; code 1000 maps to
	 * poi_other.
	 */
	public static Map<Integer, Integer> getPoiIcons() {
		if (poiIcons == null) {
			poiIcons = new HashMap<Integer, Integer>();
			poiIcons.put(11, R.drawable.poi_attraction);
			poiIcons.put(10, R.drawable.poi_hotel);
			poiIcons.put(5, R.drawable.poi_restaurant);
			poiIcons.put(15, R.drawable.poi_traffic);
			poiIcons.put(8, R.drawable.poi_relaxation);
			poiIcons.put(6, R.drawable.poi_shopping);
			poiIcons.put(1, R.drawable.poi_car);
			poiIcons.put(7, R.drawable.poi_life);
			poiIcons.put(14, R.drawable.poi_education);
			poiIcons.put(19, R.drawable.poi_street);
			poiIcons.put(12, R.drawable.poi_business);
			poiIcons.put(9, R.drawable.poi_hospital);
			poiIcons.put(1000, R.drawable.poi_other);
		}

		return poiIcons;
	}

	/**
	 * Keys are Strings, such as the text 5 rather than Integer 5, so a lookup must pass the code
	 * as text. This table has no entry for 1000.
	 */
	public static Map<String, Integer> getDetailTypeIcons() {
		if (detailTypeIcons == null) {
			detailTypeIcons = new HashMap<String, Integer>();
			detailTypeIcons.put("11", R.drawable.im_poi_details_type_attraction);
			detailTypeIcons.put("10", R.drawable.im_poi_details_type_hotel);
			detailTypeIcons.put("5", R.drawable.im_poi_details_type_restaurant);
			detailTypeIcons.put("15", R.drawable.im_poi_details_type_traffic);
			detailTypeIcons.put("8", R.drawable.im_poi_details_type_relaxation);
			detailTypeIcons.put("6", R.drawable.im_poi_details_type_shopping);
			detailTypeIcons.put("1", R.drawable.im_poi_details_type_car);
			detailTypeIcons.put("7", R.drawable.im_poi_details_type_life);
			detailTypeIcons.put("14", R.drawable.im_poi_details_type_education);
			detailTypeIcons.put("19", R.drawable.im_poi_details_type_street);
			detailTypeIcons.put("12", R.drawable.im_poi_details_type_business);
			detailTypeIcons.put("9", R.drawable.im_poi_details_type_hospital);
		}
		return detailTypeIcons;
	}
	
	/**
	 * This caches in the private blueBgTypeIcons field, not the public blueBgIcons field. It uses
	 * String keys and is the only table here that holds code 13.
	 */
	public static Map<String, Integer> getBlueBgIcons() {
		if (blueBgTypeIcons == null) {
			blueBgTypeIcons = new HashMap<String, Integer>();
			blueBgTypeIcons.put("11", R.drawable.bluebg_attraction);
			blueBgTypeIcons.put("10", R.drawable.bluebg_hotel);
			blueBgTypeIcons.put("5", R.drawable.bluebg_restaurant);
			blueBgTypeIcons.put("15", R.drawable.bluebg_traffic);
			blueBgTypeIcons.put("8", R.drawable.bluebg_relaxation);
			blueBgTypeIcons.put("6", R.drawable.bluebg_shopping);
			blueBgTypeIcons.put("1", R.drawable.bluebg_car);
			blueBgTypeIcons.put("7", R.drawable.bluebg_life);
			blueBgTypeIcons.put("14", R.drawable.bluebg_education);
			blueBgTypeIcons.put("19", R.drawable.bluebg_street);
			blueBgTypeIcons.put("12", R.drawable.bluebg_business);
			blueBgTypeIcons.put("13", R.drawable.bluebg_experience);
			blueBgTypeIcons.put("9", R.drawable.bluebg_hospital);
		}
		return blueBgTypeIcons;
	}
	
	/**
	 * This caches in the public blueBgIcons field; codes 1 to 3 select the country, province and
	 * city icons.
	 */
	public static Map<Integer, Integer> getCityTypeIcons() {
		if (blueBgIcons == null) {
			blueBgIcons = new HashMap<Integer, Integer>();
			blueBgIcons.put(1, R.drawable.im_count_city_type_country);
			blueBgIcons.put(2, R.drawable.im_count_city_type_province);
			blueBgIcons.put(3, R.drawable.im_count_city_type_city);
		}
		return blueBgIcons;
	}

	/**
	 * The name of each category code of getPoiIcons.
	 */
	public static Map<Integer, String> getNameMap() {
		// names is declared at the end of the class. Its codes match getPoiIcons, so one code can
		// fetch both an icon and a name.
		if (names == null) {
			names = new HashMap<Integer, String>();
			names.put(1, "Car");
			names.put(5, "Restaurant");
			names.put(6, "Shopping");
			names.put(7, "Life");
			names.put(8, "Relaxation");
			names.put(9, "Hospital");
			names.put(10, "Hotel");
			names.put(11, "Attraction");
			names.put(12, "Business");
			names.put(14, "Education");
			names.put(15, "Traffic");
			names.put(19, "Street");
			names.put(1000, "Other");
		}
		return names;
	}

	private static Map<Integer, String> names;
}
