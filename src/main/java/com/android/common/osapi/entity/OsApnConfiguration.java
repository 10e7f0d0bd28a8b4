/*
 * Mutable, serializable holder for one access point name (APN) entry. Public fields carry the
 * data, and each has a getter/setter pair that reads and writes the same field with no validation.
 * Field names keep their snake_case form, so accessors read getMvno_type() or isCarrier_enabled().
 * toString() writes out every field in an order that differs from the declaration order.
 */
package com.android.common.osapi.entity;

import java.io.Serializable;

public class OsApnConfiguration implements Serializable {

    /**
     * Fixed explicitly so instances serialized earlier still deserialize after the class is
     * recompiled. Changing it makes ObjectInputStream reject older streams with an
     * InvalidClassException, and added fields stay compatible only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 2387925265962719695L;
    /**
     * No constructor is declared, so a new object comes from the implicit no-arg one: strings are
     * null, ints 0 and carrier_enabled false until a setter or a direct field write changes them.
     */
    public String apn;
    public int authtype;
    public int bearer;
    public boolean carrier_enabled;
    /**
     * current is an int, not a boolean; this class gives no meaning to its values and simply
     * stores what is set.
     */
    public int current;
    public int id;
    /**
     * mcc and mnc are strings, so leading zeros survive; an int would turn "01" into 1.
     */
    public String mcc;
    public String mmsc;
    public String mmsport;
    public String mmsproxy;
    public String mnc;
    public String mvno_match_data;
    public String mvno_type;
    public String name;
    public String numeric;
    public String password;
    public String port;
    public String protocol;
    public String proxy;
    public String roaming_protocol;
    public String server;
    /**
     * type is a single string; any list format inside it is up to the caller, since this class
     * does not parse it.
     */
    public String type;
    public String user;

    public String getApn() {
        return apn;
    }

    public int getAuthtype() {
        return authtype;
    }

    public int getBearer() {
        return bearer;
    }

    public int getCurrent() {
        return current;
    }

    public int getId() {
        return id;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsport() {
        return mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public String getMvno_match_data() {
        return mvno_match_data;
    }

    public String getMvno_type() {
        return mvno_type;
    }

    public String getName() {
        return name;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProxy() {
        return proxy;
    }

    public String getRoaming_protocol() {
        return roaming_protocol;
    }

    public String getServer() {
        return server;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    /**
     * The boolean accessor uses the is- prefix, following JavaBeans naming, unlike the get-
     * accessors for the other fields.
     */
    public boolean isCarrier_enabled() {
        return carrier_enabled;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public void setBearer(int bearer) {
        this.bearer = bearer;
    }

    public void setCarrier_enabled(boolean carrier_enabled) {
        this.carrier_enabled = carrier_enabled;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMvno_match_data(String mvno_match_data) {
        this.mvno_match_data = mvno_match_data;
    }

    public void setMvno_type(String mvno_type) {
        this.mvno_type = mvno_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setRoaming_protocol(String roaming_protocol) {
        this.roaming_protocol = roaming_protocol;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Concatenates every field. Null strings come out as the text null inside quotes, so a missing
     * proxy prints as proxy='null', and the password is included as stored.
     */
    @Override
    public String toString() {
        return "OsApnConfiguration{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", numeric='" + numeric + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", apn='" + apn + '\'' +
                ", user='" + user + '\'' +
                ", server='" + server + '\'' +
                ", password='" + password + '\'' +
                ", proxy='" + proxy + '\'' +
                ", port='" + port + '\'' +
                ", mmsproxy='" + mmsproxy + '\'' +
                ", mmsport='" + mmsport + '\'' +
                ", mmsc='" + mmsc + '\'' +
                ", authtype=" + authtype +
                ", type='" + type + '\'' +
                ", current=" + current +
                ", protocol='" + protocol + '\'' +
                ", roaming_protocol='" + roaming_protocol + '\'' +
                ", carrier_enabled=" + carrier_enabled +
                ", bearer=" + bearer +
                ", mvno_type='" + mvno_type + '\'' +
                ", mvno_match_data='" + mvno_match_data + '\'' +
                '}';
    }
}
