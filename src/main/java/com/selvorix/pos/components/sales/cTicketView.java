package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;

import de.hdodenhof.circleimageview.CircleImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;

/**
 * Holds the state and callbacks of one ticket view as public fields, with no constructor or logic
 * of its own, so any code that reaches an instance can read or replace them.
 */
public class cTicketView {
    /**
     * One object shared by every instance, unlike the per-instance lock field; it is not final, so
     * reassigning it would leave threads holding different monitors.
     */
    public static Object sLock = new Object();
    public RecyclerView recyclerView;

    /**
     * A second ticket reference separate from TICKET; nothing here copies one into the other.
     */
    public sdTicket backupTicket;
    public sdTicket TICKET;
    /**
     * Stays null until assigned, so every use must check it first.
     */
    public cTicketViewAdapterV3 adapter = null;
    public Activity PARENTACTIVITY;
    /**
     * These are Boolean objects rather than primitives and start out null; unboxing them in a
     * condition before they are set throws NullPointerException.
     */
    public Boolean ReadOnly;
    public Boolean HeaderReadOnly;
    public Boolean IsPack;
    public Boolean IsKiosk;
    public String PRODUCT_ONLY;
    public int mLanguage;

    /**
     * Primitive flags start false when nothing sets them.
     */
    public boolean frozen;
    public boolean AllowKitchenManagement;
    public OnTicketListener ticketListener;
    public OnActionsListener actionsListener;
    public OnNewTicketListener newTicketListener;
    public OnInternalNewTicketListener internalNewTicketListener;
    public OnLineaDescartadaListener discardedLineListener;
    public ICanEditTicket canEditTicket;
    public OnCanDeleteLineListener canDeleteLineListener;
    public cKeyboardSale     cMV;
    public fpActionBar     actionBar;
    public iShowCabeceraCallback cabeceraCallback;
    public iRefreshCallback  refreshCallback;
    public LinearLayout headerLayout,footerLayout,actionRow, actionsLayout, actionsLayoutBottom, buttonsLayout;
    public ConstraintLayout headerLayout2,headerLayout3;
    public TextView headerLabelA,headerLabelB,cabeceraLabelText,cabeceraValueText,grossAmountLabel,baseText,taxText,balanceLabel,amountText;
    public ScrollView extendedHeaderScroll;
    public DataSetObserver adapterObserver;
    public boolean internalFlag;
    public View separatorView,dividerView;
    public Boolean cabeceraSelected;
    /**
     * A per-instance monitor, null until assigned; synchronizing on it while null throws
     * NullPointerException.
     */
    public Object lock;
    /**
     * Null until created; its permit count is fixed when it is constructed.
     */
    public Semaphore threadSemaphore;
    public inoutBusy       busyDialog;

    public Timer legacyTimer;
    public String newTicketSecond;

    public SimpleDateFormat dateFormat;
    public Date lastUpdate;
    public String creationDateText,currentLanguageText,caja;
    public String cabeceraCode;
    public String cachedText;

    public IShowSupplementsModifiersCallback supplementsCallback;
    public fpAction.IActionListener actionListener;
    public CreatePopupViewListener createPopupViewListener;

    public IShowViewClientesActivityCallBack       mShowViewClientesActivityCallback;
    public IShowViewClientesCallback       clientesCallback;

    public boolean autoMerge;
    public String ticketKey;

    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceScale scale;

    public boolean isChecking;

    public boolean IS_LOGEANDO_NOW;

    public fpKeyboardPanel.OnKeyboardPanelListener     keyboardListener;

    public Context context;

    /**
     * Also shared by every instance, but final, so it always stays the same monitor.
     */
    public static final Object lock2  = new Object();

    public CircleImageView avatarImage;
    public TextView clientPhoneText,clientAddressText,clientNoteText;
    public boolean CanEdit;
    /**
     * A Boolean object like the read-only flags, so it is null until set.
     */
    public Boolean headerExtendedInformationVisible;

    public dProductLine PRODUCTOLINEA;

    public interface IShowSupplementsModifiersCallback {
        void showSupplements(sdTicketLine line, String lineId, int position);

        void showModifiers(sdTicketLine line, String lineId, int position);

        /**
         * Receives the view itself and a separate ticket, and reports back through the listener
         * instead of a return value.
         */
        void showPacks(cTicketView ticketView, sdTicket tempTicket, sdTicketLine line, String lineId, int mode, boolean bUniqueOption, OnShowPackListener listener);
    }

    public interface ICanEditTicket {
        boolean getCanEditTicket();
    }

    public interface iShowCabeceraCallback {
        void showCabecera(sdTicket ticket);
    }

    public interface IShowViewClientesActivityCallBack {
        void  WindowClosed(boolean salir);
    }

    public interface IShowViewClientesCallback {
        void  WindowClosed(boolean salir);
    }

    public interface iRefreshCallback {
        void onForceFamiliasProducts();
    }

    public interface CreatePopupViewListener {
        public void OnShow(fpActionBar actionBar);
    }

    public interface OnTicketListener {
        void onTicketChanged(sdTicket ticket);

        void onTicketReaded(sdTicket ticket);

        void onTicketSaved();

        void onMaximumReceiptsExceeded();

        void onPriceLevelChanged(String nivel);

        /**
         * The boolean result goes back to the caller of the listener.
         */
        boolean onLineClicked(sdTicketLine line);

        boolean onCabeceraClicked(boolean tipo);

        void onJornadaClosed();
    }

    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLine line);
    }

    public interface OnCanDeleteLineListener {
        /**
         * Called per line; the result is the listener's answer for that one line.
         */
        boolean CanDelete(sdTicketLine tktl);
    }

    public interface OnActionsListener {
        void onPark();

        void onStopTimer();

        void onStartTimer();

        void onStartTimerOrPark();
    }

}
