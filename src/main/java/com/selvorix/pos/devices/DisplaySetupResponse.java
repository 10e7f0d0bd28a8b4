/*
 * Plain holder for a display setup reply, with a numeric code, data, message and status, each of
 * which may be null and is read and written only through the getters and setters below.
 */
package com.selvorix.pos.devices;

import org.jetbrains.annotations.Nullable;

/**
 * No field is set at construction, so each getter returns null until its setter has been called.
 */
public final class DisplaySetupResponse {

    @Nullable
    private Integer Code;

    @Nullable
    private String Data;

    @Nullable
    private String Message;

    @Nullable
    private String Status;

    @Nullable
    public final Integer getCode() {
        return this.Code;
    }

    @Nullable
    public final String getData() {
        return this.Data;
    }

    @Nullable
    public final String getMessage() {
        return this.Message;
    }

    @Nullable
    public final String getStatus() {
        return this.Status;
    }

    public final void setCode(@Nullable Integer code) {
        this.Code = code;
    }

    public final void setData(@Nullable String data) {
        this.Data = data;
    }

    public final void setMessage(@Nullable String message) {
        this.Message = message;
    }

    public final void setStatus(@Nullable String status) {
        this.Status = status;
    }
}
