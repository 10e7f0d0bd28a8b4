/*
 * Exposes miscellaneous device operations, such as lock screen credentials, file copy, log
 * collection and log saver limits, an attestation key, a startup app and a data transmission
 * check. Every public method forwards its arguments to a private native method of the osapi
 * library and returns that result unchanged. One instance is created lazily through a holder
 * class, and the static initializer loads the library before any native call can run. There is no
 * Java-side state or validation, so null or malformed arguments reach native code as given.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.IMiscControl;

public class TelpoMiscControl implements IMiscControl {
    public static final String TAG = TelpoMiscControl.class.getSimpleName();
    private TelpoMiscControl() {
    }

    /**
     * Returns the one shared instance; the holder class is initialized only on the first call, so
     * construction is lazy and thread-safe under JVM class-initialization rules.
     */
    public static TelpoMiscControl getInstance() {
        return TelpoMiscControl.InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final TelpoMiscControl INSTANCE = new TelpoMiscControl();

        private static TelpoMiscControl getInstance() {
            return INSTANCE;
        }
    }

    static {
        // Runs once when the class is initialized, before getInstance can return; if the library
        // is absent, initialization fails with UnsatisfiedLinkError and no method here is usable.
        System.loadLibrary("osapi");
    }
    @Override
    public int clearLockScreenPassword() {
        return this.clear_lock_screen_password();
    }
    private native int clear_lock_screen_password();

    @Override
    public int setLockScreenPassword(String password) {
        return this.set_lock_screen_password(password);
    }
    private native int set_lock_screen_password(String password);

    @Override
    public int setLockScreenPin(String pin) {
        return this.set_lock_screen_pin(pin);
    }
    private native int set_lock_screen_pin(String pin);

    @Override
    public int copyFile(String sourcePath, String destPath) {
        return this.copy_file(sourcePath, destPath);
    }
    private native int copy_file(String sourcePath, String destPath);

    @Override
    public String startLogCollect(int type) {
        return this.log_collect_start(type);
    }
    private native String log_collect_start(int type);

    @Override
    public int stopLogCollect() {
        return this.log_collect_stop();
    }
    private native int log_collect_stop();

    /**
     * The file-count limit, and the size limit below, are passed as Strings with no parsing or
     * range check in Java.
     */
    @Override
    public int setLogSaverFilesMaxNumber(String filesNum) {
        return this.set_log_saver_files_max_number(filesNum);
    }
    private native int set_log_saver_files_max_number(String filesNum);

    @Override
    public int setLogSaverFileMaxSize(String maxSize) {
        return this.set_log_saver_file_max_size(maxSize);
    }
    private native int set_log_saver_file_max_size(String maxSize);

    @Override
    public int setLogSaverRunEnable(int enable) {
        return this.set_log_saver_run_enable(enable);
    }
    private native int set_log_saver_run_enable(int enable);

    @Override
    public String getLogSaverRunEnable() {
        return this.get_log_saver_run_enable();
    }
    private native String get_log_saver_run_enable();

    @Override
    public int setAttestationKey(String key) {
        return this.attestation_key_set(key);
    }
    private native int attestation_key_set(String key);

    @Override
    public String getAttestationKey() {
        return this.attestation_key_get();
    }
    private native String attestation_key_get();

    @Override
    public int setStartupApp(String packageName) {
        return this.set_startup_app(packageName);
    }
    private native int set_startup_app(String packageName);

    @Override
    public int dataTransmissionCheck() {
        return this.data_transmission_check();
    }
    private native int data_transmission_check();

    @Override
    public int setPrintDataLogEnable(int enable) {
        return this.set_print_data_log_enable(enable);
    }
    private native int set_print_data_log_enable(int enable);
}
