/*
 * Card brands, including NotSet, that Gson reads and writes by their annotated JSON names. The
 * annotated strings, not the Java names, must match the JSON being read, so a constant's Java name
 * can change without changing its JSON form. CardData stores one in its CardType field.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum CardType {
	@SerializedName("NotSet")
	NOT_SET,
	@SerializedName("AmericanExpress")
	AMERICAN_EXPRESS,
	@SerializedName("CarteAurore")
	CARTE_AURORE,
	@SerializedName("CartesBanciares")
	CARTES_BANCAIRES,
	@SerializedName("CitibankFinancial")
	CITIBANK_FINANCIAL,
	@SerializedName("Dankort")
	DANKORT,
	@SerializedName("DinersClub")
	DINERS_CLUB,
	@SerializedName("Discover")
	DISCOVER,
	@SerializedName("Electron")
	ELECTRON,
	@SerializedName("Finax")
	FINAX,
	@SerializedName("Kopkort")
	KOPKORT,
	@SerializedName("PrivateLabel")
	PRIVATE_LABEL,
	@SerializedName("RevolutionCard")
	REVOLUTION_CARD,
	@SerializedName("JCB")
	JCB,
	@SerializedName("LaserCard")
	LASER_CARD,
	@SerializedName("Maestro")
	MAESTRO,
	@SerializedName("MasterCard")
	MASTER_CARD,
	@SerializedName("Solo")
	SOLO,
	@SerializedName("Visa")
	VISA,
	@SerializedName("UnbrandedATM")
	UNBRANDED_ATM
}
