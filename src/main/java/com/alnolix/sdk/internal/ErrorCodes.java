package com.alnolix.sdk.internal;

/**
 * Negative result codes reported by the services; values are grouped by range, for example
 * -1000xxx, -3000xxx and -9xxxxxx.
 */
@SuppressWarnings("unused")
public final class ErrorCodes {
    /**
     * Protocol and link level errors start at -1000001.
     */
    public static final int ERR_TIME_OUT = -1000001; /* < Time out error */
    public static final int ERR_UNKNOWN_MESSAGE = -1000003; /*
                                                             * < Unknown message
                                                             */
    public static final int ERR_LINK_BUSY = -1000004; /* < Link busy error */

    public static final int ERR_NOT_RESERVED = -1000005; /* < No reserved */
    public static final int ERR_RESERVED = -1000006; /* < Already reserved */
    public static final int ERR_FAST_EXIT = -1000007; /* < fast exit */
    /**
     * Values in the -3000xxx range are kept apart from the -1000xxx link codes.
     */
    public static final int ERR_ENXIO = -3000006; /* < no active peer */
    public static final int ERR_OPERATION_ALREADY_IN_PROGRESS = -3000114; /*
                                                                           * <
                                                                           * operation
                                                                           * already
                                                                           * in
                                                                           * progress
                                                                           */
    public static final int ERR_RESOURCE_BUSY = -3000016; /* < device busy */
    /**
     * From -1000100 upward the codes are in general operation and configuration failures.
     */
    public static final int ERR_FAILED = -1000100; /* < failed */
    public static final int ERR_LINK_BROKEN = -1000102; /*
                                                         * < link auto broken
                                                         */
    public static final int ERR_LINK_FAILED = -1000103; /* < link failed */
    /**
     * Carries no description; only the name indicates its meaning.
     */
    public static final int ERR_BAD_NAME = -1000114;
    public static final int ERR_BAD_ALIAS = -1000115;
    public static final int ERR_FULL_BUFFER = -1000116; /* < full network buffer */
    public static final int ERR_REQUEST_TIME_OUT = -1000117;
    public static final int ERR_RESPONSE_TIME_OUT = -1000118;
    public static final int ERR_DECODING_FAILED = -1000119; /* < decoding error */
    public static final int ERR_ENCODING_FAILED = -1000120; /* < encoding error */
    public static final int ERR_READ_FAILED = -1000121; /* < failed on serial read */
    public static final int ERR_WRITE_FAILED = -1000122; /* < failed on serial write */
    public static final int ERR_CLOSE_FAILED = -1000123; /* < failed on serial close */
    /**
     * The spelling of this constant name is part of the public API; renaming it breaks callers.
     */
    public static final int ERR_IMBRICATED_DISPATH = -1000124; /*
                                                                * < imbricated
                                                                * service
                                                                * dispatch
                                                                */
    public static final int ERR_OPERATION_FAILED = -1000125; /* < operation failed */
    public static final int ERR_CREDENTIALS = -1000126; /*
                                                         * < shared credentials
                                                         * not found
                                                         */
    public static final int ERR_GRANT_REJECTED = -1000127; /*
                                                            * < grant received
                                                            * but rejected
                                                            */
    public static final int ERR_CONFIG_UNUSED = -1000128; /*
                                                           * < VARIOUS,
                                                           * application is not
                                                           * a configuration
                                                           * provider
                                                           */
    public static final int ERR_CONFIG_FAILED = -1000129; /* < VARIOUS, post configuration failed */
    public static final int ERR_CONFIG_PROTECTED = -1000130; /*
                                                              * < VARIOUS,
                                                              * configuration
                                                              * protected by
                                                              * peripheral owner
                                                              */
    public static final int ERR_NOT_RESERVABLE = -1000131; /*
                                                            * < VARIOUS,
                                                            * peripheral not
                                                            * reservable
                                                            */
    public static final int ERR_SUSPEND = -1000132; /* < VARIOUS, suspended activation */
    /**
     * BADCFG codes differ by which configuration layer denied the change.
     */
    public static final int ERR_FACTORY_CONFIG = -1000133; /* < BADCFG, factory configuration denied */
    public static final int ERR_CUSTOM_CONFIG = -1000134; /* < BADCFG, custom configuration denied */
    public static final int ERR_LIVE_CONFIG = -1000135; /* < BADCFG, live configuration denied */
    public static final int ERR_WORKING_CONFIG = -1000136; /*
                                                            * < BADCFG, working
                                                            * configuration
                                                            * denied
                                                            */
    public static final int ERR_BAD_SERVICE_CLASS = -1000137; /*
                                                               * < CLISRV,
                                                               * incompatible
                                                               * service class
                                                               */
    public static final int ERR_NOT_AVAILABLE = -1000138; /* < CLISRV, no service available */
    /**
     * -1000139 is skipped, so the codes are not contiguous and cannot be checked as a range.
     */
    public static final int ERR_WAIT_RESULT = -1000140; /* < CLISRV, unavailable dispatch */
    public static final int ERR_ACCESS_API_REFUSED = -1000141; /* < access rejected by user */
    public static final int ERR_ACCESS_API_EXPIRED = -1000142; /* < access request timeout */
    public static final int ERR_FORMAT_TOKEN = -1000143; /* < invalid token format */
    public static final int ERR_BAD_SIGNATURE_TOKEN = -1000144; /* < invalid token signature */
    /**
     * Declared out of numeric order; its value lies between ERR_FAILED and ERR_LINK_BROKEN.
     */
    public static final int ERR_ACCESS_DENIED = -1000101; /* < Access denied */

    /**
     * Codes in the -9000xxx range relate to the API server, API key and device registration.
     */
    public static final int ERR_UNKNOWN_API_SERVER = -9000000; /*
                                                                * < Unknown API
                                                                * Server
                                                                */
    public static final int ERR_WRONG_API_KEY = -9000002; /*
                                                           * < The API KEY is
                                                           * wrong. Check your API
                                                           * Key
                                                           */
    public static final int ERR_DEVICE_NOT_REGISTERED = -9000003; /*
                                                                   * < The Device
                                                                   * of this
                                                                   * Account is
                                                                   * not
                                                                   * registered
                                                                   */
    public static final int ERR_SERVER_TOKEN_UNREACHABLE = -9000001;

    /**
     * Token conflicts use -9001000, apart from the server codes.
     */
    public static final int ERR_TOKEN_CONFLICT = -9001000; /*
                                                            * < Another
                                                            * application has
                                                            * taken the token
                                                            */

    public static final int ERR_DEVICE_COMMUNICATION = -9100000; /*
                                                                  * < Cannot
                                                                  * communicate
                                                                  * with Product
                                                                  * Device .
                                                                  * Retry
                                                                  * maybe needed
                                                                  */
    public static final int ERR_SERVICE_UNAVAILABLE = -9100100; /*
                                                                 * < that service
                                                                 * is
                                                                 * currently
                                                                 * unavailable .
                                                                 * Retry maybe
                                                                 * needed
                                                                 */

    private ErrorCodes() {
    }
}
