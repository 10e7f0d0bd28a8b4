/*
 * Request-code constants for the cloud screens, plus lookups for a default country code and a
 * default region.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;

public class CommonVariables 
{
	/**
	 * Distinct codes numbered consecutively from 1000.
	 */
	public static final int ACTIVITY_WELCOME = 1000;
	public static final int ACTIVITY_LOGIN = 1001;
	public static final int ACTIVITY_COMPANY_STORE = 1002;
	public static final int ACTIVITY_CONFIG = 1003;
	public static final int ACTIVITY_STATUS = 1004;
	public static final int ACTIVITY_RESEND = 1005;

	public static String getDefaultCountry() {
		switch (psCommon.currentPragma.pragmaKind) {
			case selvorix_market:
				// Only the calnovia variant maps to CL; every other market variant falls back to
				// US.
				switch (psCommon.currentPragma.variant) {
					case calnovia:
						return "CL";
					default:
						return "US";
				}
			case selvorix_sabadell:
			case veripos:
			case posibly:
			case selvorix_ecr_market:
			case unicopos_cashr_market:
			case unicopos_batch:
			case unicopos_makro:
			case unicopos_market:
			case unicopos_cli_market:
				return "ES";
			default:
				return "US";
		}
	}
	public static String getDefaultRegion() {
		// Reads REGION from the CLNT config section and returns it only when
		// pBasics.isNotNullAndEmpty accepts it; otherwise it returns US.
		String tReturn = fpConfigData.getConfig("CLNT","REGION");
		if (pBasics.isNotNullAndEmpty(tReturn))
			return tReturn;
		else
			return "US";
	}
}
