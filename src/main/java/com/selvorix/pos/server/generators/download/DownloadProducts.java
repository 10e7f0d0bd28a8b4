/*
 * Downloads the server's product catalogue into the local tm_Articulos tables, their child tables
 * and translations. processData first asks the server for the product count, then requestPage
 * fetches page 0 with a ProductPageCallback, which hands each page back to processProductAt. That
 * method walks the page product by product inside one transaction on genericData, begun at index 0
 * and committed after the last product. Each product goes through addRowAndGetImages, which blocks
 * on a separate image request when any image field holds the *LOAD* marker, and then through
 * addRow, which writes the main row, the child rows and the translations. processTracker applies
 * single-product insert, edit and delete changes through a temporary connection instead.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProduct;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProductImages;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProducts;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProductsCount;
import com.selvorix.pos.commons.syncro.structs.Product;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public class DownloadProducts extends DownloadSkeleton
{
    /**
     * Translation key rather than display text: processProductAt passes it to
     * TranslatedMessageAppender to build the start of the progress sub-caption.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PRODUCTS";
    public boolean notified = false;
    public DownloadSkeleton.IProcessDataCallback processCallback;
    public static ArrayList<String> pendingImages;

    /**
     * Holds one permit and is static, so it is shared by every DownloadProducts instance;
     * ProductPageCallback acquires it before it handles a page reply.
     */
    public static Semaphore pageSemaphore = new Semaphore(1);

    public static Semaphore getPageSemaphore() {
        return pageSemaphore;
    }

    @Override
    public void createDataConnection() {
        // genericData is the connection that processProductAt and addRow write through, so it has
        // to exist before processData starts; it is opened read-write over tm_Articulos ordered by
        // Codigo.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Articulos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // Empties the same eight tables that addRow fills and deleteRow clears for a single
        // product, so a full download starts from empty tables.
        this.doDeleteTable("tm_Articulos");
        this.doDeleteTable("tm_ArticulosDiferenciaciones");
        this.doDeleteTable("tm_ArticulosInfoExtra");
        this.doDeleteTable("tm_ArticulosModificadores");
        this.doDeleteTable("tm_ArticulosPacks");
        this.doDeleteTable("tm_ArticulosPad");
        this.doDeleteTable("tm_ArticulosPropiedades");
        this.doDeleteTable("tm_ArticulosSuplementos");

        // These are the four translation sets that insertTranslations writes: PROD and NCOC for
        // names, and the pad PROD and PROI sets for kiosk and monitor info. null is passed here
        // where deleteRow passes a single product code.
        cTranslations.clearTranslationsForClassCode("PROD",null);
        cTranslations.clearTranslationsForClassCode("NCOC",null);
        cTranslations.clearTranslationsPadForClassCode("PROD",null);
        cTranslations.clearTranslationsPadForClassCode("PROI",null);

        // Image files are removed as well, because addRow and deleteRow only remove the files for
        // one product code at a time.
        pImageDir.DeleteAllImages();
    }

    @Override
    public void meetRequirements(final IProcessDataCallback completion) {
        // Products need nothing downloaded beforehand, so this reports success straight away; a
        // null completion is skipped.
        if (completion != null)
            completion.completed(true);
    }

    @Override
    public void processData(final IProcessDataCallback completion) {
        // pendingImages is replaced with a new empty list at the start of every download.
        pendingImages = new ArrayList<String>();
        RestfulServerGetProductsCount request = new RestfulServerGetProductsCount();
        request.setRequestCallback(new RequestCallback() {
            @Override
            public void onFinished(Object a_rowid, RequestResultStatus a_status, Object a_result) {
                // There are three outcomes: a failed count request reports false, a successful one
                // with a null result reports true with nothing downloaded, and otherwise the count
                // drives the page loop from page 0.
                if (a_status == RequestResultStatus.Successful) {
                    if (a_result != null) {
                        // The count arrives as text in SimpleResult.resultText; Integer.parseInt
                        // throws NumberFormatException inside this callback if that text is not a
                        // plain integer.
                        int totalProducts = Integer.parseInt(((SimpleResult) a_result).resultText);
                        // The inner callback only forwards the final result of the page chain to
                        // the caller's completion.
                        requestPage(totalProducts,0, new DownloadSkeleton.IProcessDataCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (completion != null) completion.completed(success);
                            }
                        });
                    } else {
                        if (completion != null) completion.completed(true);
                    }
                } else {
                    if (completion != null) completion.completed(false);
                }
            }
            @Override
            public void onStep(String message) {

            }
        });
        request.run();
    }

    public final void requestPage(final int totalProducts, final int currentPage, final DownloadSkeleton.IProcessDataCallback pageCompletion) {
        // Each page gets its own ProductPageCallback. It carries the total and the page number,
        // which decide whether another page is requested and how the progress caption is numbered.
        new RestfulServerGetProducts(currentPage)
                .setRequestCallback(new ProductPageCallback(this, totalProducts, currentPage, pageCompletion))
                .run();
    }


    public static void fetchPage(DownloadProducts self, int totalProducts, int page, IProcessDataCallback completion) {
        self.requestPage(totalProducts, page, completion);
    }

    public static void startBatch(DownloadProducts self, Product[] data, int totalProducts, int currentPage, IProcessDataCallback completion) {
        self.processProductAt(data, totalProducts, currentPage, 0, completion);
    }

    public static void processBatchFrom(DownloadProducts self, Product[] data, int totalProducts, int currentPage, int index, IProcessDataCallback completion) {
        self.processProductAt(data, totalProducts, currentPage, index, completion);
    }

    public final void processProducts(Product[] data, int totalProducts, int currentPage, IProcessDataCallback completion) {
        processProductAt(data, totalProducts, currentPage, 0, completion);
    }

    // Inserts the products of a page one by one inside a single transaction
    public final void processProductAt(final Product[] data, final int totalProducts, final int currentPage, final int index, final IProcessDataCallback completion) {
        // The end test comes first. Once index equals data.length, the transaction is committed
        // and completion reports true. The success flag from each product is not checked, so this
        // method reports true whenever it reaches the end.
        if (index == data.length) {
            genericData.commitTransaction();
            if (completion != null) completion.completed(true);
            return;
        }
        // The transaction is opened only for the first product. Every later index is reached from
        // the previous product's callback and so runs inside that same transaction.
        if (index == 0) genericData.beginTransaction();

        StringBuilder caption = new StringBuilder();
        psCommon common = psCommon.INSTANCE;
        TranslatedMessageAppender.appendTranslated(common, dialogSubCaption, caption, " (");
        // The position shown counts across the whole download, not within the page: PAGE_SIZE *
        // currentPage + index + 1. With a page size of 50, page 2 and index 4 give 105, shown
        // after the translated caption as "105 of" the total.
        ProgressDialogCustomized.setSubCaption(caption.append(RestfulServerGetProducts.PAGE_SIZE * currentPage + index + 1)
                .append(" ").append(common.getMasterLanguageString("of")).append(" ").append(totalProducts).append(")").toString());

        // The next product starts inside this product's completion. addRow calls back
        // synchronously, so the whole page is walked through nested calls rather than a loop.
        addRowAndGetImages(genericData, data[index], new IProcessDataCallback() {
            @Override
            public void completed(boolean success) {
                processBatchFrom(DownloadProducts.this, data, totalProducts, currentPage, index + 1, completion);
            }
        });
    }

    private void notifyOnce(IProcessDataCallback completion, boolean success) {
        if (!notified && completion != null) completion.completed(success);
        notified = true;
    }

    public static void addRowAndGetImages(fpGenericDataSource con, Product product, IProcessDataCallback completion) {
        // *LOAD* in the main, kiosk or monitor image field means that image has to be fetched with
        // a separate request by product code; any one of the three fields is enough to trigger
        // that request.
        boolean needsLoadImages = pBasics.isEquals("*LOAD*", product.image);
        if ((product.kioskDetail!=null) && pBasics.isEquals("*LOAD*", product.kioskDetail.image)) needsLoadImages = true;
        if ((product.monitorDetail!=null) && pBasics.isEquals("*LOAD*", product.monitorDetail.image)) needsLoadImages = true;

        if (needsLoadImages) {
            // The latch turns the asynchronous request into a blocking wait on the calling thread.
            // It is counted down on both success and failure, so a failed reply ends the wait just
            // as a successful one does.
            final CountDownLatch catchCallback = new CountDownLatch(1);

            RestfulServerGetProductImages request = new RestfulServerGetProductImages(product.code);
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onFinished(Object a_rowid, RequestResultStatus a_status, Object a_result) {
                    if (a_status == RequestResultStatus.Successful) {
                        // The main image is always replaced by the reply's value. Kiosk and
                        // monitor images are copied only when the reply has that detail; a Detail
                        // is created if the page had none. A detail missing from the reply leaves
                        // the page's value unchanged, possibly still *LOAD*.
                        product.image = ((Product) a_result).image;
                        if (((Product) a_result).kioskDetail != null) {
                            if (product.kioskDetail != null)
                                product.kioskDetail.image = ((Product) a_result).kioskDetail.image;
                            else {
                                product.kioskDetail = new Product.Detail();
                                product.kioskDetail.image = ((Product) a_result).kioskDetail.image;
                            }
                        }
                        if (((Product) a_result).monitorDetail != null) {
                            if (product.monitorDetail != null)
                                product.monitorDetail.image = ((Product) a_result).monitorDetail.image;
                            else {
                                product.monitorDetail = new Product.Detail();
                                product.monitorDetail.image = ((Product) a_result).monitorDetail.image;
                            }
                        }
                        catchCallback.countDown();
                    } else {
                        // On failure the product keeps its *LOAD* markers and is still inserted.
                        // getProductContentValues and the insert*Info methods then try to decode
                        // those markers as Base64, and store NULL if decoding throws.
                        catchCallback.countDown();
                    }
                }

                @Override
                public void onStep(String message) {

                }
            };
            request.setRequestCallback(callback);
            request.run();
            try {
                // await returns once onFinished has counted down, whether run() called it before
                // returning or later from another thread; an interrupt is rethrown as an unchecked
                // exception.
                catchCallback.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            addRow(con, product, completion);
            return;
        }

        addRow(con, product, completion);
    }


    public static void addRow(fpGenericDataSource con, Product product, IProcessDataCallback completion) {
        // The main row goes in first. Then come the kiosk row (tm_ArticulosPad), the monitor row
        // (tm_ArticulosInfoExtra), one row per modifier, supplement, property, pack and matrix
        // entry, and finally the translations. No insert result is checked, so the completion
        // reports true whenever this method reaches it.
        con.insert("tm_Articulos", getProductContentValues(product));

        insertKioskInfo(con, product);
        insertMonitorInfo(con, product);
        insertModifiers(con, product);
        insertSupplements(con, product);
        insertProperties(con, product);
        insertPacks(con, product);
        insertMatrices(con, product);
        insertTranslations(con, product);
        // Any image files kept under this product code are dropped after its rows are written.
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo,product.code);

        if (completion != null) completion.completed(true);
    }

    public static ContentValues getProductContentValues(Product product) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("Codigo", product.code);

        // The text columns take the language-0 entry of the multi-language map, and an empty
        // string when the map is null.
        if (product.nameMulti != null)
            contentValues.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, product.nameMulti));
        else
            contentValues.put("Nombre", "");

        // Color is stored as a number parsed with Long.valueOf, so a non-numeric colour throws
        // NumberFormatException out of this method; an empty colour stores NULL.
        if (pBasics.isNotNullAndEmpty(product.color))
            contentValues.put("Color", Long.valueOf(product.color));
        else
            contentValues.putNull("Color");

        // A null image and an image that fails to decode as Base64 both end as a NULL Imagen
        // column instead of failing the row.
        try {
            if (product.image != null) {
                byte[] decodedImage = Base64.decode(product.image, Base64.DEFAULT);
                contentValues.put("Imagen", decodedImage);
            } else
                contentValues.putNull("Imagen");
        } catch (Exception ee) {
            contentValues.putNull("Imagen");
        }

        if (pBasics.isNotNullAndEmpty(product.url))
            contentValues.put("Url", product.url);
        else
            contentValues.putNull("Url");

        contentValues.put("Visible", product.visible);
        contentValues.put("Orden", product.order);
        contentValues.put("Familia", product.idDepartment);
        contentValues.put("SubFamilia", product.idSubDepartment);
        contentValues.put("BusinessSources", product.idBusinessSources);
        contentValues.put("ProductId", product.id);

        // Only the first bar code is kept. With no bar codes, CodBarras is left out of the values
        // entirely.
        if ((product.barCodeDetail != null) && (product.barCodeDetail.length > 0))
            contentValues.put("CodBarras", product.barCodeDetail[0].barCode);

        contentValues.put("Tipo", product.kind);
        contentValues.put("PrecioLibre", product.freePrice);
        contentValues.put("Estado", product.status);
        // PerteneceA and IVA2 are omitted rather than set to NULL when empty, so the insert leaves
        // those columns at the table default.
        if (pBasics.isNotNullAndEmpty(product.idOwner))
            contentValues.put("PerteneceA", product.idOwner);
        contentValues.put("Favorito", product.favorite);
        contentValues.put("IVA", product.idTaxSale);
        if (pBasics.isNotNullAndEmpty(product.idTaxPurchase))
            contentValues.put("IVA2", product.idTaxPurchase);
        // The boolean hasChildren is stored as S or N.
        if (product.hasChildren)
            contentValues.put("HasChildren", "S");
        else
            contentValues.put("HasChildren", "N");
        // Any isWeight value other than S becomes N. This changes the Product object itself, not
        // only the stored value.
        if (!pBasics.isEquals(product.isWeight, "S"))
            product.isWeight = "N";
        contentValues.put("Balanza", product.isWeight);
        contentValues.put("GrupoProd", product.idArea);
        contentValues.put("TipoPack", product.idPack);
        contentValues.put("FuerzaModificadores", product.forcedModifiers);
        contentValues.put("FuerzaSuplementos", product.forcedSupplements);
        contentValues.put("Devolucion", product.allowReturn);

        if (product.kitchenNameMulti != null)
            contentValues.put("NombreCocina", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, product.kitchenNameMulti));

        contentValues.put("UnidadCodigo", product.unitCode);
        contentValues.put("UnidadValor", product.unitValue);
        contentValues.put("ControlaStock", product.stockControl);
        contentValues.put("VenderSinStock", product.sellWithoutStock);
        contentValues.put("AgeVerification", product.ageVerification);
        contentValues.put("OrderCocina", product.idKitchenOrder);
        contentValues.put("IdFiscal", product.idFiscal);
        contentValues.put("Tare", product.tare);
        contentValues.put("UnidadDefecto", product.unitDefault);
        contentValues.put("PreparationTime", product.preparationTime);
        contentValues.put("ProductionCircuitCode", product.productionCircuitCode);
        contentValues.put("Plu", product.plu);

        // Allergens are copied into a list and stored as a JSON string array produced by the Gson
        // from GsonFactory; with no allergens the column is left out.
        if (product.allergens != null) {
            ArrayList<String> allergensArray = new ArrayList<String>();
            for (String a: product.allergens) allergensArray.add(a);
            Gson gson = GsonFactory.createGson();
            String serialized = gson.toJson(allergensArray.toArray(new String[0]));
            contentValues.put("Allergens", serialized);
        }

        // Every stock entry writes the same three columns, so only the last entry in stockDetail
        // is kept; an empty array sets none of them.
        if (product.stockDetail != null) {
            for (Product.StockDetail stock : product.stockDetail) {
                contentValues.put("UVendidas", stock.stockCurrent);
                contentValues.put("StMax", stock.stockMax);
                contentValues.put("StMin", stock.stockMin);
            }
        }

        return contentValues;
    }

    public static void deleteRow(fpGenericDataSource con,String productCode) {
        // The main, pad and extra-info tables are matched on Codigo and the child tables on
        // Codigo_Articulo. Together these cover every table addRow fills, and the translations and
        // image files are cleared after them.
        con.delete("tm_Articulos", "Codigo=?", new String[]{productCode});
        con.delete("tm_ArticulosDiferenciaciones", "Codigo_Articulo=?", new String[]{productCode});
        con.delete("tm_ArticulosInfoExtra", "Codigo=?", new String[]{productCode});
        con.delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{productCode});
        con.delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{productCode});
        con.delete("tm_ArticulosPad", "Codigo=?", new String[]{productCode});
        con.delete("tm_ArticulosPropiedades", "Codigo_Articulo=?", new String[]{productCode});
        con.delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{productCode});

        cTranslations.clearTranslationsForClassCode("PROD",productCode);
        cTranslations.clearTranslationsForClassCode("NCOC",productCode);
        cTranslations.clearTranslationsPadForClassCode("PROD",productCode);
        cTranslations.clearTranslationsPadForClassCode("PROI",productCode);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo,productCode);
    }

    public static void modifyRow(fpGenericDataSource con, Product product,String productCode) {
        // The delete uses the given code while the insert uses the product's own code, so if the
        // code changed, the rows under the old code are removed before the new ones are written.
        deleteRow(con,productCode);
        addRow(con, product,null);
    }

    public static void insertModifiers(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.modifiersDetail != null) {
            // Writes one tm_ArticulosModificadores row per modifier; a null list writes nothing.
            // The supplement, property, pack and matrix methods below follow the same pattern.
            for (Product.ModifiersDetail detail : product.modifiersDetail) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Codigo_Articulo", product.code);
                contentValues.put("Codigo_Modificador", detail.idModifier);

                con.insert("tm_ArticulosModificadores", contentValues);
            }
        }
    }

    public static void insertMatrices(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.matrixDetail != null) {
            for (Product.MatrixDetail detail : product.matrixDetail) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Codigo_Articulo", product.code);
                contentValues.put("Codigo_Diferenciacion", detail.idMatrix);
                contentValues.put("Valor_Diferenciacion", detail.value);

                con.insert("tm_ArticulosDiferenciaciones", contentValues);
            }
        }
    }

    public static void insertPacks(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.packDetail != null) {
            // Each pack entry becomes its own tm_ArticulosPacks row, carrying the group,
            // surcharge, surcharge kind, print mode, auto-insert flag and order of that entry.
            for (Product.PackDetail detail : product.packDetail) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Codigo_Articulo", product.code);
                contentValues.put("Codigo_Pack", detail.idProductDetail);
                contentValues.put("Grupo", detail.codePackDetail);
                contentValues.put("Recargo", detail.surcharge);
                contentValues.put("TipoRecargo", detail.surchargeKind);
                contentValues.put("ModoImpresion", detail.printMode);
                contentValues.put("AutoInsercion", detail.autoInsert);
                contentValues.put("Orden", detail.order);

                con.insert("tm_ArticulosPacks", contentValues);
            }
        }
    }

    public static void insertSupplements(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.supplementDetail != null) {
            for (Product.SupplementDetail detail : product.supplementDetail) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Codigo_Articulo", product.code);
                contentValues.put("Codigo_Suplemento", detail.idSupplement);

                con.insert("tm_ArticulosSuplementos", contentValues);
            }
        }
    }

    public static void insertProperties(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.groupDetail != null) {
            for (Product.GroupDetail detail : product.groupDetail) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Codigo_Articulo", product.code);
                contentValues.put("Codigo_Propiedad", detail.idGroup);
                contentValues.put("Valor_Propiedad", detail.value);

                con.insert("tm_ArticulosPropiedades", contentValues);
            }
        }
    }

    public static void insertKioskInfo(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        if (product.kioskDetail != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Codigo", product.code);
            if (product.kioskDetail.infoMulti != null)
                contentValues.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, product.kioskDetail.infoMulti));
            else
                contentValues.put("Info", "");

            // Unlike the main row, a null kiosk image leaves Imagen out of the insert instead of
            // writing NULL.
            if (product.kioskDetail.image != null) {
                // As with the main image, an invalid Base64 value here ends up as a null image.
                try {
                    byte[] decodedImage = Base64.decode(product.kioskDetail.image, Base64.DEFAULT);
                    contentValues.put("Imagen", decodedImage);
                } catch (Exception ee) {
                    contentValues.putNull("Imagen");
                }
            }
            if (pBasics.isNotNullAndEmpty(product.kioskDetail.url))
                contentValues.put("Url", product.kioskDetail.url);
            else
                contentValues.putNull("Url");

            con.insert("tm_ArticulosPad", contentValues);
        }
    }

    public static void insertMonitorInfo(fpGenericDataSource con, Product product) {
        String productCode = product.code;
        // Follows the same rules as insertKioskInfo, but writes to tm_ArticulosInfoExtra.
        if (product.monitorDetail != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Codigo", product.code);
            if (product.monitorDetail.infoMulti != null)
                contentValues.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, product.monitorDetail.infoMulti));
            else
                contentValues.put("Info", "");
            if (product.monitorDetail.image != null) {
                try {
                    byte[] decodedImage = Base64.decode(product.monitorDetail.image, Base64.DEFAULT);
                    contentValues.put("Imagen", decodedImage);
                } catch (Exception ee) {
                    contentValues.putNull("Imagen");
                }
            }
            if (pBasics.isNotNullAndEmpty(product.monitorDetail.url))
                contentValues.put("Url", product.monitorDetail.url);
            else
                contentValues.putNull("Url");

            con.insert("tm_ArticulosInfoExtra", contentValues);
        }
    }

    public static void insertTranslations(fpGenericDataSource con, Product product) {
        int defaultLanguage = 0;
        int defaultIso = cTranslations.GetLanguageIsoFromCode(defaultLanguage);
        int icode;
        // Names go under PROD, kitchen names under NCOC, kiosk info under the pad PROD set and
        // monitor info under the pad PROI set; these are the four sets that clearAllData and
        // deleteRow clear.
        if (product.nameMulti != null) {
            for (Map.Entry<String, String> entry : product.nameMulti.entrySet()) {
                // Each map key is an ISO language code. It is turned into a language through
                // psCommon and then into the cTranslations code; keys that give -1 are skipped, so
                // unsupported languages are dropped without error.
                icode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (icode != -1)
                    cTranslations.SetTranslationForClassCode(con, "PROD", product.code, icode, entry.getValue());
            }
        }
        if (product.kitchenNameMulti != null) {
            for (Map.Entry<String, String> entry : product.kitchenNameMulti.entrySet()) {
                icode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (icode != -1)
                    cTranslations.SetTranslationForClassCode(con, "NCOC", product.code, icode, entry.getValue());
            }
        }
        if (product.kioskDetail != null) {
            defaultIso = cTranslations.GetLanguageIsoFromCode(defaultLanguage);
            if (product.kioskDetail.infoMulti != null) {
                for (Map.Entry<String, String> entry : product.kioskDetail.infoMulti.entrySet()) {
                    icode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                    if (icode != -1)
                        cTranslations.SetTranslationPadForClassCode(con, "PROD", product.code, icode, entry.getValue());
                }
            }
        }
        if (product.monitorDetail != null) {
            defaultIso = cTranslations.GetLanguageIsoFromCode(defaultLanguage);
            if (product.monitorDetail.infoMulti != null) {
                for (Map.Entry<String, String> entry : product.monitorDetail.infoMulti.entrySet()) {
                    icode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                    if (icode != -1)
                        cTranslations.SetTranslationPadForClassCode(con, "PROI", product.code, icode, entry.getValue());
                }
            }
        }
    }

    public static void processTracker(final Tracker tracker, final IProcessDataCallback completion) {
        // A null tracker counts as nothing to do and reports success.
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit: {
                    // Insert and Edit both fetch the product's current data from the server, using
                    // the tracker's code.
                    RestfulServerGetProduct request = new RestfulServerGetProduct(tracker.getCode());
                    RequestCallback callback = new RequestCallback() {
                        @Override
                        public void onFinished(Object a_rowid, RequestResultStatus a_status, Object a_result) {
                            if (a_status == RequestResultStatus.Successful) {
                                // The change is applied through its own temporary connection and
                                // transaction, which are committed and destroyed before completion
                                // reports true.
                                fpGenericDataSource temporal = createTemporalDataConnection();
                                temporal.beginTransaction();
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Insert deletes first, so a product already stored under
                                        // that code is replaced rather than duplicated.
                                        deleteRow(temporal, tracker.getCode());
                                        addRow(temporal, (Product) a_result, null);
                                        break;
                                    case Edit:
                                        modifyRow(temporal, (Product) a_result, tracker.getCode());
                                        break;
                                }
                                temporal.commitTransaction();
                                destroyTemporalDataConnection(temporal);
                                if (completion != null) completion.completed(true);
                            } else {
                                if (completion != null) completion.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    };
                    request.setRequestCallback(callback);
                    request.run();
                    break;
                }

                case Delete: {
                    // Delete needs no server call. It clears the product locally without opening a
                    // transaction and then reports success.
                    fpGenericDataSource temporal = createTemporalDataConnection();
                    deleteRow(temporal,tracker.getCode());
                    destroyTemporalDataConnection(temporal);
                    if (completion!=null) completion.completed(true);
                    break;
                }
            }
        } else {
            if (completion!=null) completion.completed(true);
        }
    }
}
