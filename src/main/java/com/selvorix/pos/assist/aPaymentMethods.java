/*
 * Maintains the payment methods stored in tm_MediosPago inside an assistant page. The outer class
 * lists the rows either as a buttons grid (view "main") or as a table grid (view "grid"), and the
 * Change View action switches between them. Its Insert and Edit actions open the nested card on
 * the page's data sources, and that card edits one row. Before a post, the card checks rules tied
 * to the payment type. After a post, it stores name translations it has collected from
 * viewInitialized or from the multi-language card. The page refuses deletions that cQuestions
 * rejects, refuses to close with an empty table, and reinitializes cPersistMedios when it closes.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cDomains;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cPersistMedios;

import java.util.ArrayList;

/**
 * Page over tm_MediosPago keyed by Codigo; the constructor builds the page, routes toolbar actions
 * to ActionExecuteListener and wires view switching, while the framework calls the create*
 * overrides to build data, fields and actions.
 */
public class aPaymentMethods extends fpGenericData {
	/**
	 * Card for inserting or editing one payment method; it reads and writes the "main" data source
	 * passed to it by ActionExecuteListener, and its two post listeners are registered and removed
	 * in pairs.
	 */
	public class aPaymentMethodCard extends fpGenericData {

		/**
		 * Pending name translations for this row: null until viewInitialized runs, then the stored
		 * translations (Edit) or an empty list (Insert), possibly replaced when the multi-language
		 * card closes, and saved by the after-post listener.
		 */
		public ArrayList<ContentValues> translationValues=null;

		/**
		 * Runs without a data connection of its own (createDataConnection is empty), so
		 * getDataSourceById("main") only works once setDataSources has been called, as
		 * ActionExecuteListener does before createLayout.
		 */
		public aPaymentMethodCard(Object pageParent, Context context) {
			super(null);
			this.dataTable = "tm_MediosPago";
			this.keyFields.add("Codigo");
			this.context = context;
			setWindowParent(pageParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(500);
			setCardWidth(430);
		}

		@Override
		public void manuallyCreateComponents() {
			// The listeners are fields, so manuallyDestroyComponents can remove the exact same
			// instances added here.
			getDataSourceById("main").addOnBeforePost(cMedios_Card_OnBeforePost);
			getDataSourceById("main").addOnAfterPost(cMedios_Card_OnAfterPost);
		}

		@Override
		public void manuallyDestroyComponents() {
			// Unregisters the listeners from the data source that the page handed in, so later
			// posts on it no longer run this card's checks or translation saves.
			getDataSourceById("main").removeOnBeforePost(cMedios_Card_OnBeforePost);
			getDataSourceById("main").removeOnAfterPost(cMedios_Card_OnAfterPost);
		}

		@Override
		public void createActions() {

		}

		@Override
		public void createDataConnection() {

		}

		@Override
		public void createFields() {

			cDomains.ReloadTiposPago();

			// Caption width of 65 for the first block of editors; it is reassigned to 160 before
			// the switches are built.
			int captionSize=65;

			addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, captionSize, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"),
					"DM_CODIGO_20", 0);


			// Read-only flag image of the default language, placed beside the name; its value is
			// set in viewInitialized rather than bound to a field.
			addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", null, 20, 140, 55, 55, "", null, "DM_NOMBRE_60", 0)
					.setImageRounded(true)
					.setHideCaption(true)
					.setHideFooter(true)
					.setEditorReadOnly(true);

			if (pBasics.IsFullSize())
				addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, 350, captionSize, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
			else
				addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 21, 140, -1, captionSize, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);


