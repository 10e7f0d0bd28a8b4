package com.pelribex.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * 프린터 라이브러리 최상위 클래스입니다.
 */
public final class Printer {
    /**
     * The class name serves as the log tag for the debug output below.
     */
    public static final String TAG = Printer.class.getName();

    public ServiceManager serviceManager;

    public final int deviceHashCode;

    public String deviceName;
    public String model;
    public String modelSimpleName;

    public int deviceType;
    public Object deviceContext;

    public Context context;
    public Handler handler;

    public boolean initialized = false;

    /**
     * 프린터 객체를 생성합니다.
     * @param context             Context
     * @param handler             결과 메시지를 받을 핸들러
     * @param handlerLooper       서비스에 사용할 루퍼
     */
    public Printer(Context context, Handler handler, Looper handlerLooper) {
        this.context = context;
        this.handler = handler;

        // Taken once and kept final, so every result message from this instance carries the same
        // hash code for the listener to match.
        deviceHashCode = hashCode();
        deviceType = 0;
        deviceName = "Unknown";
        model = "Unknown";
        modelSimpleName = "Unknown";
        deviceContext = null;

        // The service manager gets the same hash code, context, handler and looper, so its
        // messages can be told apart from those of other Printer objects.
        serviceManager = new ServiceManager(deviceHashCode, this.context, this.handler, handlerLooper);
    }

    /**
     * 프린터와 연결 관리, 상태 모니터링 등 서비스의 기본 환경을 초기화 합니다.
     */
    public void initialize() {
        serviceManager.sendInitialization();
    }

    /**
     * The service manager is set to null, so this instance must not be used again after shutDown.
     */
    public void shutDown() {
        serviceManager.shutDown();
        serviceManager = null;
        deviceContext = null;
        deviceType = 0;
        deviceName = "Unknown";
        model = "Unknown";
        modelSimpleName = "Unknown";
    }

    /**
     * 디바이스 정보에 따라 블루투스, USB 또는 시리얼 포트로 프린터에 연결합니다.
     * @param device 연결할 프린터 디바이스
     */
    public void connect(PrinterDevice device) {
        // Device fields are copied before dispatch. The connect methods below then overwrite
        // deviceName with the transport's own identifier.
        deviceType = device.getDeviceType();
        deviceName = device.getDeviceName();
        model = device.getModel();
        modelSimpleName = device.getModelSimpleName();

        // The model name is passed on first, so the service sees it before the connection starts.
        serviceManager.setPrinterModelName(model);

        // Type codes: 1 is Bluetooth, 4 is USB and 8 is serial. Any other value only records the
        // fields and opens no connection.
        switch (deviceType) {
            case 1:
                connectBluetoothOption((BluetoothDevice) device.getDeviceContext(), false);
                break;
            case 4:
                connectUsb((UsbDevice) device.getDeviceContext());
                break;
            case 8:
                connectSerialPort((SerialPortDevice) device.getDeviceContext());
                break;
            default:
                break;
        }
    }

    public final void connectBluetooth(BluetoothDevice bluetoothDevice) {
        // Uses an insecure Bluetooth connection by default, the same as connect().
        connectBluetoothOption(bluetoothDevice, false);
    }

    public final void connectBluetoothOption(BluetoothDevice bluetoothDevice, boolean secure) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Bluetooth : " + bluetoothDevice.getName() + " / " + bluetoothDevice.getAddress());

        deviceType = 1;
        // For Bluetooth the device name becomes the address, so result messages carry the address
        // and not the friendly name.
        deviceName = bluetoothDevice.getAddress();
        deviceContext = bluetoothDevice;

