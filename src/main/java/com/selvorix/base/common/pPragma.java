package com.selvorix.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.components.ui.DateSelectionBox;

import java.util.ArrayList;
import java.util.Calendar;

public class pPragma {

	public enum PragmaKindEnum {none, kiosk_market, kiosk_beta, royal_market, royal_apitest, royal_cli_market, selvorix_market, selvorix_cli_market, selvorix_cashr_market,
								selvorix_apitest, selvorix_apidev , unicopos_market, unicopos_cashr_market, unicopos_cli_market, unicopos_makro, unicopos_batch, posd_market, posd_cli_market,
								selvorix_sabadell, selvorix_mypos, trezam_market, maestro_market, maestro_kiosk,  selvorix_vne_market, selvorix_ecr_market, veripos, posibly;

		/**
		 * Returns a new array with the constants in declaration order, so a caller can change it
		 * without affecting other callers; every allValues in this file works the same way.
		 */
		public static PragmaKindEnum[] allValues() {
			return new PragmaKindEnum[]{none, kiosk_market, kiosk_beta, royal_market, royal_apitest, royal_cli_market, selvorix_market, selvorix_cli_market, selvorix_cashr_market,
										selvorix_apitest,	selvorix_apidev , unicopos_market, unicopos_cashr_market, unicopos_cli_market, unicopos_makro, unicopos_batch, posd_market, posd_cli_market,
										selvorix_sabadell, selvorix_mypos, trezam_market, maestro_market, maestro_kiosk,  selvorix_vne_market, selvorix_ecr_market, veripos, posibly};
		}
	}

	public enum VariantKindEnum {standard, calnovia, white;

		public static VariantKindEnum[] allValues() {
			return new VariantKindEnum[] {standard, calnovia, white};
		}
	}

	public enum ApiKindEnum {prod, test, dev;

		public static ApiKindEnum[] allValues() {
			return new ApiKindEnum[] {prod, test, dev};
		}
	}

	public enum Region {Usa, Europe, WorldWide;

		public static Region[] allValues() {
			return new Region[] {Usa, Europe, WorldWide};
		}
	}

	public enum PragmaNewImageEnum {oldImage, newImage;

		public static PragmaNewImageEnum[] allValues() {
			return new PragmaNewImageEnum[] {oldImage, newImage};
		}
	}

	/**
	 * Key/value pair kept in dictionaries; nothing here keeps keys unique.
	 */
	public static class dictionary {
		public String key;
		public String value;
	}

	/**
	 * Drives getPragmaId and getDescriptor; stays none until a constructor or caller sets it.
	 */
	public PragmaKindEnum pragmaKind=PragmaKindEnum.none;
	public String customApplicationName=null;
	public boolean isBeta=false;
	public boolean isAutoRun=false;
	public Calendar validUntil=null;
	public boolean onlyInBatteryPowered=false;
	public boolean isCli=false;
	public boolean isKiosk=false;
	public boolean onlyDemo=false;
	public boolean isDemoLite=false;

	public String multiIconDefaultName;

	public String whatsNewPrefix="";
	public String filePrefix="";

	public boolean isTestLicenses=false;
	public boolean isAdvertising=false;

	public boolean isLauncher=false;

	public boolean isSuitableForMotherboardInstallation=false;
	public boolean isForcedLicense=true;
	public boolean isCore=false;
	public boolean isBundled=false;
	public boolean isBatchBased=false;
	public boolean isNewImage=false;
	public boolean isMultiIcon=false;
	public boolean askForRegionInAdvance=false;
	public boolean askForCloudInAdvance=false;
	public boolean createBatchLicensePropertiesWhenCompanyIsCreated=false;

	public String appCode="selvorix";
	public String appTicketCode="selvorix";
	public String appFlavourCode="";
	public String cloudBrand="FPOS";

	public boolean noDemoForced=false;

	public boolean cloudEnrollmentMandatory=false;
	public boolean cloudEnrollmentReduced=false;

	/**
	 * Single colour choice from which getContentBoxColor, getKeyboardButtonColor, getDialogStyle
	 * and getDateSelectionBoxColor derive their results; blue unless changed.
	 */
	public pEnum.ColorDominant colorDominant=pEnum.ColorDominant.blue;

	public ArrayList<dictionary> dictionaries=new ArrayList<dictionary>();

