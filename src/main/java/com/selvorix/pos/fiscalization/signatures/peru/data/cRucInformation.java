/*
 * Holds a RUC lookup reply: a success flag, a message and a body whose fields can be copied into
 * the cloud-side cRucInformationResponse type.
 */
package com.selvorix.pos.fiscalization.signatures.peru.data;

import com.selvorix.cloud.commons.structs.cRucInformationResponse;

public class cRucInformation {
    public boolean success;
    public String msg;
    public cRucInformationBody result;

    /**
     * Non-static inner class, so an instance needs an enclosing cRucInformation.
     */
    public class cRucInformationBody{
        public String RUC;
        public String RazonSocial;
        public String NombreComercial;
        public String SistemaEmision;
        public String Inscripcion;
        public String PLE;
        public String EmisionElectronica;
        public String Direccion;
        public String Estado;
        public String Condicion;
        public String SistemaContabilidad;
        public String Tipo;
        public String ActividadExterior;

        public cRucInformationBody(){

        }

        /**
         * Builds a fresh response and copies all 13 body fields into their lower-camel
         * counterparts, for example PLE to ple and RUC to ruc; nulls are copied as null, and the
         * body itself is not changed.
         */
        public cRucInformationResponse getInfoConvertedToCloud(){
            cRucInformationResponse response=new cRucInformationResponse();
            response.actividadExterior=ActividadExterior;
            response.condicion=Condicion;
            response.direccion=Direccion;
            response.emisionElectronica=EmisionElectronica;
            response.estado=Estado;
            response.inscripcion=Inscripcion;
            response.nombreComercial=NombreComercial;
            response.ple=PLE;
            response.razonSocial=RazonSocial;
            response.ruc=RUC;
            response.sistemaContabilidad=SistemaContabilidad;
            response.sistemaEmision=SistemaEmision;
            response.tipo=Tipo;

            return response;
        }
    }
}
