/*
 * Answers whether a master record can be deleted by checking whether other tables still refer to
 * its code, and performs a few article and family maintenance writes. Most check methods open a
 * data source on the "main" connection and run a SELECT filtered on the code. On the first nonzero
 * row count they close and destroy the source, put a message in the Holder and return false. Many
 * repeat the same query on the "training" connection before giving up. When nothing refers to the
 * code, the Holder gets an empty string and the result is true. The write methods follow the same
 * order of open, query, act, refresh cursor, close and destroy.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.assist.DataSourceReplacer;
import com.selvorix.pos.assist.NormalizedQueryBuilder;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import app.db.CursorEndChecker;

import java.util.ArrayList;

/**
 * A stateless set of static methods with no shared fields. Each call creates the data sources it
 * needs and releases them before returning.
 */
@SuppressWarnings("All")
public class cQuestions {

    /**
     * A mutable box that lets a check hand back its message together with the Boolean result.
     * Every check method assigns value on each of its return paths, so no message from an earlier
     * call survives.
     */
    public static class Holder<T> { public T value; public Holder(T v){ value = v; } }

    /**
     * Refuses deletion when any tm_Articulos row has TipoPack equal to the code. Otherwise it
     * returns true with an empty message.
     */
    public static Boolean CanDeletePack(String codigo, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		// The prefix ends with an opening quote and the suffix closes it, so the code sits inside
		// a SQL string literal. The helper leaves the query set on data, ready for the counter
		// below.
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where TipoPack = '"), "'", data);

		// activated is handed to the helpers, but a Boolean argument cannot be reassigned for the
		// caller, so it stays false. Every "return activated" in this class therefore returns
		// false.
		Boolean activated = false;
		// uds holds the row count of the query. Any value above zero means the code is still
		// referenced somewhere.
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			// This method created the source and no caller holds it, so it must be closed and
			// destroyed here before the early return.
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el Tipo de Pack. Se ha utilizado en varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		// Only reached when the count was zero. The empty message tells the caller there is
		// nothing to show.
		sDesc.value = "";
		return true;
    }

	/**
	 * Refuses deletion of a pack value when tm_ArticulosPacks has a row whose Grupo equals valor.
	 * The query filters on valor alone.
	 */
	public static Boolean CanDeletePackValores(String codigo,String valor, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");

		NormalizedQueryBuilder.buildNormalizedQuery(valor, new StringBuilder("SELECT * FROM tm_ArticulosPacks where Grupo = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
    }

    /**
     * Runs no query, so every property code is reported deletable with an empty message.
     */
    public static Boolean CanDeletePropiedad(String codigo, Object context, Holder<String> sDesc)
    {
        sDesc.value = "";
        return true;
    }

	/**
	 * Looks for a tm_ArticulosPropiedades row that pairs this property code with this value. Both
	 * columns must match, so the same value used under another property does not block.
	 */
	public static Boolean CanDeletePropiedadValores(String codigo,String valor, Object context, Holder<String> sDesc)
	{
        fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");

        // The query is built inline because it has two quoted parameters. Each passes through
        // pBasics.Normalize before concatenation, the same treatment the single-parameter helper
        // gives.
        data.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Propiedad = '"
            + pBasics.Normalize(codigo) + "' and Valor_Propiedad = '"
            + pBasics.Normalize(valor) + "'");

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
    }

    /**
     * Refuses deletion when any article lists this modifier code in tm_ArticulosModificadores.
     */
    public static Boolean CanDeleteModificador(String codigo, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_ArticulosModificadores where Codigo_Modificador = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el modificador. Se ha utilizado en varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
		return true;
    }

	/**
	 * Unlike the other value checks, this one looks at ticket lines in
	 * td_LineasTicketModificadores, matching both modifier and value, and only on the main
	 * connection.
	 */
	public static Boolean CanDeleteModificadorValores(String codigo,String valor, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");

		data.setQuery("SELECT * FROM td_LineasTicketModificadores where "
			+ "Modificador = '" + pBasics.Normalize(codigo) + "' and "
            + "ModificadorValor = '" + pBasics.Normalize(valor) + "'");


		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios tickets.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
    }

    /**
     * Runs six checks in a fixed order: customers, suppliers, ticket discounts on main then
     * training, and document discounts on main then training. It stops at the first table that
     * still uses the code, so the message names only that first match.
     */
    public static Boolean CanDeleteDescuento(String codigo, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Clientes where Descuento = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios clientes.");
			return activated;
		}

		// replaceDataSource returns the source to use for the next query on the given connection.
		// Its result must be stored back in data, because the close and destroy calls below act on
		// whatever data holds.
		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		// countQueryRows takes the same prefix and suffix form as buildNormalizedQuery but returns
		// the row count directly.
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_Proveedores where Descuento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el decuento. Está asignado a varios proveedores.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_DescuentosTicket where Descuento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		// The training source for ticket discounts comes straight from the factory rather than
		// through replaceDataSource.
		data = DataSourceFactory.createDataSource(context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_DescuentosTicket where Descuento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_DescuentosDocumento where Descuento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_DescuentosDocumento where Descuento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el descuento. Se ha utilizado en varios documentos.");
			return activated;
		}


		// Reached only when all six counts were zero. Only the source from the last check is
		// closed here.
		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
        return true;
    }

