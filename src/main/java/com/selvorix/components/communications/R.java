package com.selvorix.components.communications;

public final class R {
    public static final class drawable {
        private drawable() {
        }

        public static final int ic_factorypay_notification = 2131235533;
        public static final int ic_queue_service = 2131235747;
        public static final int ic_queue_service_filled = 2131235748;
    }

    public static final class string {
        private string() {
        }

        public static final int CLOUD_REQUEST_USER_NOT_IDENTIFIED = 2131952251;
        public static final int app_name = 2131957221;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2132148231;
    }
}
