package com.selvorix.pos.database;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.persistence.DomainConfigurer;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainLookUp;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.CommonVariables;
import com.selvorix.pos.cloud.components.cCountriesFiller;

/**
 * The country lookup domain (DM_CUSTOMER_COUNTRY) the customer card edits its Country field with,
 * filled from the same country list the country spinners show.
 */
public class cCountryFillerDomain {

    private static final String DOMAIN_ID = "DM_CUSTOMER_COUNTRY";

    /**
     * The country a new customer gets, by product edition.
     */
    public static String getDefaultCountry() {
        return CommonVariables.getDefaultCountry();
    }

    /**
     * Builds the domain again on each call, so the names follow the current language: keys are the
     * country codes, values the country names (already in the user's language, so not translated).
     */
    public static void fillCountryDomain() {
        // The filler is created with no views, only to build its countries list.
        cCountriesFiller filler = new cCountriesFiller(cMainObject.INSTANCE.getContext(), null, null, null);
        // filler.countries is read only after this call has filled it.
        filler.FillCountrySpinner();

        // The old domain is removed first, so the collection never holds two domains with this id.
        fpCommonDomains.RemoveDataDomainById(DOMAIN_ID);

        fpDataDomain dm = DomainFactory.createDomain(DOMAIN_ID);
        dm.setDomain_Align(pEnum.DataDomainAlign.Left);
        dm.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        dm.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);

        fpDataDomainLookUp lkp = DomainConfigurer.configureDomain(dm, false, 100);
        // One lookup value per country: the code is the key and the name is the value. The values
        // keep the order of the filler's list.
        for (cCountriesFiller.Country country : filler.countries) {
            lkp.CreateValue(country.getId(), country.getName());
        }
        // The lookup stores the "Key" column (the country code) and shows the "Value" column (the
        // name).
        LookupConfigurer.configureLookup(lkp, pEnum.gsDataDomainLookUpKindEnum.List, dm, DOMAIN_ID, "Key")
                .setLookupSourceDisplay("Value");
        // The binding is attached after every value exists, so it covers the full list.
        dm.getDomain_Lookup().AttachBinding();

        // Added last, so the domain is found by its id only once it is complete.
        fpCommonDomains.DomainCollection.add(dm);
    }
}
