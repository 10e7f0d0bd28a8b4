package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cImage;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditPanelLinear;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.database.cDBAllergens;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.robertlevonyan.views.chip.Chip;
import java.util.ArrayList;

public class aProducts extends fpGenericData{

    public class aProducts_Card extends fpGenericData {
        public fpGenericDataSource articlesSource;
        public fpGenericDataSource packs;
        public fpGenericDataSource modificadores;
        public fpGenericDataSource familySource;
        public fpGenericDataSource extrasSource;
        public fpGenericDataSource padSource;
        public fpDeviceScanner scanner;
        public fpGenericDataSource dataSource;

        public aProductsHelper.OnSetValueButtonClickPackHandler packValueHandler = new aProductsHelper.OnSetValueButtonClickPackHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, String groupCode, String[] codes) {
                if (button == 0) {
                    try {
                        for (String code: codes) {
                            if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                                String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                                String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                                if (pBasics.isNotNullAndEmpty(packOrg)) break;
                            }

                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            lineCV.put("Grupo", groupCode);
                            fpGenericDataSource DSW2 = new fpGenericDataSource(null);
                            DSW2.setConnectionId("main");
                            DSW2.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(code) + "'");
                            DSW2.activateDataConnection(false);
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.getCursor().moveToFirst();
                                lineCV.put("Nombre", DSW2.getCursor().getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");

                            fpGenericDataSource DSW3 = new fpGenericDataSource(null);
                            DSW3.setConnectionId("main");
                            DSW3.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + quoteLiteral((String) getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue()) + "' and Codigo = '" + quoteLiteral(groupCode) + "'");
                            DSW3.activateDataConnection(false);
                            if (DSW3.getCursor().getCount() > 0) {
                                DSW3.getCursor().moveToFirst();
                                lineCV.put("NombreGrupo", DSW3.getCursor().getString("Nombre"));
                            } else lineCV.put("NombreGrupo", "*** NO EXISTE ***");
                            lineCV.put("Recargo",0.0f );
                            lineCV.put("TipoRecargo","N");
                            lineCV.put("AutoInsercion","N");
                            lineCV.put("ModoImpresion","N");

                            packs.insert("TMP_PACKS1", lineCV);

                            DSW3.closeDataConnection();
                            DSW3.destroy();
                            DSW2.closeDataConnection();
                            DSW2.destroy();
                        }
                        getDataSourceById("packs").refreshCursor();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContextAlt9(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };
        public aProductsHelper.OnSetValueButtonClickModificadoresHandler modifiersValueHandler = new aProductsHelper.OnSetValueButtonClickModificadoresHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {
                    try {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        fpGenericDataSource DSW1  = new fpGenericDataSource(null);
                        DSW1.setConnectionId("main");
                        DSW1.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                        DSW1.activateDataConnection(false);

                        modificadores.clearData("TMP_MODIFICADORES1");
                        for (String code : codes) {
                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            DSW1.setQuery("SELECT * FROM t0_Modificadores where Codigo ='" + quoteLiteral(code) + "'");
                            pCursor DSW2 = DSW1.getCursor();
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.moveToFirst();
                                lineCV.put("Nombre", DSW2.getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");
                            modificadores.insert("TMP_MODIFICADORES1", lineCV);
                        }
                        getDataSourceById("modificadores").refreshCursor();
                        DSW1.closeDataConnection();
                        DSW1.destroy();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContextAlt11(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };

        public aProductsHelper.OnSetValueButtonClickSuplementosHandler supplementsValueHandler = new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {
                    try {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        fpGenericDataSource DSW1 = new fpGenericDataSource(null);
                        DSW1.setConnectionId("main");
                        DSW1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                        DSW1.activateDataConnection(false);

                        familySource.clearData("TMP_SUPLEMENTOS1");
                        for (String code : codes) {
                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            DSW1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + quoteLiteral(code) + "'");
                            pCursor DSW2 = DSW1.getCursor();
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.moveToFirst();
                                lineCV.put("Nombre", DSW2.getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");
                            familySource.insert("TMP_SUPLEMENTOS1", lineCV);
                        }
                        getDataSourceById("suplementos").refreshCursor();
                        DSW1.closeDataConnection();
                        DSW1.destroy();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContextAlt12(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };

        public aProductsHelper.OnSetValueButtonClickAllergensHandler allergensValueHandler = new aProductsHelper.OnSetValueButtonClickAllergensHandler() {


            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {

                    try {

                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        String jsonS = gson.toJson(codes.toArray(new String[codes.size()]), String[].class);

                        getDataViewById("articulos").EditorCollectionFindByName("Ed_Allergens").SetCurrentValue(jsonS);


                        FillAlergenos();

                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContextAlt13(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };


        public aProducts_Card(Object windowParent, Context context) {
            super(null);

            this.dataTable = "tm_Articulos";
            this.keyFields.add("Codigo");
            this.context = context;
            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(720);
            this.setCardWidth(800);
            this.setCardScrolling(false);
            this.operationID = "articulos";
            this.setOnDataActionAlternative(ActionExecuteListener);

        }

        private String quoteLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        public boolean CanChangeTipo() {
            if (IsLineas("suplementos") || IsLineas("modificadores") || IsLineas("packs")) return false;
            return true;
        }

        public void CreateCustomTable() {
            CreateCustomTableTarifas();
            CreateCustomTablePropiedades();
            CreateCustomTableSuplementos();
            CreateCustomTableModificadores();
            CreateCustomTablePacks();
            CreateCustomTablePad();
            CreateCustomTableIExtra();
        }
        public void CreateCustomTableTarifas() {
            try {
                dataSource = getDataSourceById("tarifas");
                dataSource.setQuery("DROP TABLE [TMP_TARIFAS1]");
                dataSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_TARIFAS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [TipoTarifa] nvarchar(1)" + CRLF;
                SQL += ", [Impuesto] nvarchar(20)" + CRLF;
                SQL += ", [Importe] numeric(18,2)";
                SQL += ");";
                dataSource.setQuery(SQL);
                dataSource.executeSQL();
                dataSource.setQuery("SELECT * FROM TMP_TARIFAS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }
        public void CreateCustomTablePropiedades() {
            try {
                articlesSource = getDataSourceById("propiedades");
                articlesSource.setQuery("DROP TABLE [TMP_PROPIEDADES1]");
                articlesSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PROPIEDADES1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [Valor] nvarchar(20)" + CRLF;
                SQL += ", [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));";
                articlesSource.setQuery(SQL);
                articlesSource.executeSQL();
                articlesSource.setQuery("SELECT * FROM TMP_PROPIEDADES1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }

        }
        public void CreateCustomTableSuplementos() {
            try {
                familySource = getDataSourceById("suplementos");
                familySource.setQuery("DROP TABLE [TMP_SUPLEMENTOS1]");
                familySource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_SUPLEMENTOS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", PRIMARY KEY ([Codigo]));";
                familySource.setQuery(SQL);
                familySource.executeSQL();
                familySource.setQuery("SELECT * FROM TMP_SUPLEMENTOS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }
        public void CreateCustomTableModificadores() {
            try {
                modificadores = getDataSourceById("modificadores");
                modificadores.setQuery("DROP TABLE [TMP_MODIFICADORES1]");
                modificadores.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_MODIFICADORES1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", PRIMARY KEY ([Codigo]));";
                modificadores.setQuery(SQL);
                modificadores.executeSQL();
                modificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTablePacks() {
            try {
                packs = getDataSourceById("packs");
                packs.setQuery("DROP TABLE [TMP_PACKS1]");
                packs.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PACKS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [Grupo] nvarchar(20)" + CRLF;
                SQL += ", [NombreGrupo] nvarchar(80)";
                SQL += ", [TipoRecargo] nvarchar(1)";
                SQL += ", [Recargo] numeric(18,3)";
                SQL += ", [AutoInsercion] nvarchar(1)";
                SQL += ", [ModoImpresion] nvarchar(1)";
                SQL += ");";
                packs.setQuery(SQL);
                packs.executeSQL();
                packs.setQuery("SELECT * FROM TMP_PACKS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTablePad() {
            try {
                padSource = getDataSourceById("pad");
                padSource.setQuery("DROP TABLE [TMP_PAD1]");
                padSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PAD1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Imagen] image" + CRLF;
                SQL += ", [Info] text";
                SQL += ");";
                padSource.setQuery(SQL);
                padSource.executeSQL();
                padSource.setQuery("SELECT * FROM TMP_PAD1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTableIExtra() {
            try {
                extrasSource = getDataSourceById("iextra");
                extrasSource.setQuery("DROP TABLE [TMP_IEXTRA1]");
                extrasSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_IEXTRA1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Imagen] image" + CRLF;
                SQL += ", [Info] text";
                SQL += ");";
                extrasSource.setQuery(SQL);
                extrasSource.executeSQL();
                extrasSource.setQuery("SELECT * FROM TMP_IEXTRA1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public aProductsHelper.OnSetValueButtonClickPropiedadHandler propertyValueHandler = new aProductsHelper.OnSetValueButtonClickPropiedadHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, String textOfValue) {
                if (button == 0) {
                    fpGenericDataSource dsw2 = DataSourceFactory.createDataSource(null, "main");

                    QueryAppender.appendAndSetQuery(new StringBuilder("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '").append(quoteLiteral(getDataSourceById("propiedades").getCursor().getString("Codigo"))).append("' and Codigo = '"), textOfValue, "'", dsw2);

                    dsw2.activateDataConnection(false);
                    pCursor PCW2 = dsw2.getCursor();

                    ContentValues cvPropiedad = pBasics.getRecord(getDataSourceById("propiedades").getCursor().getCursor());
                    ContentValues cvValues = new ContentValues();
                    if (PCW2.getCount() > 0) {
                        PCW2.moveToFirst();
                        cvValues.put("Valor", textOfValue);
                        cvValues.put("Valor_Nombre", PCW2.getString("Nombre"));
                    } else {
                        cvValues.put("Valor", "");
                        cvValues.put("Valor_Nombre", "");
                    }
                    getDataSourceById("propiedades").modify("TMP_PROPIEDADES1", cvValues, "Codigo = ?", new String[]{cvPropiedad.getAsString("Codigo")});

                    getDataSourceById("propiedades").refreshCursor();

                    dsw2.closeDataConnection();
                    dsw2.destroy();
                }
                return true;
            }
        };

        public static void setBarcodeValue(aProducts_Card cardInstance, String codigoBarras) {
            cardInstance.applyBarcodeValue(codigoBarras);
        }

        private void applyBarcodeValue(String codigoBarras) {
            try {
                fpGatewayEditText editor = (fpGatewayEditText) getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference();
                editor.SetValue(codigoBarras);
            } catch (Exception e) {}
        }

        public void FillAlergenos() {
            fpGatewayEditPanelLinear propFPLGW1 = (fpGatewayEditPanelLinear) ProductCardComponentGetter.getProductCardComponent(this, "articulos", "Ed_Panel_Allergens");
            fpEditPanelLinear propFPC1 = (fpEditPanelLinear)propFPLGW1.getComponent();

            propFPC1.ClearBodyComponent();

            ConstraintLayout constraintLayout = new ConstraintLayout(aProducts.this.getContext());
            LinearLayout.LayoutParams layoutParamsCLY = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            constraintLayout.setLayoutParams(layoutParamsCLY);
            propFPC1.AddBodyComponent(constraintLayout);

            Flow flow1 = new Flow(aProducts.this.getContext());
            ConstraintLayout.LayoutParams lpFlow1 = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpFlow1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            flow1.setLayoutParams(lpFlow1);
            flow1.setWrapMode(Flow.WRAP_CHAIN);
            flow1.setOrientation(Flow.HORIZONTAL);
            flow1.setVerticalGap(15);
            flow1.setHorizontalGap(15);
            flow1.setHorizontalAlign(Flow.HORIZONTAL_ALIGN_START);
            flow1.setHorizontalStyle(Flow.CHAIN_PACKED);
            flow1.setHorizontalBias(0f);
            constraintLayout.addView(flow1);

            ArrayList<Integer> referencedIds = new ArrayList<>();

            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(this, "articulos", "Ed_Allergens"))) {
                String[] actualAlergeno = GsonFactory.createPrettyGson().fromJson((String) ProductCardValueGetter.getProductCardValue(this, "articulos", "Ed_Allergens"), String[].class);
                if (actualAlergeno != null) {

                    for (String codeAlergen: actualAlergeno) {
                        ContentValues cvAllergen = cDBAllergens.getAllergen(codeAlergen);
                        if (cvAllergen != null) {
                            Chip chip = new Chip(getContext());
                            chip.setText(cTranslations.GetTranslationForClassCode("ALLE", cvAllergen.getAsString("Codigo"), psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            chip.setCornerRadius(500);
                            chip.setChipBackgroundColor(cvAllergen.getAsInteger("Color") | 0xFF000000);
                            chip.setChipTextColor(manipulateColor(cvAllergen.getAsInteger("Color") | 0xFF000000, 0.6f));
                            chip.setChipIcon(cImage.GetImagefromSvgBytesNew(cvAllergen.getAsByteArray("Imagen"),80,80));
                            chip.setClosable(false);
                            chip.setId(View.generateViewId());
                            referencedIds.add(chip.getId());
                            chip.setSelectable(false);

                            ConstraintLayout.LayoutParams lpChip = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            chip.setLayoutParams(lpChip);
                            constraintLayout.addView(chip);
                        }
                    }
                }
            }

            int[] idArray = new int[referencedIds.size()];
            for (Integer referencedId : referencedIds)
                idArray[referencedIds.indexOf(referencedId)] = referencedId;
            flow1.setReferencedIds(idArray);
        }

        public static Context getCardContext(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt2(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt3(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt4(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt5(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt6(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt7(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt8(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt9(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt10(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt11(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt12(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt13(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt14(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt15(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt16(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt17(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt18(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt19(aProducts_Card card) {return card.context;}
        public static Context getCardContextAlt20(aProducts_Card card) {return card.context;}
    }
}
