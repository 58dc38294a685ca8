package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Class: Measurement Holder
 * Stores all possible Measurements in different Holder classes.
 * Provides an HashMap to access all specific Holder classes on single point.
 */

public class MeasurementHolder {

	private  MeasurementHolder_RPE mess_RPE;
	private  MeasurementHolder_RPE mess_RPE_MORE;
	
	private  MeasurementHolder_RISO_LN_PE mess_RISO_LN_PE;
	private  MeasurementHolder_RISO_LN_S mess_RISO_LN_S;
	
	private  MeasurementHolder_RISO_SSQ_PE mess_RISO_SSQ_PE; 
	private  MeasurementHolder_RISO_LN_SSQ mess_RISO_LN_SSQ;
	
	private  MeasurementHolder_RISO_RCD mess_RISO_RCD;
	private  MeasurementHolder_IB_SSQ mess_IB_SSQ; 	

	private  MeasurementHolder_IB mess_IB;

	private  MeasurementHolder_EAWNAT mess_EAWNAT;

	private  MeasurementHolder_IDIFF mess_IDIFF;

	private  MeasurementHolder_FUNK mess_FUNK;
	private  MeasurementHolder_FUNKZ mess_FUNKZ;

    private MeasurementHolder_RISO_S_PE mess_RISO_S_PE;
	
	private  MeasurementHolder_USO mess_USO;
	private  MeasurementHolder_U0Trms mess_U0Trms;
	private  MeasurementHolder_U0Peak mess_U0Peak;
	private  MeasurementHolder_VERDR mess_VERDR;
	private  MeasurementHolder_USB mess_USB;
	private  MeasurementHolder_U12V mess_U12V;

	private  MeasurementHolder_MAN_VAL mess_KMSTAND;
	private  MeasurementHolder_MAN_TXT mess_AUFTRAG;
	
	private  MeasurementHolder_RPE mess_RPE_Chassis;
	private  MeasurementHolder_RPE mess_RPE_Outside;
	private  MeasurementHolder_RPE mess_RPE_Inside;
	private  MeasurementHolder_RPE mess_RPE_Dose;
	private  MeasurementHolder_RPE mess_RPE_Dose_USV;
	private  MeasurementHolder_RPE mess_RPE_Loop;
	
	private  MeasurementHolder_IEA mess_IEA;
	
	/**
	 * The five RCD_FUNK fields all point to one instance built in the constructor. They never hold
	 * separate results.
	 */
	private  MeasurementHolder_RCD_FUNK mess_RCD_FUNK_PE;
	private  MeasurementHolder_RCD_FUNK mess_RCD_FUNK_N;
	private  MeasurementHolder_RCD_FUNK mess_RCD_FUNK_HV;
	private  MeasurementHolder_RCD_FUNK mess_RCD_FUNK_DU;
	private  MeasurementHolder_RCD_FUNK mess_RCD_FUNK_BTN;
	private  MeasurementHolder_RCD_AC_I mess_RCD_AC_I;
	private  MeasurementHolder_RCD_USV_AC_I mess_RCD_USV_AC_I;
	private  MeasurementHolder_RCD_DC_I mess_RCD_DC_I;
	private  MeasurementHolder_RCD_AC_T mess_RCD_AC_T;
	private  MeasurementHolder_RCD_USV_AC_T mess_RCD_USV_AC_T;
	private  MeasurementHolder_RCD_DC_T mess_RCD_DC_T;


	private  MeasurementHolder_CAL_RPE mess_CAL_RSL_200;
	private  MeasurementHolder_CAL_RPE mess_CAL_RSL_10A;
	private  MeasurementHolder_CAL_RPE mess_CAL_RSV_200;
	private  MeasurementHolder_CAL_RPE mess_CAL_RSV_10A;
	private  MeasurementHolder_CAL_RPE mess_CAL_RSC_200;
	private  MeasurementHolder_CAL_RPE mess_CAL_RSC_10A;
	
