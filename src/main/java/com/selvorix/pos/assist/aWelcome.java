/*
 * Shows a static welcome page in the assistant with no data source, fields, actions or toolbar.
 * The constructor inflates the page layout into the parent and sets the caption, title and help
 * text. viewInitialized then inflates an info layout with a picture and a welcome text chosen by
 * isLandscapeCashRegister, collapses blank lines in that text, and adds it as the first body
 * component of gatewayPage.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

public class aWelcome extends fpGenericData {
	public LinearLayout page;

	/**
	 * instantiatePage runs before SetTitle because it sets the card caption that SetTitle reads.
	 */
	public aWelcome(Object parentView, Context context, cGenericActivity iam) {
		super(null);
		super.context = context;
		super.keyFields.add("Codigo");
		instantiatePage((LinearLayout)parentView, R.string.bienvenido_a_selvorix);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(iam,R.string.Ayuda_General, R.string.HELPGENERAL,"AYUDA_CONFIGURACION");
		iam.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));

		pageLayout = pEnum.PageLayout.Single;

		activityMenu = iam.getActivityMenu();
		drawerMenu = iam.getDrawerMenu();
		activityForm = iam;
		iam.SetTitle(super.getCardCaption());
	}

	@Override
	public void close() {
		super.close();

		// Base close first; page is then emptied and released.
		if (page!=null) {
			page.removeAllViews();
			page.removeAllViewsInLayout();
			page = null;
		}
	}

	@Override
	public void createActions() {
	}

	public void instantiatePage(LinearLayout pageparent, int MainTitle) {
		// LayoutInflater.inflate with a non-null root attaches the layout and returns the root, so
		// page is pageparent itself, and close empties the whole parent.
		LinearLayout hp = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage_fpos, pageparent);
		page = hp;
		viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
		super.setCardCaption(cCommon.getLanguageString(MainTitle));
	}
	@Override
	public void createFilterBar() {
	}

	@Override
	public void createDataConnection() {

	}

	@Override
	public void createFields() {

	}

	@Override
	public void createToolBar() {
	}

	@Override
	public void createFooterBar() {
	}

	@Override
	public void viewInitialized() {
		View container = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assist_info_layout, null);

		// On a landscape cash register the picture height is limited to 110 and the returned
		// ConstraintLayout gets a 22:8 dimension ratio.
		if (pBasics.isLandscapeCashRegister()) {
			ImageView imageview = container.findViewById(R.id.infoLayoutPicture);
			ConstraintLayout c = (ConstraintLayout) ImageViewHelper.limitImageHeight(110,imageview,container,R.id.infoLayout);
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) c.getLayoutParams();
			layoutParams.dimensionRatio = "22:8";
		}
		((ImageView)container.findViewById(R.id.infoLayoutPicture)).setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.icon_assist_start,null));
		// Triple newlines are replaced first, then double: "A\n\n\n\nB" becomes "A\n\nB", then
		// "A\nB".
		if (pBasics.isLandscapeCashRegister())
			((TextView)container.findViewById(R.id.infoLayoutLabel)).setText(cCommon.getLanguageString(R.string.ECR_BIENVENIDAFACTORYPOS).replace("\n\n\n","\n").replace("\n\n","\n"));
		else
			((TextView)container.findViewById(R.id.infoLayoutLabel)).setText(cCommon.getLanguageString(R.string.BIENVENIDAFACTORYPOS).replace("\n\n\n","\n").replace("\n\n","\n"));
		// The info view fills its parent and is inserted at index 0 of the gateway body.
		FlowLayout.LayoutParams layoutParamsC = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(layoutParamsC);
		gatewayPage.AddBodyComponent(container,0);
	}
}