    /**
     * Runs seven checks in order: articles using the tax, ticket taxes on main and training,
     * document taxes on main and training, and finally any tax group that includes this tax. The
     * first hit decides the message.
     */
    public static Boolean CanDeleteImpuesto(String codigo, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where IVA = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Está asignado a varios artículos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_ImpuestosTicket where Impuesto = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceFactory.createDataSource(context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_ImpuestosTicket where Impuesto = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_ImpuestosDocumento where Impuesto = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_ImpuestosDocumento where Impuesto = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		// The tax-group check matches the code against ImpuestoGrupo_1 to ImpuestoGrupo_10. The
		// first nine comparisons are concatenated here and the tenth is left open for the helper
		// to finish. For code "X" the clause reads ImpuestoGrupo_9 = 'X' OR ImpuestoGrupo_10 = '
		// followed by the helper's value and closing quote.
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_Impuestos where "
				+ "ImpuestoGrupo_1 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_2 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_3 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_4 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_5 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_6 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_7 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_8 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_9 = '" + pBasics.Normalize(codigo) + "' OR "
				+ "ImpuestoGrupo_10 = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el impuesto. Forma parte de un grupo de impuestos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
        return true;
    }

    /**
     * Refuses deletion while any article still belongs to the family. The message asks for the
     * articles to be removed first.
     */
    public static Boolean CanDeleteFamilia(String codigo, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where Familia = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la familia. Tiene artículos. Deberá eliminarlos primero para poder borrar la familia.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
        return true;
    }

    /**
     * Works in two stages. First come four usage checks: ticket payments and cash-report lines,
     * each on main then training. If the payment method is unused, a configuration rule about tips
     * can still refuse. medioPago must be non-null once the usage checks pass, because its Tipo
     * and Codigo keys are read below.
     */
    public static Boolean CanDeleteMedioPago(String codigo, ContentValues medioPago, Object context, Holder<String> sDesc)
    {
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM td_CobrosTicket where MedioPago = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			// The same message is used for main and training ticket payments, so the caller cannot
			// tell which database held the reference.
			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CobrosTicket where MedioPago = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_MediosParte where MedioPago = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios partes de caja.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_MediosParte where MedioPago = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el medio de pago. Se ha utilizado en varios partes de caja.");
			return activated;
		}


		// The source is released before the tip rule, which reads only fpConfigData and the
		// medioPago values.
		data.closeDataConnection();
		data.destroy();

		// Set before the tip rule so that each of its early true returns already carries an empty
		// message.
		sDesc.value = "";

		String tipo = medioPago.getAsString("Tipo");
		// Only a payment method whose Tipo is "P" goes on to the tip rule. Any other Tipo,
		// including a missing one, is deletable at this point.
		if (!pBasics.isEquals(tipo,"P")) {
			sDesc.value = "";
			return true;
		}

		// A payment method configured as the automatic tip method cannot be deleted
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
			return true;
		}