	/**
	 * Read only by getDescriptor, for selvorix_market, kiosk_market, kiosk_beta and
	 * selvorix_cli_market; getVariantForAssembly derives a value from an assembly name.
	 */
	public VariantKindEnum variant=VariantKindEnum.standard;
	/**
	 * Any colorDominant outside the four cases falls through to Red, and a null colorDominant
	 * throws NullPointerException from the switch; the three other colour getters follow the same
	 * pattern.
	 */
	public ContentBox.ContentBoxColor getContentBoxColor() {
		switch (this.colorDominant) {
			case red: return ContentBox.ContentBoxColor.Red;
			case blue: return ContentBox.ContentBoxColor.Blue;
			case green: return ContentBox.ContentBoxColor.Green;
			case orange: return ContentBox.ContentBoxColor.Orange;
		}
		return ContentBox.ContentBoxColor.Red;
	}
	/**
	 * No method here derives this from colorDominant, so it stays Red until set separately.
	 */
	public ProgressDialogIndeterminate.Color indeterminateColor=ProgressDialogIndeterminate.Color.Red;

	public ApiKindEnum apiKind=ApiKindEnum.prod;

	public Region region=Region.WorldWide;

	public pEnum.gsKeyboardPanelKeyButtonColorEnum getKeyboardButtonColor() {
		switch (this.colorDominant) {
			case red: return pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;
			case blue: return pEnum.gsKeyboardPanelKeyButtonColorEnum.Blue;
			case green: return pEnum.gsKeyboardPanelKeyButtonColorEnum.Green;
			case orange: return pEnum.gsKeyboardPanelKeyButtonColorEnum.Orange;
		}
		return pEnum.gsKeyboardPanelKeyButtonColorEnum.Red;
	}

	public int getDialogStyle() {
		switch (this.colorDominant) {
			case red: return R.style.DialogForPopupRed;
			case blue: return R.style.DialogForPopupBlue;
			case green: return R.style.DialogForPopupGreen;
			case orange: return R.style.DialogForPopupOrange;
		}
		return R.style.DialogForPopupRed;
	}

	public DateSelectionBox.DateSelectionBoxColor getDateSelectionBoxColor() {
		switch (this.colorDominant) {
			case red: return DateSelectionBox.DateSelectionBoxColor.Red;
			case blue: return DateSelectionBox.DateSelectionBoxColor.Blue;
			case green: return DateSelectionBox.DateSelectionBoxColor.Green;
			case orange: return DateSelectionBox.DateSelectionBoxColor.Orange;
		}
		return DateSelectionBox.DateSelectionBoxColor.Red;
	}

	/**
	 * Mirror of the stored multiIconName; null until the first get or set.
	 */
	public String cachedMultiIconName=null;
	/**
	 * Writes to the "SELVORIX" preferences file asynchronously via apply() and updates the cache
	 * at once, so the next getMultiIconName returns s without reading storage.
	 */
	public void setMultiIconName(String s) {
		Context ctx=psCommon.INSTANCE.getContext();
		SharedPreferences prefs = ctx.getSharedPreferences("SELVORIX", Context.MODE_PRIVATE);
		prefs.edit().putString("multiIconName",s).apply();
		cachedMultiIconName=s;
	}

	/**
	 * Returns the cache when it passes pBasics.isNotNullAndEmpty, otherwise reads the preference
	 * with "" as the default. If the stored value also fails that check, multiIconDefaultName is
	 * written to preferences and cached, so the default is persisted on the first miss.
	 */
	public String getMultiIconName() {
		if (pBasics.isNotNullAndEmpty(cachedMultiIconName)) return cachedMultiIconName;

		String ret;
		ret=PreferenceReader.getPreference(psCommon.INSTANCE,"SELVORIX", Context.MODE_PRIVATE, "multiIconName", "");
		// Caches even a value that fails the check; the default replaces it further down in that
		// case.
		cachedMultiIconName=ret;
		if (pBasics.isNotNullAndEmpty(ret)) {
			return ret;
		}
		setMultiIconName(multiIconDefaultName);
		cachedMultiIconName=multiIconDefaultName;
		return cachedMultiIconName;
	}

