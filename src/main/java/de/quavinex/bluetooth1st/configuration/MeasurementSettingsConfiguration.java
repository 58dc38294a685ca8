/*
 * Builds a lookup table, once for each appliance norm and profile pair, from each measurement
 * setting type to a MeasurementSettingItemConfig whose width and height ratios come from nested
 * checks on the norm and then the profile. The constructor does all the work: for each setting it
 * creates an item, sets its type, picks a pixel pair from the branch that matches, converts that
 * pair to ratios through the item's setters and stores the item under its type. Callers then read
 * one item by type or all items at once. The constructor is the only code here that fills the
 * table, so a different norm or profile needs a new instance.
 */
package de.quavinex.bluetooth1st.configuration;

import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MeasurementSettingsConfiguration {
	/**
	 * Keyed by setting type; the constructor puts one entry for each of twenty types. Being
	 * public, the map can also be reached directly, bypassing the two getters.
	 */
	public Map<MeasurementSettingType, MeasurementSettingItemConfig> washmashineConfig = new HashMap<MeasurementSettingType, MeasurementSettingItemConfig>();

	/**
	 * Returns null for any type the constructor did not put, as HashMap.get does for absent keys.
	 */
	public MeasurementSettingItemConfig getConfigurationForItem(final MeasurementSettingType item) {
		return washmashineConfig.get(item);
	}

	/**
	 * Returns the HashMap's live values view, so later map changes show through it, and its
	 * iteration order need not match the order of the puts below.
	 */
	public Collection<MeasurementSettingItemConfig> getAllSettingsForMeasurement() {
		return washmashineConfig.values();
	}

	/**
	 * Both arguments must be non-null, because every branch calls equals on them; no put
	 * overwrites another, since each uses a different type key.
	 */
	public MeasurementSettingsConfiguration(final ApplianceNormType applianceNorm, final ApplianceProfileType applianceProfile) {

		// overvoltage
		MeasurementSettingItemConfig overvoltage = new MeasurementSettingItemConfig();
		overvoltage.setType(MeasurementSettingType.OVERVOLTAGE);
		// The norm is checked before the profile: NORM_0544 with PROFILE_Festanschluss gives 378
		// and 40, about 0.418 and 0.078, and any other NORM_0544 profile takes 105 and 161.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Festanschluss)) {
				overvoltage.setWRatio(378);		    
				overvoltage.setHRatio(40);		  
			}
			else{
				overvoltage.setWRatio(105);			    
				overvoltage.setHRatio(161);			    
			}
		}
		else {
			// Every norm other than NORM_0544 lands here, and only PROFILE_Verl is singled out.
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Verl)) {
				overvoltage.setWRatio(190);		
				overvoltage.setHRatio(202);			    
			}
			else{
				overvoltage.setWRatio(120);			    
				overvoltage.setHRatio(134);			    
			}
		}
		washmashineConfig.put(MeasurementSettingType.OVERVOLTAGE, overvoltage);

		// cable
		MeasurementSettingItemConfig cable = new MeasurementSettingItemConfig();
		cable.setType(MeasurementSettingType.CABLE);
		// Under NORM_0544 the cable values ignore the profile entirely.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			cable.setWRatio(348);		    
			cable.setHRatio(136);		  
		}
		else {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Verl)) {
				cable.setWRatio(417);		    
				cable.setHRatio(115);	
			}
			else{
				cable.setWRatio(245);			    
				cable.setHRatio(134);		
			}
		}
		washmashineConfig.put(MeasurementSettingType.CABLE, cable);

		// PRCD/S
		MeasurementSettingItemConfig prcd_s = new MeasurementSettingItemConfig();
		prcd_s.setType(MeasurementSettingType.PRCD_S);
		// Same branch shape as cable: NORM_0544 fixes the values, otherwise PROFILE_Verl is set
		// against every other profile.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			prcd_s.setWRatio(223);		   
			prcd_s.setHRatio(136);		 
		}
		else {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Verl)) {
				prcd_s.setWRatio(284);		   
				prcd_s.setHRatio(115);				
			}
			else{
				prcd_s.setWRatio(371);			    
				prcd_s.setHRatio(134);			  
			}
		}
		washmashineConfig.put(MeasurementSettingType.PRCD_S, prcd_s);

		// RCD typ/IdN
		MeasurementSettingItemConfig rcd_typ_idN = new MeasurementSettingItemConfig();
		rcd_typ_idN.setType(MeasurementSettingType.RCD_TYP_IDN);
		// This setting depends only on the profile, never on the norm; PROFILE_Caravan is tested
		// first, then PROFILE_Verl, and all other profiles share 245 and 232.
		if (applianceProfile.equals(ApplianceProfileType.PROFILE_Caravan)) {
			rcd_typ_idN.setWRatio(169);		    
			rcd_typ_idN.setHRatio(168);			   
		}
		else {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Verl)) {
				rcd_typ_idN.setWRatio(284);		    
				rcd_typ_idN.setHRatio(115);				
			}
			else{
				rcd_typ_idN.setWRatio(245);			    
				rcd_typ_idN.setHRatio(232);				
			}
		}
		washmashineConfig.put(MeasurementSettingType.RCD_TYP_IDN, rcd_typ_idN);

		// RCD USV Mode
		MeasurementSettingItemConfig rcd_usv_mode = new MeasurementSettingItemConfig();
		rcd_usv_mode.setType(MeasurementSettingType.RCD_USV_MODE);
		// Fixed values whatever the norm and profile; the same holds for ANW_TEILE, HEATING,
		// RPE_MORE, VERDR, LEER_VOLT, USB, U12V, IDIFF5mA and IEA5mA.
		rcd_usv_mode.setWRatio(51);		   
		rcd_usv_mode.setHRatio(168);		    
		washmashineConfig.put(MeasurementSettingType.RCD_USV_MODE, rcd_usv_mode);

		// RPE Mode
		MeasurementSettingItemConfig rpe_mode = new MeasurementSettingItemConfig();
		rpe_mode.setType(MeasurementSettingType.RPE_MODE);
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Festanschluss)) {
				rpe_mode.setWRatio(378);		 
				rpe_mode.setHRatio(230);		    
			}
			else {
				rpe_mode.setWRatio(287);		  
				rpe_mode.setHRatio(230);		   
			}
		}
		else if (applianceNorm.equals(ApplianceNormType.NORM_62353)) {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Festanschluss)) {
				rpe_mode.setWRatio(340);		  
				rpe_mode.setHRatio(212);		    
			}
			else {
				rpe_mode.setWRatio(356);		  
				rpe_mode.setHRatio(212);		    
			}
		}
		else {
			if (applianceProfile.equals(ApplianceProfileType.PROFILE_Verl)) {
				rpe_mode.setWRatio(417);		
				rpe_mode.setHRatio(202);		   
			}
			else{
				rpe_mode.setWRatio(371);			   
				rpe_mode.setHRatio(232);				   
			}
		}
		washmashineConfig.put(MeasurementSettingType.RPE_MODE, rpe_mode);

		// SK II Teile
		MeasurementSettingItemConfig sk_ii_teile = new MeasurementSettingItemConfig();
		sk_ii_teile.setType(MeasurementSettingType.SK_II_TEILE);
		// Both norms are matched before any profile, so an SK II or Caravan profile only matters
		// when the norm is neither NORM_0544 nor NORM_62353.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			sk_ii_teile.setWRatio(587);		    
			sk_ii_teile.setHRatio(40);			   
		}
		else {
			if (applianceNorm.equals(ApplianceNormType.NORM_62353)) {
				sk_ii_teile.setWRatio(620);			   
				sk_ii_teile.setHRatio(149);				    
			}
			else {
				// Either of the two SK II profiles gives the same 536 and 100.
				if (applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIakt) || applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIpas)) {
					sk_ii_teile.setWRatio(536);		   
					sk_ii_teile.setHRatio(100);				   
				}
				else {
					// PROFILE_Caravan is the last special case; its 525 and 398 give about 0.581
					// and 0.774.
					if (applianceProfile.equals(ApplianceProfileType.PROFILE_Caravan)) {
						sk_ii_teile.setWRatio(525);		    
						sk_ii_teile.setHRatio(398);			    
					}
					else {
						sk_ii_teile.setWRatio(527);		    
						sk_ii_teile.setHRatio(40);			   
					}
				}
			}
		}
		washmashineConfig.put(MeasurementSettingType.SK_II_TEILE, sk_ii_teile);

		// SELV/PELV
		MeasurementSettingItemConfig selvPelv = new MeasurementSettingItemConfig();
		selvPelv.setType(MeasurementSettingType.SELV_PELV);
		// SELV_PELV and ELVTEST depend only on whether the profile is one of the two SK II
		// profiles; the norm is never consulted.
		if (applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIakt) || applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIpas)) {
			selvPelv.setWRatio(416);		    
			selvPelv.setHRatio(100);		    
		}
		else {
			selvPelv.setWRatio(650);		    
			selvPelv.setHRatio(40);		   
		}
		washmashineConfig.put(MeasurementSettingType.SELV_PELV, selvPelv);

		// ANW Teile
		MeasurementSettingItemConfig anwTeile = new MeasurementSettingItemConfig();
		anwTeile.setType(MeasurementSettingType.ANW_TEILE);
		anwTeile.setWRatio(504);		    
		anwTeile.setHRatio(149);			   
		washmashineConfig.put(MeasurementSettingType.ANW_TEILE, anwTeile);

		// ELV-Test
		MeasurementSettingItemConfig elvTest = new MeasurementSettingItemConfig();
		elvTest.setType(MeasurementSettingType.ELVTEST);
		if (applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIakt) || applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIpas)) {
			elvTest.setWRatio(301);		    
			elvTest.setHRatio(100);				    
		}
		else {
			elvTest.setWRatio(770);		    
			elvTest.setHRatio(40);				   
		}
		washmashineConfig.put(MeasurementSettingType.ELVTEST, elvTest);

		// Heating
		MeasurementSettingItemConfig heating = new MeasurementSettingItemConfig();
		heating.setType(MeasurementSettingType.HEATING);
		heating.setWRatio(527);		    
		heating.setHRatio(394);		    
		washmashineConfig.put(MeasurementSettingType.HEATING, heating);

		// KEIN RISO
		MeasurementSettingItemConfig keinRiso = new MeasurementSettingItemConfig();
		keinRiso.setType(MeasurementSettingType.KEIN_RISO);
		// Same priority as SK_II_TEILE: NORM_0544, then NORM_62353, then the SK II profiles, then
		// a default that reuses the NORM_62353 width of 742.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			keinRiso.setWRatio(429);		   
			keinRiso.setHRatio(230);			   
		}
		else {
			if (applianceNorm.equals(ApplianceNormType.NORM_62353)) {
				keinRiso.setWRatio(742);		    
				keinRiso.setHRatio(420);		    
			}
			else {
				if (applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIakt) || applianceProfile.equals(ApplianceProfileType.PROFILE_SKIIpas)) {
					keinRiso.setWRatio(536);		    
					keinRiso.setHRatio(360);		    
				}
				else {
					keinRiso.setWRatio(742);		    
					keinRiso.setHRatio(394);		    
				}
			}
		}
		washmashineConfig.put(MeasurementSettingType.KEIN_RISO, keinRiso);

		// RPE more
		MeasurementSettingItemConfig rpe_more = new MeasurementSettingItemConfig();
		rpe_more.setType(MeasurementSettingType.RPE_MORE);
		rpe_more.setWRatio(730);		    
		rpe_more.setHRatio(202);				    
		washmashineConfig.put(MeasurementSettingType.RPE_MORE, rpe_more);

		// Verdr
		MeasurementSettingItemConfig verdr = new MeasurementSettingItemConfig();
		verdr.setType(MeasurementSettingType.VERDR);
		verdr.setWRatio(730);		    
		verdr.setHRatio(389);		    
		washmashineConfig.put(MeasurementSettingType.VERDR, verdr);

		// LEER/VOLT
		MeasurementSettingItemConfig leer_volt = new MeasurementSettingItemConfig();
		leer_volt.setType(MeasurementSettingType.LEER_VOLT);
		leer_volt.setWRatio(746);		    
		leer_volt.setHRatio(316);		    
		washmashineConfig.put(MeasurementSettingType.LEER_VOLT, leer_volt);
		
		// IdI/Zange
		MeasurementSettingItemConfig idI_zange = new MeasurementSettingItemConfig();
		idI_zange.setType(MeasurementSettingType.IDI_ZANGE);
		// A three-way split on the norm alone; the profile plays no part for IDI_ZANGE.
		if (applianceNorm.equals(ApplianceNormType.NORM_0544)) {
			idI_zange.setWRatio(378);		   
			idI_zange.setHRatio(136);		  
		}
		else{
			if(applianceNorm.equals(ApplianceNormType.NORM_62353)) {
				idI_zange.setWRatio(338);		    
				idI_zange.setHRatio(122);		    
			}
			else {
				idI_zange.setWRatio(371);			    
				idI_zange.setHRatio(134);	
			}
		}
		washmashineConfig.put(MeasurementSettingType.IDI_ZANGE, idI_zange);
		
		// USB
		MeasurementSettingItemConfig usb = new MeasurementSettingItemConfig();
		usb.setType(MeasurementSettingType.USB);
		usb.setWRatio(642);		   
		usb.setHRatio(398);		    
		washmashineConfig.put(MeasurementSettingType.USB, usb);
		
		// 12V
		MeasurementSettingItemConfig u12V = new MeasurementSettingItemConfig();
		u12V.setType(MeasurementSettingType.U12V);
		u12V.setWRatio(759);		    
		u12V.setHRatio(398);		   
		washmashineConfig.put(MeasurementSettingType.U12V, u12V);
		
		// Idiff (5mA)
		MeasurementSettingItemConfig idiff = new MeasurementSettingItemConfig();
		// IDIFF5mA and IEA5mA are separate objects with identical values, so changing one leaves
		// the other as it is.
		idiff.setType(MeasurementSettingType.IDIFF5mA);
		idiff.setWRatio(129);		    
		idiff.setHRatio(133);
		washmashineConfig.put(MeasurementSettingType.IDIFF5mA, idiff);
		
		// IEA (5mA)
		MeasurementSettingItemConfig iea = new MeasurementSettingItemConfig();
		iea.setType(MeasurementSettingType.IEA5mA);
		iea.setWRatio(129);		    
		iea.setHRatio(133);		    
		washmashineConfig.put(MeasurementSettingType.IEA5mA, iea);
	}
}
