package com.selvorix.pos.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBCustomers;
import com.selvorix.pos.helpers.cEndSaleBox;
import com.selvorix.pos.server.data.Customers;
import com.selvorix.pos.themes.api.cInterface;

public class pKioskSales extends cGenericActivity {


    public class LayoutPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            return arg0 == ((LinearLayout) arg1);
        }

        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager)container).removeView((LinearLayout) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            LinearLayout layout = pageViews[position];
            ((ViewPager)container).addView(layout, 0);
            return layout;
        }

        @Override
        public void finishUpdate(@NonNull View arg0) {
        }

        @Override
        public void startUpdate(@NonNull View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public static Integer sessionCounter = 0;

    public static final Object busyLock = new Object();

    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;

    //region "busyDialog"

    public boolean busyFlag = false;
    public inoutBusy busyDialog = null;

    public interface CompletionCallback {
        public void onCompleted();
    }

    public interface BooleanCompletionListener {
        public void completed(boolean result);
    }

    public interface TicketCallback2 {
        public void handleTicket(sdTicket pTicket);
    }

    //endregion

    public String registerCode;
    public LinearLayout[] pageViews = new LinearLayout[2];

    //region "enterPhone"

    public void runEnterPhone() {

        LayoutInflater layoutInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View phoneView=layoutInflater.inflate(R.layout.kiosk_customer_phone, null);

        ((EditText)phoneView.findViewById(R.id.searchText)).setSelectAllOnFocus(true);

        final int[][] states = new int[][] {
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {android.R.attr.state_focused}, // focused
                new int[] {}
        };

        final int[] colors = new int[] {
                -2039584,
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""),
                -6250336
        };

        final ColorStateList colorStateList2 = new ColorStateList(states, colors);
        ((EditText)phoneView.findViewById(R.id.searchText)).setBackgroundTintList(colorStateList2);

        String cPhone = ticket.GetInfoExtraTicketValue("CUSTOMER_ENTERED_PHONE");
        if (pBasics.isNotNullAndEmpty(cPhone)) {
            ((EditText) phoneView.findViewById(R.id.searchText)).setText(cPhone);
        }

        disableAutoCloseVentaTimer();

        final ContentBox form2 = new ContentBox("", 0, this.context, ContentBox.ContentBoxKind.Regular,
                psCommon.INSTANCE.getMasterLanguageString("Buscar"),
                psCommon.INSTANCE.getMasterLanguageString("Cerrar"),
                "*HIDE*",null
                );

        form2.setColor(psCommon.currentPragma.getContentBoxColor());
        form2.setCleanHeader(true);
        form2.setInnerView(phoneView);
        form2.setRemoveBodyPadding(false);
        form2.setSize(ContentBox.ContentBoxSize.AutoSize);

        form2.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View sender, ContentBox.DialogResult dialogResult) {
                boolean bResult = true;
                switch (dialogResult) {
                    case Ok:
                        bResult = true;
                        if (pBasics.isNotNullAndEmpty(((EditText)phoneView.findViewById(R.id.searchText)).getText().toString())) {
                            ticketOf(pKioskSales.this).SetInfoExtraTicket("CUSTOMER_ENTERED_PHONE", ((EditText) phoneView.findViewById(R.id.searchText)).getText().toString());
                        } else {
                            pMessage.ShowMessage(contextOf(pKioskSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_phone_value), pEnum.MessageKind.Alert);
                            return false;
                        }
                        break;
                    case Cancel:
                        bResult = true;
                        resetAutoCloseVentaTimer();
                        break;
                }
                return bResult;
            }
        });

        form2.setForceShowKeyboard(true).RunNoModal();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((form2!=null) && (form2.getAlertDialog()!=null) && (form2.getAlertDialog().getWindow()!=null)) {
                    final View aNewE = phoneView.findViewById(R.id.searchText);
                    aNewE.requestFocus();
                    form2.getAlertDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = pKioskSales.this.getSystemService(InputMethodManager.class);
                    imm.showSoftInput(aNewE,InputMethodManager.SHOW_IMPLICIT);
                }
            }
        },1000);


    }

    //endregion


    public final cCustomer createCustomerFromValues(ContentValues sCustomer, String idPriceLevel, String CustomerDiscount) {
        if (sCustomer == null) return null;
        cCustomer Customer = new cCustomer();

        Customer.code=sCustomer.getAsString("Codigo");
        Customer.idCompany=cCloudCommon.getSelectedCompany();
        Customer.cName=sCustomer.getAsString("Nombre");
        Customer.status=sCustomer.getAsString("Estado");
        Customer.address=sCustomer.getAsString("Direccion");
        Customer.city=sCustomer.getAsString("Poblacion");
        Customer.zip=sCustomer.getAsString("CPostal");
        Customer.state=sCustomer.getAsString("Provincia");
        Customer.cardID=sCustomer.getAsString("NIF");
        Customer.cardID2=sCustomer.getAsString("NIF2");
        Customer.email=sCustomer.getAsString("Email");
        Customer.phone=sCustomer.getAsString("Telefono");
        Customer.country=sCustomer.getAsString("Country");
        Customer.documentKind=sCustomer.getAsString("DocumentKind");
        Customer.idRate=idPriceLevel;
        Customer.discount=CustomerDiscount;
        Customer.cardCode=sCustomer.getAsString("CodigoTarjeta");
        Customer.detail=sCustomer.getAsString("Observaciones");
        Customer.printTicket=sCustomer.getAsString("PrintTicket");
        Customer.sendMail=sCustomer.getAsString("SendEmail");
        Customer.taxKind=sCustomer.getAsString("TipoImpuesto");
        return Customer;
    }

    // Metodos sobre nuevo cliente
    public boolean saveNewCustomer(final String Nombre,
                                   final String Direccion,
                                   final String CPostal,
                                   final String Poblacion,
                                   final String Provincia,
                                   final String Telefono,
                                   final String EMail,
                                   final String CIF,
                                   final String Pais,
                                   final String TipoDocumento
    ) {

        if (!pBasics.isNotNullAndEmpty(Nombre) || !pBasics.isNotNullAndEmpty(Telefono) || !pBasics.isNotNullAndEmpty(EMail) || !pBasics.isNotNullAndEmpty(CIF)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_asterisc_antes_de_poder_continuar_), pEnum.MessageKind.Alert);
            return false;
        }
        if (!pBasics.isValidSingleEmail(EMail)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.error_invalid_email), pEnum.MessageKind.Alert);
            return false;
        }
        fpGenericDataSource data = DataSourceFactory.createDataSource(null,"main");
        data.setQuery("SELECT * FROM tm_Clientes where (Telefono = '" + pBasics.Normalize(Telefono) + "' or NIF = '" + pBasics.Normalize(CIF) + "' or Email = '" + pBasics.Normalize(EMail) + "')");
        data.activateDataConnection();
        final Cursor cursor = data.getCursor().getCursor();
        final int cuantos = cursor.getCount();
        cursor.close();
        data.closeDataConnection();
        data.destroy();

        if (cuantos>0) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.customer_already_exists), pEnum.MessageKind.Alert);
            return false;
        }

        final ContentValues Customer = new ContentValues();

        Customer.put("Codigo", Customers.Companion.getNextCustomer());
        Customer.put("Estado","A");
        Customer.put("Nombre",Nombre);
        Customer.put("Direccion",Direccion);
        Customer.put("CPostal",CPostal);
        Customer.put("Poblacion",Poblacion);
        Customer.put("Provincia",Provincia);
        Customer.put("NIF",CIF);
        Customer.put("Telefono",Telefono);
        Customer.put("Email",EMail);
        Customer.put("PrintTicket","A");
        Customer.put("SendEmail","A");
        Customer.put("Tarifa","");
        Customer.put("Descuento","");
        Customer.put("CodigoTarjeta","");
        Customer.put("Recargo","N");
        Customer.put("TipoImpuesto","1");
        Customer.put("Country",Pais);
        Customer.put("DocumentKind",TipoDocumento);

        if (!saveNewCustomerContinue(Customer))
            return false;

        data = new fpGenericDataSource(null);
        data.setConnectionId("main");
        data.activateDataConnection();
        data.insert("tm_Clientes", Customer);
        data.closeDataConnection();
        data.destroy();

        if (ticketView!=null) ticketView.setCliente(Customer);

        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.customer_created_and_assigned), pEnum.MessageKind.Information);
        return true;
    }

    protected boolean IS_LAST_OPERATION_OK = false;
    protected boolean OPERATION_IN_PROGRESS = false;
    protected String CREATE_OPERATION_NEW_CODE = null;
    protected Object syncToken;

    public boolean saveNewCustomerContinue(ContentValues cCustomer) {
        if (cCloudCommon.isSetupLinkAlive()) {
            syncToken=new Object();

            OPERATION_IN_PROGRESS=true;
            new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new PriceLevelsRequestCallback(this,cCustomer)).run();

            synchronized (syncToken) {
                try {
                    syncToken.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (IS_LAST_OPERATION_OK) {
                if (CREATE_OPERATION_NEW_CODE!=null) {
                    fpGatewayMessage fMgs = new fpGatewayMessage(context);
                    fMgs.setKind(pEnum.MessageKind.Alert);
                    fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),CREATE_OPERATION_NEW_CODE));
                    fMgs.setExtendedInfo("");
                    fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                        @Override
                        public void onResult(Object sender, Boolean result) {
                            OPERATION_IN_PROGRESS=false;
                        }
                    });
                    fMgs.RunNoModal();
                    cCustomer.put("Codigo", CREATE_OPERATION_NEW_CODE);
                }
                return true;
            } else {
                fpGatewayMessage fMgs = new fpGatewayMessage(context);
                MessageDialogs.showAlert(fMgs, pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert,"");
                return false;
            }

        } else {
            switch (cCore.INSTANCE.getConnectionKind()) {
                case local:
                    if (cTicket.GetClienteByCodigo(cCustomer.getAsString("Codigo"))!=null) {
                        String newCode = Customers.Companion.getNextCustomer();
                        fpGatewayMessage fMgs = new fpGatewayMessage(context);
                        fMgs.setKind(pEnum.MessageKind.Alert);
                        fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),newCode));
                        fMgs.setExtendedInfo("");
                        fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                            @Override
                            public void onResult(Object sender, Boolean result) {
                            }
                        });
                        fMgs.RunNoModal();
                        cCustomer.put("Codigo", newCode);
                    }
                    break;
                case android:
                case windows:
                    OPERATION_IN_PROGRESS = true;
                    synchronized (pKioskSales.this.busyLock) {
                        if (pKioskSales.this.busyDialog == null) pKioskSales.this.busyDialog = inoutBusy.show(context, true);
                    }
                    cDBCustomers.cCommInsert cinsert = new cDBCustomers.cCommInsert();
                    cinsert.setOnInsertListener((result, NewCode) -> {
                        IS_LAST_OPERATION_OK = result == syClientes.syResult.syOK;
                        CREATE_OPERATION_NEW_CODE = NewCode;
                        if ((IS_LAST_OPERATION_OK) && (CREATE_OPERATION_NEW_CODE!=null)) OPERATION_IN_PROGRESS = false;
                        else OPERATION_IN_PROGRESS = false;                    });

                    cinsert.execute(cCustomer);

                    // Wait for the insert listener to report completion
                    while (OPERATION_IN_PROGRESS) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (pKioskSales.this.busyLock) {
                        if (pKioskSales.this.busyDialog!=null) {
                            inoutBusy.destroy(pKioskSales.this.busyDialog);
                        }
                        pKioskSales.this.busyDialog=null;
                    }

                    if (IS_LAST_OPERATION_OK) {
                        if (CREATE_OPERATION_NEW_CODE!=null) {
                            fpGatewayMessage fMgs = new fpGatewayMessage(context);
                            fMgs.setKind(pEnum.MessageKind.Alert);
                            fMgs.setMessage(String.format(cCommon.getLanguageString(R.string.NEW_CLIENT_CODE),CREATE_OPERATION_NEW_CODE));
                            fMgs.setExtendedInfo("");
                            fMgs.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {

                                @Override
                                public void onResult(Object sender, Boolean result) {
                                    OPERATION_IN_PROGRESS=false;
                                }
                            });
                            fMgs.RunNoModal();
                            cCustomer.put("Codigo", CREATE_OPERATION_NEW_CODE);
                        }
                        return true;
                    } else {
                        fpGatewayMessage fMgs = new fpGatewayMessage(context);
                        MessageDialogs.showAlert(fMgs, pEnum.MessageKind.Alert, R.string.fallocustomerremoteinsert, "");
                        return false;
                    }
            }
            return true;
        }
    }

    public interface iLastTenderedCallback {
        void processed();
    }

    public interface CreatePopupViewListener {
        public void OnShow(final fpActionBar mainAction);
    }

    public CreatePopupViewListener popupListener = null;

    public void setOnCreatePopupViewListener (CreatePopupViewListener listener) {
        this.popupListener = listener;
    }

    public void showLastTendered(String Caja, int Ticket,
                                 double mInvoiceAmount,
                                 double mInvoicePropina,
                                 double mInvoiceReturn,
                                 boolean IsReservaMesa,
                                 final String mPrintingMessage,
                                 String mInvoiceNumber,
                                 final iLastTenderedCallback callback) {
        boolean canDo = false;
        String sValue = fpConfigData.getConfig("CAJA","SHOWLASTRECEIPTPAYMENT");
        if (pBasics.isEquals("A",sValue)) canDo=true;
        if (pBasics.isEquals("C",sValue)) if (!IsReservaMesa) canDo=true;
        if (canDo) {
            cEndSaleBox box = new cEndSaleBox(context);
            box.mTicketCaja=Caja;
            box.mTicketNumber=Ticket;
            box.mInvoiceAmount=mInvoiceAmount;
            box.mInvoicePropina=mInvoicePropina;
            box.mInvoiceReturn=mInvoiceReturn;
            box.mInvoiceNumber=mInvoiceNumber;
            box.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, cEndSaleBox.DialogResultEnum dialogResult) {
                    switch (dialogResult) {
                        case OK:
                            if (callback!=null) {
                                callback.processed();
                            }
                            break;
                    }
                }
            });
            box.RunNoModal(findActionBar(this));
        } else {
            inoutToast.ShowSaleLongToast(mPrintingMessage);
            if (callback!=null) {
                callback.processed();
            }
        }
    }

    public final void closeScreenUnless(boolean condition) {
        if (!condition){
            ForceCerrarPantalla();
        }
    }

    public final void searchCustomers(String value, final ContentBox searchCustomer) {
        if (!pBasics.isNotNullAndEmpty(value)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_value), pEnum.MessageKind.Alert);
        } else {
            String buscar = "%"+value+"%";
            final ContentValues recValues;

            fpGenericDataSource GetPos = DataSourceFactory.createDataSource(null,"main");

            GetPos.setQuery("SELECT * FROM tm_Clientes where (Telefono like '" + pBasics.Normalize(buscar) + "' or NIF like '" + pBasics.Normalize(buscar) + "' or Email like '" + pBasics.Normalize(buscar) + "')");
            GetPos.activateDataConnection();
            final advCursor GetPosC = GetPos.getCursor().getCursor();
            final int cuantos = GetPosC.getCount();
            if (cuantos==1) {
                GetPosC.moveToFirst();
                recValues = pBasics.getRecord(GetPos.getCursor().getCursor());
            }
            else {
                recValues = null;
            }
            DataSourceCloser.close(GetPosC, GetPos);

            if (cuantos<=0) pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.zero_customer_recs_found), pEnum.MessageKind.Alert);
            else if (cuantos>1) pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.multiple_customer_recs_found), pEnum.MessageKind.Alert);
            else {

                SpannableStringBuilder sb = new SpannableStringBuilder();
                StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                sb.append(cCommon.getLanguageString(R.string.customer_found_line1)+"\n\n")
                        .append(recValues.getAsString("Nombre"), b, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append("\n\n"+cCommon.getLanguageString(R.string.customer_found_line2));
                String sMessage = cCommon.getLanguageString(R.string.customer_found_line1) + "\n\n" + "<b>" + recValues.getAsString("Nombre") + "</b>\n\n"+cCommon.getLanguageString(R.string.customer_found_line2);
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), sMessage , pKioskSales.this.context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                        if (dialogResult== pQuestion.DialogResult.OK) {
                            if (ticketViewOf(pKioskSales.this) != null) {
                                ticketView.setCliente(recValues);
                            }
                            resetAutoCloseVentaTimer();
                            searchCustomer.Close();
                        }
                    }
                });
            }

        }
    }

    public void addProduct(String func, final cPersistProducts.cArticulo cliked, double units) {

        cCommon.ClearFPOSTOAST();
        if (ticket==null) {
            busyFlag = false;
            synchronized (busyLock) {
                if (this.busyDialog == null) this.busyDialog = inoutBusy.show(this, true);
            }
        }
        if (cliked.haspeso) units=0.0;
        if (ticketView!=null) {
            ticketView.AddProductoGeneric(func,units,null,null,null,cliked,"", null);
        }
    }

}