	/**
	 * True for each of the three ApiKindEnum values; false only when apiKind is null, since ==
	 * against null matches none of them.
	 */
	public boolean isCloudSyncAvailable() {
		return apiKind==ApiKindEnum.prod || apiKind==ApiKindEnum.test || apiKind==ApiKindEnum.dev ;
	}

	/**
	 * customApplicationName stays null, so getCustomApplicationName reports "SelvoRix".
	 * Parameter f sets isBeta.
	 */
	public pPragma(PragmaKindEnum k,boolean f) {
		this.pragmaKind=k;
		this.customApplicationName=null;
		this.isBeta=f;
	}
	/**
	 * Same as the two-argument constructor but keeps name, which getCustomApplicationName returns
	 * whenever it is not null.
	 */
	public pPragma(PragmaKindEnum k,boolean f,String name) {
		this.pragmaKind=k;
		this.customApplicationName=name;
		this.isBeta=f;
	}

	/**
	 * Leaves every field at its initializer: kind none, isBeta false, no custom name.
	 */
	public pPragma() {}

	/**
	 * Returns "SelvoRix" only when the field is null; an empty name is returned as it is.
	 */
	public String getCustomApplicationName() {
		if (this.customApplicationName==null) return "SelvoRix"; else return this.customApplicationName;
	}

	/**
	 * Maps a stored id back to a kind. Any id not listed, including null or "", falls back to
	 * selvorix_market rather than none. Several test ids collapse onto their market kind (for
	 * example "MAESTROPOS_MTEST" gives maestro_market), and "KIOSK_B" is not matched, so
	 * kiosk_beta does not round-trip through getPragmaId.
	 */
	public static PragmaKindEnum getPragmaFromId(String pragmaId) {
		// Compares through pBasics.isEquals in a fixed order, and the first match returns, so the
		// order matters only if two entries share an id.
		if (pBasics.isEquals("ROYAL_M", pragmaId)) return PragmaKindEnum.royal_market;
		if (pBasics.isEquals("ROYAL_MTEST", pragmaId)) return PragmaKindEnum.royal_apitest;
		if (pBasics.isEquals("ROYAL_CLI_M", pragmaId)) return PragmaKindEnum.royal_cli_market;

		if (pBasics.isEquals("KIOSK_M", pragmaId)) return PragmaKindEnum.kiosk_market;
		if (pBasics.isEquals("POSD_M", pragmaId)) return PragmaKindEnum.posd_market;
		if (pBasics.isEquals("POSD_CLI_M", pragmaId)) return PragmaKindEnum.posd_cli_market;

		if (pBasics.isEquals("SELVORIX_ECR_M", pragmaId)) return PragmaKindEnum.selvorix_ecr_market;
		if (pBasics.isEquals("SELVORIX_ECR_TEST", pragmaId)) return PragmaKindEnum.selvorix_ecr_market;
		if (pBasics.isEquals("SELVORIX_M", pragmaId)) return PragmaKindEnum.selvorix_market;
		if (pBasics.isEquals("SELVORIX_MTEST", pragmaId)) return PragmaKindEnum.selvorix_apitest;
		if (pBasics.isEquals("SELVORIX_MDEV", pragmaId)) return PragmaKindEnum.selvorix_apidev;

		if (pBasics.isEquals("SELVORIX_CLI_M", pragmaId)) return PragmaKindEnum.selvorix_cli_market;
		if (pBasics.isEquals("SELVORIX_CASHR_M", pragmaId)) return PragmaKindEnum.selvorix_cashr_market;
		if (pBasics.isEquals("SELVORIX_SBD_M", pragmaId)) return PragmaKindEnum.selvorix_sabadell;
		if (pBasics.isEquals("SELVORIX_MPS_M", pragmaId)) return PragmaKindEnum.selvorix_mypos;
		if (pBasics.isEquals("UNICOPOS_M", pragmaId)) return PragmaKindEnum.unicopos_market;
		if (pBasics.isEquals("UNICOPOS_CLI_M", pragmaId)) return PragmaKindEnum.unicopos_cli_market;
		if (pBasics.isEquals("UNICOPOS_K", pragmaId)) return PragmaKindEnum.unicopos_makro;
		if (pBasics.isEquals("UNICOPOS_B", pragmaId)) return PragmaKindEnum.unicopos_batch;
		if (pBasics.isEquals("TREZAM_M", pragmaId)) return PragmaKindEnum.trezam_market;

		if (pBasics.isEquals("MAESTROPOS_M", pragmaId)) return PragmaKindEnum.maestro_market;
		if (pBasics.isEquals("MAESTROPOS_MTEST", pragmaId)) return PragmaKindEnum.maestro_market;
		if (pBasics.isEquals("MAESTROPOS_K", pragmaId)) return PragmaKindEnum.maestro_kiosk;
		if (pBasics.isEquals("MAESTROPOS_KTEST", pragmaId)) return PragmaKindEnum.maestro_kiosk;

		if (pBasics.isEquals("SELVORIX_VNE_M", pragmaId)) return PragmaKindEnum.selvorix_vne_market;

		if (pBasics.isEquals("VERIPOS_M", pragmaId)) return PragmaKindEnum.veripos;
		if (pBasics.isEquals("VERIPOS_MTEST", pragmaId)) return PragmaKindEnum.veripos;

		if (pBasics.isEquals("POSIBLY_M", pragmaId)) return PragmaKindEnum.posibly;
		if (pBasics.isEquals("POSIBLY_MTEST", pragmaId)) return PragmaKindEnum.posibly;

		return PragmaKindEnum.selvorix_market;
	}

