/*
 * Shapes of the licence server's login answer, which Gson fills in cJsonIdentity.onPostExecute
 * from the decoded "data" JSON. Gson maps by field name here with no naming policy, so each field
 * name must match its JSON key exactly. Keys that are missing leave String, list and object fields
 * null and int fields 0.
 */
package com.selvorix.base.jsonlicense;

import java.util.ArrayList;

public class cStructs {

    /**
     * cJsonIdentity reads only respondCode, comparing it with the string "200". The whole object
     * is then passed on to the callback.
     */
    public static class Data {
        public String license;
        public String finalLicense;
        public String activationCode;
        public String loginCode;
        public String lotCode;
        public String respondCode;

        public Contact contactUser;
        public Contact contactCustomer;
        public Hierarchy dataHierarchy;
        public Customer dataCustomer;
        public Image imageCustomer;
        /**
         * Both lists stay null, not empty, when the answer lacks the key.
         */
        public ArrayList<License> licenses;
        public User dataUser;
        public Image imageUser;
        public ArrayList<Brand> brands;
    }

    /**
     * The id fields are plain ints, so an absent key reads as 0 rather than as missing.
     */
    public class Customer {
        public int id;
        public String nic;
        public String name;
        public String notes;
        public String created;
        public int idContact;
        public int idImage;
        public int idBrand;
    }

    public class Brand {
        public String code;
    }

    public class Contact {
        public int id;
        public String address;
        public String postCode;
        public String city;
        public String state;
        public String country;
        public String mobile;
        public String phone;
        public String fax;
        public String skype;
        public String email;
        public String web;
    }

    public class Hierarchy {
        public int id;
        public int numlevels;
        public int level1;
        public int level2;
        public int level3;
        public int level4;
        public int level5;
        public int level6;
        public int level;
    }

    /**
     * Static nested like Data, so it can be created without a cStructs instance, unlike the inner
     * classes here.
     */
    public static class ActivationData {
        public String hardwareKey;
        public String license;
        public String since;
        public String until;
        public String generated;
        public String status;
    }

    public class License {
        public String code;
        public String type;
        public String expiration;
    }

    public class User {
        public int id;
        public String nic;
        public String email;
        public String name;
        public String surname;
        public String birthday;
        public String charge;
        public String notes;
        public String last;
        public String created;
        public int idImage;
        public int idCustomer;
        public int idContact;
        public int type;
    }

    public class Image {
        public int id;
        public String picture;
    }

}
