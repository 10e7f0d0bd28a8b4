package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;

public class pBackupRestore extends cGenericActivity {
    public Context context;
    public fpActionBar actionBar = null;

    public LinearLayout cloudBackupLayout, sdCardLayout, dropboxLayout;

    /**
     * Set in onCreate before any tile exists and forwarded unchanged by do_CloudBackup and
     * do_SdCard, so those handlers rely on it being non-null.
     */
    public pEnum.BackupRestoreOperations backupOperation;

    private void setScreenView() {
        createContent(R.layout.backuprestore, R.string.Copia_de_Seguridad);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Holds a Configuration orientation constant that picks the background drawable further
        // down.
        int rotation = getResources().getConfiguration().orientation;

        // the content that createContent put in the frame
        View layout = ((ViewGroup) findViewById(R.id.frame_layout)).getChildAt(0);

        // The solid colour is applied first; the drawable chosen below replaces it as the view's
        // background.
        layout.setBackgroundColor(Color.rgb(0, 0, 128));

        LinearLayout layoutSccaleVisorX = (LinearLayout)findViewById(R.id.layout_scale_visor);
        computeScaleVisor(layoutSccaleVisorX, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        // Portrait and square orientations get the "background_main_landscape" element; every
        // other orientation gets "background_main".
        if (rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_SQUARE)
            layout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main_landscape", ""));
        else
            layout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main", ""));

        LinearLayout l = (LinearLayout) findViewById(R.id.backup_cabecera);
        MountCabecera(context, l);

        sdCardLayout = (LinearLayout) findViewById(R.id.ll_sdcard);
        dropboxLayout = (LinearLayout) findViewById(R.id.ll_dropbox);
        cloudBackupLayout = (LinearLayout) findViewById(R.id.ll_cloudbackup);
        int drawableResource = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_white","");
        sdCardLayout.setBackgroundResource(drawableResource);
        dropboxLayout.setBackgroundResource(drawableResource);
        cloudBackupLayout.setBackgroundResource(drawableResource);
        sdCardLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        dropboxLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));
        cloudBackupLayout.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"CommonButtonsElevation",""));


        // Image height caps by screen size: below 6 inches each tile image is capped at 72dp, from
        // 6 to below 8 inches at 110dp, and at 8 inches or more the layout's own sizing is kept.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()) {
                ImageView img1 = (ImageView) findViewById(R.id.img_sdcard);
                img1.setMaxHeight(pBasics.DPtoPixels(72));
                ImageView img2 = (ImageView) findViewById(R.id.img_dropbox);
                img2.setMaxHeight(pBasics.DPtoPixels(72));
                ImageView img3 = (ImageView) findViewById(R.id.img_cloudbackup);
                img3.setMaxHeight(pBasics.DPtoPixels(72));
            } else {
                ImageView img1 = (ImageView) findViewById(R.id.img_sdcard);
                img1.setMaxHeight(pBasics.DPtoPixels(110));
                ImageView img2 = (ImageView) findViewById(R.id.img_dropbox);
                img2.setMaxHeight(pBasics.DPtoPixels(110));
                ImageView img3 = (ImageView) findViewById(R.id.img_cloudbackup);
                img3.setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // Only the SD card and cloud tiles get click handlers here; the Dropbox tile has none in
        // this class.
        sdCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_SdCard();
            }
        });

        cloudBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_CloudBackup();
            }
        });

        // With the new image the Dropbox tile is always hidden. Outside the calnovia variant the
        // cloud tile also needs both a configured cloud and the backup module. With the old image
        // exactly one of Dropbox or cloud is shown.
        if (psCommon.currentPragma.isNewImage) {
            switch (psCommon.currentPragma.variant) {
                case calnovia:
                    dropboxLayout.setVisibility(View.GONE);
                    break;
                default:
                    if (!cCloudCommon.isConfigured() || !fpConfigData.isBackupModuleEnabled()) {
                        cloudBackupLayout.setVisibility(View.GONE);
                    }
                    dropboxLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            if (cCloudCommon.isConfigured() && fpConfigData.isBackupModuleEnabled()) {
                dropboxLayout.setVisibility(View.GONE);
            } else {
                cloudBackupLayout.setVisibility(View.GONE);
            }
        }
        // This region flag is checked after the visibility rules above, so it can only hide more
        // tiles. It hides the SD card and Dropbox tiles, and if the cloud is not configured it
        // shows an alert whose callback closes the activity.
        if (fpRegionData.getConfigBoolean("BACKUP_ONLY_CLOUD")) {
            sdCardLayout.setVisibility(View.GONE);
            dropboxLayout.setVisibility(View.GONE);
            if (!cCloudCommon.isConfigured()) {
                pMessage.ShowMessage(context
                        , cCommon.getLanguageString(R.string.Informacion_al_usuario)
                        , cCommon.getLanguageString(R.string.PLEASE_LOG_CLOUD_TO_BACKUP)
                        , pEnum.MessageKind.Alert
                        , new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                pBackupRestore.this.finish();
                            }
                        }
                );
            }
        }

        this.SetLoginActions();
    }

    /**
     * Builds an anchored action bar with the single "Continuar" action, wired to the activity and
     * drawer menus and placed in layoutActionsPDA.
     */
    public void SetLoginActions()
    {
        actionBar = new fpActionBar(context);
        actionBar.ActivityMenu = ActivityMenu;
        actionBar.DrawerMenu   = DrawerMenu;
        actionBar.setParentView(layoutActionsPDA);
        actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        actionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        actionBar.CreateVisualComponent();
        actionBar.Show();
    }

    @Override
    public void doAction(fpAction action) {
        // The code is matched case-insensitively, so the "Continuar" action created above closes
        // the screen.
        if (action.getCode().equalsIgnoreCase("continuar")) finish();
    }

    @Override
    public void menuCreated() {

    }

    public void do_CloudBackup() {
        Intent intent = new Intent(this, pBackupRestoreCLOUD.class);
        // The target activity reads the operation back from the same "PERMISOS" key.
        intent.putExtra("PERMISOS", backupOperation.value());
        startActivity(intent);
    }

    public void do_SdCard() {
        Intent intent = new Intent(this, pBackupRestoreSDCARD.class);

        intent.putExtra("PERMISOS", backupOperation.value());
        startActivity(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "pBackupRestore";
        if (psCommon.INSTANCE.isExtendedLog()) ;
        // The context is assigned before setScreenView, which passes it to MountCabecera, the
        // action bar and the cloud alert.
        context = this;
        super.onCreate(savedInstanceState);

        // When the extra is missing, index 2 is used.
        backupOperation = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2));

        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);
        SetTitle(R.string.Copia_de_Seguridad);
        // Help texts and the title are set before the view is built; SetActionBar runs only after
        // setScreenView has created the layout.
        setScreenView();
        SetActionBar();
    }
}