	/**
	 * Inverse of getPragmaFromId for most kinds. For ecr, maestro, veripos and posibly the id
	 * depends on the current environment, so the same object yields "_M" ids only when the
	 * environment equals "prod". none gives "", and getPragmaFromId reads "" back as
	 * selvorix_market.
	 */
	public String getPragmaId() {
		switch (this.pragmaKind) {
			case none: return "";
			case kiosk_market: return "KIOSK_M";
			case kiosk_beta: return "KIOSK_B";

			case royal_market: return "ROYAL_M";
			case royal_apitest: return "ROYAL_MTEST";
			case royal_cli_market: return "ROYAL_CLI_M";

			case posd_market: return "POSD_M";
			case posd_cli_market: return "POSD_CLI_M";

			case selvorix_sabadell: return "SELVORIX_SBD_M";
			case selvorix_mypos: return "SELVORIX_MPS_M";
			case selvorix_ecr_market:
				// Any environment other than exactly "prod", including "dev", gives the test id; a
				// null environment throws NullPointerException because equals is called on it.
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "SELVORIX_ECR_M"; else return "SELVORIX_ECR_TEST";
			case selvorix_market:
				return "SELVORIX_M";
			case selvorix_apitest:
				return "SELVORIX_MTEST";
			case selvorix_apidev:
				return "SELVORIX_MDEV";

			case selvorix_cli_market: return "SELVORIX_CLI_M";
			case selvorix_cashr_market: return "SELVORIX_CASHR_M";

			case unicopos_market: return "UNICOPOS_M";
			case unicopos_cli_market: return "UNICOPOS_CLI_M";
			case unicopos_makro: return "UNICOPOS_K";
			case unicopos_batch: return "UNICOPOS_B";

			case trezam_market: return "TREZAM_M";

			case maestro_market:
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "MAESTROPOS_M"; else return "MAESTROPOS_MTEST";
			case maestro_kiosk:
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "MAESTROPOS_K"; else return "MAESTROPOS_KTEST";

			case selvorix_vne_market: return "SELVORIX_VNE_M";

			case veripos:
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "VERIPOS_M"; else return "VERIPOS_MTEST";

			case posibly:
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "POSIBLY_M"; else return "POSIBLY_MTEST";
		}

		// Reached only by unicopos_cashr_market, which has no case above, so it gets the same ""
		// as none.
		return "";
	}

	/**
	 * Matches exact, case-sensitive assembly names; any other name maps to standard, and a null
	 * name throws NullPointerException from the string switch.
	 */
	public static VariantKindEnum getVariantForAssembly(String assemblyName) {
		switch (assemblyName) {
			case "FACTORYKIOSK_WHITE_MARKET" :
			case "SELVORIX_WHITE_MARKET" :
			case "CLI_SELVORIX_WHITE_MARKET" :
				return VariantKindEnum.white;
			case "SELVORIX_CALNOVIA_MARKET" :
			case "SELVORIX_CALNOVIA_CASHR_MARKET" :
				return VariantKindEnum.calnovia;
			default:
				return VariantKindEnum.standard;
		}
	}

