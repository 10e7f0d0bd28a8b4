/*
 * Shows a closing page with no data fields: createFields and the other builders are empty, and all
 * content is added in viewInitialized. The constructor creates the page, sets its caption, help
 * texts and single layout, and titles the activity. viewInitialized inflates an info layout, sets
 * its picture and text, and adds it as the page body. Landscape cash registers get a shorter
 * picture container with a 22:8 ratio and a different text resource.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

public class aEnd extends fpGenericData {

    public LinearLayout pageView;

    @Override
    public void createFooterBar() {
    }
    @Override
    public void createFilterBar() {
    }
    @Override
    public void createActions() {
    }
    @Override
    public void createToolBar() {
    }
    @Override
    public void createDataConnection() {
    }
    @Override
    public void createFields() {
    }
    /**
     * Base close runs first, then pageView is emptied and cleared; repeated calls skip the
     * cleanup.
     */
    @Override
    public void close() {
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    /**
     * instantiatePage runs before SetTitle because it sets the caption that SetTitle reads.
     */
    public aEnd(Object oParent, Context context, cGenericActivity oActivity)
    {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");

        this.instantiatePage((LinearLayout)oParent, R.string.Fin_del_proceso_de_Configuracion);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        oActivity.setHelpCaption(R.string.Ayuda___Enhorabuena);
        oActivity.setHelpMessage(R.string.HELPFIN);

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = oActivity.getActivityMenu();
        drawerMenu = oActivity.getDrawerMenu();

        this.activityForm = oActivity;
        ((cGenericActivity) activityForm).SetTitle(getCardCaption());
    }
    public void instantiatePage(LinearLayout oParent, int iTitle) {
        pageView = createPage(oParent,iTitle);
        viewRoot = pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(iTitle));
    }

    @Override
    public void viewInitialized() {
        // The layout is inflated without a parent, so its size comes from the MATCH_PARENT params
        // set before it is added.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.assist_info_layout, null);


        if (pBasics.isLandscapeCashRegister()) {
            // en caja registradora horizontal se ajusta la proporcion a 22:8
            ConstraintLayout cl = (ConstraintLayout) ImageViewHelper.limitImageHeight(110,(ImageView) view.findViewById(R.id.infoLayoutPicture),view,R.id.infoLayout);
            // The ratio is written into the layout params of the container returned by
            // limitImageHeight.
            ConstraintLayout.LayoutParams paramsCL = (ConstraintLayout.LayoutParams) cl.getLayoutParams();
            paramsCL.dimensionRatio = "22:8";
        }

        ImageView iv = (ImageView) view.findViewById(R.id.infoLayoutPicture);
        iv.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_assist_end,null));

        if (pBasics.isLandscapeCashRegister()) {
            TextView tv = (TextView) view.findViewById(R.id.infoLayoutLabel);
            String Texto = cCommon.getLanguageString(R.string.ECR_ENHORABUENA);
            // Replacing triple newlines before double ones matters: "a\n\n\nb" becomes "a\nb",
            // while the reverse order would leave "a\n\nb".
            Texto = Texto.replace("\n\n\n","\n");
            Texto = Texto.replace("\n\n","\n");
            tv.setText(Texto);
        }
        else {
            TextView tv = (TextView) view.findViewById(R.id.infoLayoutLabel);
            String Texto = cCommon.getLanguageString(R.string.ENHORABUENA);
            Texto = Texto.replace("\n\n\n","\n");
            Texto = Texto.replace("\n\n","\n");
            tv.setText(Texto);
        }

        FlowLayout.LayoutParams layoutImage = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutImage);

        // Index 0 places the inflated view first among the body components.
        gatewayPage.AddBodyComponent(view,0);
    }


}
