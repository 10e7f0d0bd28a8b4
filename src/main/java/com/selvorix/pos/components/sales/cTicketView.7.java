package com.selvorix.pos.components.sales;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeAmount;
import java.util.ArrayList;
import java.util.Comparator;

public class cTicketView {
  public interface ICompletedCallback {
    void completed();
  }

  public interface IMoveContentCallback {
    void completed(boolean result);
  }

  public interface ITicketMoveToUserCallback {
    void completed(boolean result);
  }

  /**
   * Sets or adds the configured auto article (CLNT/ARTICULOCOMENSALES) with the given units;
   * nothing happens when that config is empty.
   */
  public void IntroAutoArticulo(final Double unidades) {
    final String artcod = fpConfigData.getConfig("CLNT","ARTICULOCOMENSALES");
    boolean ok = false;
    if (pBasics.isNotNullAndEmpty(artcod)) {
      synchronized (TICKET.lineasLockObject) {
        for (sdTicketLine linea : TICKET.GetLineasTicket()) {
          // Lines in state "D" are skipped. One question is shown for every matching line, but
          // accepting any one of them updates all matching lines.
          if ((pBasics.isEquals(linea.getCodigoArticulo(),artcod)) && (pBasics.isEquals(linea.getEstado(),"D")==false)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO),context,new pQuestion.OnDialogResult() {
              @Override
              public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result==pQuestion.DialogResult.OK) {
                  synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLine linea : TICKET.GetLineasTicket()) {
                      if ((pBasics.isEquals(linea.getCodigoArticulo(),artcod)) && (pBasics.isEquals(linea.getEstado(), "D") == false)) {
                        // Freeze and UnFreeze wrap the units change on the line.
                        linea.Freeze();
                        linea.setUnidades(unidades);
                        linea.UnFreeze();
                      }
                    }
                  }
                }
              }
            });
            ok=true;
          }
        }
      }
      // A new line is added only when no live line for the article exists; the question path never
      // adds one.
      if (!ok) {
        cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(artcod);
        AddProductoGeneric(artcod,unidades,null,null,null,articulo,"",null);
      }
    }
  }

  public final void askChangePrice(final String codigoarticulo,final Double unidades,final String tarifaespecial,final InfoPackChildren packsinfo,final Double preciosinmodif,final cPersistProducts.cArticulo articulo,final String texto,final iProductGenericAdded completed) {
    final cSalesChangeAmount changeDialog = new cSalesChangeAmount(context,context);
    // The dialog starts from the current tariff price for these units, not from preciosinmodif.
    changeDialog.PrecioActual=cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,TICKET.GetCabecera().getTipoImpuesto(),unidades,articulo.pertenecea,articulo.unidadvalor);
    changeDialog.EnTarifa=false;
    changeDialog.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
    changeDialog.setCardKind(pEnum.CardKind.Unbound);
    changeDialog.setCardParent(context);
    // Button index 0 confirms; returning false keeps the dialog open after bad input, and
    // completed gets false with no line.
    changeDialog.setOnSetValueButtonClickHandler((changeDialog1, index, data) -> {
      if (index==0) {
        try {
          // The typed value is passed on as the unmodified price; preciosinmodif passed in is
          // ignored.
          final Double preciosinmodif2 = Double.parseDouble(changeDialog.GetCurrentValue());
          AddProductoGeneric(codigoarticulo,unidades,tarifaespecial,packsinfo,preciosinmodif2,articulo,texto,completed);
        } catch (Exception ex) {
          if (completed!=null) completed.completed(false,null);
          pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
          return false;
        }
      }
      return true;
    });
    changeDialog.createLayout("main");
  }

  public final void askChangeTariff(final String codigoarticulo,final Double unidades,final String tarifaespecial,final InfoPackChildren packsinfo,final Double preciosinmodif,final cPersistProducts.cArticulo articulo,final String texto,final ITarifaPriceChangedCallback completed) {
    final cSalesChangeAmount changeDialog = new cSalesChangeAmount(context,context);
    changeDialog.PrecioActual=cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,TICKET.GetCabecera().getTipoImpuesto(),unidades,articulo.pertenecea,articulo.unidadvalor);
    changeDialog.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
    changeDialog.EnTarifa=true;
    changeDialog.setCardKind(pEnum.CardKind.Unbound);
    changeDialog.setCardParent(context);
    changeDialog.setOnSetValueButtonClickHandler((changeDialog1, index, data) -> {
      if (index==0) {
        try {
          final Double preciosinmodif2 = Double.parseDouble(changeDialog.GetCurrentValue());
          // The product is added before the tariff price is stored, so a failure while storing
          // still leaves the line added, and the error message is shown.
          AddProductoGeneric(codigoarticulo,unidades,tarifaespecial,packsinfo,preciosinmodif2,articulo,texto,null);
          // Stores the typed price as the article's price in the ticket's current tariff.
          cTicket.SetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,preciosinmodif2);
          if (completed != null) completed.completed(codigoarticulo,preciosinmodif2);
        } catch (Exception ex) {
          pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
          return false;
        }
      }
      return true;
    });
    changeDialog.createLayout("main");
  }


  public interface ITicketLineMoveToUserCallback {
    void completed(boolean result);
  }
  public final void notifyStartTimer() {
    if (actionsListener!=null) actionsListener.onStartTimer();
  }
  public final void notifyStartTimerOrPark() {
    if (actionsListener!=null) actionsListener.onStartTimerOrPark();
  }

  // Moves the leading product and pack lines (with their pack children) into the destination ticket
  public void MoveTicketContent(sdTicket ticketOrigin,sdTicket ticketDestination,final IMoveContentDoneCallback completed) {
    boolean ok;


    int i;
    sdTicketLine linesource;
    sdTicketLine lineadestilsn;
    // Loops until the first origin line is not a product ("1") or pack ("2") line, or the origin
    // is empty; each pass moves exactly one leading line, so later product lines after another
    // kind of line stay behind.
    for (boolean finished = false; finished == false;) {
      finished = true;
      if (ticketOrigin.GetLineasTicket().size() > 0) {
        if ((pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(),"1")) || (pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(),"2")))    {
          finished = false;
          lineadestilsn = ticketDestination.AddLineaTicket();

          cTicket.getzTicket().DuplicateLinea(ticketOrigin.GetLineasTicket().get(0), lineadestilsn);

          lineadestilsn.setUnidades(ticketOrigin.GetLineasTicket().get(0).getUnidades());
          lineadestilsn.setUnidadesCocina(ticketOrigin.GetLineasTicket().get(0).getUnidadesCocina());
          // Destination line numbers are 1000 plus the destination size after the add, e.g. a
          // fourth line gets 1004, so moved lines get fresh numbers that do not follow the
          // origin's numbering.
          lineadestilsn.setLinea(1000 + ticketDestination.GetLineasTicket().size());
          if (pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(), "2")) {
            ok = false;
            // Deleting a child shifts the indexes of the lines after it, so the scan restarts from
            // the top until a full pass finds no child of this pack.
            while (ok == false) {
              synchronized (ticketOrigin.lineasLockObject) {
                ok = true;
                for (i = 0; i < ticketOrigin.GetLineasTicket().size(); i++) {
                  linesource = ticketOrigin.GetLineasTicket().get(i);
                  // Children are matched by the pack line's number in the origin; the copy is then
                  // re-parented to the new destination number of the pack.
                  if ((pBasics.isEquals(linesource.getTipo(),"3")) && (linesource.getPerteneceA()==ticketOrigin.GetLineasTicket().get(0).getLinea())) {
                    sdTicketLine lineadesti = ticketDestination.AddLineaTicket();
                    cTicket.getzTicket().DuplicateLinea(linesource, lineadesti);
                    lineadesti.setUnidades(linesource.getUnidades());
                    lineadesti.setLinea(1000 + ticketDestination.GetLineasTicket().size());
                    lineadesti.setPerteneceA(lineadestilsn.getLinea());
                    ticketOrigin.DeleteLineaTicket(Integer.valueOf(i));
                    ok=false;
                  }
                }
              }
            }
          }
          // The pack head is removed only after its children have been moved, because the children
          // are found through index 0.
          ticketOrigin.GetLineasTicket().remove(0);
          // Pack completeness is recomputed on the destination once all copied children point to
          // the new pack line.
          lineadestilsn.setIsPackComplete(cPersistFullPacks.isPackComplete(ticketDestination,lineadestilsn));
        }
      }
    }
    // The tariff step runs only when both tickets already share a tariff; completed is called
    // exactly once on either branch.
    if (pBasics.isEquals(ticketOrigin.GetCabecera().getTarifa(),ticketDestination.GetCabecera().getTarifa())) {
      cTicket.Cambiar_Tarifa_Ticket(ticketOrigin, ticketDestination.GetCabecera().getTarifa(), null, true, () -> {
        if (completed!=null) completed.completed();
      });
    } else {
      if (completed!=null) completed.completed();
    }
  }

  /**
   * Copies one line, and for a pack its children, into the destination, then deletes it from the
   * origin; completed is called synchronously.
   */
  public void MoveTicketLine(sdTicket ticketOrigin, sdTicket ticketDestination, sdTicketLine linea,final ICompletedCallback completed) {
    boolean ok;

    sdTicketLine lineadestilsn = ticketDestination.AddLineaTicket();
    cTicket.getzTicket().DuplicateLinea(linea, lineadestilsn);

    lineadestilsn.setUnidades(linea.getUnidades());
    lineadestilsn.setUnidadesCocina(linea.getUnidadesCocina());
    lineadestilsn.setLinea(1000 + ticketDestination.GetLineasTicket().size());
    // Only a pack line ("2") carries children ("3") that must move with it.
    if (pBasics.isEquals(linea.getTipo(), "2")) {
      ok = false;
      // After each removal the loop breaks and rescans, because removing by index shifts the later
      // lines.
      while (ok == false) {
        synchronized (ticketOrigin.lineasLockObject) {
          ok = true;
          for (int i = 0; i < ticketOrigin.GetLineasTicket().size(); i++) {
            sdTicketLine linesource = ticketOrigin.GetLineasTicket().get(i);
            if ((pBasics.isEquals(linesource.getTipo(),"3")) && (pBasics.isEquals(linesource.getPerteneceA(),linea.getLinea()))) {
              sdTicketLine lineadesti = ticketDestination.AddLineaTicket();
              cTicket.getzTicket().DuplicateLinea(linesource, lineadesti);
              lineadesti.setUnidades(linesource.getUnidades());
              lineadesti.setLinea(1000 + ticketDestination.GetLineasTicket().size());
              lineadesti.setPerteneceA(lineadestilsn.getLinea());
              ticketOrigin.GetLineasTicket().remove(i);
              ok=false;
              break;
            }
          }
        }
      }
      lineadestilsn.setIsPackComplete(cPersistFullPacks.isPackComplete(ticketDestination,lineadestilsn));
    }
    // The line itself is deleted from the origin last, after its children are gone.
    ticketOrigin.DeleteLineaTicket(linea);
    if (completed!=null) completed.completed();
  }

  /**
   * Lets the user choose an employee for a single line; the listener handles the choice and the
   * dismiss handler reports false when no choice was made.
   */
  public void MoveTicketLineToUser(final sdTicketLine lineaAMover,final ITicketLineMoveToUserCallback completed) {
    ArrayList<ContentValues> users = cDBUsers.getRegularScaleUsersWithoutAdmin();
    ArrayList<String> userNames = new ArrayList<>();
    for (ContentValues user : users) {
      userNames.add(user.getAsString("Nombre"));
    }

    // Names are sorted by natural string order, so items indexes differ from the order of users;
    // the chosen name is found again by name.
    userNames.sort(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareTo(o2);
      }
    });

    String[] items = userNames.toArray(new String[userNames.size()]);

    String userCode = TICKET.GetCabecera().getUsuarioCreacion();
    String userName = "";
    for (ContentValues user : users) {
      if (pBasics.isEquals(user.getAsString("Codigo"),userCode) == true) {
        userName = user.getAsString("Nombre");
        break;
      }
    }

    // Preselects the ticket creator; -1 leaves no selection when the creator is not in the list.
    // Duplicate names select the first match.
    int selectedItem = -1;
    for (int i = 0; i < items.length; i++) {
      if (pBasics.isEquals(items[i],userName) == true) {
        selectedItem = i;
        break;
      }
    }

    clearPendingLines();
    // isChecking is reset before showing so a dismiss without a selection counts as cancel.
    isChecking = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
    builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // The dismiss handler also runs after a selection; isChecking stops a second completed
        // call.
        if (isChecking == false) {
          if(completed!=null) completed.completed(false);
          notifyStartTimerOrPark();
        }
      }
    });
    UserSelectDialogListener listener = new UserSelectDialogListener(items,users,userCode,completed,lineaAMover);
    builder.setSingleChoiceItems(items, selectedItem, listener);
    builder.create().show();
  }

  /**
   * With confirm, the move waits for the question (timeout argument 5); cancelling reports false.
   */
  public void MoveTicketLineToUserTicket(sdTicketLine linea,TicketPending Ticket,sdTicket DestinationTICKET,boolean confirm,final IMoveContentCallback completed) {
    if (confirm==true) {
      cCore c = cCore.INSTANCE;
      pQuestion.RunNoModal(c.getMasterLanguageString("Informacion_al_usuario"), c.getMasterLanguageString("MOVE_TICKET_LINE_TO_EMPLOYEE"), context, 5,new pQuestion.OnDialogResult() {
        @Override
        public void onResult(Object sender, pQuestion.DialogResult result) {
          if (result==pQuestion.DialogResult.OK) {
            moveLineContent(linea,Ticket,DestinationTICKET,completed);
          } else {
            if (completed!=null) completed.completed(false);
          }
        }
      });
    } else {
      moveLineContent(linea,Ticket,DestinationTICKET,completed);
    }
  }

  /**
   * Reassigns the whole ticket to a chosen employee, merging it into that employee's pending
   * ticket when one exists.
   */
  public void MoveTicketToUser(final ITicketMoveToUserCallback completed) {
    ArrayList<ContentValues> users = cDBUsers.getRegularScaleUsersWithoutAdmin();
    ArrayList<String> userNames = new ArrayList<>();
    for (ContentValues user : users) {
      userNames.add(user.getAsString("Nombre"));
    }

    userNames.sort(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
      return o1.compareTo(o2);
      }
    });

    String[] items = userNames.toArray(new String[userNames.size()]);

    String userCode = TICKET.GetCabecera().getUsuarioCreacion();
    String userName = "";
    for (ContentValues user : users) {
      if (pBasics.isEquals(user.getAsString("Codigo"),userCode) == true) {
      userName = user.getAsString("Nombre");
      break;
      }
    }

    int selectedItem = -1;
    for (int i = 0; i < items.length; i++) {
      if (pBasics.isEquals(items[i],userName) == true) {
      selectedItem = i;
      break;
      }
    }

    clearPendingLines();
    isChecking = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
    builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      if (isChecking == false) {
        if(completed!=null) completed.completed(false);
        notifyStartTimer();
      }
      }
    });
    builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      // Set before dismiss so the dismiss handler does not report a cancel as well.
      isChecking = true;
      String item = items[which];
      ContentValues result = null;
      for (ContentValues options : users) {
        if (pBasics.isEquals(options.getAsString("Nombre"),item) == true) {
        result = options;
        break;
        }
      }

      if (result != null) {
        // Choosing the current owner changes nothing and reports false.
        if (pBasics.isEquals(result.getAsString("Codigo"),userCode) == true) {
          notifyStartTimerOrPark();
          if (completed!=null) completed.completed(false);
        } else {
          // With no current ticket, no callback is called from here; the dismiss handler then
          // stays silent too, since isChecking is set.
          if (TICKET!=null) {
            // The pending-ticket lookup is keyed by the training flag and the employee code.
            TicketPending Ticket = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),result.getAsString("Codigo"));
            if (Ticket != null) {
              MoveTicketToUserTicket(Ticket,true,new IMoveContentCallback() {
                @Override
                public void completed(boolean result) {
                  notifyStartTimerOrPark();
                  if (completed!=null) completed.completed(result);
                }
              });
            } else {
              // With no pending ticket for that employee, only the creator on the header changes.
              TICKET.GetCabecera().setUsuarioCreacion(result.getAsString("Codigo"));
              notifyStartTimerOrPark();
              if (completed!=null) completed.completed(true);
            }
          }
        }
      }
      dialog.dismiss();
      }
    });
    builder.create().show();
  }

  public interface iProductGenericAdded {
    void completed(boolean result,sdTicketLine ultima);
  }
  public interface IMoveContentDoneCallback {
    void completed();
  }

  public class InfoPackChildren {
    public String grupopack;
    public String codigopack;
    public String grupopacknombre;
    public sdTicketLine lineamaster;
  }

  public interface ITarifaPriceChangedCallback {
    void completed(String codigoarticulo,double nuevoprecio);
  }
  public sdTicket TICKET;
  public OnActionsListener actionsListener;
  public Context context;
  public TextView baseText;
  public LinearLayout footerLayout;
  public String cachedText;
  public boolean stateFlag;
  public LinearLayout actionsLayout;
  public LinearLayout actionsLayoutBottom;
  public LinearLayout actionRow;
  public boolean isChecking;

  public interface OnActionsListener {
    void onStartTimerOrPark();
    void onStartTimer();
    void onStopTimer();
    void onPark();
  }
}
