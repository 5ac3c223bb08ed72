/*
 * The sixteen NFZ regional branches used in eWUŚ configuration. Each has a display name, a
 * zero-padded two-digit id from "01" to "16", and a flag that is set for eight of them.
 * findProvinceById maps a stored id back to its constant.
 */
package com.weldanor.libewusconfig;

public enum EwusProvinces {
	DOLNOSLASKI("Dolnośląski Oddział Wojewódzki NFZ", "01", true),
	KUJAWSKO_POMORSKI("Kujawsko-Pomorski Oddział Wojewódzki NFZ", "02", false),
	LUBELSKI("Lubelski Oddział Wojewódzki NFZ", "03", false),
	LUBUSKI("Lubuski Oddział Wojewódzki NFZ", "04", true),
	LODZKI("Łódzki Oddział Wojewódzki NFZ", "05", true),
	MALOPOLSKI("Małopolski Oddział Wojewódzki NFZ", "06", true),
	MAZOWIECKI("Mazowiecki Oddział Wojewódzki NFZ", "07", false),
	OPOLSKI("Opolski Oddział Wojewódzki NFZ", "08", true),
	PODKARPACKI("Podkarpacki Oddział Wojewódzki NFZ", "09", true),
	PODLASKI("Podlaski Oddział Wojewódzki NFZ", "10", false),
	POMORSKI("Pomorski Oddział Wojewódzki NFZ", "11", true),
	SLASKI("Śląski Oddział Wojewódzki NFZ", "12", true),
	SWIETOKRZYSKI("Świętokrzyski Oddział Wojewódzki NFZ", "13", false),
	WARMINSKO_MAZURSKI("Warmińsko-Mazurski Oddział Wojewódzki NFZ", "14", false),
	WIELKOPOLSKI("Wielkopolski Oddział Wojewódzki NFZ", "15", false),
	ZACHODNIOPOMORSKI("Zachodniopomorski Oddział Wojewódzki NFZ", "16", false);
	
	
	/**
	 * Each constant's values are fixed here when the enum class loads.
	 */
	private EwusProvinces(String name, String id, boolean hasAdditionalData) {
		this.name = name;
		this.id = id;
		this.hasAdditionalData = hasAdditionalData;
	}
	
	private String name;
	private String id;
	private boolean hasAdditionalData;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public boolean isHasAdditionalData() {
		return hasAdditionalData;
	}
	
    /**
     * A linear scan over values() using equals, so "07" gives MAZOWIECKI, while "7", an unknown id
     * or null gives null.
     */
    public static EwusProvinces findProvinceById(String provinceId) {
        for(EwusProvinces p : EwusProvinces.values())   {
            if(p.getId().equals(provinceId)) {
                return p;
            }
        }
        return null;
    }
}
