/*
 * A full-size popup that lists the cash-less operations of one account within a date range. It
 * shows a header with the account and balance, a date range picker with a filter button, and a
 * grid summing the amounts. The grid is bound to a temporary table, TMP_OPERATIONS, held in the
 * "main" data source. CreateCustomTable drops and recreates that table; FillCustomTable asks
 * cPersistCashLess for the operations and refills it from an asynchronous callback. Callers set
 * accountId, customerName and accountBalance before the view initializes. viewInitialized performs
 * the first load, and the filter button reloads through ActionExecuteListener.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cPersistCashLess;

import java.util.Date;

public class cSalesAccountOperations extends fpGenericData {
    public fpEditor cardEditor;

    /**
     * Used both in the header label and as the key for the operations query, so it has to be set
     * before the view initializes.
     */
    public String accountId;
    public String customerName;
    public String identityCardId;
    /**
     * Shown in the second header label, formatted with the application's number format.
     */
    public double accountBalance;

    /**
     * Assigned in CreateCustomTable. FillCustomTable's callback writes through it, so table
     * creation must have run before any fill.
     */
    public fpGenericDataSource dataSource;

    /**
     * Defaults to the full screen. On screens over 8 inches, both branches compute the same size,
     * height/1.2 and width/1.5: 1200×1920 becomes 1000×1280. ActionExecuteListener is registered
     * so that the filter action is handled here.
     */
    public cSalesAccountOperations(Object parentWindow, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(parentWindow);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        
        setCardHeight(pBasics.getScreenHeight());
        setCardWidth(pBasics.getScreenWidth());
        setOnUnboundExitListener(TheCard_OnButtonClick);
        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9.0) {
                setCardHeight((int)((double)pBasics.getScreenHeight()/1.2));
                setCardWidth((int)((double)pBasics.getScreenWidth()/1.5));
            } else {
                setCardHeight((int)((double)pBasics.getScreenHeight()/1.2));
                setCardWidth((int)((double)pBasics.getScreenWidth()/1.5));
            }
            fullScreen = false;
        }
        this.setOnDataActionAlternative(ActionExecuteListener);

    }

    @Override
    public void createDataConnection() {
        pDateRange dateRange = new pDateRange();
        dateRange.last30Days();
        // The "main" query starts with empty SQL on the internal connection. CreateCustomTable
        // then builds the table and leaves the query selecting from it, and only after that is the
        // connection activated.
        addQuery("main", "", "internal");
        CreateCustomTable();
        this.getDataSourceById("main").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        // These field names must match the TMP_OPERATIONS columns and the ContentValues keys used
        // in FillCustomTable, because the grid columns bind to them.
        addField("main", "OperationDate","DM_DATETIME",false,false);
        addField("main", "Kind"	,"DM_CODIGO_20",true,false,true);
        addField("main", "Description","DM_NUMERIC_0DEC",true,false,true);
        addField("main", "Amount","DM_MONEY",true,false);

        // The two labels get their text in viewInitialized, not here, because the account data is
        // only read at that point.
        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Label1", null, 2, 2, -1, -2, "", null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Label1").setLabelClass("RIGHT_BOLD");

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Label2", null, 2, 3, -1, -2, "", null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Label2").setLabelClass("RIGHT_TAG_GREEN");

        // The date range editor and the filter button share the row at y 71. The grid sits below
        // them at y 135 and fills the remaining space.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,  20, 71, 210, 50, "",null,"DM_NOMBRE_20",0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"),getDataSourceById("main"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),true,true, R.drawable.aa_filter);

        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos",null, 10, 135, -1, -1,"",getDataSourceById("main"),true,"",0).setGridSelectable(false);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Date",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("OperationDate"),this.getDataSourceById("main").fieldCollectionFindByName("OperationDate"),"DM_DATETIME",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Kind",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 80, cCommon.getLanguageString("OperationKindLabel"),this.getDataSourceById("main").fieldCollectionFindByName("Kind"),"DM_CASHLESS_OPERATION_TYPE",0).setGridColumnPortraitHide(false);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Description", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 220, cCommon.getLanguageString("OperationDescription"),this.getDataSourceById("main").fieldCollectionFindByName("Description"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(false);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Amount",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 80, cCommon.getLanguageString("OperationAmount"),this.getDataSourceById("main").fieldCollectionFindByName("Amount"),"DM_MONEY",0);

        // The footer sums Amount. Pay rows are stored negative, so the total is the net movement:
        // a recharge of 50 and a payment of 20 show "Total: 30".
        getDataViewById("main").EditorCollectionFindByName("Ed_Amount").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Amount").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action created in createActions under the same code.
        // ActionExecuteListener matches that code when the button is pressed.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));


    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createActions() {
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void dataInitialized() {

    }

    @Override
    public void manuallyCreateComponents() {
        // The picker starts on the last 30 days in month mode. viewInitialized reads whatever
        // range the picker holds for the first load.
        pDateRange dateRangeDefault = Last30DaysHelper.getLast30DaysRange();

        fpGatewayEditDateRange geDateRange = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();

        geDateRange.setFromDate(dateRangeDefault.FromDate);
        geDateRange.setToDate(dateRangeDefault.ToDate);
        geDateRange.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void viewInitialized() {

        // The header reads as the localized account label, then accountId, " / " and customerName.
        StringBuilder label1Builder = new StringBuilder();
        LanguageStringAppender.appendLanguageString(R.string.OperationsPopupAccountLabel, label1Builder, ": ");
        label1Builder.append(accountId);
        label1Builder.append(" / ");
        label1Builder.append(this.customerName);
        String label1 = label1Builder.toString();

        String balance = psCommon.INSTANCE.getNFormat().format(accountBalance);

        String label2 = cCommon.getLanguageString(R.string.OperationsPopupBalanceLabel) + ": " + balance;

        getDataViewById("main").EditorCollectionFindByName("Edd_Label1").SetCurrentValue(label1);
        getDataViewById("main").EditorCollectionFindByName("Edd_Label2").SetCurrentValue(label2);

        pDateRange dtRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // The first load uses the picker's current range. Later loads come from the filter button.
        this.FillCustomTable(dtRange.FromDate, dtRange.ToDate);

    }

    public void CreateCustomTable() {
        try {
            dataSource = this.getDataSourceById("main");
            // Dropping and recreating the table means each popup starts from the column layout
            // declared below. The query is then left selecting every row, which is what the grid
            // reads.
            dataSource.setQuery("DROP TABLE [TMP_OPERATIONS]");
            dataSource.executeSQL();

            dataSource.setQuery("CREATE TABLE [TMP_OPERATIONS] (\n" +
                    "  [OperationDate] nvarchar(8)\n" +
                    ", [Kind] nvarchar(3)\n" +
                    ", [Description] nvarchar(255)\n" +
                    ", [Amount] numeric (18,2)\n" +
                    ");");

            dataSource.executeSQL();
            dataSource.setQuery("SELECT * FROM TMP_OPERATIONS");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    public void FillCustomTable(Date minDate, Date maxDate) {
        try {
            // Each date becomes a day string plus a time: the start gets 000000 and the end gets
            // 235959. A range D1..D2 therefore covers D1 000000 through D2 235959, including the
            // whole last day.
            String fromDate = pBasics.getStrDateFromDate(minDate) + "000000";
            String toDate = pBasics.getStrDateFromDate(maxDate) + "235959";

            // The result arrives through a callback, so the table is only refilled when it
            // arrives, not before this method returns.
            cPersistCashLess.getOperationsByAccountIdBetweenDates(accountId, fromDate, toDate, new cPersistCashLess.IOperationCallback() {
                @Override
                public void operationCompleted(cPersistCashLess.CashLessOperationResultData result) {
                    // On success, the old rows are cleared before inserting, so repeated filtering
                    // never duplicates them. The query is then reset and the cursor refreshed so
                    // the grid shows the new contents.
                    if(result.result == cPersistCashLess.CashLessOperationResult.Success) {
                        dataSource.clearData("TMP_OPERATIONS");
                        for(cPersistCashLess.Operation data : result.operations) {
                            ContentValues cValues = new ContentValues();

                            cValues.put("OperationDate", data.creationDate);
                            cValues.put("Kind", data.operationType);
                            cValues.put("Description", data.description);
                            // The amount's sign depends on the operation type: Pay amounts are
                            // negated, so 12.50 becomes -12.50. Recharge, Refund and every other
                            // type keep their sign.
                            cPersistCashLess.OperationType opType = cPersistCashLess.OperationType.getByCode(data.operationType);
                            switch(opType) {
                                case Recharge:
                                case Refund:
                                    cValues.put("Amount", data.amount);
                                    break;
                                case Pay:
                                    cValues.put("Amount", -data.amount);
                                    break;
                                default:
                                    cValues.put("Amount", data.amount);
                                    break;
                            }

                            dataSource.insert("TMP_OPERATIONS", cValues);
                        }
                        dataSource.setQuery("SELECT * FROM TMP_OPERATIONS");
                        dataSource.refreshCursor();
                    } else {
                        dataSource.clearData("TMP_OPERATIONS");
                        dataSource.setQuery("SELECT * FROM TMP_OPERATIONS");
                        dataSource.refreshCursor();

                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), result.message, pEnum.MessageKind.Alert);
                    }
                }
            });

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * OK and Cancel both just return true, with no other action. Any other editor name returns
     * false.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor e) {
            if (pBasics.isEquals(e.getEditorName(),"BTOK")) {
                return true;
            } else if (pBasics.isEquals(e.getEditorName(),"BTCANCEL")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Only a Custom action with the filter button's code reloads the table, using the picker's
     * current range. Every action, handled or not, returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        pDateRange dtRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        FillCustomTable(dtRange.FromDate, dtRange.ToDate);
                    }
                    break;
            }
            return true;
        }
    };
}
