package com.selvorix.pos.exporters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.SubstringAppender;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.TimeStringHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class cExporterCLEARONE
      extends cExporterPaymentSkeleton {
  protected String OPERATION;
  protected boolean sendPayment_internal_reint;
  public String transactionResultExtendedText = "";

  public cExporterCLEARONE(final String tpe_code, final String tpe_name) {
    super(tpe_code, tpe_name);

    this.mAllowManual = false;
    this.mAllowCancelTransaction = false;
    this.merchantID = this.getField("merchantId").value;
    this.stroreID = this.getField("storeId").value;
    this.terminalID = this.getField("terminalId").value;
  }

  @Override
  public void defineFields() {
    variableClassEnum vc = variableClassEnum.Terminal;

    addField("commDestIp", pEnum.EditorKindEnum.Edit,
          4, 150,
          cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestIp"),
          "DM_NOMBRE_60",
          false,
          "COMM_DESTIP",
          vc,
          "",
          true);

    addField("commDestPort", pEnum.EditorKindEnum.Edit,
          4, 150,
          cCore.INSTANCE.getMasterLanguageString("EXP_PAX_DestPort"),
          "DM_NOMBRE_60",
          false,
          "COMM_DESTPORT",
          vc,
          "",
          true);

    addField("printVoucher", pEnum.EditorKindEnum.ComboBox,
          5, 220,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_PrintVoucher"),
          "DM_PRINTVOUCHER_SELECTOR",
          false,
          "PRINTVOUCHER",
          vc,
          "S",
          true);

    addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox,
          5, 220,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_CurrencyCode"),
          "DM_PAYMENT_CURRENCY",
          false,
          "DEFAULTCURRENCY",
          vc,
          "",
          true);

    addField("dccSale", pEnum.EditorKindEnum.Switch,
          5, 220,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_DccSale"),
          "DM_DCC_SALE",
          false,
          "DCCSALE",
          vc,
          "S",
          true);

    addField("merchantId", pEnum.EditorKindEnum.Edit,
          6, 200,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_MerchantID"),
          "DM_NOMBRE_60",
          false,
          "MERCHANTID",
          vc,
          "",
          true);

    addField("storeId", pEnum.EditorKindEnum.Edit,
          6, 200,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_StoreID"),
          "DM_NOMBRE_60",
          false,
          "STOREID",
          vc,
          "",
          true);

    addField("terminalId", pEnum.EditorKindEnum.Edit,
          6, 200,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_TerminalID"),
          "DM_NOMBRE_60",
          false,
          "TERMINALID",
          vc,
          "",
          true);

    addField("footer", pEnum.EditorKindEnum.Edit,
          7, 350,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_FreeFooter"),
          "DM_MEMO",
          false,
          "DEFAULTFOOTER",
          vc,
          "",
          true);

    addField("testButton", pEnum.EditorKindEnum.Button,
          9, 180,
          cCore.INSTANCE.getMasterLanguageString("EXP_TRX_GetTerminalStatus"),
          "",
          false,
          "",
          vc,
          "",
          true);

    loadParameters();

    if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
      getField("defaultCurrency").value = "978";
      saveParameters();
    }
  }

  @Override
  public Boolean isPaymentEnabled(Context ctx) {
    return true;
  }

  @Override
  public boolean doTest(Context context, double A, int cur) {
    showDialog();
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
    setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
    sendTestCommand(new ResponseCallback() {

      @Override
      public void onResult(final int command, final String data, final boolean success, final String[] extras) {
        dismissDialog();
        if (success) {
          pMessage.ShowMessage(mContext,
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
                pEnum.MessageKind.Information);
        } else {
          pMessage.ShowMessage(mContext,
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND") + "\n" + cCore.INSTANCE.getMasterLanguageString(""),
                pEnum.MessageKind.Error);
        }
      }
    });
    return true;
  }

  @Override
  public boolean doAutoPayment(Context context, double A, Double B, int cur, boolean tableMode, String referenceID, com.selvorix.pos.commons.persistence.sdTicketPayment ticketpago) {
    this.ticketpago = ticketpago;
    if (cur == -1) {
      cur = getDefaultCurrency();
    }
    this.mCurrency = cur;
    this.mAmount = A;
    showDialog();
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
    setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
    sendPayment(A, B, referenceID, tableMode, new ResponseCallback() {

      @Override
      public void onResult(final int command, final String data, final boolean success, final String[] extras) {
        dismissDialog();

        ProcessResponse(command, data, success, extras, tableMode);
        if (extras != null) {
          PrefetchExporterPaymentCallBackResult(transactionResult, data, command);
        } else {
          PrefetchExporterPaymentCallBackResult(transactionResult, data, command, true);
        }
      }
    });
    return true;
  }

  @Override
  public boolean doVoid(Context context, double A, int cur, final String referenceID, cTicket.PaymentStructCommon pay, com.selvorix.pos.commons.persistence.sdTicketPayment ticketpago) {
    this.ticketpago = ticketpago;

    if (cur == -1) {
      cur = getDefaultCurrency();
    }

    this.mCurrency = cur;
    this.mAmount = A;

    showDialog();
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
    setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);

    sendVoidWithDialog(A, referenceID, pay, new ResponseCallback() {

      @Override
      public void onResult(final int command, final String data, final boolean success, final String[] extras) {
        dismissDialog();

        ProcessResponse(command, data, success, extras);
        if (extras != null) {
          PrefetchExporterPaymentCallBackResult(transactionResult, data, command);
        } else {
          PrefetchExporterPaymentCallBackResult(transactionResult, data, command, true);
        }
      }
    });

    return true;
  }

  @Override
  public boolean doManualPayment(Context context, double A, int cur, com.selvorix.pos.commons.persistence.sdTicketPayment ticketpago) {
    return false;
  }

  @Override
  public void doInternalManualPayment(final String R, final String NNNN, final String Exp, final String Name) {
  }

  @Override
  public boolean doRefund(Context context, double A, int cur, String reference, String original_reference, com.selvorix.pos.commons.persistence.sdTicketPayment ticketpago) {
    return false;
  }

  @Override
  public boolean doBatchPostAuth(Context context, boolean showDialog) {
    if (showDialog) {
      showDialog();
      setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
      setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
    }
    sendBatchAdjustWithDialog(new ResponseCallback() {

      @Override
      public void onResult(final int command, final String data, final boolean success, final String[] extras) {
        if (showDialog)
          dismissDialog();

        PrefetchExporterPaymentCallBackResult(transactionResult, "", command, true);
      }
    });
    return true;
  }

  @Override
  public boolean doPostAuth(Context context, double A, double pct, int cur, String reference, cTicket.PaymentStructCommon pay, com.selvorix.pos.commons.persistence.sdTicketPayment ticketpago, boolean showDialog) {
    this.ticketpago = ticketpago;
    if (cur == -1) {
      cur = getDefaultCurrency();
    }
    this.mCurrency = cur;
    this.mAmount = A;

    if (showDialog) {
      showDialog();
      setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
      setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
    }

    sendAdjustWithDialog(A, pct, reference, pay, new ResponseCallback() {

      @Override
      public void onResult(final int command, final String data, final boolean success, final String[] extras) {
        if (showDialog)
          dismissDialog();

        ProcessResponse(command, data, success, extras);
        PrefetchExporterPaymentCallBackResult(transactionResult, "", command, true);
      }
    });
    return true;
  }

  @Override
  public boolean doCancelCurrentOperation(Context context) {
    return false;
  }

  @Override
  public boolean doCheck(Context context, double A, int cur) {
    return false;
  }

  @Override
  public boolean doReprint(Context context, cTicket.PaymentStructCommon pay, Double A, boolean showReprintButton, boolean returnToPaymentSelector) {
    return false;
  }

  @Override
  public Reprint allowReprint() {
    return Reprint.Never;
  }

  @Override
  public boolean allowCashBack() {
    return false;
  }

  @Override
  public pEnum.PrintVoucherEnum mustPrintVoucher() {
    if (pBasics.isEquals("S", getField("printVoucher").value))
      return pEnum.PrintVoucherEnum.Standalone;
    else if (pBasics.isEquals("N", getField("printVoucher").value))
      return pEnum.PrintVoucherEnum.Never;
    else if (pBasics.isEquals("C", getField("printVoucher").value))
      return pEnum.PrintVoucherEnum.Embedded;
    else
      return pEnum.PrintVoucherEnum.Never;
  }

  @Override
  public pEnum.PrintVoucherMode printVoucherMode() {
    return pEnum.PrintVoucherMode.GenericPrint;
  }

  @Override
  public boolean mustSignOnScreen() {
    return false;
  }

  @Override
  public pEnum.preAuthEnum onlyPreAuth() {
    return pEnum.preAuthEnum.Never;
  }

  @Override
  public void requestScreenSignature() {
  }

  @Override
  public boolean mustEmailVoucher() {
    return false;
  }

  @Override
  public boolean allowVoidAfterClosing() {
    return true;
  }

  @Override
  public void beforeClosing() {

  }

  @Override
  public String getGratuity(cTicket.PaymentStructCommon tkpay) {
    if (tkpay != null) {
      String s = tkpay.infoExtra;
      Gson gson = GsonFactory.createGson();
      try {
        JSONObject json = new JSONObject(s);
        clearoneInfoExtra v = gson.fromJson(json.toString(), clearoneInfoExtra.class);
        return "0";
      } catch (Exception e) {
        e.printStackTrace();
        return "0";
      }
    } else
      return "0";
  }

  public String findKeyInResponse(final String response, final String key) {
    final String wrapped = "<root>" + response + "</root>";
    ByteArrayInputStream stream = new ByteArrayInputStream(wrapped.getBytes());
    try {
      NodeList childNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
            .getDocumentElement().getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node node = childNodes.item(i);
        if (node.getNodeName().equals(key)) {
          return node.getFirstChild().getNodeValue();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public String getAmountString(double A) {
    double aux = A * 100;
    NumberFormat nf = new DecimalFormat("0");
    try {
      String s = nf.format(aux);
      if (s == null) {
        return "0";
      } else {
        s = s.replace(',', '.');
        return s;
      }
    } catch (Exception e) {
      return "0";
    }
  }

  public boolean isDccEnabled() {
    if (pBasics.isEquals("N", getField("dccSale").value))
      return false;
    else
      return true;
  }


  public String getSequenceNo() {
    return PreferenceReader.getPreference(
          psCommon.INSTANCE,
          "PAX",
          Context.MODE_PRIVATE,
          "pax_sequenceno",
          "0010010010");
  }
  public void setSequenceNo(final String s) {
    Context c = psCommon.INSTANCE.getContext();
    SharedPreferences datos = c.getSharedPreferences("PAX", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = datos.edit();
    editor.putString("pax_sequenceno", s);
    editor.commit();
  }

  public void ProcessResponse(final int command, final String data, final boolean success, final String[] extras) {
    ProcessResponse(command, data, success, extras, false);
  }

  public void ProcessResponse(final int command, final String data, final boolean success, final String[] extras, final boolean tableMode) {
    if (extras == null) {
      this.transactionResult = PaymentResult.PaymentError;
      this.transactionResultText = cCore.INSTANCE.getMasterLanguageString("PR_ERROR");
      this.transactionResultExtendedText = "Undefined error";
    } else if (command != 0) {
      this.transactionResult = PaymentResult.PaymentError;
      this.transactionResultText =  "PR_ERROR";
      this.transactionResultExtendedText = data;
    } else {
      this.transactionResult = PaymentResult.Success;
      this.transactionResultText =  "PR_APPROVED";
      this.transactionResultExtendedText = "";
    }

    if (this.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
      this.merchantID = this.getField("merchantId").value;
      this.terminalID = this.getField("terminalId").value;
      this.transactionStringDate = CurrentDateProvider.getCurrentDate();
      this.transactionStringTime = TimeStringHelper.currentTimeString();

      if (!this.isDccEnabled()) {
        this.transactionAmount = fieldAt(extras, 4);
        while (this.transactionAmount.length() < 3) this.transactionAmount = "0" + this.transactionAmount;
        if (this.transactionAmount.length() >= 3) {
          StringBuilder sb = new StringBuilder();
          sb.append(this.transactionAmount.substring(0, this.transactionAmount.length() - 2));
          sb.append(".");
          this.transactionAmount = SubstringAppender.appendSubstring(this.transactionAmount, this.transactionAmount.length() - 2, sb);
        }
        this.carholderNumber = fieldAt(extras, 7);
        this.carholderExpires = "";
        this.carholderName = fieldAt(extras, 9);
        this.referenceNumber = fieldAt(extras, 2);
        this.authCode = fieldAt(extras, 15);
        this.cardBrand = fieldAt(extras, 8);
        String entryType = fieldAt(extras, 16);

        this.entryMethod = "Manual";
        if ("1".equals(entryType))
          this.entryMethod = "Chip";
        else if ("2".equals(entryType))
          this.entryMethod = "Swipe";
        else if ("4".equals(entryType))
          this.entryMethod = "EMV CONTACTLESS";
        else if ("3".equals(entryType))
          this.entryMethod = "Manual";
        else if ("5".equals(entryType))
          this.entryMethod = "NFC Mobile";

        clearoneInfoExtra v = new clearoneInfoExtra();
        v.OPERATION = this.OPERATION;
        v.NUMOPBCO = fieldAt(extras, 14);
        GsonBuilder b = new GsonBuilder();
        Gson gson = b.create();
        this.infoExtra = gson.toJson(v, clearoneInfoExtra.class);

      } else {
        this.transactionAmount = fieldAt(extras, 5);
        while (this.transactionAmount.length() < 3) this.transactionAmount = "0" + this.transactionAmount;
        if (this.transactionAmount.length() >= 3) {
          StringBuilder sb = new StringBuilder();
          sb.append(this.transactionAmount.substring(0, this.transactionAmount.length() - 2));
          sb.append(".");
          this.transactionAmount = SubstringAppender.appendSubstring(this.transactionAmount, this.transactionAmount.length() - 2, sb);
        }
        this.carholderNumber = fieldAt(extras, 8);
        this.carholderExpires = "";
        this.carholderName = fieldAt(extras, 10);
        this.referenceNumber = fieldAt(extras, 3);
        this.authCode = fieldAt(extras, 16);
        this.cardBrand = fieldAt(extras, 9);
        String entryType = fieldAt(extras, 17);

        this.entryMethod = "Manual";
        if ("1".equals(entryType))
          this.entryMethod = "Chip";
        else if ("2".equals(entryType))
          this.entryMethod = "Swipe";
        else if ("4".equals(entryType))
          this.entryMethod = "EMV CONTACTLESS";
        else if ("3".equals(entryType))
          this.entryMethod = "Manual";
        else if ("5".equals(entryType))
          this.entryMethod = "NFC Mobile";

        clearoneInfoExtra v = new clearoneInfoExtra();
        v.OPERATION = this.OPERATION;
        v.NUMOPBCO = fieldAt(extras, 15);
        v.CURRENCY = fieldAt(extras, 2);
        for (int iTemp = 0; iTemp < extras.length; iTemp++) {
          if (extras[iTemp].contains(v.CURRENCY + ":")) {
            v.AMOUNT = extras[iTemp].replace(v.CURRENCY + ":", "").trim().replace(",", ".");
          }
        }
        GsonBuilder b = new GsonBuilder();
        Gson gson = b.create();
        this.infoExtra = gson.toJson(v, clearoneInfoExtra.class);
      }

      this.transactionSymbol = "$";
    }

    if (this.OPERATION != null) {
      this.onlyAuth = false;
      if (this.OPERATION.toUpperCase().contains("PREAUTH"))
        this.onlyAuth = true;
      if (this.OPERATION.toUpperCase().contains("SALE"))
        this.onlyAuth = false;
      if (this.OPERATION.toUpperCase().contains("POSTAUTH"))
        this.onlyAuth = false;
      if (this.OPERATION.toUpperCase().contains("RETURN"))
        this.onlyAuth = false;
    } else
      this.onlyAuth = false;
  }


  private static String fieldAt(final String[] fields, final int index) {
    if (fields == null || index < 0 || index >= fields.length || fields[index] == null) {
      return "";
    }
    return fields[index];
  }


  //<editor-fold desc="Thread management">
  protected Thread CURRENT_PROCESS = null;

  public void deviceDisconnect() {

  }

  @Override
  public void onDismissDialog() {
    deviceDisconnect();
  }
  //</editor-fold>

  //<editor-fold desc="Communications">
  public final void sendSyncCommand(final String sData, final iCommunicationsCallback callback) {
    physicalComm(sData, callback);
  }

  public void sendCommand(final String sData, final iCommunicationsCallback callback) {
    Thread th = new Thread(() -> {
      physicalComm(sData, callback);
    });
    th.start();
  }

  public void physicalComm(final String sData, final iCommunicationsCallback callback) {
    final int iTimeout = 90000;
    final int iSize = 131070;

    Socket jSocket = null;
    int iInt = 1;
    while (iInt > 0) {
      try {
        final InetSocketAddress inetAddress = new InetSocketAddress(this.getField("commDestIp").value, Integer.valueOf(this.getField("commDestPort").value));
        jSocket = new Socket();
        jSocket.setReceiveBufferSize(iSize);
        jSocket.setSendBufferSize(iSize);
        jSocket.connect(inetAddress, iTimeout);
        jSocket.setSoTimeout(iTimeout);

        /********************** SEND DATA *************************************************************************/
        {
          jSocket.getOutputStream().write(sData.getBytes(), 0, sData.length());
          jSocket.getOutputStream().flush();
          psCommon.INSTANCE.isExtendedLog();
        }
        /**********************************************************************************************************/

        /********************** RECEIVE DATA **********************************************************************/
        String sReceive;
        String sInfoDCC = "";
        {
          final java.util.Calendar auxTCal = java.util.Calendar.getInstance();
          while ((jSocket.getInputStream().available() == 0)) {
              if (Calendar.getInstance().getTimeInMillis() - auxTCal.getTimeInMillis() > iTimeout) {
                break;
              }
          }
          int iSizeAvailable2 = jSocket.getInputStream().available();
          sReceive = "";
          while (iSizeAvailable2 > 0) {
            byte[] iBuffer = new byte[iSizeAvailable2];
            jSocket.getInputStream().read(iBuffer, 0, iBuffer.length);
            sReceive += new String(iBuffer);
            if (sReceive.contains("\u0002") && sReceive.contains("\u0003")) {
              iSizeAvailable2 = 0;
            } else {
              final java.util.Calendar auxTCal1 = java.util.Calendar.getInstance();
              while ((jSocket.getInputStream().available() == 0)) {
                if (Calendar.getInstance().getTimeInMillis() - auxTCal1.getTimeInMillis() > iTimeout) {
                  break;
                }
              }
              iSizeAvailable2 = jSocket.getInputStream().available();
            }
          }
          sReceive = extractPayload(sReceive);
          if ("".equals(sReceive))
            sReceive = "";
          psCommon.INSTANCE.isExtendedLog();

          //Read more data (when DCC is enabled we receive more data)
          if (pBasics.isEquals(OPERATION, "SALE")) {
            if (isDccEnabled()) {
              String[] vectorInfo = splitFields(sReceive);
              if ((vectorInfo!=null) && (vectorInfo.length>0) && (pBasics.isEquals("198", vectorInfo[0]))) {
                  sInfoDCC += ";" + sReceive;
                  String sDataDCC = wrapPayload("ACK_DCC");
                  jSocket.getOutputStream().write(sDataDCC.getBytes(), 0, sDataDCC.length());
                  jSocket.getOutputStream().flush();
                  if (psCommon.INSTANCE.isExtendedLog()) {
                    String s = extractPayload(sDataDCC);
                  }

                  final java.util.Calendar auxTCalDCC = java.util.Calendar.getInstance();
                  while ((jSocket.getInputStream().available() == 0)) {
                    if (Calendar.getInstance().getTimeInMillis() - auxTCalDCC.getTimeInMillis() > iTimeout) {
                      break;
                    }
                  }
                  int iSizeAvailable2DCC = jSocket.getInputStream().available();
                  String sReceiveDCC = "";
                  while (iSizeAvailable2DCC > 0) {
                    byte[] iBufferDCC = new byte[iSizeAvailable2DCC];
                    jSocket.getInputStream().read(iBufferDCC, 0, iBufferDCC.length);
                    sReceiveDCC += new String(iBufferDCC);
                    if (sReceiveDCC.contains("\u0002") && sReceiveDCC.contains("\u0003")) {
                      iSizeAvailable2DCC = 0;
                    } else {
                      final java.util.Calendar auxTCal1DCC = java.util.Calendar.getInstance();
                      while ((jSocket.getInputStream().available() == 0)) {
                        if (Calendar.getInstance().getTimeInMillis() - auxTCal1DCC.getTimeInMillis() > iTimeout) {
                          break;
                        }
                      }
                      iSizeAvailable2DCC = jSocket.getInputStream().available();
                    }
                  }

                  sReceiveDCC = extractPayload(sReceiveDCC);
                  sReceive = "";
                  if (!"".equals(sReceiveDCC))
                    sReceive = sReceiveDCC;
                  psCommon.INSTANCE.isExtendedLog();
              }
            }
          }
        }
        /**********************************************************************************************************/

        /********************** SEND ACK **************************************************************************/
        {
          final String sDataAck = wrapPayload("ACK");
          jSocket.getOutputStream().write(sDataAck.getBytes(), 0, sDataAck.length());
          jSocket.getOutputStream().flush();
          if (psCommon.INSTANCE.isExtendedLog()) {
            final String s = extractPayload(sDataAck);
          }
        }
        /**********************************************************************************************************/

        try {
          jSocket.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (callback == null) return;
        callback.onFinished(true, sReceive + sInfoDCC);
        return;
      } catch (SocketTimeoutException e) {
        iInt = iInt - 1;

        if (iInt <= 0) {
          if (callback == null) return;
          callback.onFinished(false, null);
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
        iInt = iInt - 1;
      }

      if (jSocket != null) {
        try {
          jSocket.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    if (callback == null) return;
    final int iPaymentErrorAuxPSGATEWAYAPP = -9998;
    callback.onFinished(false, "" + iPaymentErrorAuxPSGATEWAYAPP + ";" + psCommon.INSTANCE.getMasterLanguageString("PAYMENT_GATEWAYAPP_NOT_FOUND"));
  }

  public interface iCommunicationsCallback {
    public void onFinished(final boolean hasConnection, final String data);
  }
  //</editor-fold>

  public final void sendTestCommand(final ResponseCallback callback) {
    sendTestCommand_internal(false, new ResponseCallback() {
      @Override
      public void onResult(int command, String data, boolean success, String[] extras) {
        SendResponseCallback(callback, true, command, data, success, extras);
      }
    });
  }

  public void sendTestCommand_internal(final boolean x3, final ResponseCallback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String[] vectorInfo = new String[2];
        vectorInfo[0] = "0";
        vectorInfo[1] = "Success";
        ParsedResponse parsedResponse = ParseResponseBasics(vectorInfo);
        SendResponseCallback(callback, true, parsedResponse.code, parsedResponse.message, parsedResponse.success, vectorInfo);
      }
    }).start();
  }

  public void sendPayment(final double amount, final Double gratuity, final String referenceID, final boolean tableMode, final ResponseCallback callback) {
    setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

    sendPayment_loop(amount, gratuity, referenceID, tableMode, callback);
  }

  public void sendPayment_loop(final double amount, final Double gratuity, final String referenceID, final boolean tableMode, final ResponseCallback callback) {
    sendPayment_internal(amount, gratuity, referenceID, tableMode, new ResponseCallback() {
      @Override
      public void onResult(int command, String data, boolean success, String[] extras) {
        if (extras == null) {
          command = -1;
        }

        SendResponseCallback(callback, true, command, data, success, extras);
      }
    });
  }

  public void sendPayment_internal(final double amount, final Double gratuity, final String referenceID, final boolean tableMode, final ResponseCallback callback) {
    CURRENT_PROCESS = new Thread(new SendPaymentTask(this, amount, tableMode, referenceID, gratuity, callback));
    CURRENT_PROCESS.start();
  }

  public final String[] splitFields(final String payload) {
    if (payload == null) return null;
    return payload.split(";", -1);
  }

  public class ParsedResponse {
    public int code;
    public String message;
    // true when the transaction has been approved
    public boolean success;
  }

  public interface ResponseCallback {
    public void onResult(final int command, final String data, final boolean success, final String[] extras);
  }

  public ParsedResponse ParseResponseBasics(final String[] vectorInfo) {
    String msgResult = "";
    int codResult = -9999;
    boolean approved = true;
    if (vectorInfo == null) {
      msgResult = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
    } else {
      if (vectorInfo.length <= 2) {
        if (vectorInfo.length == 2) {
          try {
            codResult = Integer.valueOf(vectorInfo[0]);
          } catch (Exception ignored) {
          }
          msgResult = vectorInfo[1];
        } else if (vectorInfo.length == 1) {
          msgResult = vectorInfo[0];
        } else msgResult = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
      } else {
        try {
          codResult = Integer.valueOf(vectorInfo[0]);
        } catch (Exception ignored) {
        }
        msgResult = vectorInfo[1];
      }
    }
    if (codResult != 0) {
      approved = false;
    }

    final ParsedResponse r = new ParsedResponse();
    r.code = codResult;
    r.message = msgResult;
    r.success = approved;

    return r;
  }

  public void SendResponseCallback(final ResponseCallback callback, final boolean goUI, final int command, final String data, final boolean success, final String[] extras) {
    if (callback != null) {
      if (goUI == false) {
        callback.onResult(command, data, success, extras);
      } else {
        if (Looper.myLooper() == Looper.getMainLooper()) callback.onResult(command, data, success, extras);
        else {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onResult(command, data, success, extras);
            }
          });
        }
      }
    }
  }



  /**************************** VOID *************************************************************************************************/
  public final void sendVoidWithDialog(final double amount, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {
    setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

    sendVoid(amount, referenceID, pay, callback);
  }

  public final void sendVoid(final double amount, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {
    startVoidThread(amount, referenceID, pay, new ResponseCallback() {
      @Override
      public void onResult(int command, String data, boolean success, String[] extras) {
        if (extras == null) {
          command = -1;
        }

        SendResponseCallback(callback, true, command, data, success, extras);
      }
    });
  }

  public final void startVoidThread(final double amount, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {
      CURRENT_PROCESS = new Thread(new VoidTask(this, referenceID, pay, callback));
      CURRENT_PROCESS.start();
  }
  /***********************************************************************************************************************************/

  /******************************************* ADJUST  *******************************************************************************/
  public final void sendAdjustWithDialog(final double amount, final Double gratuity, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {
    setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

    sendAdjust(amount, gratuity, referenceID, pay, callback);
  }

  public final void sendAdjust(final double amount, final Double gratuity, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {

    sendAdjust_internal(amount, gratuity, referenceID, pay, new ResponseCallback() {
      @Override
      public void onResult(int command, String data, boolean success, String[] extras) {
        if (extras == null) {
          command = -1;
        }

        SendResponseCallback(callback, true, command, data, success, extras);
      }
    });
  }

  public void sendAdjust_internal(final double amount, final Double gratuity, final String referenceID, final cTicket.PaymentStructCommon pay, final ResponseCallback callback) {
    CURRENT_PROCESS = new Thread(new Runnable() {
      @Override
      public void run() {
        String[] vectorInfo = new String[2];
        vectorInfo[0] = "0";
        vectorInfo[1] = "Success";
        ParsedResponse parsedResponse = ParseResponseBasics(vectorInfo);
        SendResponseCallback(callback, true, parsedResponse.code, parsedResponse.message, parsedResponse.success, vectorInfo);
      }
    });
    CURRENT_PROCESS.start();
  }

  public final void sendBatchAdjustWithDialog(ResponseCallback callback) {
    setDialogStatus(cComponentsCommon.INSTANCE.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), StatusKind.Normal);
    setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), StatusKind.Normal);

    sendBatchAdjustCallback(callback);
  }

  public final void sendBatchAdjustCallback(final ResponseCallback callback) {
    sendBatchAdjust_internal(
          new ResponseCallback() {
            @Override
            public void onResult(int command, String data, boolean success, String[] extras) {
              if (extras == null) {
                command = -1;
              }

              SendResponseCallback(callback, true, command, data, success, extras);
            }
          }
    );
  }

  public void sendBatchAdjust_internal(final ResponseCallback callback) {
    CURRENT_PROCESS = new Thread(new Runnable() {
      @Override
      public void run() {
        String[] vectorInfo = new String[2];
        vectorInfo[0] = "0";
        vectorInfo[1] = "Success";
        ParsedResponse parsedResponse = ParseResponseBasics(vectorInfo);
        SendResponseCallback(callback, true, parsedResponse.code, parsedResponse.message, parsedResponse.success, vectorInfo);
      }
    });
    CURRENT_PROCESS.start();
  }

  public final String buildRequestHeader(final String op) {
    return op + getField("merchantId").value + ";" + getField("storeId").value + ";" + getField("terminalId").value + ";";
  }

  public final String extractPayload(final String data) {
    if (data == null)
      return data;

    String result;

    if (!data.contains("\u0002") || !data.contains("\u0003")) {
      result = data;
    } else {
      result = data.substring(data.lastIndexOf("\u0002")+1, data.lastIndexOf("\u0003"));
    }

    return result;
  }

  public final String wrapPayload(final String data) {
    return ("\u0002" + data + "\u0003");
  }

  //<editor-fold desc="Configuration fields methods">
  public static boolean isInstanciable(String classCode) {
    return pBasics.isEquals("TEF00022", classCode);
  }

  public static boolean isConfigurable(String classCode) {
    return true;
  }

  public static boolean isForSingleTerminal(String classCode) {
    return true;
  }

  public static boolean isCloseInBatchAvailable(String classCode) {
    return true;
  }

  @Override
  public String getConfigurationCaption(String classCode) {
    return "ConfiguracionParametrosONE";
  }

  @Override
  public String getOptionMenuText(String classCode) {
    return "ClearONE";
  }

  @Override
  public String getOptionMenuImage(String classCode) {
    return "a_menu_clearone";
  }

  @Override
  public String getConfigurationCaption() {
    return cCore.INSTANCE.getMasterLanguageString("ConfiguracionParametrosONE");
  }

  @Override
  public String getFieldHeader() {
    return "ONE_";
  }

  @Override
  public String getConfigurationHelpCaption(String classCode) {
    return "Ayuda___CONFIGURACIONONE";
  }

  @Override
  public String getConfigurationHelpContent(String classCode) {
    return cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Datacap);
  }
  //</editor-fold>

    public class clearoneInfoExtra {
      public String NUMOPBCO;
      public String OPERATION;
      public String CURRENCY;
      public String AMOUNT;
    }

}
