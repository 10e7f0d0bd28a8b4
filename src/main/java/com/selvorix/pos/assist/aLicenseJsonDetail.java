/*
 * Shows a read-only grid of license activation history. createFields defines four text fields on
 * an internal source, then rebuilds the temporary table TMP_LHISTORIAL. It fills that table from
 * the ts_Licenses rows with Class MAIN read on the "licenses" connection. For each row the BACKKEY
 * value is decrypted and parsed as an activation key, and its generated, since and until times are
 * stored next to the License code. The grid then reads the table sorted by VHASTA descending. Rows
 * that fail to decrypt or parse are left out, and other failures surface as error messages.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenseJsonDetail  extends fpGenericData {
    public LinearLayout pageView;

    /**
     * Holds the comp_any source once CreateCustomTable has run. It is reused to run the table
     * statements and inserts, and then as the grid's query.
     */
    public fpGenericDataSource tempTableSource;

    public aLicenseJsonDetail(Object parentLayout, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(parentLayout);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(350);
        setCardWidth(620);
        pageLayout = pEnum.PageLayout.Single;
        operationID = "main";
    }

    @Override
    public void createDataConnection() {
        // The source starts with an empty query. Its real SELECT is set only after the temporary
        // table exists.
        addQuery("comp_any", "","internal");
        getDataSourceById("comp_any").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        addField("comp_any", "Licencia", "DM_CODIGO_20", false, false);
        addField("comp_any", "Fecha", "DM_DATETIME", false, false);
        addField("comp_any", "VDESDE", "DM_DATETIME", false, false);
        addField("comp_any", "VHASTA", "DM_DATETIME", false, false);

        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Historial", null, 10,135, -1,-1, cCommon.getLanguageString("Activaciones"),getDataSourceById("comp_any"), true,"",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Licencia", getDataViewById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 70, 0, cCommon.getLanguageString("Licencia"), getDataSourceById("comp_any").fieldCollectionFindByName("Licencia"),"DM_CODIGO_20",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Fecha Activación"), getDataSourceById("comp_any").fieldCollectionFindByName("Fecha"),"DM_DATETIME",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_VDESDE", getDataViewById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Válida desde"), getDataSourceById("comp_any").fieldCollectionFindByName("VDESDE"),"DM_DATETIME",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_VHASTA", getDataViewById("main").EditorCollectionFindByName("Gr_Historial"), 50, 170, 120, 0, cCommon.getLanguageString("Válida hasta"), getDataSourceById("comp_any").fieldCollectionFindByName("VHASTA"),"DM_DATETIME",true,0);

        // Order matters: FillCustomTable uses tempTableSource, which is assigned only here. If
        // this step throws before the assignment, the fill also fails and shows its own error
        // message.
        CreateCustomTable();
        FillCustomTable();
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }

    public void Command_Generic(pEnum.PrintAction iAction) {

    }

    public void instantiatePage(LinearLayout parentLayout, int resourceCaption) {
        pageView = createPage(parentLayout, resourceCaption);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(resourceCaption));
    }

    public void CreateCustomTable() {
        try {
            tempTableSource = getDataSourceById("comp_any");

            // The DROP runs with the source silenced, and silencing is switched off again before
            // the CREATE.
            tempTableSource.setQuery("DROP TABLE [TMP_LHISTORIAL]");
            tempTableSource.setSilenced(true);
            tempTableSource.executeSQL();
            tempTableSource.setSilenced(false);

            String sql = "CREATE TABLE [TMP_LHISTORIAL] ("+
                    "\n  [Licencia] nvarchar(19)"+
                    "\n, [Fecha] nvarchar(14)"+
                    "\n, [VDESDE] nvarchar(14)"+
                    "\n, [VHASTA] nvarchar(14)"+
                    "\n);"
                    ;

            tempTableSource.setQuery(sql);
            tempTableSource.executeSQL();

            // From here on the source reads the temporary table, newest VHASTA first.
            tempTableSource.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");

        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace());
        }
    }

    public void FillCustomTable() {
        try {
            // Emptying the table first keeps a repeated fill from adding duplicate rows.
            tempTableSource.clearData("TMP_LHISTORIAL");

            // A separate source on the "licenses" connection reads the license rows. It is closed
            // and destroyed after the loop.
            fpGenericDataSource fpConn = new fpGenericDataSource(null);

            fpConn.setConnectionId("licenses");
            fpConn.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
            fpConn.activateDataConnection(false);
            fpConn.getCursor().moveToFirst();

            // The loop walks the underlying cursor to its end. The moveToNext below sits outside
            // both inner try blocks, so a failing row is skipped rather than read again.
            while (!fpConn.getCursor().getCursor().isAfterLast()) {
                try {
                    String lcode = fpConn.getCursor().getString("License");
                    String hwkey = fpConn.getCursor().getString("HWKEY");
                    try {
                        cCrypt crypt = new cCrypt();
                        String cryptedKey = fpConn.getCursor().getString("BACKKEY");
                        String key = crypt.Decrypt(cryptedKey);

                        // The decrypted key is parsed into its generated, since and until values,
                        // each converted to a Date and then to a field value.
                        cJsonAction.ParseActivationKey pKey = cJsonAction.getActivation(key);
                        ContentValues rv = new ContentValues();
                        rv.put("Licencia", lcode);
                        Date dGenerated = cLicenseManager.convertToDateTime(pKey.generated);
                        Date dSince = cLicenseManager.convertToDateTime(pKey.since);
                        Date dUntil = cLicenseManager.convertToDateTime(pKey.until);
                        rv.put("Fecha", pBasics.getFieldFromDate(dGenerated));
                        rv.put("VDESDE", pBasics.getFieldFromDate(dSince));
                        rv.put("VHASTA", pBasics.getFieldFromDate(dUntil));
                        // One row is inserted per readable license. It holds the License code and
                        // the three converted times.
                        tempTableSource.insert("TMP_LHISTORIAL",rv);
                    }
                    catch (NoSuchAlgorithmException ex) {
                    }
                }
                catch (Exception eInside) {
                    // unreadable license records are skipped
                }
                fpConn.getCursor().moveToNext();
            }
            fpConn.closeDataConnection();
            fpConn.destroy();

            // The query is set again and the cursor refreshed so the grid shows the rows inserted
            // above.
            tempTableSource.setQuery("SELECT * FROM TMP_LHISTORIAL order by VHASTA desc");
            tempTableSource.refreshCursor();
        }
        catch (Exception e){
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    @Override
    public void close() {
        // As on the languages page, the views are detached and pageView is nulled after the base
        // close.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }
}