	/**
	 * Maps each MeasurementType to the holder that getResultHolder returns. A holder field that is
	 * built but not put here can only be reached through its getter.
	 */
	private Map<MeasurementType, MeasurementResultHolder>resultHolders;
		
	/**
	 * Builds every holder exactly once. Every holder except KMSTAND and AUFTRAG keeps the given
	 * view handler. No field is replaced afterwards, so the getters and the map always hand out
	 * the same instances.
	 */
	public MeasurementHolder(MeasurementViewHandler viewHandler) {
		super();

        // mess_RPE and mess_RPE_MORE are the same holder class. They differ only in their
        // MeasurementType and in the last constructor flag, which is true only for mess_RPE.
        mess_RPE         = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE             , true);
        mess_RPE_MORE         = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_MORE             , false);
		
		mess_RISO_LN_PE   = new MeasurementHolder_RISO_LN_PE(viewHandler);
	    mess_RISO_LN_S    = new MeasurementHolder_RISO_LN_S(viewHandler);
	    	
	    mess_RISO_SSQ_PE  = new MeasurementHolder_RISO_SSQ_PE(viewHandler);
	    mess_RISO_LN_SSQ  = new MeasurementHolder_RISO_LN_SSQ(viewHandler);
	    	
		mess_RISO_RCD     = new MeasurementHolder_RISO_RCD(viewHandler);
		
		mess_IB_SSQ       = new MeasurementHolder_IB_SSQ(viewHandler);
		
		mess_IB 		  = new MeasurementHolder_IB(viewHandler);
		mess_EAWNAT       = new MeasurementHolder_EAWNAT(viewHandler);
		mess_IDIFF        = new MeasurementHolder_IDIFF(viewHandler);

		mess_FUNK         = new MeasurementHolder_FUNK(viewHandler);
		mess_FUNKZ         = new MeasurementHolder_FUNKZ(viewHandler);

        mess_RISO_S_PE       = new MeasurementHolder_RISO_S_PE(viewHandler);		
		mess_USO          = new MeasurementHolder_USO(viewHandler);

		mess_U0Trms       = new MeasurementHolder_U0Trms(viewHandler);
		mess_U0Peak       = new MeasurementHolder_U0Peak(viewHandler);

		mess_VERDR        = new MeasurementHolder_VERDR(viewHandler);
		mess_USB          = new MeasurementHolder_USB(viewHandler);
		mess_U12V         = new MeasurementHolder_U12V(viewHandler);
		
		// The KMSTAND and AUFTRAG holders take only their type and get no view handler.
		mess_KMSTAND      = new MeasurementHolder_MAN_VAL(MeasurementType.KMSTAND);
		mess_AUFTRAG      = new MeasurementHolder_MAN_TXT(MeasurementType.AUFTRAG);
		
        // Each RPE variant is its own instance, so readings and resets on one do not affect the
        // others.
        mess_RPE_Chassis  = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Chassis      , false);
        mess_RPE_Outside  = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Outside      , false);
        mess_RPE_Inside   = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Inside       , false);
        mess_RPE_Dose     = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Dose         , false);
        mess_RPE_Dose_USV = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Dose_USV     , false);
        mess_RPE_Loop     = new MeasurementHolder_RPE(viewHandler, MeasurementType.RPE_Loop         , false);

		mess_IEA          = new MeasurementHolder_IEA(viewHandler);
		
        // Only one RCD_FUNK holder is created, and N, HV, DU and BTN are chained aliases of it. A
        // value or reset recorded under any of these five types shows up under all of them, and
        // the map stores the same object five times.
        mess_RCD_FUNK_PE     = new MeasurementHolder_RCD_FUNK(viewHandler);
        mess_RCD_FUNK_N      = mess_RCD_FUNK_PE;
        mess_RCD_FUNK_HV     = mess_RCD_FUNK_N;
        mess_RCD_FUNK_DU     = mess_RCD_FUNK_HV;
        mess_RCD_FUNK_BTN    = mess_RCD_FUNK_DU;
        
        mess_RCD_AC_I 	  = new MeasurementHolder_RCD_AC_I(viewHandler);
        mess_RCD_USV_AC_I = new MeasurementHolder_RCD_USV_AC_I(viewHandler);
        mess_RCD_DC_I 	  = new MeasurementHolder_RCD_DC_I(viewHandler);
        mess_RCD_AC_T     = new MeasurementHolder_RCD_AC_T(viewHandler);
        mess_RCD_USV_AC_T = new MeasurementHolder_RCD_USV_AC_T(viewHandler);
        mess_RCD_DC_T 	  = new MeasurementHolder_RCD_DC_T(viewHandler);
        
        // Six calibration holders of one class, told apart only by the MeasurementType passed in.
        // That type also selects the view row each one writes to.
        mess_CAL_RSL_200  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSL_200);
        mess_CAL_RSL_10A  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSL_10A);
        mess_CAL_RSV_200  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSV_200);
        mess_CAL_RSV_10A  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSV_10A);
        mess_CAL_RSC_200  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSC_200);
        mess_CAL_RSC_10A  = new MeasurementHolder_CAL_RPE(viewHandler, MeasurementType.CAL_RSC_10A);
        
        // Every holder created above is registered here. A new holder must be added here as well,
        // or getResultHolder returns null for its type.
        resultHolders = new HashMap<MeasurementType, MeasurementResultHolder>();
        resultHolders.put(MeasurementType.RPE            , mess_RPE     			 ); 
        resultHolders.put(MeasurementType.RPE_MORE       , mess_RPE_MORE              );
        resultHolders.put(MeasurementType.RISO_LN_PE     , mess_RISO_LN_PE       	 );
        resultHolders.put(MeasurementType.RISO_LN_S      , mess_RISO_LN_S        	 );
        resultHolders.put(MeasurementType.RISO_S_PE      , mess_RISO_S_PE        	 );
        resultHolders.put(MeasurementType.RISO_SSQ_PE    , mess_RISO_SSQ_PE      	 );
        resultHolders.put(MeasurementType.RISO_LN_SSQ    , mess_RISO_LN_SSQ      	 );
        resultHolders.put(MeasurementType.RISO_RCD       , mess_RISO_RCD         	 );
        resultHolders.put(MeasurementType.IB_SSQ         , mess_IB_SSQ           	 );

        resultHolders.put(MeasurementType.IB            , mess_IB                    );
        resultHolders.put(MeasurementType.EAWNAT         , mess_EAWNAT           	 );
        resultHolders.put(MeasurementType.IDIFF          , mess_IDIFF            	 );


        resultHolders.put(MeasurementType.USO            , mess_USO              	 );
        resultHolders.put(MeasurementType.U0Trms         , mess_U0Trms           	 );
        resultHolders.put(MeasurementType.U0Peak         , mess_U0Peak           	 );
        resultHolders.put(MeasurementType.VERDR          , mess_VERDR            	 );
        resultHolders.put(MeasurementType.USB          	 , mess_USB              	 );
        resultHolders.put(MeasurementType.U12V         	 , mess_U12V              	 );
		
        resultHolders.put(MeasurementType.KMSTAND	     , mess_KMSTAND            	 );
        resultHolders.put(MeasurementType.AUFTRAG	     , mess_AUFTRAG            	 );

        resultHolders.put(MeasurementType.RPE_Chassis    , mess_RPE_Chassis          );
        resultHolders.put(MeasurementType.RPE_Outside 	 , mess_RPE_Outside          );
        resultHolders.put(MeasurementType.RPE_Inside 	 , mess_RPE_Inside           );
        resultHolders.put(MeasurementType.RPE_Dose       , mess_RPE_Dose             );
        resultHolders.put(MeasurementType.RPE_Dose_USV   , mess_RPE_Dose_USV         );
        resultHolders.put(MeasurementType.RPE_Loop   	 , mess_RPE_Loop	         );

        resultHolders.put(MeasurementType.IEA            , mess_IEA                  );

        resultHolders.put(MeasurementType.FUNK           , mess_FUNK                 );
        resultHolders.put(MeasurementType.FUNKZ          , mess_FUNKZ                );

        // These five entries are one and the same holder object (see the aliasing above).
        resultHolders.put(MeasurementType.RCD_FUNK_PE    , mess_RCD_FUNK_PE      	 );
        resultHolders.put(MeasurementType.RCD_FUNK_N     , mess_RCD_FUNK_N       	 );
        resultHolders.put(MeasurementType.RCD_FUNK_HV    , mess_RCD_FUNK_HV      	 );
        resultHolders.put(MeasurementType.RCD_FUNK_DU    , mess_RCD_FUNK_DU      	 );
        resultHolders.put(MeasurementType.RCD_FUNK_BTN   , mess_RCD_FUNK_BTN     	 );
        resultHolders.put(MeasurementType.RCD_AC_I    	 , mess_RCD_AC_I      	     );
        resultHolders.put(MeasurementType.RCD_USV_AC_I   , mess_RCD_USV_AC_I         );
        resultHolders.put(MeasurementType.RCD_DC_I       , mess_RCD_DC_I       	     );
        resultHolders.put(MeasurementType.RCD_AC_T    	 , mess_RCD_AC_T      	     );
        resultHolders.put(MeasurementType.RCD_USV_AC_T   , mess_RCD_USV_AC_T         );
        resultHolders.put(MeasurementType.RCD_DC_T       , mess_RCD_DC_T       	     );
        
        resultHolders.put(MeasurementType.CAL_RSL_200    , mess_CAL_RSL_200      	 );
        resultHolders.put(MeasurementType.CAL_RSL_10A    , mess_CAL_RSL_10A      	 );
        resultHolders.put(MeasurementType.CAL_RSV_200    , mess_CAL_RSV_200      	 );
        resultHolders.put(MeasurementType.CAL_RSV_10A    , mess_CAL_RSV_10A      	 );
        resultHolders.put(MeasurementType.CAL_RSC_200    , mess_CAL_RSC_200      	 );
        resultHolders.put(MeasurementType.CAL_RSC_10A    , mess_CAL_RSC_10A      	 );     
        	
	}


    /**
     * Returns Holder Class for RPE LL
     * @return
     */
    public MeasurementHolder_RPE getMess_RPE_MORE() {
        return mess_RPE_MORE;
    }

    /**
     * Returns Holder Class for RPE L
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE() {
		return mess_RPE;
	}
	
    /**
     * Returns Holder Class for RISO L-N L*
     * @return
     */
	public MeasurementHolder_RISO_LN_S getMess_RISO_LN_S() {
		return mess_RISO_LN_S;
	}
	
    /**
     * Returns Holder Class for RISO I L-PE
     * @return
     */
	public MeasurementHolder_RISO_LN_PE getMess_RISO_LN_PE() {
		return mess_RISO_LN_PE;
	}

    public MeasurementHolder_RISO_S_PE getMess_RISO_S_PE() {
        return mess_RISO_S_PE;
    }

	
    /**
     * Returns Holder Class for RISO I SSQ-PE
     * @return
     */
	public MeasurementHolder_RISO_SSQ_PE getMess_RISO_SSQ_PE() {
		return mess_RISO_SSQ_PE;
	}

    /**
     * Returns Holder Class for RISO I L-N SSQ
     * @return
     */
	public MeasurementHolder_RISO_LN_SSQ getMess_RISO_LN_SSQ() {
		return mess_RISO_LN_SSQ;
	}

    /**
     * Returns Holder Class for RISO RCD
     * @return
     */
	public MeasurementHolder_RISO_RCD getMess_RISO_RCD() {
		return mess_RISO_RCD;
	}

    /**
     * Returns Holder Class for IB SSQ
     * @return
     */
	public MeasurementHolder_IB_SSQ getMess_IB_SSQ() {
		return mess_IB_SSQ;
	}

    /**
     * Returns Holder Class for IB
     * @return
     */
	public MeasurementHolder_IB getMess_IB() {
		return mess_IB;
	}
	
    /**
     * Returns Holder Class for EAWNAT
     * @return
     */
	public MeasurementHolder_EAWNAT getMess_EAWNAT() {
		return mess_EAWNAT;
	}

    /**
     * Returns Holder Class for IDIFF
     * @return
     */
	public MeasurementHolder_IDIFF getMess_IDIFF() {
		return mess_IDIFF;
	}

    /**
     * Returns Holder Class for FUNK
     * @return
     */
	public MeasurementHolder_FUNK getMess_FUNK() {
		return mess_FUNK;
	}

    /**
     * Returns Holder Class for FUNKZ
     * @return
     */
    public MeasurementHolder_FUNKZ getMess_FUNKZ() {
        return mess_FUNKZ;
    }

    /**
     * Returns Holder Class for USO
     * @return
     */
	public MeasurementHolder_USO getMess_USO() {
		return mess_USO;
	}

    /**
     * Returns Holder Class for U0Trms
     * @return
     */
	public MeasurementHolder_U0Trms getMess_U0Trms() {
		return mess_U0Trms;
	}

    /**
     * Returns Holder Class for U0Peak
     * @return
     */
	public MeasurementHolder_U0Peak getMess_U0Peak() {
		return mess_U0Peak;
	}

    /**
     * Returns Holder Class for VERDR
     * @return
     */
	public MeasurementHolder_VERDR getMess_VERDR() {
		return mess_VERDR;
	}

    /**
     * Returns Holder Class for USB
     * @return
     */
	public MeasurementHolder_USB getMess_USB() {
		return mess_USB;
	}

    /**
     * Returns Holder Class for U12V
     * @return
     */
	public MeasurementHolder_U12V getMess_U12V() {
		return mess_U12V;
	}

    /**
     * Returns Holder Class for KMSTAND
     * @return
     */
	public MeasurementHolder_MAN_VAL getMess_KMSTAND() {
		return mess_KMSTAND;
	}

    /**
     * Returns Holder Class for AUFTRAG
     * @return
     */
	public MeasurementHolder_MAN_TXT getMess_AUFTRAG() {
		return mess_AUFTRAG;
	}

    /**
     * Returns Holder Class for RPE RPE_Chassis
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Chassis() {
		return mess_RPE_Chassis;
	}

    /**
     * Returns Holder Class for RPE RPE_Outside
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Outside() {
		return mess_RPE_Outside;
	}

    /**
     * Returns Holder Class for RPE RPE_Inside
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Inside() {
		return mess_RPE_Inside;
	}

    /**
     * Returns Holder Class for RPE RPE_Dose Meas.
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Dose() {
		return mess_RPE_Dose;
	}

    /**
     * Returns Holder Class for RPE RPE_Dose_USV Meas.
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Dose_USV() {
		return mess_RPE_Dose_USV;
	}

    /**
     * Returns Holder Class for RPE Loop Meas
     * @return
     */
	public MeasurementHolder_RPE getMess_RPE_Loop() {
		return mess_RPE_Loop;
	}

    /**
     * Returns Holder Class for IEA Meas
     * @return
     */
	public MeasurementHolder_IEA getMess_IEA() {
		return mess_IEA;
	}

    /**
     * Returns Holder Class for RCD_FUNK_PE Meas
     * @return
     */
    public MeasurementHolder_RCD_FUNK getMess_RCD_FUNK_PE() {
        // The N, HV, DU and BTN getters return this same instance.
        return mess_RCD_FUNK_PE;
    }
	
    /**
     * Returns Holder Class for RCD_FUNK_N Meas
     * @return
     */
	public MeasurementHolder_RCD_FUNK getMess_RCD_FUNK_N() {
		return mess_RCD_FUNK_N;
	}
	
    /**
     * Returns Holder Class for RCD_FUNK_HV Meas
     * @return
     */
	public MeasurementHolder_RCD_FUNK getMess_RCD_FUNK_HV() {
		return mess_RCD_FUNK_HV;
	}
	
    /**
     * Returns Holder Class for RCD_FUNK_BTN Meas
     * @return
     */
	public MeasurementHolder_RCD_FUNK getMess_RCD_FUNK_BTN() {
		return mess_RCD_FUNK_BTN;
	}
	
    /**
     * Returns Holder Class for RCD_FUNK_DU Meas
     * @return
     */
	public MeasurementHolder_RCD_FUNK getMess_RCD_FUNK_DU() {
		return mess_RCD_FUNK_DU;
	}
	

	
    /**
     * Returns Holder Class for RCD_AC_I Meas.
     * @return
     */
	public MeasurementHolder_RCD_AC_I getMess_RCD_AC_I() {
		return mess_RCD_AC_I;
	}
	
    /**
     * Returns Holder Class for RCD_USV_AC_I Meas.
     * @return
     */
	public MeasurementHolder_RCD_USV_AC_I getMess_RCD_USV_AC_I() {
		return mess_RCD_USV_AC_I;
	}
	
    /**
     * Returns Holder Class for RCD_DC_I Meas.
     * @return
     */
	public MeasurementHolder_RCD_DC_I getMess_RCD_DC_I() {
		return mess_RCD_DC_I;
	}

    /**
     * Returns Holder Class for RCD_AC_T Meas
     * @return
     */
	public MeasurementHolder_RCD_AC_T getMess_RCD_AC_T() {
		return mess_RCD_AC_T;
	}
	
    /**
     * Returns Holder Class for RCD_USV_AC_T Meas
     * @return
     */
	public MeasurementHolder_RCD_USV_AC_T getMess_RCD_USV_AC_T() {
		return mess_RCD_USV_AC_T;
	}
	
    /**
     * Returns Holder Class for RCD_DC_T Meas.
     * @return
     */
	public MeasurementHolder_RCD_DC_T getMess_RCD_DC_T() {
		return mess_RCD_DC_T;
	}


	
	
    /**
     * Returns Holder Class for CAL_RSL_200 Meas.
     * @return
     */	
	public MeasurementHolder_CAL_RPE getMess_CAL_RSL_200() {
		return mess_CAL_RSL_200;
	}
	
    /**
     * Returns Holder Class for CAL_RSL_10A Meas.
     * @return
     */
	public MeasurementHolder_CAL_RPE getMess_CAL_RSL_10A() {
		return mess_CAL_RSL_10A;
	}
	
    /**
     * Returns Holder Class for CAL_RSV_200 Meas.
     * @return
     */
	public MeasurementHolder_CAL_RPE getMess_CAL_RSV_200() {
		return mess_CAL_RSV_200;
	}
	
    /**
     * Returns Holder Class for CAL_RSV_10A Meas.
     * @return
     */
	public MeasurementHolder_CAL_RPE getMess_CAL_RSV_10A() {
		return mess_CAL_RSV_10A;
	}
	
    /**
     * Returns Holder Class for CAL_RSC_200 Meas.
     * @return
     */
	public MeasurementHolder_CAL_RPE getMess_CAL_RSC_200() {
		return mess_CAL_RSC_200;
	}
	
    /**
     * Returns Holder Class for CAL_RSC_10A Meas.
     * @return
     */
	public MeasurementHolder_CAL_RPE getMess_CAL_RSC_10A() {
		return mess_CAL_RSC_10A;
	}
	

	/**
	 * Returns checked Holder gathering all measured values
	 * and validating if limits are reached.
	 * Used to evaluate if measurement of one type took place and to get the result.
	 * 
	 * Returns null if requested type is not available! 
	 * @param MessType
	 * 
	 * @return checked result holder
	 */
	public MeasurementResultHolder getResultHolder(MeasurementType MessType) {
		// HashMap.get gives null for any type without an entry, including a null argument. Callers
		// must check the result before using it.
		return resultHolders.get(MessType);
		
	}
}
