/*
 * Plain mutable record of one update entry: identity fields, build and version, an updated text,
 * an enabled flag and two URLs. Every field is public and also has a getter and setter. Both
 * routes read and write the same field, with no validation or copying, and every field may be
 * null.
 */
package com.selvorix.components.updates.structs;

import org.jetbrains.annotations.Nullable;

public final class cRestUpdate {

    @Nullable
    public String longname;

    @Nullable
    public String flavour;

    @Nullable
    public String product;

    /**
     * This is the only field with a default: build starts at 0 rather than null. setBuild(null)
     * can still clear it, so readers must handle null.
     */
    @Nullable
    public Integer build = 0;

    @Nullable
    public String id;

    @Nullable
    public String version;

    @Nullable
    public String updated;

    /**
     * Boxed Boolean, so an unset flag is null, which is distinct from false. Unboxing it directly
     * would throw.
     */
    @Nullable
    public Boolean enabled;

    @Nullable
    public String updateurl;

    @Nullable
    public String whatsnewurl;
    
    @Nullable
    public final Integer getBuild() {
        return this.build;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getLongname() {
        return this.longname;
    }

    @Nullable
    public final String getFlavour() {
        return this.flavour;
    }

    @Nullable
    public final String getProduct() {
        return this.product;
    }

    @Nullable
    public final String getVersion() {
        return this.version;
    }

    @Nullable
    public final String getUpdated() {
        return this.updated;
    }

    @Nullable
    public final Boolean getEnabled() {
        return this.enabled;
    }

    @Nullable
    public final String getUpdateurl() {
        return this.updateurl;
    }

    @Nullable
    public final String getWhatsnewurl() {
        return this.whatsnewurl;
    }

    public final void setUpdateurl(@Nullable String updateurl) {
        this.updateurl = updateurl;
    }

    public final void setWhatsnewurl(@Nullable String whatsnewurl) {
        this.whatsnewurl = whatsnewurl;
    }

    public final void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
    }

    public final void setVersion(@Nullable String version) {
        this.version = version;
    }

    public final void setUpdated(@Nullable String updated) {
        this.updated = updated;
    }

    public final void setProduct(@Nullable String product) {
        this.product = product;
    }

    public final void setFlavour(@Nullable String flavour) {
        this.flavour = flavour;
    }

    public final void setLongname(@Nullable String longname) {
        this.longname = longname;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setBuild(@Nullable Integer build) {
        this.build = build;
    }
}
