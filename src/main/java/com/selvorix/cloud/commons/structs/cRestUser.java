package com.selvorix.cloud.commons.structs;

/**
 * User record as exchanged with the cloud; field names double as JSON keys, so renaming breaks
 * mapping.
 */
public class cRestUser {

    public String id;                 // ID de usuario
    public String surname;            // Apellidos
    public String email;              // Dirección de correo
    public String uName;              // Nombre de Usuario
    public String lang;
    public String status;             // Estado
    public String created;

    /**
     * May be null when the payload carries no avatar object.
     */
    public Avatar avatar;

    public static class Avatar {
        public String url;
    }

}
