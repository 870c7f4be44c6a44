/*
 * Shows each table as a card in a RecyclerView, coloured by its status, and runs the actions
 * started from it. onBindViewHolder fills a card and stores its position as the container's view
 * id. A tap re-reads the table from MesaDAO and then either opens SelectItensVenda or confirms
 * delivery through ConfirmarEntregaPedido. A long press opens AbrirMenuOpcoes, which leads to
 * AbrirModalCouvert then AbrirComanda, to AbrirComandaAvulso, or to a server print. Every dialog
 * is kept in the single dialog field, so building a new one replaces the reference that the
 * earlier buttons dismiss.
 */
package br.com.garvelor.recyclerViewAdapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garvelor.bar_e_restaurante.ConfigActivity;
import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bar_e_restaurante.SelectItensVenda;
import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.MesaBean;
import br.com.garvelor.dao.ComandaDAO;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.ItemComandaDAO;
import br.com.garvelor.dao.MesaDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.datasnap.DBXException;
import br.com.garvelor.datasnap.DSProxy;
import br.com.garvelor.datasnap.DSRESTConnection;
import br.com.garvelor.datasnap.TJSONObject;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.enuns.TipoControle;
import br.com.garvelor.util.GlobalUtil;
import br.com.garvelor.util.ToastMessage;
import br.com.garvelor.viewHolder.MesasViewHolder;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MesasAdapter extends RecyclerView.Adapter {

    /**
     * Number of people entered in the couvert modal. AbrirComanda copies it into each comanda it
     * opens, and it keeps its last confirmed value between openings; for example, confirming 4
     * gives 4.
     */
    private int qtdPessoasCouvert = 0;
    /**
     * Rows shown by the grid, indexed by adapter position; the click handlers recover that
     * position from the view ids set while binding.
     */
    private List<MesaBean> mesas;
    private Context contexto;
    private GlobalUtil repositorio;
    /**
     * The dialog currently open: the option menu, couvert modal, avulso form or comanda form. Each
     * method assigns it after building its dialog, and button handlers and callbacks dismiss
     * whatever it holds at that moment.
     */
    private AlertDialog dialog;
    private MesaDAO mesaDAO;
    /**
     * Table fetched by AbrirComanda when its open button is pressed; the server callback later
     * sets its status to "E" and saves it through MesaDAO.
     */
    private MesaBean mesaSelecionada;
    private ConfigDAO configDAO;
    private ComandaDAO comandaDAO;
    /**
     * Comanda built when the open button is pressed and kept here so the asynchronous server
     * callback can attach the server id and insert it locally.
     */
    private ComandaBean comanda;
    /**
     * Shared progress dialog. The print task changes its title and message, and
     * ConfirmarEntregaPedido shows it without resetting them, so after a print it still carries
     * the print texts.
     */
    private ProgressDialog pgBar;
    private Database db;
    /**
     * Loading dialog shown while the comanda creation request runs; the Ion callback dismisses it
     * before doing anything else.
     */
    private AlertDialog loading;
    private ItemComandaDAO itemComandaDAO;
    /**
     * Supplies the server connection for printing and delivery confirmation, and reads the comanda
     * data before printing.
     */
    private Database database;
    private boolean errorGarcon;
    /**
     * Reassigned each time the option menu is built, so it always refers to the menu built most
     * recently.
     */
    private Button btnAbrirComandaAvulso;
    private Button btnLerComanda;
    private String xErro;

    /**
     * The context must be an Activity whose Application is a GlobalUtil, because it is cast to
     * both here and in the handlers; any other context throws ClassCastException. The DAOs and the
     * progress dialog are created once and shared by every card.
     */
    public MesasAdapter(@NonNull List<MesaBean> mesas, Context contexto) {
        this.mesas = mesas;
        this.contexto = contexto;
        this.repositorio = (GlobalUtil) ((Activity) contexto).getApplication();
        this.mesaDAO = new MesaDAO(contexto);
        this.configDAO = new ConfigDAO(contexto);
        this.comandaDAO = new ComandaDAO(contexto);
        this.itemComandaDAO = new ItemComandaDAO(contexto);

        this.database = new Database(contexto);

        pgBar = new ProgressDialog(contexto);
        pgBar.setMessage("Aguarde atualizando status");
        pgBar.setTitle("Bar e Restaurante");
        pgBar.setIcon(R.drawable.ampulheta);
        pgBar.setIndeterminate(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every card uses the same model_mesas layout, whatever the view type.
        View view = LayoutInflater.from(contexto).inflate(R.layout.model_mesas, parent, false);
        return new MesasViewHolder(view);
    }

    /**
     * Fills the card text by table id and control mode, sets image and colour by status, and
     * attaches tap and long-press handlers that find the row again through the container's id.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MesasViewHolder viewHolder = (MesasViewHolder) holder;

        // Ids below 999 show the description reduced to its digits and never a comanda number; ids
        // of 999 and above follow the control mode instead.
        if (mesas.get(position).getId() < 999) {
            viewHolder.txvDescricao.setText(Util.onlyNumber(mesas.get(position).getDescricao()));
            if (!"".equals(mesas.get(position).getNomeCliente())) {
                viewHolder.txvNomeCliente.setText(mesas.get(position).getNomeCliente());
            } else {
                viewHolder.txvNomeCliente.setText("");
            }
            viewHolder.txvNumComanda.setVisibility(View.GONE);
        } else {
            // Cleared first so that a description which is not a number, which makes parseInt
            // throw below, leaves the field blank.
            viewHolder.txvDescricao.setText("");
            if (repositorio.getTipoControle() == TipoControle.MESA) {
                viewHolder.txvNomeCliente.setText(mesas.get(position).getNomeCliente());
                viewHolder.txvNumComanda.setVisibility(View.GONE);
            } else {
                try {
                    // Example: " 12 " trims and parses to 12 and is shown; "0" or a negative value
                    // is blanked.
                    int codMesa = Integer.parseInt(mesas.get(position).getDescricao().trim());
                    if (codMesa > 0) {
                        viewHolder.txvDescricao.setText(String.valueOf(codMesa));
                    } else {
                        viewHolder.txvDescricao.setText("");
                    }
                } catch (Exception e) {
                }

                // Here the name is trimmed before the emptiness test, so a name of spaces only is
                // blanked; the name must not be null, or trim throws.
                if (!mesas.get(position).getNomeCliente().trim().isEmpty()) {
                    viewHolder.txvNomeCliente.setText(mesas.get(position).getNomeCliente());
                } else {
                    viewHolder.txvNomeCliente.setText("");
                }

                // A comanda number of zero or less means none is stored locally, so the view is
                // hidden.
                if (mesas.get(position).getNumComandaSQLite() > 0) {
                    viewHolder.txvNumComanda.setText(String.valueOf(mesas.get(position).getNumComandaSQLite()));
                    viewHolder.txvNumComanda.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.txvNumComanda.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.imagem.setImageResource(R.drawable.mesa_livre);
        // The position is stored as the view id so the listeners below can read it back. It is
        // rewritten on every bind, so it matches the position at the last bind.
        viewHolder.container.setId(position);
        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AbrirMenuOpcoes(view.getId());
                return true;
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty product list is treated as a failed server connection, and the
                // tap stops there.
                if (repositorio.getProdutosList() == null || repositorio.getProdutosList().isEmpty()) {
                    Util.mensagem(contexto, "Falha de conexão com o servidor", "Atenção", MessageType.MESSAGE_INFO);
                } else {
                    // Network availability is checked only after products are loaded; without a
                    // connection the tap stops with the same message.
                    if (Util.VerificaConexao(contexto) == false) {
                        Util.mensagem(contexto, "Falha de conexão com o servidor", "Atenção", MessageType.MESSAGE_INFO);
                        return;
                    }
                    // The position comes from the container id set at bind time, and the table id
                    // from the row at that position.
                    final int posicao = v.getId();
                    final MesaBean mesa = mesas.get(posicao);
                    final int idMesa = mesa.getId();

                    // The table is read again by id instead of trusting the bound bean, so the
                    // decision below uses the status stored at tap time. No row means a
                    // communication failure.
                    List<MesaBean> lista = mesaDAO.getById(idMesa);

                    if (lista == null || lista.size() == 0) {
                        new ToastMessage(contexto, "Falha de comunicação com o servidor");
                        return;
                    }

                    // Any status other than "C" or "L" opens the sale screen with the table's
                    // comanda id and the table id. A tap on an "L" table does nothing.
                    if (!lista.get(0).getStatus().trim().equals("C") && !lista.get(0).getStatus().trim().equals("L")) {
                        Intent i = new Intent(contexto, SelectItensVenda.class);
                        i.putExtra("ID_COMANDA", lista.get(0).getId_comanda());
                        i.putExtra("ID_MESA", idMesa);
                        contexto.startActivity(i);
                    }

                    // Status "C" asks for confirmation and calls ConfirmarEntregaPedido only when
                    // it is accepted; that method sets the table to "E" on the server.
                    if (lista.get(0).getStatus().trim().equals("C")) {
                        Util.msgConfirm(contexto, "Confirma a entrega do pedido?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                ConfirmarEntregaPedido(idMesa);
                            }
                        }, Util.Icone.ICON_QUESTION);
                    }
                }
            }
        });

        if (mesas.get(position).getStatus().trim().equals("L") || mesas.get(position).getStatus().trim().equals("C")) {
        } else if (mesas.get(position).getStatus().trim().equals("E")) {
        }

        // Compares the untrimmed status. "L" and "C" cards get the textButtonColor background and
        // every other status gets mediumGreen; the image is the same in all three branches.
        if ("L".equals(mesas.get(position).getStatus())) {
            viewHolder.imagem.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_mesa_bar));
            viewHolder.cardViewMesa.setCardBackgroundColor(((Activity) contexto).getResources().getColor(R.color.textButtonColor));
        } else if ("C".equals(mesas.get(position).getStatus())) {
            viewHolder.imagem.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_mesa_bar));
            viewHolder.cardViewMesa.setCardBackgroundColor(((Activity) contexto).getResources().getColor(R.color.textButtonColor));
        } else {
            viewHolder.imagem.setImageDrawable(((Activity) contexto).getResources().getDrawable(R.drawable.ic_mesa_bar));
            viewHolder.cardViewMesa.setCardBackgroundColor(((Activity) contexto).getResources().getColor(R.color.mediumGreen));
        }
    }

    /**
     * position is the adapter index read from the long-pressed container. Builds the option menu,
     * enables its buttons by table status and control mode, and shows it through the dialog field.
     */
    private void AbrirMenuOpcoes(int position) {
        MesaBean mesaBean = mesas.get(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(contexto);
        alert.setTitle("Selecione uma função");
        alert.setIcon(R.drawable.menu);

        Button btnMenuVoltar;
        Button btnAbrirComanda;
        Button btnImprimirComanda;

        LayoutInflater inflater = LayoutInflater.from(contexto);
        View view = inflater.inflate(R.layout.menu_principal, null);

        btnMenuVoltar = view.findViewById(R.id.btnMenuVoltar);
        btnAbrirComanda = view.findViewById(R.id.btnAbrirMesa);
        btnImprimirComanda = view.findViewById(R.id.btnImprimirComanda);
        btnAbrirComandaAvulso = view.findViewById(R.id.btnAbrirComandaAvulso);

        // The open and avulso buttons carry the table id as their view id, while the print button
        // carries the adapter position, so their handlers pass different kinds of number.
        btnAbrirComanda.setId(mesas.get(position).getId());
        btnAbrirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With couvert on, the people count is asked for first, and AbrirComanda runs only
                // after a valid count is given.
                if (repositorio.isCouvert()) {
                    AbrirModalCouvert(view.getId());
                } else {
                    AbrirComanda(view.getId());
                }
            }
        });

        btnAbrirComandaAvulso.setId(mesas.get(position).getId());
        btnAbrirComandaAvulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AbrirComandaAvulso(view.getId());
            }
        });
        // In COMANDA control mode the avulso button is disabled and greyed.
        if (repositorio.getTipoControle() == TipoControle.COMANDA) {
            btnAbrirComandaAvulso.setEnabled(false);
            btnAbrirComandaAvulso.setTextColor(((Activity) contexto).getResources().getColor(R.color.light_gray));
            btnAbrirComandaAvulso.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_disable));
        }

        // Only a free table ("L") can be opened. For other statuses the open button is disabled
        // and print is highlighted. For "L" the print button is only greyed, not disabled, and its
        // handler does nothing.
        if (!"L".equals(mesaBean.getStatus())) {
            btnAbrirComanda.setEnabled(false);
            btnAbrirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.light_gray));
            btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_disable));
            btnImprimirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.textButtonColor));
            btnImprimirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_azul));
        } else {
            btnAbrirComanda.setEnabled(true);
            btnAbrirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.textButtonColor));
            btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_azul));
            btnImprimirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.light_gray));
            btnImprimirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_disable));
        }

        btnImprimirComanda.setId(position);
        btnImprimirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity activity = (Activity) contexto;
                final int posicao = view.getId();

                if ("L".equals(mesas.get(view.getId()).getStatus())) {

                } else {
                    new AsyncTask<Void, Void, Boolean>() {
                        private String erro;
                        private ComandaBean comandaBean;
                        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");

                        @Override
                        protected void onPreExecute() {
                            // These texts stay on pgBar after the task ends.
                            pgBar.setMessage("Aguarde");
                            pgBar.setTitle("Buscar dados da comanda");
                            pgBar.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // A failure to read the comanda or to print it is shown to the user,
                            // as is an empty item list.
                            try {
                                // Reads the table's comanda with its items. Database reports
                                // failure through getErro, and any non-empty text aborts before
                                // printing.
                                comandaBean = database.getDadosComanda(mesas.get(posicao).getId());
                                if (!"".equals(database.getErro())) {
                                    erro = database.getErro();
                                    return false;
                                }
                                comandaBean.setMesa(mesaDAO.getMesa(comandaBean.getId_mesa()));

                                // A comanda with no items is not sent to print.
                                if (comandaBean.getItens().size() == 0) {
                                    erro = "Itens não lançados para a mesa";
                                    return false;
                                }

                                // Printing is done by the server: ImprimirComanda is called with
                                // the table id, and a DBXException message becomes the error
                                // shown.
                                final DSRESTConnection con = database.getConexao();
                                final DSProxy.TSM sm = new DSProxy.TSM(con);
                                try {
                                    sm.ImprimirComanda(mesas.get(posicao).getId());
                                } catch (DBXException dbxe) {
                                    erro = dbxe.getMessage();
                                    return false;
                                }
                            } catch (Exception e) {
                                erro = e.getMessage();
                                return false;
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            // The failure text is shown as a warning; the progress dialog is
                            // dismissed in both outcomes.
                            if (!aBoolean) {
                                Util.mensagem(contexto, erro, "Atenção", MessageType.MESSAGE_WARNING);
                            }
                            pgBar.dismiss();
                        }
                    }.execute();
                }
            }
        });

        btnMenuVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        alert.setView(view);
        // Stored in the shared field so the buttons above dismiss this menu.
        dialog = alert.create();
        dialog.show();
    }

    /**
     * mesa is the table id. Asks how many people are at the table, then stores the count and opens
     * AbrirComanda for the same table.
     */
    private void AbrirModalCouvert(final int mesa) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        View headerView = LayoutInflater.from(contexto).inflate(R.layout.header_open_comanda, null);
        ImageView iconHeader = headerView.findViewById(R.id.iconHeader);
        TextView txvLabelHeader = headerView.findViewById(R.id.txvLabelHeader);

        txvLabelHeader.setText("Couvert");
        iconHeader.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_music));
        iconHeader.setVisibility(View.VISIBLE);
        builder.setCustomTitle(headerView);
        View view = LayoutInflater.from(contexto).inflate(R.layout.model_informe_couvert, null);
        final EditText txtQtdCouvert = view.findViewById(R.id.txtQtdCouvert);

        builder.setView(view);

        final Button btnConfirmar = view.findViewById(R.id.btnConfirmar);
        Button btnCancelar = view.findViewById(R.id.btnCancelar);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and values of zero or less are rejected with a message, and the
                // modal stays open. Example: "3" sets qtdPessoasCouvert to 3 and closes the modal
                // before AbrirComanda builds its own dialog.
                if (txtQtdCouvert.getText().toString().isEmpty()) {
                    Util.mensagem(contexto, "Favor informar a quantidade de pessoas na mesa", "Atenção", MessageType.MESSAGE_INFO);
                    return;
                } else if (Integer.parseInt(txtQtdCouvert.getText().toString()) <= 0) {
                    Util.mensagem(contexto, "Valor informado inválido", "Atenção", MessageType.MESSAGE_INFO);
                    return;
                } else {
                    qtdPessoasCouvert = Integer.parseInt(txtQtdCouvert.getText().toString());
                    dialog.dismiss();
                    AbrirComanda(mesa);
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // Not cancelable, so only its two buttons close it; the soft keyboard is forced visible
        // for the count field.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Opens a comanda named after a client rather than tied to the pressed table. A garçom id of
     * 9999 means none is configured, and the alert's OK opens ConfigActivity; unlike AbrirComanda,
     * 0 is not rejected here.
     */
    private void AbrirComandaAvulso(int id) {
        if (((GlobalUtil) ((Activity) contexto).getApplication()).getConfigBean().getId_garcom() == 9999) {
            Util.alertOk(contexto, "Garçom não configurado.", "Atenção", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((Activity) contexto).startActivity(new Intent(contexto, ConfigActivity.class));
                }
            }, Util.Icone.ICON_WARNING);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

        View headerView = LayoutInflater.from(contexto).inflate(R.layout.header_open_comanda, null);
        builder.setCustomTitle(headerView);

        View layoutView = LayoutInflater.from(contexto).inflate(R.layout.model_abre_comanda_avulso, null);
        builder.setView(layoutView);
        final Button btnAbrirComanda = layoutView.findViewById(R.id.btnAbrirComanda);
        Button btnCancelar = layoutView.findViewById(R.id.btnCancelar);

        final EditText txtNomeCliente = layoutView.findViewById(R.id.txtNomeCliente);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnAbrirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so repeated taps cannot start a second request.
                // Each branch that does not start the task re-enables it, and onPostExecute
                // re-enables it after the task.
                btnAbrirComanda.setClickable(false);
                btnAbrirComanda.setEnabled(false);
                btnAbrirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.light_gray));
                btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_disable));

                // A blank or whitespace-only name is refused before any network check.
                if ("".equals(txtNomeCliente.getText().toString().trim())) {
                    btnAbrirComanda.setClickable(true);
                    btnAbrirComanda.setEnabled(true);
                    btnAbrirComanda.setTextColor(Color.WHITE);
                    btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_azul));
                    Util.alertOk(contexto, "Nome do Cliente não informado", "Atenção", null, Util.Icone.ICON_WARNING);
                } else if (!Util.VerificaConexao(contexto)) {
                    btnAbrirComanda.setClickable(true);
                    btnAbrirComanda.setEnabled(true);
                    btnAbrirComanda.setTextColor(Color.WHITE);
                    btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_azul));
                    Util.alertOk(contexto, "Sem conexão com a rede", "Atenção", null, Util.Icone.ICON_WARNING);
                } else {
                    new AsyncTask<Void, Void, Boolean>() {
                        private String erro;
                        private Database db;

                        @Override
                        protected void onPreExecute() {
                            // The task gets its own Database instance, created on the UI thread
                            // before the background work starts.
                            db = new Database(contexto);
                            super.onPreExecute();
                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            try {
                                // Server reachability is checked first, so an unreachable server
                                // gives a fixed message rather than the creation error.
                                if (!db.verificaConexaoServidor()) {
                                    erro = "Falha de comunicação com o servidor";
                                    return false;
                                }
                                // The client name is upper-cased before creation; on failure the
                                // error text comes from db.getErro().
                                if (!db.criarComandaAvulso(txtNomeCliente.getText().toString().toUpperCase()))
                                    erro = db.getErro();
                                else
                                    return true;
                                return false;
                            } catch (Exception ex) {
                                erro = ex.getMessage();
                                return false;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            btnAbrirComanda.setClickable(true);
                            btnAbrirComanda.setEnabled(true);
                            btnAbrirComanda.setTextColor(((Activity) contexto).getResources().getColor(R.color.textButtonColor));
                            btnAbrirComanda.setBackground(((Activity) contexto).getResources().getDrawable(R.drawable.fundo_azul));
                            // A failure shows the error and leaves the form open for another try;
                            // a success closes it with a toast.
                            if (!aBoolean) {
                                Util.alertOk(contexto, erro, "Atenção", null, Util.Icone.ICON_ERROR);
                            } else {
                                new ToastMessage(contexto, "Comanda aberta com sucesso.");
                                dialog.dismiss();
                            }
                            super.onPostExecute(aBoolean);
                        }
                    }.execute();
                }
            }
        });

        dialog = builder.create();
        dialog.show();
        txtNomeCliente.requestFocus();

    }

    @Override
    public int getItemCount() {
        return mesas.size();
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers must trigger a notify call
     * for the grid to redraw.
     */
    public void setMesas(List<MesaBean> mesas) {
        this.mesas = mesas;
    }

    /**
     * mesa is the table id. Shows the client-name form and, on confirm, sends a new comanda to the
     * server's CadastrarComanda REST method. The reply's id is saved with the comanda locally, and
     * the table is marked "E".
     */
    private void AbrirComanda(final int mesa) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        View headerView = LayoutInflater.from(contexto).inflate(R.layout.header_open_comanda, null);
        builder.setCustomTitle(headerView);
        View layout = LayoutInflater.from(contexto).inflate(R.layout.model_insert_client_name, null);
        EditText txtNumMesa = layout.findViewById(R.id.txtNumMesa);
        EditText txtClientNameComanda = layout.findViewById(R.id.txtClientNameComanda);
        TextInputLayout textInputNumComanda = layout.findViewById(R.id.textInputNumComanda);
        TextInputLayout textInputLayoutClientNameComanda = layout.findViewById(R.id.textInputLayoutClientNameComanda);
        TextInputLayout textInputLayoutNumMesa = layout.findViewById(R.id.textInputLayoutNumMesa);
        Button btnAbrirComanda = layout.findViewById(R.id.btnAbrirComanda);
        Button btnCancelarComanda = layout.findViewById(R.id.btnCancelarComanda);

        builder.setView(layout);

        // In MESA mode only the client-name field stays visible, with its own hint; in the other
        // mode the comanda number field is shown.
        if (repositorio.getTipoControle() == TipoControle.MESA) {
            textInputLayoutNumMesa.setVisibility(View.GONE);
            textInputNumComanda.setVisibility(View.GONE);
            txtNumMesa.setVisibility(View.GONE);
            textInputNumComanda.setVisibility(View.GONE);
            textInputLayoutClientNameComanda.setHint("Informe o nome do cliente");
        } else {
            textInputNumComanda.setVisibility(View.VISIBLE);
        }

        btnAbrirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The garçom check reads GlobalUtil's config and rejects 9999 and 0, while the
                // comanda below takes its garçom from config row 1 through ConfigDAO.
                int idGarcom = ((GlobalUtil) ((Activity) contexto).getApplication()).getConfigBean().getId_garcom();
                // Fetched into the field before the check so the server callback can later update
                // this table.
                mesaSelecionada = mesaDAO.getMesa(mesa);
                if (idGarcom == 9999 || idGarcom == 0) {
                    Util.alertOk(contexto, "Garçom não configurado.", "Atenção", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((Activity) contexto).startActivity(new Intent(contexto, ConfigActivity.class));
                        }
                    }, Util.Icone.ICON_WARNING);
                    return;
                }

                loading = Util.loading(contexto, "Aguarde abrindo mesa");
                loading.show();
                // Opening and closing dates and times are all set to now, and every amount is set
                // to zero. The people count comes from the couvert modal, and the client name has
                // its accents removed.
                comanda = new ComandaBean();
                comanda.setPendente(false);
                comanda.setData_abertura(new Date());
                comanda.setHora_abertura(new Date());
                comanda.setData_fechamento(new Date());
                comanda.setHora_fechamento(new Date());
                comanda.setTotal_bruto(0);
                comanda.setId_mesa(mesa);
                comanda.setQtdPessoasMesa(qtdPessoasCouvert);
                comanda.setId_garcom(configDAO.getById(1).getId_garcom());
                comanda.setDesconto(0);
                comanda.setPercentual_comissao(0);
                comanda.setValor_pagar(0);
                comanda.setNomeCliente(Util.RemoveAcentuacao(txtClientNameComanda.getText().toString()));

                TJSONObject json = new TJSONObject();
                json.addPairs("id", comanda.getId());
                SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat formatoHoras = new SimpleDateFormat("HH:mm:ss");

                json.addPairs("data_abertura", formatoData.format(comanda.getData_abertura()));
                json.addPairs("hora_abertura", formatoHoras.format(comanda.getHora_abertura()));
                json.addPairs("data_fech", formatoData.format(comanda.getData_fechamento()));
                json.addPairs("hora_fech", formatoHoras.format(comanda.getHora_fechamento()));
                json.addPairs("id_garcom", comanda.getId_garcom());
                json.addPairs("num_comanda", comanda.getNumero_comanda());
                json.addPairs("total_bruto", comanda.getTotal_bruto());
                json.addPairs("desconto", comanda.getDesconto());
                json.addPairs("valor_comissao", comanda.getValor_comissao());
                json.addPairs("percentual_comissao", comanda.getPercentual_comissao());
                json.addPairs("valor_pagar", comanda.getValor_pagar());
                json.addPairs("id_mesa", comanda.getId_mesa());
                json.addPairs("nome_cliente", comanda.getNomeCliente());

                JsonObject jsonComanda = new JsonObject();
                jsonComanda.addProperty("data_abertura", formatoData.format(comanda.getData_abertura()));
                jsonComanda.addProperty("hora_abertura", formatoHoras.format(comanda.getHora_abertura()));
                jsonComanda.addProperty("data_fech", formatoData.format(comanda.getData_fechamento()));
                jsonComanda.addProperty("hora_fech", formatoHoras.format(comanda.getHora_fechamento()));
                jsonComanda.addProperty("id_garcom", comanda.getId_garcom());
                jsonComanda.addProperty("num_comanda", comanda.getNumero_comanda());
                jsonComanda.addProperty("total_bruto", comanda.getTotal_bruto());
                jsonComanda.addProperty("desconto", comanda.getDesconto());
                jsonComanda.addProperty("valor_comissao", comanda.getValor_comissao());
                jsonComanda.addProperty("percentual_comissao", comanda.getPercentual_comissao());
                jsonComanda.addProperty("valor_pagar", comanda.getValor_pagar());
                jsonComanda.addProperty("id_mesa", comanda.getId_mesa());
                jsonComanda.addProperty("nome_cliente", comanda.getNomeCliente());

                // Host and port come from GlobalUtil's config on every press, so a change made in
                // ConfigActivity applies to the next opening. The host is trimmed, but the port is
                // appended as it is.
                String url = "http://" +
                        ((GlobalUtil) ((Activity) contexto).getApplication()).getConfigBean().getHost().trim() +
                        ":" +
                        ((GlobalUtil) ((Activity) contexto).getApplication()).getConfigBean().getPorta() +
                        "/datasnap/rest/TSM/CadastrarComanda";

                // The comanda bean itself is serialised by Gson as the JSON request body, and the
                // reply is parsed as a JsonObject and handled in the callback.
                Ion.with(contexto)
                        .load(url)
                        .setJsonPojoBody(comanda)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // Closed before any branch runs, so the loading dialog never stays
                                // up on an error.
                                loading.dismiss();
                                if (e != null) {
                                    Util.mensagem(contexto, "Erro ao buscar dados do servidor " + e.getMessage(), "Atenção", MessageType.MESSAGE_ERROR);
                                    return;
                                }

                                if (result == null) {
                                    Util.mensagem(contexto, "Falha de comunicação com o servidor ", "Atenção", MessageType.MESSAGE_ERROR);
                                    return;
                                }

                                try {
                                    // The reply must hold a "result" array whose first object
                                    // carries either error true with "msg", or "idComanda". A
                                    // missing key or a different shape throws and is reported as a
                                    // failure to open the table.
                                    JsonObject retorno = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                                    if (retorno.get("error") != null && !retorno.get("error").isJsonNull() &&
                                            retorno.get("error").getAsBoolean()) {
                                        Util.mensagem(contexto, retorno.get("msg").getAsString(), "Atenção", MessageType.MESSAGE_ERROR);
                                        return;
                                    }

                                    // The table becomes "E" locally only when the local insert
                                    // succeeds. The form is closed either way once the server has
                                    // answered without an error.
                                    comanda.setIdComandaFirebird(retorno.get("idComanda").getAsInt());
                                    if (comandaDAO.insert(comanda)) {
                                        mesaSelecionada.setStatus("E");
                                        mesaDAO.update(mesaSelecionada);
                                    }
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    Util.mensagem(contexto, "Falha ao abrir mesa " + ex.getMessage(), "Atenção", MessageType.MESSAGE_ERROR);
                                    return;
                                }
                            }
                        });
            }
        });
        btnCancelarComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the form without sending anything.
                dialog.cancel();
            }
        });

        dialog = builder.create();
        dialog.show();
        txtClientNameComanda.requestFocus();
    }

    /**
     * Sets the table status to "E" on the server after a one-second pause, then hides the progress
     * dialog; a failed call is shown to the user.
     */
    private void ConfirmarEntregaPedido(final int idMesa) {
        // pgBar shows whatever title and message were set on it last.
        pgBar.show();
        new AsyncTask<Void, Void, Void>() {
            private String erro;

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.model_menu_principal, null);
                ImageView imgMesa = view.findViewById(R.id.imgMesa);
                imgMesa.setImageResource(R.drawable.mesa_ocupada);
                pgBar.dismiss();
                // erro stays null on success, so no message appears.
                if (erro != null) {
                    Util.mensagem(contexto, erro, "Atenção", MessageType.MESSAGE_ERROR);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                DSRESTConnection con = database.getConexao();
                final DSProxy.TSM sm = new DSProxy.TSM(con);
                try {
                    try {

                        Thread.sleep(1 * 1000);

                        String xStatus = "E";
                        DSProxy.TSM.AlteraStatusMesaReturns retorno = sm.AlteraStatusMesa(idMesa, xStatus);
                        if (!retorno.returnValue) {
                            erro = retorno.Erro;
                        }
                    } catch (DBXException dbxe) {
                        erro = dbxe.getMessage();
                    }
                } catch (InterruptedException e) {

                }
                return null;
            }
        }.execute();

    }
}
