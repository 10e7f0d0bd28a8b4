package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.DateFormatter;
import com.selvorix.cloud.commons.link.cashless.cInterfaceCashLess;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Clase de persistencia para operaciones de CashLess en el TPV
 */
public class cPersistCashLess {

    /**
     * Representa un resultado de operación en el sistema CashLess
     */
    public enum CashLessOperationResult {
        /**
         * La operación se realizó con éxito
         */
        Success,

        /**
         * Se produjo un error durante la operación
         */
        Error,

        /**
         * Error de conectividad al acceder a los servicios de CashLess
         */
        NetworkError;

        /**
         * Devuelve todos los valores posibles de la enumeración
         *
         * @return Array con todos los valores de CashLessOperationResult
         */
        public static CashLessOperationResult[] getAll() {
            // The array is built fresh on each call, so callers may modify it without affecting
            // the enum. The order matches the declaration order.
            return new CashLessOperationResult[]{
                    Success, Error, NetworkError
            };
        }
    }

    /**
     * Representa el tipo de cuenta CashLess (Dinero o Puntos)
     */
    public enum AccountKind {
        /**
         * Cuenta basada en dinero
         */
        Money("M"),

        /**
         * Cuenta basada en puntos
         */
        Points("P"),
        /**
         * This is the fallback for codes that do not match. Its empty code is also what getByCode
         * matches when given an empty string.
         */
        unknown("");

        /**
         * This is the persisted single-letter code. It is stored in Account.kind.
         */
        public final String code;

        AccountKind(String code) {
            this.code = code;
        }

        /**
         * This does a linear search over the declared constants. A null code matches nothing and
         * yields unknown. An empty string also maps to unknown, since unknown's own code is empty.
         */
        public static AccountKind getByCode(String code) {
            for (AccountKind ak : AccountKind.values()) {
                if (ak.code.equals(code)) return ak;
            }
            return unknown;
        }

