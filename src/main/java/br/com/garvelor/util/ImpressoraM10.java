/*
 * Lays out a table's consumption receipt as a sequence of text lines, each sent through
 * ImprimirTexto with a position and a set of style flags, and then asks for a paper cut. The
 * nested enums map positions, font styles, status kinds, printer kinds and models to numeric or
 * text codes. ImprimirConsumoComanda turns any exception into a message in the error field and
 * reports it as false, so callers read getError after a false result.
 */
package br.com.garvelor.util;

import android.app.Activity;
import android.content.Context;

import br.com.garvelor.bean.ComandaBean;
import br.com.garvelor.bean.ItemComandaBean;
import br.com.garvelor.dao.Util;

import java.text.SimpleDateFormat;

public class ImpressoraM10 {
    private Context contexto;
    private String error;


    /**
     * Codes 1 to 5, one per status kind passed to VerificaStatusPapel.
     */
    public enum TIPO_STATUS_IMPRESSORA {
        GAVETA(1), TAMPA(2), PAPEL(3), EJETOR(4), GERAL(5);
        private int status;

        private TIPO_STATUS_IMPRESSORA(int x) {
            status = x;
        }
    }

    public enum TIPO_IMPRESSORA {
        USB(1), RS232(2), TCP_IP(3), Bluetooth(4), SmartPOS(5), M8_M10(6);
        private int modelo;

        private TIPO_IMPRESSORA(int x) {
            modelo = x;
        }
    }

    public enum MODELO_IMPRESSORA {
        Nenhum(""), SmartPOS("SmartPOS"), M8_M10("M8");
        private String modelo;

        private MODELO_IMPRESSORA(String x) {
            modelo = x;
        }
    }

    public enum POSICAO_IMPRESSAO {
        ESQUERDA(0), CENTRO(1), DIREITA(2);
        private int posicao;

        private POSICAO_IMPRESSAO(int x) {
            posicao = x;
        }
    }

    /**
     * FONTE_A is 0 and the rest are distinct powers of two, so several styles fit in one int as
     * bit flags.
     */
    public enum ESTILO_FONTE {
        FONTE_A(0),
        FONTE_B(1),
        SUBLINHADO(2),
        MODO_REVERSO(4),
        NEGRITO(8);
        private int estilo;

        private ESTILO_FONTE(int x) {
            estilo = x;
        }
    }

    public ImpressoraM10(Context contexto) {
        this.contexto = contexto;
    }

    private void InicializaImpressora() {

    }

    public boolean IniciaConexao() {
        return true;
    }

    public boolean CortarPapel(int value) {
        return true;
    }

    public boolean ImprimeQRCode(String value, int tipoQRCode) {
        return true;
    }

    public int ImprimirTexto(String texto, POSICAO_IMPRESSAO posicao, ESTILO_FONTE[] estilos) {
        int estiloInt = 0;

        // Sums the chosen flags; SUBLINHADO with FONTE_B gives 2 + 1 = 3, and FONTE_A alone adds
        // 0.
        for (int i = 0; i < estilos.length; i++) {
            estiloInt += estilos[i].estilo;
        }
        return 0;
    }

    public void FechaConexao() {
    }

    public int VerificaStatusPapel(TIPO_STATUS_IMPRESSORA status_impressora) {
        return 0;
    }

    /**
     * Needs the constructor's context to be an Activity whose Application is GlobalUtil with an
     * Empresa set. Otherwise the cast or lookup throws, the catch stores the message in error, and
     * the method returns false.
     */
    public boolean ImprimirConsumoComanda(ComandaBean comandaBean) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String buffer;


        try {
            ImprimirTexto(((GlobalUtil) ((Activity) contexto).getApplication()).getEmpresa().getNomeFantasia(),
                    POSICAO_IMPRESSAO.CENTRO, new ESTILO_FONTE[]{ESTILO_FONTE.SUBLINHADO, ESTILO_FONTE.FONTE_B});
            ImprimirTexto("Consumo da Mesa ", POSICAO_IMPRESSAO.CENTRO, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});

            // Ids up to 999 print as the number. Larger ids print the table description instead,
            // cut to 33 characters: a 40-character description keeps its first 33, and a null one
            // prints just "Mesa: ".
            if (comandaBean.getId_mesa() <= 999) {
                ImprimirTexto("Mesa: " + String.valueOf(comandaBean.getId_mesa()), POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            } else {
                String xDescMesa;
                if (comandaBean.getMesa().getDescricao() != null) {
                    if (comandaBean.getMesa().getDescricao().length() > 33)
                        xDescMesa = comandaBean.getMesa().getDescricao().substring(0, 33);
                    else
                        xDescMesa = comandaBean.getMesa().getDescricao().substring(0, comandaBean.getMesa().getDescricao().length());
                } else {
                    xDescMesa = "";
                }
                ImprimirTexto("Mesa: " + xDescMesa, POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            }

            // The opening line is printed only when a date exists, and it then also formats
            // hora_abertura.
            if (comandaBean.getData_abertura() != null) {
                buffer = sdfDate.format(comandaBean.getData_abertura()) + " - " + sdfTime.format(comandaBean.getHora_abertura());
                ImprimirTexto("Abertura: " + buffer, POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            }

            // The waiter name is printed only for ids above 0, so an id of 0 gives no waiter line.
            if (comandaBean.getId_garcom() > 0) {
                ImprimirTexto("Garçon: " + comandaBean.getGarcom().getNome().trim(), POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            }

            ImprimirTexto("--------------------------------", POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            ImprimirTexto("Produto ", POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            ImprimirTexto("Qtde  Unitário   Total", POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            ImprimirTexto("--------------------------------", POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});

            double totComanda = 0.0d;
            for (ItemComandaBean item : comandaBean.getItens()) {
                ImprimirTexto(item.getDescricao(), POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
                // The quantity is cast to int, so 2.5 prints as 2, while unit price and total keep
                // their formatted values. The three columns go to Util.padRight with widths 5, 10
                // and 10, separated by single spaces.
                buffer = Util.padRight(String.valueOf((int) item.getQuantidade()), 5) + " "
                        + Util.padRight(Util.FormatValue(item.getUnitario()), 10) + " "
                        + Util.padRight(Util.FormatValue(item.getTotal()), 10);
                ImprimirTexto(buffer, POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
                // The total is summed from the items, not read from the comanda, so an empty item
                // list prints only the headers and a total of 0.
                totComanda += item.getTotal();
            }

            ImprimirTexto("--------------------------------", POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});
            // The label gets width 17 so the value lines up after it.
            buffer = Util.padRight("Total Comanda", 17) + Util.FormatValue(totComanda);
            ImprimirTexto(buffer, POSICAO_IMPRESSAO.ESQUERDA, new ESTILO_FONTE[]{ESTILO_FONTE.FONTE_A});

            // The cut comes last, after the total line.
            CortarPapel(20);
        } catch (Exception e) {
            error = "Falha ao imprimir consumo da comanda " + e.getMessage();
            return false;
        }
        return true;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