        serviceManager.connect(bluetoothDevice, secure);
    }

    public final void connectSerialPort(SerialPortDevice serialPortDevice) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Serial Port : " + serialPortDevice);

        deviceType = 8;
        deviceName = serialPortDevice.getDeviceName();
        deviceContext = serialPortDevice;

        serviceManager.connect(serialPortDevice);
    }

    public final void connectUsb(UsbDevice usbDevice) {
        if (BuildConfig.DEBUG) Log.d(TAG, "USB : " + usbDevice);

        deviceType = 4;
        deviceName = usbDevice.getDeviceName();
        deviceContext = usbDevice;

        serviceManager.connect(usbDevice);
    }

    /**
     * 디바이스와의 연결을 해제 합니다.
     */
    public void disconnect() {
        // The service is notified first, then the fields go back to their "Unknown" defaults.
        // deviceContext is left as it was.
        serviceManager.disconnect();

        deviceType = 0;
        deviceName = "Unknown";
        model = "Unknown";
        modelSimpleName = "Unknown";
    }

    // << 프린터 공통 함수 >>
    /**
     * 프린터에 데이터를 직접 전송합니다.
     * <p/>프린터에 기본 명령어 이외의 명령어를 보내야 하는 경우 사용합니다.
     * @param binaryData 전송할 데이터
     * @return int 결과코드
     */
    public int executeDirectIO(byte[] binaryData) {
        // Null or empty data returns 3 without sending anything.
        if (binaryData == null || binaryData.length == 0) return 3;
        if (BuildConfig.DEBUG) Log.d(TAG, "Direct IO = " + binaryData);

        // Raw bytes go through the command path (code 9), not sendData, so the service handles
        // them like its other requests.
        serviceManager.handleCommand(9, 0, binaryData);

        return 0;
    }

    /**
     * 프린터의 상태를 자동으로 통보받을지 설정합니다.
     * @param sBack 상태 자동 통보 on / off
     * @return int 결과코드
     */
    public int setAutoStatusBack(boolean sBack) {
        // The on/off flag is sent as arg 1 or 0.
        serviceManager.handleCommand(7, sBack ? 1 : 0, null);
        return 0;
    }

    /**
     * 프린터가 사용할 문자셋을 설정합니다.
     * @param charSet 문자셋
     * @return int 결과코드
     */
    public int setSingleByteFont(int charSet) {
        serviceManager.handleCommand(10, charSet, null);

        return 0;
    }

    /**
     * 프린터가 사용하는 코드 페이지를 요청합니다.
     */
    public void getCodePage() {
        serviceManager.handleCommand(8, 0, null);
    }

    /**
     * 프린터 아이디를 요청합니다.
     * @param id 아이디 종류
     */
    public void getPrinterId(int id) {
        serviceManager.handleCommand(6, id, null);
    }

    /**
     * 프린터 상태 정보를 요청합니다.
     */
    public void getStatus() {
        serviceManager.handleCommand(3, 0, null);
    }

    // << NV 이미지 관련 함수 >>
    /**
     * 프린터의 FLASH 메모리에 들어 있는 NV 이미지의 키코드를 요청합니다.
     */
    public void getNVImageKeyCodes() {
        serviceManager.handleCommand(18, 0, null);
    }

    /**
     * 프린터의 FLASH 메모리에 들어 있는 NV 이미지를 번호별로 삭제합니다.
     * @param keyCodeNo 삭제할 NV 이미지의 번호
     */
    public int removeNVImage(int keyCodeNo) {
        // Each model has its own command bytes. A null result means the model lacks this command:
        // the handler gets message 132 with the hash code and device name, and the method returns
        // 2.
        byte[] command = Builder.build(modelSimpleName, "NV_IMAGE_REMOVAL");

        if (command == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        // Two extra bytes hold the key code after the command prefix.
        ByteBuffer sb = ByteBuffer.allocate(command.length + 2);
        sb.put(command);

        // 키코드를 두 자리 ASCII 숫자로 전송
        sb.put((byte)((keyCodeNo / 10) + 48));
        // Only the tens and units digits are encoded. For example, key 7 becomes '0','7' and key
        // 42 becomes '4','2'.
        sb.put((byte)((keyCodeNo % 10) + 48));

        // Removal goes through command code 20, the same code removeAllNVImage uses.
        serviceManager.handleCommand(20, 0, sb.array());

        return 0;
    }

    /**
     * 프린터의 FLASH 메모리에 들어 있는 NV 이미지를 모두 삭제합니다.
     */
    public int removeAllNVImage() {
        byte[] command = Builder.build(modelSimpleName, "NV_IMAGE_ALL_REMOVAL");

        if (command == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        serviceManager.handleCommand(20, 0, command);

        return 0;
    }

    /**
     * 등록된 NV 이미지를 인쇄합니다.
     * @param keyCodeNo 등록 번호
     */
    public int printNVImage(int keyCodeNo) {
        byte[] command = Builder.build(modelSimpleName, "NV_IMAGE_PRINT");
        // Printing needs both the prefix and the footer. If either is missing, the whole request
        // is refused.
        byte[] commandFooter = Builder.build(modelSimpleName, "NV_IMAGE_PRINT_FOOTER");

        if (command == null || commandFooter == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        // The layout is prefix, two ASCII key digits, then footer. For example, key 5 gives prefix
        // + '0','5' + footer.
        ByteBuffer sb = ByteBuffer.allocate(command.length + 2 + commandFooter.length);
        sb.put(command);

        // NV Image Key Code
        sb.put((byte)((keyCodeNo / 10) + 48));
        sb.put((byte)((keyCodeNo % 10) + 48));

        sb.put(commandFooter);

        // Unlike removal, printing is sent as plain data and not through handleCommand.
        serviceManager.sendData(sb.array());

        return 0;
    }

    // << 1D Barcode 인쇄 >>
    /**
     * 1차원 바코드를 인쇄합니다.
     * @param barCodeData     바코드에 인쇄할 문자열
     * @param barCodeType     바코드 종류
     * @param barCodeHeight   바코드 높이
     * @param barCodeWidth    바코드 폭
     * @param HRIAllignment   아래 글자 정렬
     * @param HRIFontType     아래 글자 형식
     * @return 결과코드
     */
    public int print1dBarCode(String barCodeData, int barCodeType, int barCodeHeight, int barCodeWidth,
                              int HRIAllignment, int HRIFontType) {
        // Empty or null data returns 3 before any command is built.
        if (barCodeData == null || barCodeData.length() == 0) return 3;

        // The string is encoded with the platform default charset.
        byte[] output = BarCodeManager.make1DBarCode(modelSimpleName, barCodeData.getBytes(), barCodeType, barCodeHeight, barCodeWidth, HRIAllignment, HRIFontType);

        // A null result (bad parameters or an unsupported type) sends message 128 and returns 3.
        if (output == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(128, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 3;
        }

        ByteBuffer sb = ByteBuffer.allocate(output.length);
        sb.put(output);

        serviceManager.sendData(sb.array());

        return 0;
    }

    // << 2D Barcode 인쇄 >>
    /**
     * QR 코드를 인쇄합니다.
     * @param qrCodeData qr 코드에 인쇄할 문자열
     * @param alignment  정렬 방향
     * @param leftSize   qr 코드 설정값
     * @param rightSize  qr 코드 설정값
     * @param format     qr 코드 형식
     * @param errorLevel qr 코드 에러 레벨
     * @return int 결과 코드
     */
    public int printQrCode(String qrCodeData, int alignment, int leftSize, int rightSize, int format, int errorLevel) {
        if (qrCodeData == null || qrCodeData.length() == 0) return 3;
        // Models without QR support get message 132 and return 2 before any bytes are built.
        if (!BarCodeManager.QRCodeIsSupported(modelSimpleName)) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        byte[] align = Builder.buildAlignment(modelSimpleName, alignment);

        // The alignment bytes go in front of the QR data in the same transfer.
        ByteBuffer sb = ByteBuffer.allocate(align != null ? align.length : 0);

        if (align != null) sb.put(align);

        byte[] output = BarCodeManager.makeQRCode(modelSimpleName, qrCodeData.getBytes(), leftSize, rightSize, format, errorLevel);

        if (output == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(128, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 3;
        }

        // The final buffer is alignment followed by the QR command bytes.
        ByteBuffer qrBuff = ByteBuffer.allocate(sb.array().length + output.length);

        qrBuff.put(sb.array());
        qrBuff.put(output);

        serviceManager.sendData(qrBuff.array());

        // The overflow flag is checked after sending. If it is set, the handler gets message 128,
        // yet the method still returns 0.
        if (BarCodeManager.isOverFlow()) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(128, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        return 0;
    }

    /**
     * QR 코드를 에러 레벨 0으로 인쇄합니다.
     * @param qrCodeData qr 코드에 인쇄할 문자열
     * @param alignment  정렬 방향
     * @param leftSize   qr 코드 설정값
     * @param rightSize  qr 코드 설정값
     * @param format     qr 코드 형식
     * @return int 결과 코드
     */
    public int printQrCode(String qrCodeData, int alignment, int leftSize, int rightSize, int format) {
        // Same empty check as the full overload. Error level 0 is filled in.
        if (qrCodeData == null || qrCodeData.length() == 0) return 3;

        return printQrCode(qrCodeData, alignment, leftSize, rightSize, format, 0);
    }

    /**
     * QR 코드를 기본 형식(48)과 에러 레벨 0으로 인쇄합니다.
     * @param qrCodeData qr 코드에 인쇄할 문자열
     * @param alignment  정렬 방향
     * @param leftSize   qr 코드 설정값
     * @param rightSize  qr 코드 설정값
     * @return int 결과 코드
     */
    public int printQrCode(String qrCodeData, int alignment, int leftSize, int rightSize) {
        if (qrCodeData == null || qrCodeData.length() == 0) return 3;

        // Format 48 and error level 0 are the defaults here.
        return printQrCode(qrCodeData, alignment, leftSize, rightSize, 48, 0);
    }

    /**
     * Pdf417 코드를 인쇄합니다.
     * @param pdf417CodeData pdf417 코드에 인쇄할 문자열
     * @param alignment      정렬 방향
     * @param limitRow       pdf417 제한 줄 수
     * @param limitColumn    pdf417 제한 열 수
     * @return int 결과 코드
     */
    public int printPdf417(String pdf417CodeData, int alignment, int limitRow, int limitColumn) {
        if (pdf417CodeData == null || pdf417CodeData.length() == 0) return 3;
        // Support is checked before building, just as for QR codes.
        if (!BarCodeManager.PDF417IsSupported(modelSimpleName)) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        byte[] output = BarCodeManager.makePDF417(modelSimpleName, pdf417CodeData.getBytes(), limitRow, limitColumn);

        if (output == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(128, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 3;
        }

        byte[] align = Builder.buildAlignment(modelSimpleName, alignment);
        // Alignment is optional here. When the builder returns null, only the PDF417 bytes are
        // sent.
        ByteBuffer sb = ByteBuffer.allocate((align != null ? align.length : 0) + output.length);

        if (align != null) sb.put(align);
        sb.put(output);

        serviceManager.sendData(sb.array());

        return 0;
    }

    // << 문자열 출력 >>
    /**
     * 프린터에 문자열을 출력합니다.
     * @param text 출력할 문자열
     * @param align 정렬 방향
     * @param attr 글자 속성: 폰트, 밑줄, 진하게, 반전, 뒤집기
     * @param textSize 글자 크기 (배율)
     * @param locale 로케일
     * @return int 결과 코드
     */
    public int printText(String text, int align, int attr, int textSize, Locale locale) {
        if (text == null || text.length() == 0) return 3;

        // 뒤집기 속성이면 문자열 순서를 거꾸로 한다
        if ((attr & 0x40) == 0x40) {
            String subject = new StringBuffer(text).reverse().toString();
            text = subject;
        }

        byte[] align1 = Builder.buildAlignment(modelSimpleName, align); // 정렬
        int commandLength = 0;

        if (align1 != null) commandLength += align1.length;

        // attr bit layout: bits 0-1 are the font, bits 2-3 underline, bit 4 emphasis, bit 5
        // reverse video, bit 6 upside down. Each part is passed on still masked, not shifted. For
        // example, underline is 0x04 or 0x08, not 1 or 2.
        int font = attr & 0x03;
        byte[] fontCommand = Builder.buildCharFont(modelSimpleName, font); // 폰트
        if (fontCommand != null) commandLength += fontCommand.length;

        int underline = attr & 0x0c;
        byte[] underlineCommand = Builder.buildTextUnderline(modelSimpleName, underline); // 밑줄
        if (underlineCommand != null) commandLength += underlineCommand.length;

        int emphasized = attr & 0x10;
        byte[] emphasizedCommand = Builder.buildTextEmphasized(modelSimpleName, emphasized); // 진하게
        if (emphasizedCommand != null) commandLength += emphasizedCommand.length;

        int reverse = attr & 0x20;
        byte[] reverseCommand = Builder.buildTextReverseOnOff(modelSimpleName, reverse); // 반전
        if (reverseCommand != null) commandLength += reverseCommand.length;

        byte[] charSizeCommand = Builder.buildCharSize(modelSimpleName, textSize); // 폰트 크기
        if (charSizeCommand != null) commandLength += charSizeCommand.length;

        // The text is encoded with the code page currently reported by the service.
        byte[] command = CodePageManager.getBytes(text, locale, serviceManager.getCodePage());
        // One byte more than the text is reserved. Nothing is written there, so the buffer ends in
        // a 0 byte.
        if (command != null) commandLength += command.length + 1;

        // Commands are added in a fixed order: alignment, font, underline, emphasis, reverse,
        // size, then text. Every null command is skipped both when sizing and when filling.
        ByteBuffer sb = ByteBuffer.allocate(commandLength);

        if (align1 != null) {
            sb.put(align1);
        }

        if (fontCommand != null) {
            sb.put(fontCommand);
        }

        if (underlineCommand != null) {
            sb.put(underlineCommand);
        }

        if (emphasizedCommand != null) {
            sb.put(emphasizedCommand);
        }

        if (reverseCommand != null) {
            sb.put(reverseCommand);
        }

        if (charSizeCommand != null) {
            sb.put(charSizeCommand);
        }

        if (command == null) return 3;
        sb.put(command);

        serviceManager.sendData(sb.array());

        return 0;
    }

    /**
     * 프린터에 기본 로케일로 문자열을 인쇄합니다.
     * @param text 인쇄할 문자열
     * @param align 정렬 방향
     * @param attr 글자 속성: 폰트, 밑줄, 진하게, 반전, 뒤집기
     * @param textSize 글자 크기(배율)
     * @return int 결과 코드
     */
    public int printText(String text, int align, int attr, int textSize) {
        if (text == null || text.length() == 0) return 3;

        // Uses the device's default locale to pick the encoding.
        return printText(text, align, attr, textSize, Locale.getDefault());
    }

    // << RasterData 보냄 >> 높이 1662 도트 단위로 나누어 전송한다
    public final int printRasterData(byte[] rasterData, int alignMode, int width, int height) {
        byte[] command = Builder.buildAlignment(modelSimpleName, alignMode);

        int widthByte = BitmapManager.bytesOfWidth(width);
        int blocks = 1;

        // One block holds at most 255*6+132 = 1662 dot rows. For example, height 4000 gives 1 +
        // 3999/1662 = 3 blocks of 1662, 1662 and 676 rows.
        if (height > (255 * 6) + 132) {
            blocks = blocks + ((height - 1) / ((255 * 6) + 132));
        }

        byte[] commands = Builder.build(modelSimpleName, "RASTER_BIT_IMAGE_NORMAL");

        if (commands == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        for (int i = 0; i < blocks; i++) {
            // Every block is full height except the last, which takes whatever remains.
            int currentHeight = height > (i + 1) * ((255 * 6) + 132) ? ((255 * 6) + 132) : height - i * ((255 * 6) + 132);

            byte[] subRasterData = new byte[widthByte * currentHeight];
            // The source offset moves by 1662 rows of widthByte bytes per block, so rasterData
            // must hold at least widthByte*height bytes.
            System.arraycopy(rasterData, i * ((255 * 6) + 132) * widthByte, subRasterData, 0, subRasterData.length);

            // Each block is a self-contained command: alignment, raster prefix, four size bytes,
            // then the rows.
            ByteBuffer sb = ByteBuffer.allocate((command != null ? command.length : 0) + commands.length + 4 + subRasterData.length);

            if (command != null) sb.put(command);
            sb.put(commands);

            // Width in bytes and row count are written low byte first. For example, 72 bytes by
            // 676 rows gives 72,0,164,2.
            sb.put((byte) (widthByte % 256));
            sb.put((byte) (widthByte / 256));
            sb.put((byte) (currentHeight % 256));
            sb.put((byte) (currentHeight / 256));

            sb.put(subRasterData);

            serviceManager.sendData(sb.array());
        }

        return 0;
    }

    // << Bitmap 출력 >>
    /**
     * 그림을 인쇄합니다.
     * @param bitmap        Bitmap 이미지
     * @param alignmentMode 정렬 방향
     * @param reqWidth      필요로 하는 폭 (-1: 최대 폭, 0 이하: 그림 폭)
     * @param densityMode   농도 모드
     * @return 결과 코드
     */
    public int printBitmap(Bitmap bitmap, int alignmentMode, int reqWidth, int densityMode) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Print bitmap = " + bitmap);

        if (bitmap == null) return 3;

        int maxWidth = serviceManager.getMaxWidth(); // 프린터 기기별 고유

        // -1 means the printer's maximum width, and any other value of 0 or below means the
        // bitmap's own width. The result is always capped at maxWidth.
        if (reqWidth == -1) reqWidth = maxWidth;
        else if (reqWidth == 0 || reqWidth < 0) reqWidth = bitmap.getWidth();
        if (reqWidth > maxWidth) reqWidth = maxWidth;

        // Height is computed for the scaled width, so it matches the converted raster data.
        int height = BitmapManager.getBitmapHeight(bitmap, reqWidth);
        byte[] finalBitmap = BitmapManager.bitmapToPrinterData(modelSimpleName, bitmap, reqWidth, densityMode, 0, false);

        return printRasterData(finalBitmap, alignmentMode, reqWidth, height);
    }

    /**
     * 래스터 데이터를 그대로 인쇄합니다.
     * @param bitmapStream  래스터 데이터
     * @param alignmentMode 정렬 방향
     * @param reqWidth      폭 (도트)
     * @param height        높이 (도트)
     * @return 결과 코드
     */
    public int printBitmap(byte[] bitmapStream, int alignmentMode, int reqWidth, int height) {
        if (bitmapStream == null) return 3;

        // Streams over 196480 bytes are refused with message 130 and return 1. This path does not
        // split the image into blocks.
        if (bitmapStream.length > 196480) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(130, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 1;
        }

        byte[] areaTitleCommand = Builder.buildAlignment(modelSimpleName, alignmentMode);
        byte[] commands = Builder.build(modelSimpleName, "RASTER_BIT_IMAGE_NORMAL");

        if (commands == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        ByteBuffer sb = ByteBuffer.allocate((areaTitleCommand != null ? areaTitleCommand.length : 0) + commands.length + 4 + bitmapStream.length);
        int xl = BitmapManager.bytesOfWidth(reqWidth);

        if (areaTitleCommand != null) sb.put(areaTitleCommand);
        sb.put(commands);

        // Same little-endian width and height header as in printRasterData, sent here as a single
        // block.
        sb.put((byte) (xl % 256));
        sb.put((byte) (xl / 256));
        sb.put((byte) (height % 256));
        sb.put((byte) (height / 256));

        sb.put(bitmapStream);

        serviceManager.sendData(sb.array());

        return 0;
    }

    /**
     * 그림 파일을 인쇄합니다.
     * @param bitmapFilePath 그림 파일의 경로
     * @param alignmentMode  정렬 방향
     * @param reqWidth       필요로 하는 폭
     * @param densityMode    농도 모드
     * @return 결과 코드
     */
    public int printBitmap(String bitmapFilePath, int alignmentMode, int reqWidth, int densityMode) {
        if (bitmapFilePath == null || bitmapFilePath.length() == 0) return 3;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes full-size pixels in RGB_565. A file that cannot be decoded gives null, and the
        // bitmap overload then returns 3.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFilePath, options);

        return printBitmap(bitmap, alignmentMode, reqWidth, densityMode);
    }

    /**
     * 그림 파일을 인쇄합니다.
     * @param bitmapFilePath 그림 파일의 경로
     * @param alignmentMode  정렬 방향
     * @param reqWidth       필요로 하는 폭
     * @param densityMode    농도 모드
     * @param altPrintMode   대체 변환 모드 사용 여부
     * @return 결과 코드
     */
    public int printBitmap(String bitmapFilePath, int alignmentMode, int reqWidth, int densityMode, boolean altPrintMode) {
        if (bitmapFilePath == null || bitmapFilePath.length() == 0) return 3;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFilePath, options);

        return printBitmap(bitmap, alignmentMode, reqWidth, densityMode, altPrintMode);
    }

    /**
     * 그림을 인쇄합니다.
     * @param bitmap        비트맵
     * @param alignmentMode 정렬 형식
     * @param reqWidth      필요한 넓이
     * @param densityMode   농도 모드
     * @param altPrintMode  대체 변환 모드 사용 여부
     * @return 결과 코드
     */
    public int printBitmap(Bitmap bitmap, int alignmentMode, int reqWidth, int densityMode, boolean altPrintMode) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Print bitmap = " + bitmap);

        if (bitmap == null) return 3;
        // Without the alternate mode, the standard conversion path is used.
        if (!altPrintMode) return printBitmap(bitmap, alignmentMode, reqWidth, densityMode);

        int maxWidth = serviceManager.getMaxWidth(); // 프린터 기기별 고유

        if (reqWidth == -1) reqWidth = maxWidth;
        else if (reqWidth == 0 || reqWidth < 0)
            reqWidth = bitmap.getWidth();
        if (reqWidth > maxWidth) reqWidth = maxWidth;

        int height = BitmapManager.getBitmapHeight(bitmap, reqWidth);

        byte[] finalBitmap;

        // Only the alternate conversion is guarded. A runtime failure sends message 129 and
        // returns 4.
        try {
            finalBitmap = BitmapManager.bitmapToPrinterData(modelSimpleName, bitmap, reqWidth, densityMode, 0, true);
        } catch (RuntimeException e) {
            e.printStackTrace();

            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(129, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 4;
        }

        return printRasterData(finalBitmap, alignmentMode, reqWidth, height);
    }

    // << 명령어 기능 >>
    /**
     * 입력한 개수만큼 줄 바꿈을 전송합니다.
     * @param line 줄 수
     * @return int 결과 코드
     */
    public int lineFeed(int line) {
        byte[] commands = Builder.buildLineFeed(modelSimpleName);

        if (commands == null) return 2;

        // The buffer size is the line count, so each repetition must fit in one byte per line.
        ByteBuffer sb = ByteBuffer.allocate(line);

        for (int i = 0; i < line; i++) {
            sb.put(commands);
        }

        serviceManager.sendData(sb.array());

        return 0;
    }

    /**
     * 용지를 부분 절단하는 명령을 전송합니다.
     * @param mode 옵션 값 (0 ~ 255, 범위 밖이면 0)
     * @return int 결과 코드
     */
    public int cutPaper(int mode) {
        // Out-of-range modes fall back to 0, so the trailing byte always fits in one unsigned
        // byte.
        if (mode < 0 || mode > 255) mode = 0;

        byte[] commands = Builder.build(modelSimpleName, "PARTIAL_CUT");

        if (commands == null) return 2;

        ByteBuffer sb = ByteBuffer.allocate(commands.length + 1);

        sb.put(commands);
        sb.put((byte) mode);

        serviceManager.sendData(sb.array());

        return 0;
    }

    /**
     * 옵션 값 없이 용지를 부분 절단하는 명령을 전송합니다.
     * @return int 결과 코드
     */
    public int cutPaper() {
        byte[] commands = Builder.build(modelSimpleName, "PARTIAL_CUT_NO_FEED");

        if (commands == null) return 2;

        ByteBuffer sb = ByteBuffer.allocate(commands.length);

        sb.put(commands);

        serviceManager.sendData(sb.array());

        return 0;
    }

    /**
     * 금전 서랍을 여는 신호를 보냅니다.
     * @param pulse 핀 타입
     * @return int 결과 코드
     */
    public int kickOutDrawer(int pulse) {
        serviceManager.sendDrawerKick(pulse);

        return 0;
    }

    /**
     * 프린터에 자체 테스트 출력을 요청합니다.
     * @return int 결과 코드
     */
    public int printSelfTest() {
        byte[] command = Builder.build(modelSimpleName, "SELF_TEST");

        if (command == null) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(132, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 2;
        }

        serviceManager.sendData(command);

        return 0;
    }

    /**
     * 펌웨어 업데이트입니다.
     * <p/>이 명령은 사용할 수 없습니다.
     * @param filePath 업데이트 파일
     * @return 결과 코드 (항상 2)
     */
    public int updateFirmware(String filePath) {
        return 2;
    }

    /**
     * NV 이미지를 등록합니다.
     * @param bitmap 비트맵
     * @param reqWidth 폭 (-1: 512, 0 이하: 그림 폭, 최대 512)
     * @param densityMode 농도 모드
     * @param altPrintMode 대체 변환 모드 사용 여부
     * @param keyCodeNo 등록할 번호
     */
    public int uploadNVImage(Bitmap bitmap, int reqWidth, int densityMode, boolean altPrintMode, int keyCodeNo) {
        if (BuildConfig.DEBUG) Log.d(TAG, "NV Image : Upload bitmap = " + bitmap);

        if (bitmap == null) return 3;

        byte[] command = Builder.build(modelSimpleName, "NV_IMAGE_DEFINITION");
        byte[] command2 = Builder.build(modelSimpleName, "NV_IMAGE_DEFINITION_FUNCTION");

        if (command == null || command2 == null) {
            Bundle data2 = new Bundle();
            data2.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data2.putString("PRINTER.DEVICE.NAME", deviceName);

            // arg1 is 19, the upload command code, so the listener can tell which request was
            // unsupported.
            Message msg2 = handler.obtainMessage(132, 19, -1, null);
            msg2.setData(data2);
            handler.sendMessage(msg2);

            return 2;
        }

        // The NV image width follows the same rules as printing, but the cap is 512 dots and not
        // the printer's max width.
        if (reqWidth == -1) reqWidth = 512;
        else if (reqWidth == 0 || reqWidth < 0)
            reqWidth = bitmap.getWidth();
        if (reqWidth > 512) reqWidth = 512;

        byte[] finalBitmap = null;

        try {
            finalBitmap = BitmapManager.bitmapToPrinterData(modelSimpleName, bitmap, reqWidth, densityMode, 0, altPrintMode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());

            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(129, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 1;
        }

        // The length field below has only two bytes, so image data over 65535 bytes is refused
        // with message 130.
        if (finalBitmap.length > 65535) {
            Bundle data = new Bundle();
            data.putInt("PRINTER.DEVICE.HASHCODE", deviceHashCode);
            data.putString("PRINTER.DEVICE.NAME", deviceName);

            Message msg = handler.obtainMessage(130, -1, -1, null);
            msg.setData(data);
            handler.sendMessage(msg);

            return 1;
        }

        int height = BitmapManager.getBitmapHeight(bitmap, reqWidth);

        // The layout is prefix, 2 length bytes, function bytes, then 8 bytes (2 key digits, 0x01,
        // width low/high, height low/high, 0x31), then the image.
        int length = command.length + 2 + command2.length + 8 + finalBitmap.length;

        ByteBuffer sb = ByteBuffer.allocate(length);

        sb.put(command);

        // The length field equals the total size minus 5, written low byte first. For example, a
        // total of 1005 gives 1000, written as 232,3.
        int commandLength = length - 5;
        sb.put((byte) (commandLength % 256));
        sb.put((byte) (commandLength / 256));

        sb.put(command2);

        // The key code is two ASCII digits, as in removeNVImage and printNVImage.
        sb.put((byte) ((keyCodeNo / 10) + 48));
        sb.put((byte) ((keyCodeNo % 10) + 48));
        sb.put((byte) 0x01);

        // Width is stored in dots here, while the raster header uses bytes.
        sb.put((byte) (reqWidth % 256));
        sb.put((byte) (reqWidth / 256));
        sb.put((byte) (height % 256));
        sb.put((byte) (height / 256));

        sb.put((byte) 0x31);

        sb.put(finalBitmap);

        // Uploads go through command code 19, not through plain data.
        serviceManager.handleCommand(19, 0, sb.array());

        return 0;
    }

    /**
     * 그림 파일을 NV 이미지로 등록합니다.
     * @param bitmapFilePath 그림 파일 경로
     * @param reqWidth 폭
     * @param densityMode 농도 모드
     * @param altPrintMode 대체 변환 모드 사용 여부
     * @param keyCodeNo 등록할 번호
     */
    public int uploadNVImage(String bitmapFilePath, int reqWidth, int densityMode, boolean altPrintMode, int keyCodeNo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // There is no empty-path check here. A path that fails to decode yields null, and the
        // bitmap overload returns 3.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFilePath, options);

        return uploadNVImage(bitmap, reqWidth, densityMode, altPrintMode, keyCodeNo);
    }
}