        /**
         * The result includes unknown, so lists built from it show the fallback entry too.
         */
        public static AccountKind[] getAll() {
            return new AccountKind[]{
                    Money, Points, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa el estado de una cuenta CashLess
     */
    public enum AccountStatus {
        /**
         * Cuenta activa.
         */
        Active("A"),

        /**
         * Cuenta inactiva.
         */
        Inactive("I"),
        /**
         * This is returned by getByCode for any status code that is not recognised.
         */
        unknown("");

        public final String code;

        AccountStatus(String code) {
            this.code = code;
        }

        /**
         * The lookup rules are the same as for AccountKind. An unmatched or null code gives
         * unknown.
         */
        public static AccountStatus getByCode(String code) {
            for (AccountStatus as : AccountStatus.values()) {
                if (as.code.equals(code)) return as;
            }
            return unknown;
        }

        public static AccountStatus[] getAll() {
            return new AccountStatus[]{
                    Active, Inactive, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa el tipo de operación en el sistema CashLess
     */
    public enum OperationType {
        /**
         * Operación de recarga
         */
        Recharge("REC"),

        /**
         * Operación de pago
         */
        Pay("PAY"),

        /**
         * Operación de devolución
         */
        Refund("REF"),
        /**
         * This is the fallback used when operationType holds a code that is not listed.
         */
        unknown("");

        public final String code;

        OperationType(String code) {
            this.code = code;
        }

        /**
         * Codes are compared exactly and are case-sensitive, so "rec" gives unknown rather than
         * Recharge.
         */
        public static OperationType getByCode(String code) {
            for (OperationType ot : OperationType.values()) {
                if (ot.code.equals(code)) return ot;
            }
            return unknown;
        }

        public static OperationType[] getAll() {
            return new OperationType[]{
                    Recharge, Pay, Refund, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa el estado de una operación en el sistema CashLess
     */
    public enum OperationStatus {
        /**
         * Operación activa
         */
        Active("A"),

        /**
         * Operación pendiente
         */
        Pending("P"),

        /**
         * Operación cancelada
         */
        Cancelled("C"),
        /**
         * This is returned for null or unrecognised operation status codes.
         */
        unknown("");

        public final String code;

        OperationStatus(String code) {
            this.code = code;
        }

        /**
         * Any code other than A, P or C, including null, resolves to unknown.
         */
        public static OperationStatus getByCode(String code) {
            for (OperationStatus os : OperationStatus.values()) {
                if (os.code.equals(code)) return os;
            }
            return unknown;
        }

        public static OperationStatus[] getAll() {
            return new OperationStatus[]{
                    Active, Pending, Cancelled, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa el tipo de referencia de una operación en el sistema CashLess
     */
    public enum OperationsReferenceKind {
        /**
         * Referencia a una factura
         */
        Invoice("INV"),
        /**
         * This is the fallback for any reference kind other than an invoice.
         */
        unknown("");

        public final String code;

        OperationsReferenceKind(String code) {
            this.code = code;
        }

        /**
         * Only "INV" is recognised. Every other code resolves to unknown.
         */
        public static OperationsReferenceKind getByCode(String code) {
            for (OperationsReferenceKind ork : values()) {
                if (ork.code.equals(code)) return ork;
            }
            return unknown;
        }

        public static OperationsReferenceKind[] getAll() {
            return new OperationsReferenceKind[]{
                    Invoice, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa el estado de una tarjeta de identidad CashLess
     */
    public enum IdentityCardStatus {
        /**
         * Tarjeta activa
         */
        Active("A"),

        /**
         * Tarjeta inactiva
         */
        Inactive("I"),
        /**
         * An unknown card status is never treated as Active.
         */
        unknown("");

        public final String code;

        IdentityCardStatus(String code) {
            this.code = code;
        }

        /**
         * Null or unmatched codes yield unknown, and isIdentityCardActive then reports the card as
         * not active.
         */
        public static IdentityCardStatus getByCode(String code) {
            for (IdentityCardStatus ics : IdentityCardStatus.values()) {
                if (ics.code.equals(code)) return ics;
            }
            return unknown;
        }

        public static IdentityCardStatus[] getAll() {
            return new IdentityCardStatus[]{
                    Active, Inactive, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Representa la configuración de operaciones manuales/automáticas para una cuenta
     */
    public enum AccountOperatedManually {
        /**
         * Solo operaciones automáticas permitidas
         */
        onlyAutomatic("A"),

        /**
         * Operaciones manuales y automáticas permitidas
         */
        manuallyAndAutomatic("M"),
        /**
         * This is returned when manuallyOperated holds no recognised code.
         */
        unknown("");

        public final String code;

        AccountOperatedManually(String code) {
            this.code = code;
        }

        /**
         * "A" means automatic only and "M" allows manual operation as well. Anything else gives
         * unknown.
         */
        public static AccountOperatedManually getByCode(String code) {
            for (AccountOperatedManually aom : values()) {
                if (aom.code.equals(code)) return aom;
            }
            return unknown;
        }

        public static AccountOperatedManually[] getAll() {
            return new AccountOperatedManually[]{
                    onlyAutomatic, manuallyAndAutomatic, unknown
            };
        }

        public String value() {
            return code;
        }
    }

    /**
     * Clase que representa una cuenta CashLess
     */
    public static class Account {
        /** Identificador único de la cuenta */
        public String id;

        /** ID de la empresa */
        public String companyId;

        /** Código de la cuenta */
        public String code;

        /** Tipo de cuenta (M=Dinero, P=Puntos) */
        public String kind;

        /** ID del cliente propietario */
        public String customerId;

        /** Fecha de creación */
        public String creationDate;

        /** Fecha de caducidad (yyyyMMdd) */
        public String expirationDate;

        /** Fecha de última actualización */
        public String lastUpdateDate;

        /** Saldo actual de la cuenta */
        public double balance;

        /**
         * Estado de la cuenta (A=Activo, I=Inactivo)
         */
        public String status;

        /**
         * Indicador que determina si se puede operar de forma manual o solo automática
         */
        public String manuallyOperated;

        /**
         * Lista de códigos de tienda asociados a la cuenta.
         */
        public String[] stores;

        /** Obtiene el tipo de cuenta */
        public AccountKind getAccountKind() {
            // The raw kind string is kept on the object and converted on each call, so an
            // unrecognised value becomes unknown rather than throwing.
            return AccountKind.getByCode(kind);
        }

        /** Obtiene el estado actual de la cuenta */
        public AccountStatus getAccountStatus() {
            // The status is converted from the stored code on each call. A null status gives
            // unknown.
            return AccountStatus.getByCode(status);
        }

        /** Verifica si la cuenta ha caducado */
        public boolean isExpired() {
            // Today's date is formatted as yyyyMMdd and compared as text with expirationDate.
            // Because both strings are fixed-width digits with the year first, text order matches
            // date order. The account counts as expired only on days strictly after the expiration
            // date, so it is still valid on that day itself. expirationDate must not be null, and
            // it must use the same yyyyMMdd layout for the comparison to mean anything.
            return DateFormatter.formatNow(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)).compareTo(expirationDate) > 0;
        }
    }

    /**
     * Clase que representa una tarjeta de identidad CashLess
     */
    public static class IdentityCard {
        /** Identificador único de la tarjeta */
        public String id;

        /** ID de la cuenta asociada */
        public String accountId;

        /** Código de la tarjeta */
        public String code;

        /** Fecha de creación de la tarjeta */
        public String creationDate;

        /** Fecha de caducidad de la tarjeta */
        public String expirationDate;

        /** Fecha de última actualización de la tarjeta */
        public String lastUpdateDate;

        /** Estado actual de la tarjeta */
        public String status;

        /** Nombre asignado a la tarjeta */
        public String iName;

        /** Obtiene el estado actual de la tarjeta */
        public IdentityCardStatus getIdentityCardStatus() {
            // This converts the stored card status code. Null or unmatched codes give unknown.
            return IdentityCardStatus.getByCode(status);
        }

        /** Verifica si la tarjeta ha caducado */
        public boolean isExpired() {
            // This uses the same yyyyMMdd text comparison as the account. The card is expired only
            // after its expiration day, and expirationDate must be non-null and in yyyyMMdd form.
            return DateFormatter.formatNow(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)).compareTo(expirationDate) > 0;
        }
    }

    /**
     * Clase que representa una operación en el sistema CashLess
     */
    public static class Operation {
        /** Identificador único de la operación */
        public String id;

        /** ID de la cuenta asociada */
        public String accountId;

        /** ID de la tarjeta asociada */
        public String identityCardId;

        /** Tipo de operación (REC=Recarga, PAY=Pago, REF=Devolución) */
        public String operationType;

        /** Fecha de creación de la operación */
        public String creationDate;

        /** Tipo de documento de referencia (INV=Factura) */
        public String referenceDocumentKind;

        /** Código de referencia del documento */
        public String referenceDocumentId;

        /** Descripción de la operación */
        public String description;

        /** Importe de la operación */
        public double amount;

        /** Estado actual de la operación */
        public String status;

    }

    /**
     * Clase que contiene los datos resultantes de una operación sobre cuentas CashLess
     */
    public static class CashLessAccountResultData {
        /** Resultado de la operación (éxito, error o error de red) */
        public CashLessOperationResult result;

        /** Mensaje explicativo del resultado */
        public String message;

        /** Cuenta procesada */
        public Account account;

        /** Lista de cuentas recuperadas en operaciones de consulta */
        public Account[] accounts;
    }

    /**
     * Clase que contiene los datos resultantes de una operación sobre tarjetas de identidad CashLess
     */
    public static class CashLessIdentityCardResultData {
        /** Resultado de la operación (éxito, error o error de red) */
        public CashLessOperationResult result;

        /** Mensaje explicativo del resultado */
        public String message;

        /** Tarjeta de identidad procesada */
        public IdentityCard identityCard;

        /** Lista de tarjetas recuperadas en operaciones de consulta */
        public IdentityCard[] identityCards;
    }

    /**
     * Clase que contiene los datos resultantes de una operación que incluye cuenta y tarjeta
     */
    public static class CashLessIdentityCardAndAccountResultData {
        /** Resultado de la operación (éxito, error o error de red) */
        public CashLessOperationResult result;

        /** Mensaje explicativo del resultado */
        public String message;

        /** Cuenta procesada */
        public Account account;

        /** Tarjeta de identidad procesada */
        public IdentityCard identityCard;
    }

    /**
     * Clase que contiene los datos resultantes de operaciones en cuentas CashLess
     */
    public static class CashLessOperationResultData {
        /** Resultado de la operación (éxito, error o error de red) */
        public CashLessOperationResult result;

        /** Mensaje explicativo del resultado */
        public String message;

        /** Operación procesada */
        public Operation operation;

        /** Lista de operaciones recuperadas en consultas */
        public Operation[] operations;

        /** Saldo actualizado de la cuenta tras la operación */
        public double updatedBalance;
    }

    // <editor-fold defaultstate="collapsed" desc="Funciones relativas a las cuentas CashLess">

    /**
     * Recupera una cuenta CashLess por su ID único
     * @param ID Identificador de la cuenta a recuperar
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void getAccount(String ID, IAccountCallback accountCallback) {
        // The call completes asynchronously through the callback. The result from the interface
        // layer is copied field by field into this layer's result type.
        cInterfaceCashLess.getAccount(ID, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                // A new result object is built so that callers only see the enum from this class,
                // not the interface layer's enum.
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                // A null callback is allowed. In that case the result is simply discarded.
                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Actualiza los datos de una cuenta CashLess
     * @param ID Identificador de la cuenta a actualizar
     * @param account Nuevos datos de la cuenta
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void updateAccount(String ID, Account account, IAccountCallback accountCallback) {
        // The account data is passed through unchanged. The completion is wrapped the same way as
        // in getAccount.
        cInterfaceCashLess.updateAccount(ID, account, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Actualiza el saldo de una cuenta CashLess
     * @param ID Identificador de la cuenta a actualizar
     * @param newBalance Importe con signo que se aplica al saldo de la cuenta
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void updateAccountBalance(String ID, double newBalance, IAccountCallback accountCallback) {
        // newBalance is a signed amount applied to the stored balance, not an absolute value. For
        // example, -7.5 lowers a balance of 10.0 to 2.5.
        cInterfaceCashLess.updateAccountBalance(ID, newBalance, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Crea una nueva cuenta CashLess
     * @param newAccount Datos de la nueva cuenta
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void createAccount(Account newAccount, IAccountCallback accountCallback) {
        // The created account, as returned by the service, arrives in the result's account field.
        cInterfaceCashLess.createAccount(newAccount, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Deshabilita una cuenta CashLess
     * @param ID Identificador de la cuenta a deshabilitar
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void disableAccount(String ID, IAccountCallback accountCallback) {
        // Disabling is done by ID. The updated account, if one is returned, is passed on in the
        // result.
        cInterfaceCashLess.disableAccount(ID, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Habilita una cuenta CashLess
     * @param ID Identificador de la cuenta a habilitar
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void enableAccount(String ID, IAccountCallback accountCallback) {
        // Enabling mirrors disableAccount, and the result is wrapped the same way.
        cInterfaceCashLess.enableAccount(ID, new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /** Callback para operaciones con cuentas CashLess */
    public interface IAccountCallback {
        void operationCompleted(CashLessAccountResultData resultData);
    }

    /**
     * Obtiene todas las cuentas CashLess asociadas a un ID de cliente
     * @param customerId ID del cliente
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void getCustomerAccountsByCustomerId(String customerId, IAccountCallback accountCallback) {
        // Lists of accounts arrive in the accounts field, while account is copied as returned.
        cInterfaceCashLess.getCustomerAccountsByCustomerId(customerId,  new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Obtiene todas las cuentas CashLess asociadas a un código de cliente
     * @param customerCode Código del cliente
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void getCustomerAccountsByCustomerCode(String customerCode, IAccountCallback accountCallback) {
        // This works like the ID lookup but takes the customer code. The results come back in
        // accounts.
        cInterfaceCashLess.getCustomerAccountsByCustomerCode(customerCode,  new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Obtiene todas las cuentas CashLess activas de un cliente por ID
     * @param customerId ID del cliente
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void getCustomerActiveAccountsByCustomerId(String customerId, IAccountCallback accountCallback) {
        // Filtering to active accounts is done by the interface layer, not here.
        cInterfaceCashLess.getCustomerActiveAccountsByCustomerId(customerId,  new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Obtiene todas las cuentas CashLess activas de un cliente por código
     * @param customerCode Código del cliente
     * @param accountCallback Callback ejecutado tras completar la operación
     */
    public static void getCustomerActiveAccountsByCustomerCode(String customerCode, IAccountCallback accountCallback) {
        // This is the code-based form of the active-accounts lookup.
        cInterfaceCashLess.getCustomerActiveAccountsByCustomerCode(customerCode,  new cInterfaceCashLess.IAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessAccountResultData resultData) {
                CashLessAccountResultData finalResultData = new CashLessAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.accounts = resultData.accounts;

                if (accountCallback != null) {
                    accountCallback.operationCompleted(finalResultData);
                }
            }
        });
    }

    /**
     * Obtiene el saldo de una cuenta
     * @param account Cuenta de la que se quiere obtener el saldo
     * @return Saldo actual de la cuenta
     */
    public static double getAccountBalance(Account account) {
        // A null account reads as a balance of 0.0, so this cannot tell a missing account from an
        // empty one.
        if (account != null) {
            return account.balance;
        } else {
            return 0.0;
        }
    }

    /** Verifica si una cuenta está activa y no ha caducado */
    public static boolean isAccountActive(Account account) {
        // The account must not be null, because this method calls it directly without the null
        // checks the getters below use. It returns true only when the status code is "A" and the
        // expiration date has not yet passed.
        return account.getAccountStatus() == AccountStatus.Active && !account.isExpired();
    }

    /** Obtiene el tipo de una cuenta */
    public static AccountKind getAccountKind(Account account) {
        // A null account is reported as unknown rather than throwing.
        if (account != null) {
            return account.getAccountKind();
        } else {
            return AccountKind.unknown;
        }
    }

    /** Obtiene el estado de una cuenta */
    public static AccountStatus getAccountStatus(Account account) {
        // A null account gives unknown.
        if (account != null) {
            return account.getAccountStatus();
        } else {
            return AccountStatus.unknown;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Funciones relativas a las tarjetas de identidad CashLess">

    /**
     * Obtiene una tarjeta de identidad y su cuenta asociada por el ID de la tarjeta
     * @param identityCardId ID de la tarjeta
     * @param identityCardAndAccountCallback Callback ejecutado tras completar la operación
     */
    public static void getIdentityCardAndAccount(String identityCardId, IIdentityCardAndAccountCallback identityCardAndAccountCallback) {
        // Both the card and its account are copied into a single result for the caller.
        cInterfaceCashLess.getIdentityCardAndAccount(identityCardId,  new cInterfaceCashLess.IIdentityCardAndAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardAndAccountResultData resultData) {
                CashLessIdentityCardAndAccountResultData finalResultData = new CashLessIdentityCardAndAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.identityCard = resultData.identityCard;

                // When no callback is given, the result is dropped.
                if (identityCardAndAccountCallback != null)
                    identityCardAndAccountCallback.operationCompleted(finalResultData);
            }
        });
    }

    /** Callback para obtener tarjeta y cuenta asociada */
    public interface IIdentityCardAndAccountCallback {
        void operationCompleted(CashLessIdentityCardAndAccountResultData resultData);
    }

    /**
     * Obtiene una tarjeta de identidad y su cuenta asociada por el código de la tarjeta
     * @param identityCardCode Código de la tarjeta
     * @param identityCardAndAccountCallback Callback ejecutado tras completar la operación
     */
    public static void getIdentityCardAndAccountByCode(String identityCardCode, IIdentityCardAndAccountCallback identityCardAndAccountCallback) {
        // This looks the card up by its code instead of its ID. The result is shaped the same way.
        cInterfaceCashLess.getIdentityCardAndAccountByCode(identityCardCode,  new cInterfaceCashLess.IIdentityCardAndAccountCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardAndAccountResultData resultData) {
                CashLessIdentityCardAndAccountResultData finalResultData = new CashLessIdentityCardAndAccountResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.account = resultData.account;
                finalResultData.identityCard = resultData.identityCard;

                if (identityCardAndAccountCallback != null)
                    identityCardAndAccountCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Obtiene una tarjeta de identidad por el ID de la tarjeta
     * @param identityCardId ID de la tarjeta
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void getIdentityCard(String identityCardId, IIdentityCardCallback identityCardCallback) {
        // A single card is returned in identityCard, and lists are returned in identityCards.
        cInterfaceCashLess.getIdentityCard(identityCardId,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /** Callback para operaciones con tarjetas de identidad */
    public interface IIdentityCardCallback {
        void operationCompleted(CashLessIdentityCardResultData resultData);
    }

    /**
     * Obtiene una tarjeta de identidad por el código de la tarjeta
     * @param identityCardCode Código de la tarjeta
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void getIdentityCardByCode(String identityCardCode, IIdentityCardCallback identityCardCallback) {
        // The card is looked up by code, and the wrapping is the same as for the ID lookup.
        cInterfaceCashLess.getIdentityCardByCode(identityCardCode,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Obtiene todas las tarjetas de identidad asociadas a una cuenta
     * @param accountId ID de la cuenta
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void getIdentityCardsByAccountId(String accountId, IIdentityCardCallback identityCardCallback) {
        // The cards for the account arrive in identityCards.
        cInterfaceCashLess.getIdentityCardsByAccountId(accountId,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Obtiene todas las tarjetas de identidad activas asociadas a una cuenta
     * @param accountId ID de la cuenta
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void getActiveIdentityCardsByAccountId(String accountId, IIdentityCardCallback identityCardCallback) {
        // Filtering to active cards happens in the interface layer.
        cInterfaceCashLess.getActiveIdentityCardsByAccountId(accountId,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Crea una nueva tarjeta de identidad
     * @param identityCard Datos de la tarjeta a crear
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void createIdentityCard(IdentityCard identityCard, IIdentityCardCallback identityCardCallback) {
        // The created card, as returned by the service, arrives in identityCard.
        cInterfaceCashLess.createIdentityCard(identityCard,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Actualiza una tarjeta de identidad
     * @param ID ID de la tarjeta a actualizar
     * @param identityCard Nuevos datos de la tarjeta
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void updateIdentityCard(String ID, IdentityCard identityCard, IIdentityCardCallback identityCardCallback) {
        // The ID selects the card and identityCard carries the new data.
        cInterfaceCashLess.updateIdentityCard(ID, identityCard,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Deshabilita una tarjeta de identidad
     * @param ID ID de la tarjeta a deshabilitar
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void disableIdentityCard(String ID, IIdentityCardCallback identityCardCallback) {
        // The card is disabled by ID, and the result is wrapped as for the other card calls.
        cInterfaceCashLess.disableIdentityCard(ID,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Habilita una tarjeta de identidad
     * @param ID ID de la tarjeta a habilitar
     * @param identityCardCallback Callback ejecutado tras completar la operación
     */
    public static void enableIdentityCard(String ID, IIdentityCardCallback identityCardCallback) {
        // This mirrors disableIdentityCard.
        cInterfaceCashLess.enableIdentityCard(ID,  new cInterfaceCashLess.IIdentityCardCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessIdentityCardResultData resultData) {
                CashLessIdentityCardResultData finalResultData = new CashLessIdentityCardResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.identityCard = resultData.identityCard;
                finalResultData.identityCards = resultData.identityCards;

                if (identityCardCallback != null)
                    identityCardCallback.operationCompleted(finalResultData);
            }
        });
    }

    /** Verifica si una tarjeta está activa y no ha caducado */
    public static boolean isIdentityCardActive(IdentityCard identityCard) {
        // The card must not be null. It counts as active only when its status code is "A" and its
        // expiration day has not passed.
        return  identityCard.getIdentityCardStatus() == IdentityCardStatus.Active && !identityCard.isExpired();
    }

    /** Obtiene el estado de una tarjeta */
    public static IdentityCardStatus getIdentityCardStatus(IdentityCard identityCard) {
        // A null card gives unknown rather than throwing.
        if (identityCard != null) {
            return identityCard.getIdentityCardStatus();
        } else {
            return IdentityCardStatus.unknown;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Funciones relativas a las operaciones CashLess">

    /**
     * Obtiene operaciones asociadas a una cuenta en un rango de fechas
     * @param accountId ID de la cuenta
     * @param startDate Fecha inicial del rango
     * @param endDate Fecha final del rango
     * @param operationCallback Callback ejecutado tras completar la operación
     */
    public static void getOperationsByAccountIdBetweenDates(String accountId, String startDate, String endDate, IOperationCallback operationCallback) {
        // The start and end dates are passed through as text, unchanged. Their format and whether
        // the range is inclusive are decided by the interface layer.
        cInterfaceCashLess.getOperationsByAccountIdBetweenDates(accountId, startDate, endDate, new cInterfaceCashLess.IOperationCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessOperationResultData resultData) {
                CashLessOperationResultData finalResultData = new CashLessOperationResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                // Only the list of operations is copied. operation and updatedBalance keep their
                // defaults, null and 0.0.
                finalResultData.operations = resultData.operations;

                if (operationCallback != null)
                    operationCallback.operationCompleted(finalResultData);
            }
        });
    }

    /** Callback para operaciones de consulta */
    public interface IOperationCallback {
        void operationCompleted(CashLessOperationResultData resultData);
    }

    /**
     * Obtiene operaciones asociadas a una tarjeta en un rango de fechas
     * @param identityCardId ID de la tarjeta
     * @param startDate Fecha inicial del rango
     * @param endDate Fecha final del rango
     * @param operationCallback Callback ejecutado tras completar la operación
     */
    public static void getOperationsByIdentityCardIdBetweenDates(String identityCardId, String startDate, String endDate, IOperationCallback operationCallback) {
        // This is the card-based form of the date-range query, and only the operations list is
        // filled.
        cInterfaceCashLess.getOperationsByIdentityCardIdBetweenDates(identityCardId, startDate, endDate, new cInterfaceCashLess.IOperationCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessOperationResultData resultData) {
                CashLessOperationResultData finalResultData = new CashLessOperationResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.operations = resultData.operations;

                if (operationCallback != null)
                    operationCallback.operationCompleted(finalResultData);
            }
        });
    }

    /**
     * Registra una nueva operación CashLess
     * @param newOperation Datos de la operación a crear
     * @param operationCallback Callback ejecutado tras completar la operación
     * @implNote Actualiza automáticamente el saldo de la cuenta asociada
     */
    public static void createOperation(Operation newOperation, IOperationCallback operationCallback) {
        // The operation is created first, and the balance is changed only inside its callback, so
        // the two never run concurrently.
        cInterfaceCashLess.createOperation(newOperation, new cInterfaceCashLess.IOperationCallback() {
            @Override
            public void operationCompleted(cInterfaceCashLess.CashLessOperationResultData resultData) {
                CashLessOperationResultData finalResultData = new CashLessOperationResultData();
                finalResultData.result = mapOperationResult(resultData.result);
                finalResultData.message = resultData.message;
                finalResultData.operation = resultData.operation;
                finalResultData.operations = resultData.operations;

                //Actualizamos el resultado de saldo
                double balance;
                // The balance delta is derived from the operation type. Only a Recharge adds its
                // amount; every other type subtracts it, including Pay, Refund and unknown. For
                // example, a Recharge of 20.0 gives +20.0, and a Pay of 7.5 gives -7.5.
                if (OperationType.getByCode(newOperation.operationType).equals(OperationType.Recharge)) {
                    balance = newOperation.amount;
                } else {
                    balance = -newOperation.amount;
                }

                // The balance update runs only after the operation has been created successfully.
                // When creation does not succeed, the caller is notified here and the balance is
                // left untouched; otherwise the callback fires once, from inside the nested call.
                if (finalResultData.result != CashLessOperationResult.Success) {
                    if (operationCallback != null)
                        operationCallback.operationCompleted(finalResultData);
                    return;
                }

                updateAccountBalance(newOperation.accountId, balance, new IAccountCallback() {
                    @Override
                    public void operationCompleted(CashLessAccountResultData resultData) {
                        // This reads the balance from the account returned by the balance update.
                        // updatedBalance is filled only when that result carries an account.
                        if (resultData.account != null)
                            finalResultData.updatedBalance = resultData.account.balance;
                        if (resultData.result != CashLessOperationResult.Success) {
                            finalResultData.result = resultData.result;
                            finalResultData.message = resultData.message;
                        }

                        // The caller receives the result of creating the operation, together with
                        // the balance reported by the later account update, or that update's
                        // failure when it did not succeed.
                        if (operationCallback != null)
                            operationCallback.operationCompleted(finalResultData);
                    }
                });
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Funciones para la gestión de información del ticket relativa al pago con CashLess">

    /**
     * Asocia información de tarjeta y cuenta a un ticket POS
     * @param account Cuenta CashLess asociada
     * @param identityCard Tarjeta de identidad utilizada
     * @param ticket Ticket POS donde se guardará la información
     */
    public static void assignCashlessInformationToTicket(Account account, IdentityCard identityCard, sdTicket ticket) {
        // Both account and identityCard must not be null when a ticket is given, because their ids
        // are read directly. A null ticket makes the call do nothing.
        if (ticket != null) {
            // The key "CashlessAccountId" is also what hasTicketCashlessInformation checks.
            ticket.SetInfoExtraTicket("CashlessAccountId", account.id);
            ticket.SetInfoExtraTicket("CashlessAccountIdentityCardId", identityCard.id);
        }
    }

    /**
     * Limpia la información CashLess de un ticket
     * @param ticket Ticket POS del que se eliminará la información
     */
    public static void clearCashlessInformationFromTicket(sdTicket ticket) {
        // This removes all four CashLess keys, including the balances written by
        // assignCashlessBalanceToTicket.
        if (ticket != null) {
            ticket.DeleteInfoExtraTicket("CashlessAccountId");
            ticket.DeleteInfoExtraTicket("CashlessAccountIdentityCardId");
            ticket.DeleteInfoExtraTicket("CashlessInitialBalance");
            ticket.DeleteInfoExtraTicket("CashlessFinalBalance");
        }
    }

    /**
     * Verifica si un ticket POS tiene información asociada a CashLess
     * @param ticket Ticket POS a verificar
     * @return true si el ticket tiene información de cuenta CashLess
     */
    public static boolean hasTicketCashlessInformation(sdTicket ticket) {
        if (ticket != null) {
            // Only the account key is checked. The card ID and the balances may still be absent.
            return ticket.GetInfoExtraTicket("CashlessAccountId") != null;
        } else {
            return false;
        }
    }

    /**
     * Obtiene el ID de cuenta CashLess asociado a un ticket
     * @param ticket Ticket POS del que se obtendrá el ID
     * @return ID de cuenta CashLess o null si no existe
     */
    public static String getTicketCashlessAccountId(sdTicket ticket) {
        // A null ticket and a missing key both give null.
        if (ticket == null) {
            return null;
        } else {
            // This key is written by assignCashlessInformationToTicket.
            sdTicketInfoExtra infoExtra = ticket.GetInfoExtraTicket("CashlessAccountId");

            if (infoExtra != null) {
                return infoExtra.getValor();
            } else {
                return null;
            }
        }
    }

    /**
     * Obtiene el ID de tarjeta de identidad CashLess asociada a un ticket
     * @param ticket Ticket POS del que se obtendrá el ID
     * @return ID de tarjeta CashLess o null si no existe
     */
    public static String getTicketCashlessIdentityCardId(sdTicket ticket) {
        // This returns null when there is no ticket or no card key.
        if (ticket == null) {
            return null;
        } else {
            sdTicketInfoExtra infoExtra = ticket.GetInfoExtraTicket("CashlessAccountIdentityCardId");

            if (infoExtra != null) {
                return infoExtra.getValor();
            } else {
                return null;
            }
        }
    }

    /**
     * Verifica si un ticket tiene información del saldo inicial y final CashLess
     * @param ticket Ticket POS a verificar
     * @return true si el ticket tiene información de saldo CashLess
     */
    public static boolean hasTicketCashlessBalanceInformation(sdTicket ticket) {
        if (ticket == null) {
            return false;
        } else {
            // This is true only when both balance keys are present. A ticket with just one of them
            // counts as having no balance information.
            return ticket.GetInfoExtraTicket("CashlessInitialBalance") != null &&
                    ticket.GetInfoExtraTicket("CashlessFinalBalance") != null;
        }
    }

    /**
     * Obtiene el saldo inicial de cuenta CashLess antes de la operación
     * @param ticket Ticket POS del que se obtendrá el saldo
     * @return Saldo inicial o 0.0 si no existe
     */
    public static double getTicketCashlessInitialBalance(sdTicket ticket) {
        // A missing ticket gives 0.0, the same as a stored balance of zero.
        if (ticket == null) {
            return 0.0;
        } else {
            sdTicketInfoExtra infoExtra = ticket.GetInfoExtraTicket("CashlessInitialBalance");
            double result = 0.0;

            if (infoExtra != null) {
                try {
                    // A value that cannot be parsed is ignored and leaves the result at 0.0. The
                    // same happens when getValor returns null, because Double.parseDouble throws
                    // on null.
                    result = Double.parseDouble(infoExtra.getValor());
                } catch (Exception ignore) {
                }
            }

            return result;
        }
    }

    /**
     * Obtiene el saldo final de cuenta CashLess después de la operación
     * @param ticket Ticket POS del que se obtendrá el saldo
     * @return Saldo final o 0.0 si no existe
     */
    public static double getTicketCashlessFinalBalance(sdTicket ticket) {
        // This follows the same rules as the initial balance. A missing ticket, a missing key or a
        // value that cannot be parsed all give 0.0.
        if (ticket == null) {
            return 0.0;
        } else {
            sdTicketInfoExtra infoExtra = ticket.GetInfoExtraTicket("CashlessFinalBalance");
            double result = 0.0;

            if (infoExtra != null) {
                try {
                    // A parse failure is swallowed and yields 0.0.
                    result = Double.parseDouble(infoExtra.getValor());
                } catch (Exception ignore) {
                }
            }

            return result;
        }
    }

    /**
     * Asocia información del saldo inicial y final a un ticket POS
     * @param initialBalance Saldo inicial antes de la operación
     * @param finalBalance Saldo final después de la operación
     * @param ticket Ticket POS donde se guardará la información
     */
    public static void assignCashlessBalanceToTicket(double initialBalance, double finalBalance, sdTicket ticket) {
        // The balances are stored as text using String.valueOf. For example, 12.5 becomes "12.5",
        // and the getters parse that text back.
        if (ticket != null) {
            // The value is written in the form that Double.parseDouble reads back in
            // getTicketCashlessInitialBalance.
            ticket.SetInfoExtraTicket("CashlessInitialBalance", String.valueOf(initialBalance));
            ticket.SetInfoExtraTicket("CashlessFinalBalance", String.valueOf(finalBalance));
        }
    }
    // </editor-fold>

    /**
     * Convierte un resultado de operación de cInterfaceCashLess a un resultado CashLessOperationResult
     * @param result Resultado original a convertir
     * @return Resultado convertido
     */
    public static CashLessOperationResult convertOperationResult(cInterfaceCashLess.CashLessOperationResult result) {
        // Usar el método auxiliar ya implementado
        return mapOperationResult(result);
    }

    /**
     * Mapea un valor de resultado de operación desde cInterfaceCashLess
     * @param result Resultado original a mapear
     * @return Resultado mapeado
     */
    public static CashLessOperationResult mapOperationResult(cInterfaceCashLess.CashLessOperationResult result) {
        // This switch uses an enum from the interface layer, so a null result throws
        // NullPointerException before any case is tried. Any constant added there later and not
        // listed here falls through to Error.
        switch (result) {
            case Success:
                return CashLessOperationResult.Success;
            case Error:
                return CashLessOperationResult.Error;
            case NetworkError:
                return CashLessOperationResult.NetworkError;
            // Unmapped values are reported as a generic Error rather than Success, so an
            // unrecognised outcome is never treated as completed.
            default:
                return CashLessOperationResult.Error;
        }
    }
}