	/**
	 * Appends without checking for an existing key, so repeated keys give several entries in
	 * insertion order; a null list, which a caller can set through the public field, is recreated
	 * first.
	 */
	public void addDictionary(String key,String value) {
		pPragma.dictionary dic=new pPragma.dictionary();
		dic.key=key;
		dic.value=value;

		if (this.dictionaries==null) this.dictionaries=new ArrayList<pPragma.dictionary>();

		this.dictionaries.add(dic);
	}

	/**
	 * False for both a null and an empty list.
	 */
	public boolean hasDictionaryElements() {
		if (this.dictionaries==null) return false;
		return (this.dictionaries.size()>0);
	}

	public String getDescriptor() {
		switch (this.pragmaKind) {
			case royal_market :
				// Outside "prod" a royal_market build reports the same "ROYAL/MTEST" as
				// royal_apitest.
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "ROYAL/MK"; else return "ROYAL/MTEST";
			case selvorix_market :
				switch (this.variant) {
					case calnovia: return "FPOS/TBK/MK";
					case white: return "FPOS/W/MK";
					default: return "FPOS/MK";
				}
			case unicopos_market : return "UNICOPOS/MK";
			case posd_market : return "POSD/MK";
			case posd_cli_market : return "POSD-CLI/MK";
			// Here the environment goes through pBasics.isEquals with "dev" as the first argument
			// instead of calling equals on the environment.
			case selvorix_sabadell: if (pBasics.isEquals("dev",psCommon.INSTANCE.getENVIRONMENT())) return "FPOS/SBD/DEV"; else return "FPOS/SBD/MK";
			case selvorix_mypos: if (pBasics.isEquals("dev",psCommon.INSTANCE.getENVIRONMENT())) return "FPOS/MPS/DEV"; else return "FPOS/MPS/MK";
			case kiosk_market :
				switch (this.variant) {
					// White kiosk builds ignore the environment; only the other variants pick
					// "KIOSK/TEST" under "dev".
					case white:
						return "KIOSK/W/MK";
					default:
						if (pBasics.isEquals("dev",psCommon.INSTANCE.getENVIRONMENT())) return "KIOSK/TEST"; else return "KIOSK/MK";
			}
			case kiosk_beta :
				switch (this.variant) {
					case white:
						return "KIOSK/W/B";
					default:
						return "KIOSK/B";
			}

			case selvorix_ecr_market : if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "FPOS/ECR/MK"; else return "FPOS/ECR/TEST";
			// Any variant other than standard or white, that is calnovia, reports the cashier
			// descriptor.
			case selvorix_cli_market :
				switch (this.variant) {
				case standard: return "FPOS-CLI/MK";
				case white: return "FPOS-CLI/W/MK";
				default: return "FPOS-CASHR/MK";
			}
			case selvorix_cashr_market : return "FPOS-CASHR/MK";
			case selvorix_apitest : return "FPOS/MTEST";
			case selvorix_apidev : return "FPOS/MDEV";

			case royal_cli_market : return "ROYAL-CLI/MK";
			case unicopos_cli_market : return "UNICOPOS-CLI/MK";
			case unicopos_makro: return "UNICOPOS/MKR";
			case unicopos_batch: return "UNICOPOS/BTC";
			case royal_apitest : return "ROYAL/MTEST";
			case trezam_market : return "TREZAM/MK";
			case maestro_market :
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "MAESTROPOS/MK"; else return "MAESTROPOS/TEST";
			case maestro_kiosk :
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "MAESTROPOS/KIOSK/MK"; else return "MAESTROPOS/KIOSK/TEST";

			// Gives the same empty descriptor as none and unicopos_cashr_market, which have no
			// case and reach the final return.
			case selvorix_vne_market : return "";
			case veripos :
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "VERIPOS/MK"; else return "VERIPOS/TEST";
			case posibly :
				if (psCommon.INSTANCE.getENVIRONMENT().equals("prod")) return "POSIBLY/MK"; else return "POSIBLY/TEST";
		}
		return "";
	}

	/**
	 * Converts the isNewImage flag to its enum form; true gives newImage.
	 */
	public PragmaNewImageEnum getImageKind() {
		if (isNewImage) return PragmaNewImageEnum.newImage; else return PragmaNewImageEnum.oldImage;
	}
}
