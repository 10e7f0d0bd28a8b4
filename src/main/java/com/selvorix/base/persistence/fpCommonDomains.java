/*
 * Keeps a static, process-wide list of shared data domains. Each domain has an id, an alignment,
 * an info kind, a domain kind and a field size. Initialize replaces the list and fills it by
 * calling the create methods in a fixed order. Every create method appends without checking for
 * duplicates, so Initialize must run first or the append hits a null list. GetDataDomainFindById
 * returns the first domain whose id matches, RemoveDataDomainById drops the last one, and
 * Adjust_Domain_Money rewrites the money precision after initialization. The two static lookup
 * domains fill their value lists through the helper configurer classes.
 */
package com.selvorix.base.persistence;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;

import java.util.ArrayList;

public class fpCommonDomains {
    /**
     * Null until Initialize runs. It is shared by all callers and can hold several domains with
     * the same id.
     */
    public static ArrayList<fpDataDomain> DomainCollection;
    /**
     * Right-aligned pass-through numeric domain. A field size of 0 is used here, as in the other
     * numeric, date, memo and image domains, while the text domains carry explicit lengths.
     */
    public static void createPercent3DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_PERCENT_3DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_3_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Scans the whole list, so every DM_MONEY entry is changed, not just the first one. Counts 0
     * to 3 map to the matching Money kind; any other count, including negatives, falls back to two
     * decimals. For example, 5 gives Money_2_Dec.
     */
    public static void Adjust_Domain_Money(int numberOfDecimals) {
        for (fpDataDomain locDomain : DomainCollection) {
            if (pBasics.isEquals("DM_MONEY", locDomain.getDomain_Id())) {
                switch (numberOfDecimals) {
                    case 0:
                        locDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_0_Dec);
                        break;
                    case 1:
                        locDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_1_Dec);
                        break;
                    case 2:
                        locDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
                        break;
                    case 3:
                        locDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_3_Dec);
                        break;
                    default:
                        locDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
                        break;
                }
            }
        }
    }

    /**
     * Same as the three-decimal percent domain, but with Percent_4_Dec.
     */
    public static void createPercent4DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_PERCENT_4DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_4_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }


    /**
     * Builds a static lookup domain of width 20 with two entries, "A" in state True and "I" in
     * state False. It then sets the lookup kind to List, the name to the domain id, the source key
     * to "Key" and the display to "Value". AttachBinding runs last, after all values and settings
     * are in place, the same order that createMonthsDomain uses.
     */
    public static void createEstadoDomain() {
        fpDataDomainLookUp lkp;
        fpDataDomain translate = DomainFactory.createDomain("DM_ESTADO");
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        lkp = DomainConfigurer.configureDomain(translate,true,20);
        lkp.CreateValue("A", "Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        // getDomain_Lookup returns the same lookup that configureDomain returned into lkp, so both
        // values land in one list.
        translate.getDomain_Lookup().CreateValue("I", "Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        lkp = LookupConfigurer.configureLookup(translate.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,translate,"DM_ESTADO","Key");

        translate.getDomain_Lookup().setLookupSourceDisplay("Value");

        translate.getDomain_Lookup().AttachBinding();
        DomainCollection.add(translate);
    }

    /**
     * Unbounded text, unlike the DM_NOMBRE and DM_CODIGO domains, which carry explicit lengths.
     */
    public static void createStringDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_STRING") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }


    /**
     * Not-found misses go through the logging path of the two-argument overload, because
     * suppression is off here.
     */
    public static fpDataDomain GetDataDomainFindById(String id) {
        return GetDataDomainFindById(id,false);
    }

    /**
     * Each call builds a fresh list. Calling it again discards any domains added or removed since,
     * and resets DM_MONEY to two decimals. The call order below fixes the list order, and
     * GetDataDomainFindById depends on that order when ids repeat.
     */
    public static void Initialize() {
        DomainCollection = new ArrayList<fpDataDomain>();
        createMemoDomain();

        createStringDomain();
        createCodigo20Domain();
        createCodigo50Domain();
        createNombre2Domain();
        createNombre5Domain();
        createNombre10Domain();
        createNombre16Domain();
        createNombre20Domain();
        createNombre30Domain();
        createNombre40Domain();
        createNombre50Domain();
        createNombre60Domain();
        createMoneyDomain();
        createPercent2DecDomain();
        createPercent3DecDomain();
        createPercent4DecDomain();
        createEstadoDomain();
        createImageDomain();
        createPassword100Domain();
        createPassword100ADomain();
        createPostalDomain();
        createNumeric0DecDomain();
        createNumeric2DecDomain();
        createNumeric3DecDomain();
        createNumeric4DecDomain();
        createNumeric6DecDomain();
        createDateDomain();
        createDateTimeDomain();
        createMonthsDomain();
    }

    /**
     * Ids for which pBasics.isNotNullAndEmpty returns false are ignored. The loop keeps the last
     * match, so with duplicate ids only the last one is removed. The removal happens after the
     * loop because removing inside the for-each would throw ConcurrentModificationException. Every
     * registered domain must have a non-null id, since equals is called on it.
     */
    public static void RemoveDataDomainById(String domainId) {
        if (pBasics.isNotNullAndEmpty(domainId)) {
            fpDataDomain locDataDomain = null;
            for (fpDataDomain dom : DomainCollection) {
                if (dom.getDomain_Id().equals(domainId)) locDataDomain = dom;
            }
            if (locDataDomain != null) DomainCollection.remove(locDataDomain);
        }
    }

    /**
     * Left-aligned text limited to 5 characters.
     */
    public static void createPostalDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_POSTAL") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(5);
        DomainCollection.add(translate);
    }


    /**
     * Text code field of length 20.
     */
    public static void createCodigo20Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_CODIGO_20") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(20);
        DomainCollection.add(translate);
    }


    /**
     * Text code field of length 50.
     */
    public static void createCodigo50Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_CODIGO_50") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(50);
        DomainCollection.add(translate);
    }

    /**
     * Date value, left-aligned, with no size limit.
     */
    public static void createDateDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_DATE") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Date);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Date-time value, laid out like DM_DATE.
     */
    public static void createDateTimeDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_DATETIME") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.DateTime);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }



    /**
     * Image data with no size limit.
     */
    public static void createImageDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_IMAGEN") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Image);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }


    /**
     * Long text; it is the first domain added by Initialize.
     */
    public static void createMemoDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_MEMO") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Memo);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }



    /**
     * Static lookup of twelve entries keyed "01" to "12", zero-padded to two digits, all in state
     * None. Each addLookupValue returns the domain's lookup, so the chained CreateValue adds the
     * next month to the same list in calendar order. For example, the first chained line adds "02"
     * and then "03". Apart from the id and the values, it is set up like createEstadoDomain.
     */
    public static void createMonthsDomain() {
        fpDataDomainLookUp lkp;
        fpDataDomain translate = DomainFactory.createDomain("DM_MESES");
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        lkp = DomainConfigurer.configureDomain(translate,true,20);
        lkp.CreateValue("01", "Enero", pEnum.gsDataDomainLookUpValueStatEnum.None);
        LookupValueAdder.addLookupValue(translate,"02", "Febrero", pEnum.gsDataDomainLookUpValueStatEnum.None).CreateValue("03", "Marzo", pEnum.gsDataDomainLookUpValueStatEnum.None);
        LookupValueAdder.addLookupValue(translate,"04", "Abril", pEnum.gsDataDomainLookUpValueStatEnum.None).CreateValue("05", "Mayo", pEnum.gsDataDomainLookUpValueStatEnum.None);
        LookupValueAdder.addLookupValue(translate,"06", "Junio", pEnum.gsDataDomainLookUpValueStatEnum.None).CreateValue("07", "Julio", pEnum.gsDataDomainLookUpValueStatEnum.None);
        LookupValueAdder.addLookupValue(translate,"08", "Agosto", pEnum.gsDataDomainLookUpValueStatEnum.None).CreateValue("09", "Septiembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        LookupValueAdder.addLookupValue(translate,"10", "Octubre", pEnum.gsDataDomainLookUpValueStatEnum.None).CreateValue("11", "Noviembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        // December is added on its own because the pairs above end at November.
        lkp = LookupValueAdder.addLookupValue(translate,"12", "Diciembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
        lkp = LookupConfigurer.configureLookup(translate.getDomain_Lookup(),pEnum.gsDataDomainLookUpKindEnum.List,translate,"DM_MESES","Key");

        translate.getDomain_Lookup().setLookupSourceDisplay("Value");


        translate.getDomain_Lookup().AttachBinding();
        DomainCollection.add(translate);
    }

    /**
     * Starts at two decimals; Adjust_Domain_Money can change this later.
     */
    public static void createMoneyDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_MONEY") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Right-aligned numeric domain with no decimals. The following Numeric domains differ only in
     * their decimal kind.
     */
    public static void createNumeric0DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NUMERIC_0DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_0_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Two-decimal numeric.
     */
    public static void createNumeric2DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NUMERIC_2DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_2_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Three-decimal numeric.
     */
    public static void createNumeric3DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NUMERIC_3DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_3_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Four-decimal numeric.
     */
    public static void createNumeric4DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NUMERIC_4DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_4_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Six-decimal numeric.
     */
    public static void createNumeric6DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NUMERIC_6DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_6_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Text of length 10. The DM_NOMBRE domains differ only in id and field size.
     */
    public static void createNombre10Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_10") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(10);
        DomainCollection.add(translate);
    }

    /**
     * Text of length 16.
     */
    public static void createNombre16Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_16") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(16);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 2.
     */
    public static void createNombre2Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_2") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(2);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 20.
     */
    public static void createNombre20Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_20") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(20);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 30.
     */
    public static void createNombre30Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_30") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(30);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 40.
     */
    public static void createNombre40Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_40") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(40);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 5.
     */
    public static void createNombre5Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_5") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(5);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 50.
     */
    public static void createNombre50Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_50") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(50);
        DomainCollection.add(translate);
    }


    /**
     * Text of length 60.
     */
    public static void createNombre60Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_NOMBRE_60") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(60);
        DomainCollection.add(translate);
    }



    /**
     * Password kind with length 100.
     */
    public static void createPassword100Domain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_PASSWORD_100") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(100);
        DomainCollection.add(translate);
    }

    /**
     * Same settings as DM_PASSWORD_100; only the id differs.
     */
    public static void createPassword100ADomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_PASSWORD_100A") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Left);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(100);
        DomainCollection.add(translate);
    }

    /**
     * Right-aligned percent domain with two decimals.
     */
    public static void createPercent2DecDomain() {
        fpDataDomain translate = DomainFactory.createDomain("DM_PERCENT_2DEC") ;
        translate.setDomain_Align(pEnum.DataDomainAlign.Right);
        translate.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_2_Dec);
        translate.setDomain_Kind(pEnum.DataDomainKind.AsIs);
        translate.setDomain_FieldSize(0);
        DomainCollection.add(translate);
    }

    /**
     * Returns null at once, without logging, when pBasics.isNotNullAndEmpty rejects the id.
     * Otherwise it does a linear scan that returns the first match. On a miss it still returns
     * null, so callers must handle null in both cases.
     */
    public static fpDataDomain GetDataDomainFindById(String id, boolean supressNotExistsMsg) {
        if (!pBasics.isNotNullAndEmpty(id)) {
            return null;
        }
        for (fpDataDomain dd : DomainCollection) {
            if (dd.getDomain_Id().equals(id)) {
                return dd;
            }
        }
        // A miss is logged only when extended logging is enabled and the caller did not ask to
        // suppress the message.
        if (psCommon.INSTANCE.isExtendedLog() && !supressNotExistsMsg)
            Log.e("gsCommonDomains", "Domain doesn't exists: " + id);
        return null;
    }
}