		// Each configuration test returns true as soon as its condition fails. All three must hold
		// to refuse: TIPS_ACTIVATED equal to "S", TIPS_MANUALAUTO equal to "A", and
		// TIPS_CODIGOPAGO equal to this row's Codigo.
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
			return true;
		}

		// The comparison uses the Codigo value of the passed row, not the codigo argument that the
		// usage queries filtered on.
		if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO"), medioPago.getAsString("Codigo"))) {
			return true;
		}

		// The message is looked up by a key-style string, and the method returns a literal false
		// rather than the activated flag.
		sDesc.value = cCore.INSTANCE.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIP");
		return false;
    }

	/**
	 * Refuses deletion when document headers of class 'PC' or 'AC' carry the supplier code in
	 * Analitica, checking main first and then training.
	 */
	public static Boolean CanDeleteProveedor(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		// The parentheses around the two Clase tests keep the OR from swallowing the Analitica
		// condition that the helper closes.
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where (Clase = 'PC' or Clase = 'AC') and Analitica = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el proveedor. Se ha utilizado en varios documentos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
		return true;
	}

	/**
	 * Runs four checks on main then training: ticket headers whose Cliente is the code, and class
	 * 'AV' document headers whose Analitica is the code.
	 */
	public static Boolean CanDeleteCliente(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where Cliente = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where Cliente = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where Clase = 'AV' and Analitica = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el cliente. Se ha utilizado en varios documentos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
		return true;
	}

	/**
	 * A post is identified by zone plus post code, so both must match a ticket header. A ticket in
	 * the same zone at another post does not block.
	 */
	public static Boolean CanDeletePuesto(String codigoZona, String codigoPuesto, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		data.setQuery("SELECT * FROM td_CabecerasTicket where "
				+ "Zona = '" + pBasics.Normalize(codigoZona) + "' and "
				+ "Puesto = '" + pBasics.Normalize(codigoPuesto) + "'");

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
			return activated;
		}
		// The training check repeats the same query but activates the connection and reads the
		// cursor's getCount directly instead of using the counter helper. The main source was
		// already closed and destroyed above.
		data = DataSourceFactory.createDataSource(context, "training");
		data.setQuery("SELECT * FROM td_CabecerasTicket where "
				+ "Zona = '" + pBasics.Normalize(codigoZona) + "' and "
				+ "Puesto = '" + pBasics.Normalize(codigoPuesto) + "'");
		data.activateDataConnection(activated);
		if (data.getCursor().getCursor().getCount()>0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el puesto. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * The code is an Integer concatenated without quotes. A null code produces "Codigo = null",
	 * which matches no rows in SQL, so the method then returns true.
	 */
	public static Boolean CanDeleteIdioma(Integer codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		data.setQuery("SELECT * FROM t0_IdiomasTextos where Codigo = " + codigo);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el idioma. Se ha utilizado en varias traducciones.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Runs six checks: ticket headers, ticket payments and document headers, each on main then
	 * training. The first hit wins.
	 */
	public static Boolean CanDeleteUsuario(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		// A user is matched as either the creator or the collector of a ticket header, so the
		// normalized code appears twice in the same query.
		data.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(codigo) + "' or UsuarioCobro = '" + pBasics.Normalize(codigo) + "'");

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		data.setQuery("SELECT * FROM td_CabecerasTicket where UsuarioCreacion = '" + pBasics.Normalize(codigo) + "' or UsuarioCobro = '" + pBasics.Normalize(codigo) + "'");
		data.activateDataConnection(activated);
		if (data.getCursor().getCursor().getCount()>0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		// Payment rows and document headers are checked only on UsuarioCreacion.
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CobrosTicket where UsuarioCreacion = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where UsuarioCreacion = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el usuario. Se ha utilizado en varios documentos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Runs seven checks in order: zones, customers, suppliers, ticket headers on main and
	 * training, and document headers on main and training. Each table has its own message, and the
	 * first hit decides which one is shown.
	 */
	public static Boolean CanDeleteTarifa(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Zonas where Tarifa = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Está asignada a varias zonas.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_Clientes where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios clientes.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_Proveedores where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Está asignado a varios proveedores.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceFactory.createDataSource(context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios tickes de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasDocumento where Tarifa = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar la tarifa. Se ha utilizado en varios documentos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
		return true;
	}

	/**
	 * Refuses deletion while any article is assigned to this production group through GrupoProd.
	 */
	public static Boolean CanDeleteGrupoProduccion(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where GrupoProd = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el Grupo de Producción. Está asignado a varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Runs seven checks in order. First come articles whose PerteneceA is this code. Then its use
	 * as a supplement and as a pack component. Then ticket lines and document lines, each on main
	 * and training.
	 */
	public static Boolean CanDeleteArticulo(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where PerteneceA = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. Tiene diferenciaciones. Deberá eliminarlas primero para poder borrar el artículo.");
			return activated;
		}


		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		// Supplements and pack components match on Codigo_Suplemento and Codigo_Pack, the columns
		// where this article appears inside another article's setup.
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosSuplementos where Codigo_Suplemento = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como suplemento a otros artículos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosPacks where Codigo_Pack = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. Está asignado como composición de pack de otros artículos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_LineasTicket where Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
			return activated;
		}

		data = DataSourceFactory.createDataSource(context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_LineasTicket where Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene tickets de venta.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_LineasDocumento where Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_LineasDocumento where Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el artículo. El artículo tiene documentos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";
		return true;
	}


	/**
	 * Sets HasChildren to state on the tm_Articulos row with this code and logs a product Edit
	 * through Trackers. If no row has the code, nothing is written or tracked.
	 */
	public static void SetArticuloHasChildren(String codigo, Object context,String state)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.getCursor().moveToFirst();

			ContentValues existentes = new ContentValues();
			existentes.put("HasChildren", state);
			// The update targets Codigo with the normalized code, the same value the lookup query
			// filtered on.
			data.modify("tm_Articulos", existentes, "Codigo=?", new String[]{pBasics.Normalize(codigo)});

			// Tracking happens only inside the branch, so an unknown code leaves no tracker entry.
			Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, pBasics.Normalize(codigo));
		}

		// The cursor is refreshed and the source released on both paths, whether or not a row was
		// updated.
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();
	}


	/**
	 * Deletes every tm_ArticulosDiferenciaciones row for the article. The count guards the delete,
	 * so an article with no rows leads straight to cleanup.
	 */
	public static void RemoveArticuloDiferenciaciones(String codigo, Object context)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.delete("tm_ArticulosDiferenciaciones", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}

		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

	}

	/**
	 * Updates or inserts one differentiation per matrix entry. For each entry it scans the
	 * article's existing rows for one with the same Codigo_Diferenciacion, then either updates
	 * that row's value or inserts a new row. An empty artlst writes nothing.
	 */
	public static void CreateArticuloDiferenciaciones(String codigo, Object context, ArrayList<cProductGenerateMatrix> artlst)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '"), "'", data);
		// The cursor is loaded once here, before the loop, and is not requeried inside it. Every
		// matrix entry rescans this same result from its first row.
		data.activateDataConnection(false);

		for (cProductGenerateMatrix matrixrow:artlst) {


			Boolean existe = false;

			// Update the existing row for this property, if any; otherwise insert a new one
			data.getCursor().moveToFirst();
			do
			{
				// The end check runs before each read. An empty result, or a scan past the last
				// row, breaks out with existe still false, which leads to an insert.
				if (CursorEndChecker.isCursorAtEnd(data)) break;

				// A match needs both the article code and the entry's property Codigo. Values are
				// read from the current row by column name.
				if (pBasics.isEquals(codigo, data.getCursor().getCursor().getString(data.getCursor().getCursor().getColumnIndex("Codigo_Articulo"))) &&
						pBasics.isEquals(matrixrow.PropiedadRow.getAsString("Codigo"), data.getCursor().getCursor().getString(data.getCursor().getCursor().getColumnIndex("Codigo_Diferenciacion"))))
				{
					ContentValues existentes = new ContentValues();
					existentes.put("Valor_Diferenciacion", matrixrow.ValorRow.getAsString("Codigo"));
					// For example, with codigo "A1" and an entry whose property Codigo is "COLOR"
					// and value Codigo "RED", an existing (A1, COLOR) row gets
					// Valor_Diferenciacion "RED".
					data.modify("tm_ArticulosDiferenciaciones", existentes, "Codigo_Articulo = ? and Codigo_Diferenciacion = ?", new String[]{pBasics.Normalize(codigo), matrixrow.PropiedadRow.getAsString("Codigo")});
					existe = true;
					// Only the first matching row is updated, because the break ends the scan.
					break;
				}
				else
				{
					data.getCursor().moveToNext();
				}
			} while (true);

			if (existe) continue;

			// No match was found, so a new row is built from the article code plus the entry's
			// property and value codes. In the example above this is (A1, COLOR, RED).
			ContentValues diferenciacionValues = ContentValuesHelper.createContentValues("Codigo_Articulo", codigo);
			diferenciacionValues.put("Codigo_Diferenciacion", matrixrow.PropiedadRow.getAsString("Codigo"));
			diferenciacionValues.put("Valor_Diferenciacion", matrixrow.ValorRow.getAsString("Codigo"));

			data.insert("tm_ArticulosDiferenciaciones", diferenciacionValues);
		}

		// The refresh comes after all entries have been written, followed by close and destroy.
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

	}

	/**
	 * Refuses deletion when ticket headers on main or training use this TipoTicket. The message is
	 * looked up by key.
	 */
	public static Boolean CanDeleteTipoTicket(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where TipoTicket = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_TICKET");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where TipoTicket = '"), "'", data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_TICKET");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Runs the same queries as CanDeleteTipoTicket, on the TipoTicket column, and differs only in
	 * the message key.
	 */
	public static Boolean CanDeleteTipoServicio(String codigo, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where TipoTicket = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_SERVICIO");
			return activated;
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "training");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM td_CabecerasTicket where TipoTicket = '"), "'", data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("NO_SE_PUEDE_ELIMINAR_TIPO_SERVICIO");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Refuses deletion of a differentiation value while any article row pairs it with this
	 * differentiation code. Both columns must match.
	 */
	public static Boolean CanDeleteValores(String codigo, String valor, Object context, Holder<String> sDesc)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		data.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Diferenciacion = '"
				+ pBasics.Normalize(codigo) + "' and Valor_Diferenciacion = '"
				+ pBasics.Normalize(valor) + "'");

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);

		if (uds > 0) {
			data.closeDataConnection();
			data.destroy();

			sDesc.value = cCore.INSTANCE.getMasterLanguageString("No se puede eliminar el valor. Se ha utilizado en varios artículos.");
			return activated;
		}

		data.closeDataConnection();
		data.destroy();

		sDesc.value = "";

		return true;
	}

	/**
	 * Removes the rows that belong to an article from tm_TarifasArticulos,
	 * tm_ArticulosPropiedades, tm_ArticulosPacks, tm_ArticulosSuplementos,
	 * tm_ArticulosModificadores, tm_ArticulosPad and tm_ArticulosInfoExtra, all on main. The
	 * tm_Articulos row itself is not deleted here.
	 */
	public static Boolean DeleteArticulo(String codigo, Object context)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			// Each table is counted first, and delete runs only when rows exist. The same pattern
			// repeats for the next four tables.
			data.delete("tm_TarifasArticulos", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		// From here each step builds a fresh source with the constructor and setConnectionId
		// instead of the factory. The previous source was closed and destroyed just above.
		data = new fpGenericDataSource(context);
		data.setConnectionId("main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.delete("tm_ArticulosPropiedades", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		data = new fpGenericDataSource(context);
		data.setConnectionId("main");
		// Only rows where this article is Codigo_Articulo are removed. Rows naming it in
		// Codigo_Pack are left alone.
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.delete("tm_ArticulosPacks", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		data = new fpGenericDataSource(context);
		data.setConnectionId("main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.delete("tm_ArticulosSuplementos", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		data = new fpGenericDataSource(context);
		data.setConnectionId("main");
		uds = QueryCountHelper.countQueryRows(codigo, new StringBuilder("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '"), "'", data, activated);
		if (uds > 0) {
			data.delete("tm_ArticulosModificadores", "Codigo_Articulo = ?", new String[]{pBasics.Normalize(codigo)});
		}
		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		data = new fpGenericDataSource(context);
		data.setConnectionId("main");
		// The pad and extra-info tables key the article by Codigo rather than Codigo_Articulo.
		data.setQuery("SELECT * FROM tm_ArticulosPad where Codigo = '" + pBasics.Normalize(codigo) + "'");
		data.activateDataConnection(activated);
		// When activation leaves no cursor, the count, delete and refresh are all skipped for this
		// table.
		if (data.getCursor() != null) {
			if (data.getCursor().getCursor().getCount() > 0) {
				data.delete("tm_ArticulosPad", "Codigo = ?", new String[]{pBasics.Normalize(codigo)});
			}
			data.refreshCursor();
		}

		data = DataSourceReplacer.replaceDataSource(data, context, "main");
		data.setQuery("SELECT * FROM tm_ArticulosInfoExtra where Codigo = '" + pBasics.Normalize(codigo) + "'");
		data.activateDataConnection(activated);
		if (data.getCursor() != null) {
			if (data.getCursor().getCursor().getCount() > 0) {
				data.delete("tm_ArticulosInfoExtra", "Codigo = ?", new String[]{pBasics.Normalize(codigo)});
			}
			data.refreshCursor();
		}
		data.closeDataConnection();
		data.destroy();

		// Returns true on every path; no step reports a failure.
		return true;
	}

	/**
	 * Deletes only the tm_FamiliasPad row for the family code and always returns true. The
	 * family's own master row and its articles are not touched here.
	 */
	public static Boolean DeleteFamilia(String codigo, Object context)
	{
		fpGenericDataSource data = DataSourceFactory.createDataSource(context, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(codigo, new StringBuilder("SELECT * FROM tm_FamiliasPad where Codigo = '"), "'", data);

		Boolean activated = false;
		int uds = DataConnectionCounter.activateAndCountRows(data, activated);
		if (uds > 0) {
			data.delete("tm_FamiliasPad", "Codigo = ?", new String[]{pBasics.Normalize(codigo)});
		}

		data.refreshCursor();
		data.closeDataConnection();
		data.destroy();

		return true;
	}
}