			// With exactly one extra language, its name is edited inline on a second row
			if (cTranslations.GetCount()==2) {
				// Ed_Nombre2 is created with a null field, so it is not posted with the row;
				// viewInitialized fills it and the after-post listener stores it as the
				// translation for the language at position 0.
				addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", null, 20, 141, 55, 55, "", null, "DM_NOMBRE_60", 0)
						.setImageRounded(true)
						.setHideCaption(true)
						.setHideFooter(true)
						.setEditorReadOnly(true);
				if (pBasics.IsFullSize())
					addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 21, 141, 350, captionSize, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
				else
					addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre2", null, 21, 141, -1, captionSize, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
			}
			// With more languages, translations are edited in a separate card
			if (cTranslations.GetCount()>2) {
				// With three or more languages the name editor gets a language control; clicking
				// it opens an unbound aMultiLanguage card for class "MPAG", seeded with the
				// current code, name and pending translationValues.
				this.getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
				this.getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
					@Override
					public void onClick(Object sender, fpEditor editor) {
						final aMultiLanguage multiLanguage = new aMultiLanguage(getWindowParent(), context);
						multiLanguage.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
						multiLanguage.setCardKind(pEnum.CardKind.Unbound);
						multiLanguage.setCardParent(getWindowParent());
						multiLanguage.CLASE = "MPAG";
						multiLanguage.CODIGO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
						multiLanguage.TEXTONATIVO = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						// ENTITYNAME receives the same current name as TEXTONATIVO.
						multiLanguage.ENTITYNAME = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
						multiLanguage.TRANSLATION_VALUES = translationValues;
						// Closing with canClose true adopts the edited RESULT_TRANSLATION_VALUES;
						// otherwise the list that was passed in is kept. Nothing is saved until
						// the row itself is posted.
						multiLanguage.setOnWindowCloseListener(new OnWindowCloseListener() {
							@Override
							public void listener(boolean canClose) {
								if (canClose)
									translationValues = multiLanguage.RESULT_TRANSLATION_VALUES;
								else
									translationValues = multiLanguage.TRANSLATION_VALUES;
							}
						});
						multiLanguage.createLayout("main");
					}
				});
			}
			// The Tipo domain depends on the cashless setting and the region, which gives four
			// combinations; the outer createFields uses the same choice, so the editor and the
			// field share a domain.
			if (fpConfigData.CORE_GetCashLess()) {
				if (cCommon.IsRegionUsaAllCountry())
					addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 300, captionSize, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"),
							"DM_TIPO_PAGO_WITH_CASHLESS", 0);
				else
					addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 300, captionSize, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"),
							"DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS", 0);
			}
			else {
				if (cCommon.IsRegionUsaAllCountry())
					addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 300, captionSize, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"),
							"DM_TIPO_PAGO", 0);
				else
					addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 20, 200, 300, captionSize, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"),
							"DM_TIPO_PAGO_NO_FEE", 0);
			}

			// From here 160 is used as the width of the Estado switch and as the base of the wider
			// switches, for example 90 + 160 = 250 for AbrirCajon and Sumarizar.
			captionSize=160;

			addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 86, captionSize, 65, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"),
					"DM_ESTADO", 0);
			// Imprimir is 200 wide on screens up to 8 inches and 220 wide on larger ones.
			if (!pBasics.isPlus8Inch())
				addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Imprimir", null, 221, 86, 200, 65, cCommon.getLanguageString(R.string.Imprimir), getDataSourceById("main").fieldCollectionFindByName("Imprimir"),
					"DM_IMPRIMIR_TICKET", 0);
			else
				addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Imprimir", null, 221, 86, 220, 65, cCommon.getLanguageString(R.string.Imprimir), getDataSourceById("main").fieldCollectionFindByName("Imprimir"),
					"DM_IMPRIMIR_TICKET", 0);

			// On smaller screens the switches wrap onto further rows
			int index=pBasics.isPlus8Inch()?0:1;
			// Worked through: above 8 inches index stays 0, so AbrirCajon and Sumarizar share row
			// 86 and rounding goes to 87; on smaller screens AbrirCajon goes to 87, index becomes
			// 2, Sumarizar goes to 88 and rounding to 89.
			addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_AbrirCajon", null, 222, 86 + index, 90 + captionSize, 65, cCommon.getLanguageString(R.string.Abrir_Cajon), getDataSourceById("main").fieldCollectionFindByName("AbrirCajon"),
					"DM_ABRIR_CAJON", 0);

			if (!pBasics.isPlus8Inch())
				index=index+1;

			addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Sumarizar", null, 223, 86 + index, 90 + captionSize, 65, cCommon.getLanguageString(R.string.Sumarizar), getDataSourceById("main").fieldCollectionFindByName("Summarizes"),
					"DM_MP_SUMMARIZES", 0);

			// The Rounding and Position editors appear only when the region allows payment
			// rounding; the fields themselves always exist (see the outer createFields).
			if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) {
				addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Rounding", null, 01, 87 + index, 200, 65, cCommon.getLanguageString(R.string.Rounding), getDataSourceById("main").fieldCollectionFindByName("Rounding"),
						"DM_MP_ROUNDING", 0);
				addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Position", null, 02, 87 + index, 200, 65, cCommon.getLanguageString(R.string.Position), getDataSourceById("main").fieldCollectionFindByName("Position"),
						"DM_MP_POSITION", 0);
			}

			addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("main").fieldCollectionFindByName("Imagen"),
					"DM_IMAGEN", 0).setImageRounded(true);

			addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Valor", null, 205, 260, 155, 65, cCommon.getLanguageString(R.string.Valor), getDataSourceById("main").fieldCollectionFindByName("Valor"),
					"DM_MONEY", 0);

			// Points the image picker for Ed_Imagen at the "PAY" section and category.
			getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("PAY");
			getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("PAY");

			// Keeps Ed_Valor in step whenever the user changes Tipo; viewInitialized applies the
			// same rule to the value the card opens with.
			getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(currentValueChangedListener);
		}

		@Override
		public void createToolBar() {

		}

		// Only payment type "R" may carry a value; other types reset it to zero
		public fpEditor.OnCurrentValueChangedListener currentValueChangedListener = new fpEditor.OnCurrentValueChangedListener() {
			@Override
			public void OnCurrentValueChanged(Object sender, Object result) {
				// When the guard rejects the result, Ed_Valor is left unchanged. Choosing "R"
				// enables it, and choosing another type such as "C" disables it and sets its value
				// to "0".
				final String res = (String) result;

				if (pBasics.isNotNullAndEmpty(res)) {
					if (pBasics.isEquals(res, "R")) {
						fpGatewayEditText gEditText = (fpGatewayEditText) getDataViewById("main")
								.EditorCollectionFindByName("Ed_Valor").getComponentReference();
						gEditText.setEnabled(true);
					} else {
						fpGatewayEditText gEditText = (fpGatewayEditText) getDataViewById("main")
								.EditorCollectionFindByName("Ed_Valor").getComponentReference();
						gEditText.setEnabled(false);
						getDataViewById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
					}
				}
			}
		};

		@Override
		public void createFilterBar() {

		}

		@Override
		public void createFooterBar() {

		}

		/**
		 * Records a tracker entry for the new row, keyed by its Codigo; edits and deletes are
		 * tracked the same way.
		 */
		@Override
		public void trackInsert(String dataTable, ContentValues rowValues) {
			Trackers.Companion.addTrackerData(Entity.PaymentMethod, Kind.Insert, rowValues.getAsString("Codigo"));
		}

		@Override
		public void trackEdit(String dataTable, ContentValues rowValues) {
			Trackers.Companion.addTrackerData(Entity.PaymentMethod, Kind.Edit, rowValues.getAsString("Codigo"));
		}

		@Override
		public void viewInitialized() {
			// super runs first so the editors exist. The Tipo check here compares
			// case-insensitively, unlike the change listener, which uses pBasics.isEquals.
			super.viewInitialized();
			String valor=(String)getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();

			if (valor!=null) {
					if (valor.equalsIgnoreCase("R")) {
						fpGatewayEditText gEditText = (fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference();
						gEditText.setEnabled(true);
					} else {
						fpGatewayEditText gEditText = (fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Valor").getComponentReference();
						gEditText.setEnabled(false);
						getDataViewById("main").EditorCollectionFindByName("Ed_Valor").SetCurrentValue("0");
					}
			}
			// With at least one language the first flag shows the default language. With exactly
			// two, the second flag shows the language at position 0, and in Edit mode Ed_Nombre2
			// is loaded with that language's stored translation for this Codigo.
			int iMaxLanguage=cTranslations.GetCount();
			if (iMaxLanguage>=1) {
				getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			}
			if (iMaxLanguage==2) {
				getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				if (getCardKind()==pEnum.CardKind.Edit) {
					int languageCode=cTranslations.GetLanguageCodeAtPos(0);
					String value=cTranslations.GetTranslationForClassCode("MPAG",getDataSourceById("main").getCursor().getString("Codigo"),languageCode);
					getDataViewById("main").EditorCollectionFindByName("Ed_Nombre2").SetCurrentValue(value);
				}
			}
			// Gives the after-post listener a non-null list in both modes: stored translations
			// when editing, an empty list when inserting.
			if (getCardKind()==pEnum.CardKind.Edit) {
				this.translationValues=cTranslations.GetAllTranslations("MPAG", getDataSourceById("main").getCursor().getString("Codigo"));
			} else {
				this.translationValues = new ArrayList<ContentValues>();
			}
		}

		/**
		 * Returning false cancels the post. A null row cancels silently, while each rule below
		 * that fails shows an alert first. Types other than R, P, T and V always pass.
		 */
		protected fpGenericDataSource.OnBeforePost cMedios_Card_OnBeforePost=new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor cursor, ContentValues oField, ContentValues newValues) {
                if (oField==null)
                    return false;
                // Type "R" passes only when Valor has text; otherwise the alert explains that this
                // type needs a value.
                if (pBasics.isEquals(oField.getAsString("Tipo"),"R")) {
                    if (pBasics.isNotNullAndEmpty(oField.getAsString("Valor")))
                        return true;
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Los_medios_de_pago_de_tipo_Ticket_Restaurant_han_de_tener_un_valor_),"");
                    return false;
                }
                // The payment method used for automatic tips cannot be deactivated
                if (pBasics.isEquals(oField.getAsString("Tipo"),"P")) {
                    // Each early return lets the post proceed when the tip rule does not apply.
                    // The post is blocked only when tips are on ("S"), tips are automatic ("A"),
                    // TIPS_CODIGOPAGO equals this Codigo and Estado is not "A".
                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"),"S"))
                        return true;
                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"),"A"))
                        return true;
                    if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO"),oField.getAsString("Codigo")))
                        return true;
                    if (pBasics.isEquals("A",oField.getAsString("Estado")))
                        return true;
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.NO_SE_PUEDE_DESACTIVAR_TIP),"");
                    return false;
                }

                // Types "T" and "V" are refused when Summarizes is "A"; any other Summarizes value
                // passes.
                if (pBasics.isEquals(oField.getAsString("Tipo"),"T") || pBasics.isEquals(oField.getAsString("Tipo"),"V")) {
					if (!pBasics.isEquals("A",oField.getAsString("Summarizes")))
						return true;
					cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Tipo_medio_pago_no_summarize),"");
					return false;
				}
				return true;
			}
		};

        /**
         * Runs after the row is written. Saves all pending translations under class "MPAG" and
         * this Codigo, then, with exactly two languages, writes the inline Ed_Nombre2 value for
         * the language at position 0 after the bulk save.
         */
        protected fpGenericDataSource.OnAfterPost cMedios_Card_OnAfterPost=new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor cursor, ContentValues oField, ContentValues newValues) {
                cTranslations.SaveAllTranslations("MPAG",oField.getAsString("Codigo"),translationValues);

				if (cTranslations.GetCount()==2) {
					int languageCode=cTranslations.GetLanguageCodeAtPos(0);
					String newValue=(String)getDataViewById("main").EditorCollectionFindByName("Ed_Nombre2").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("MPAG",oField.getAsString("Codigo"),languageCode,newValue);
				}
			}
		};
	}

	/**
	 * Container of the page: set by instantiatePage, emptied and set to null in close.
	 */
	public LinearLayout pageContainer;

	/**
	 * Returning false cancels the delete. cQuestions.CanDeleteMedioPago decides and fills the
	 * holder, which starts as null, with the reason that is then shown in a non-modal alert.
	 */
	public fpGenericDataSource.OnBeforeDelete beforeDeleteListener=new fpGenericDataSource.OnBeforeDelete() {
		@Override
		public boolean onBeforeDelete(pCursor cursor, ContentValues oField) {
			cQuestions.Holder<String> validation=new cQuestions.Holder<String>(null);
			String codigoMedioPago=oField.getAsString("Codigo");
			if (!cQuestions.CanDeleteMedioPago(codigoMedioPago,oField,null,validation)) {
				fpGatewayMessage gMessage=new fpGatewayMessage(context);
				gMessage.setKind(pEnum.MessageKind.Alert);
				gMessage.setMessage(validation.value);
				gMessage.setExtendedInfo("");
				gMessage.RunNoModal();
				return false;
			}
			return true;
		}
	};

	/**
	 * Replaces the default Insert and Edit handling: each opens a fresh aPaymentMethodCard on the
	 * page's data sources; any other action returns false and is not handled here.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener=new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction action) {
			switch (action.getToolBarAction()) {
				case Insert:
					fpGenericData CardInsert=new aPaymentMethodCard(getWindowParent(), context);
					CardInsert.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Medio_de_Pago));
					CardInsert.setCardKind(pEnum.CardKind.Insert);
					CardInsert.setCardParent(getWindowParent());
					CardInsert.setDataSources(getDataSources());
					CardInsert.createLayout("main");
					return true;
				case Edit:
					fpGenericData CardEdit=new aPaymentMethodCard(getWindowParent(), context);
					CardEdit.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Medio_de_Pago).toUpperCase());
					// The caption comes from the current cursor row, so a row with code 3 and name
					// Card gives "3 - Card" under the upper-cased pre-caption.
					CardEdit.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo")+" - "+getDataSourceById("main").getCursor().getString("Nombre"));
					CardEdit.setCardKind(pEnum.CardKind.Edit);
					CardEdit.setCardParent(getWindowParent());
					CardEdit.setDataSources(getDataSources());
					CardEdit.createLayout("main");
					return true;
			}
			return false;
		}
	};
	
	/**
	 * Order matters: instantiatePage sets the caption that SetTitle reads, and activityForm must
	 * be assigned before setupViewSwitching casts it.
	 */
	public aPaymentMethods(Object objectPageParent, Context pContext, cGenericActivity pActivityForm) {
		super(null);
		this.context = pContext;
		this.keyFields.add("Codigo");
		instantiatePage((LinearLayout)objectPageParent,R.string.Medios_de_Pago);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(pActivityForm, R.string.Ayuda___Gestion_de_Medios_de_Pago, R.string.HELPMEDIOSPAGO, "Ayuda___Gestion_de_Medios_de_Pago");
		pActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TenderMedia));
		this.activityMenu=pActivityForm.getActivityMenu();
		this.drawerMenu=pActivityForm.getDrawerMenu(); 
		this.activityForm=pActivityForm;
		pActivityForm.SetTitle(getCardCaption());
		pageLayout = pEnum.PageLayout.Single_Actions;
		setOnDataActionAlternative(ActionExecuteListener);
		setupViewSwitching();
	}	

	// Toggles between the buttons view ("main") and the list view ("grid")
	private void setupViewSwitching() {
		cGenericActivity activity = (cGenericActivity) this.activityForm;
		activity.setChangeViewEnabled(true);
		activity.setDoActionFallback(new cGenericActivity.iDoActionFallback() {
			@Override
			public void doAction(fpAction curAction) {
				// Only actions with code "ChangeView" are handled. From "main" it runs ButtonGrid,
				// which targets "grid", and shows the "aa_buttons" picture; from any other view it
				// runs ButtonGridView back to "main" with "aa_grid".
				if (curAction != null && pBasics.isEquals("ChangeView", curAction.getCode())) {
					String sCurrentView = currentId;
					if (pBasics.isEquals("main", sCurrentView)) {
						getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(curAction);
						((cGenericActivity) activityForm).setActionPicture(curAction, "aa_buttons");
					} else {
						getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(curAction);
						((cGenericActivity) activityForm).setActionPicture(curAction, "aa_grid");
					}
				}
			}
		});
	}

	/**
	 * An empty table blocks closing. The second check queries active rows (Estado = 'A') through a
	 * separate data source on the "main" connection; when none exist it shows an alert but still
	 * returns true.
	 */
	@Override
	public Boolean canClose ( ) {
		if (this.getDataSourceById("main").getCursor().getCursor().getCount()<=0) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_crear_como_minimo_un_Medio_de_Pago_,"");
			return false;
		}
		fpGenericDataSource tmp = new fpGenericDataSource(null);
		tmp.setConnectionId("main");
		tmp.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A'");
		tmp.activateDataConnection();
		if (tmp.getCursor().getCursor().getCount()<=0) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_crear_como_minimo_un_Medio_de_Pago_Contado_,"");
			return true;
		}
		return true;
	}
	
	@Override
	public void close() {
		// super.close runs first; the container's views are then removed and the reference dropped
		// before cPersistMedios is reinitialized.
		super.close();
		if (pageContainer!=null) {
			((ViewGroup)pageContainer).removeAllViews();
			((ViewGroup)pageContainer).removeAllViewsInLayout();
			pageContainer=null;
		}
		cPersistMedios.Initialize();
	}

	@Override
	public void trackDelete (String dataTable, ContentValues rowValues) {
		Trackers.Companion.addTrackerData(Entity.PaymentMethod, Kind.Delete,rowValues.getAsString("Codigo"));
	}
	
	/**
	 * Adds the default actions and the two ChangeView actions: "ButtonGrid" in view "main" leads
	 * to "grid", and "ButtonGridView" in view "grid" leads back. setupViewSwitching looks them up
	 * by these names.
	 */
	@Override
	public void createActions() {	

		createDefaultActions("main", "main");

		addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");
	}

	@Override
	public void createFilterBar() {
	
	}

	@Override
	public void createToolBar() {

		// Both views get a default toolbar bound to the same "main" data source and actions.
		createDefaultToolBar("main", "main", "main", 0);
		createDefaultToolBar("grid", "main", "main", 0);
	}
	
	@Override
	public void createDataConnection() {
		
		// Rows are listed by Nombre; setting the table name gives writes and deletes a target, and
		// the delete check is attached to this same data source.
		this.addQuery("main","SELECT * FROM tm_MediosPago order by Nombre","main");
		getDataSourceById("main").setTableName("tm_MediosPago");
		getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
	}

	@Override
	public void createFooterBar() {
		
	}

	@Override
	public void createFields() {
		
		// Codigo takes its next value from the NEXT_MEDIO domain. New rows default to Estado "A",
		// Tipo "C", Valor 0, Imprimir and AbrirCajon "S", Rounding "N", Position "I" and
		// Summarizes "I".
		addField("main","Codigo","DM_CODIGO_20", true,false,true).setFieldDomainNext("NEXT_MEDIO");
		addField("main","Nombre","DM_NOMBRE_60", true,false);
		addField("main","Estado","DM_ESTADO", true,false,"A");
		addField("main","Imagen","DM_IMAGEN", false,false);
		if (fpConfigData.CORE_GetCashLess()) {
			if (cCommon.IsRegionUsaAllCountry())
				addField("main", "Tipo", "DM_TIPO_PAGO_WITH_CASHLESS", true, false, "C");
			else
				addField("main", "Tipo", "DM_TIPO_PAGO_NO_FEE_WITH_CASHLESS", true, false,"C");
		}
		else {
			if (cCommon.IsRegionUsaAllCountry())
				addField("main", "Tipo", "DM_TIPO_PAGO", true, false,"C");
			else
				addField("main", "Tipo", "DM_TIPO_PAGO_NO_FEE", true, false,"C");
		}
		addField("main", "Valor", "DM_MONEY", true, false,0f);
		
		addField("main", "Imprimir", "DM_IMPRIMIR_TICKET", true, false,"S");
		addField("main", "AbrirCajon", "DM_ABRIR_CAJON", true, false,"S");

		// Rounding and Position are declared in both branches with the same defaults; only the
		// fourth argument changes with the region's rounding setting.
		if (fpRegionData.getConfigBoolean("ALLOW_PAYMENT_ROUNDING")) {
			addField("main", "Rounding", "DM_MP_ROUNDING", true, false,"N");
			addField("main", "Position", "DM_MP_POSITION", true, false, "I");
		}
		else {
			addField("main", "Rounding", "DM_MP_ROUNDING", false, false,"N");
			addField("main", "Position", "DM_MP_POSITION", false, false, "I");
		}
		addField("main", "Summarizes", "DM_MP_SUMMARIZES", true, false, "I");

		// Buttons view: each cell shows Nombre with Imagen, is keyed by Codigo, and its selected
		// state is bound to Estado, with SelectionONEPLUS as the selection mode.
		addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Pagos", null, 50, 130,-1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), getDataSourceById("main"), true,"",0);

		fpEditor editor=getDataViewById("main").EditorCollectionFindByName("Grv_Pagos");
		editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		editor.setGridItemsType("Button");
		editor.setGridCellsCanDecreaseSize(true);
		editor.setGridCellsCanIncreaseSize(true);


		// Eight columns on 12-inch screens or larger, otherwise six. Landscape cash registers get
		// 5/5/5 separators, and other devices get a low column count of 3. Rows are fixed at 4.
		if (pBasics.isPlus12Inch())
			editor.setGridCols(8);
		else
			editor.setGridCols(6);
		if (pBasics.isLandscapeCashRegister())
			GridLayoutSetter.setGridSeparators(editor, 5,5,5);
		else
			editor.setGridColsLow(3);
		editor.setGridRows(4);
		editor.setGridItemsWidth(100.0);
		editor.setGridItemsHeight(100.0);
		editor.setGridElementTextLines(2);
		editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		editor.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
		editor.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
		editor.setFieldOrder(null);
		editor.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
		editor.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
		editor.setGridShowEmptyBody("EMPTY_VIEW_PAYMENT_METHODS_GRID_BODY");

		// List view over the same data source, with Codigo, Nombre, Tipo and Estado columns, and
		// the same empty-body key as the buttons grid.
		addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Pagos", null, 50, 130,-1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), getDataSourceById("main"), true,"",0).setGridShowEmptyBody("EMPTY_VIEW_PAYMENT_METHODS_GRID_BODY");

		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"),
				"DM_CODIGO_20", 0);

		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Tipo", getDataViewById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("main").fieldCollectionFindByName("Tipo"),
				"DM_TIPO_PAGO", 0);

		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("grid").EditorCollectionFindByName("Gr_Pagos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

	}
	
	/**
	 * createPage builds the page inside the given layout; the body view "assistpagebody" becomes
	 * viewRoot, and the caption comes from titleID.
	 */
	public void instantiatePage(LinearLayout pageContainer, int titleID) {
		this.pageContainer=createPage(pageContainer,titleID);
		this.viewRoot=(RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(titleID));
	}
	
}
