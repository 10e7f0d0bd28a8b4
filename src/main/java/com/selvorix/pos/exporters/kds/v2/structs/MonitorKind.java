/*
 * Describes one monitor kind: an id, a code, a name, and two string-keyed maps, nameMulti and
 * description. All fields start null and pass unchanged through their getters and setters.
 */
package com.selvorix.pos.exporters.kds.v2.structs;

import com.google.gson.internal.LinkedTreeMap;

import org.jetbrains.annotations.Nullable;

public final class MonitorKind {
    @Nullable
    private String id;

    @Nullable
    private String mName;

    /**
     * Both maps use Gson's LinkedTreeMap, which keeps insertion order. The getters return the
     * stored map itself, so changes made through them alter this object.
     */
    @Nullable
    private LinkedTreeMap<String, String> nameMulti;

    @Nullable
    private LinkedTreeMap<String, String> description;

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getMName() {
        return this.mName;
    }

    @Nullable
    public final LinkedTreeMap<String, String> getNameMulti() {
        return this.nameMulti;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setMName(@Nullable String mName) {
        this.mName = mName;
    }

    public final void setNameMulti(@Nullable LinkedTreeMap<String, String> nameMulti) {
        this.nameMulti = nameMulti;
    }


    /**
     * Unlike nameMulti and description, the code is a single string with no per-key variants.
     */
    @Nullable
    private String code;

    @Nullable
    public final String getCode() {
        return this.code;
    }

    public final void setCode(@Nullable String code) {
        this.code = code;
    }


    @Nullable
    public final LinkedTreeMap<String, String> getDescription() {
        return this.description;
    }

    public final void setDescription(@Nullable LinkedTreeMap<String, String> description) {
        this.description = description;
    }
}
