/*
 * Client-side stubs that turn each Java call into a remote call named "TSM.<method>" over a
 * DSRESTConnection. Each public method creates a fresh command from the connection held by the
 * DSAdmin base class. It sets the HTTP request type and the remote method text, prepares the
 * command with a parameter metadata array, fills the input parameters by position, executes the
 * command, and reads the output and return values back by position. The metadata arrays are built
 * on first use and cached per TSM instance, so the indexes used in each method must match the
 * order of entries in its array. Methods whose input is set with SetAsJSONValue use POST, and all
 * others use GET.
 */
package br.com.garvelor.datasnap;

/**
 * Serves only as the enclosing class for the static nested TSM proxy and has no members of its
 * own, so callers write DSProxy.TSM.
 */
public class DSProxy {
    /**
     * Every method here follows the same create, prepare, fill, execute, read sequence against the
     * connection exposed by the inherited getConnection(). A new proxy method should copy that
     * sequence together with its own cached metadata getter.
     */
    public static class TSM extends DSAdmin {
        public TSM(DSRESTConnection Connection) {
            // Hands the connection to the DSAdmin base. The methods below reach it only through
            // getConnection(), so this class keeps no connection field of its own.
            super(Connection);
        }

        /**
         * Stays null until the first EchoString call fills it. After that, the same array is
         * reused by every later call on this instance.
         */
        private DSRESTParameterMetaData[] TSM_EchoString_Metadata;
        /**
         * Lazy getter that builds the array once and returns the cached instance from then on. The
         * same pattern repeats for every remote method below.
         */
        private DSRESTParameterMetaData[] get_TSM_EchoString_Metadata() {
            if (TSM_EchoString_Metadata == null) {
                // Entry order defines the parameter positions: index 0 is the Value input and
                // index 1 is the return value. EchoString reads exactly these indexes, so
                // reordering the entries would shift which slot holds the result.
                TSM_EchoString_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Value", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_EchoString_Metadata;
        }

        /**
         * Sends Value to the remote EchoString and returns whatever string the execution leaves in
         * the return-value slot.
         */
        public String EchoString(String Value) throws DBXException {
            // A new command is created on every call, so parameter values from one call never
            // carry over into the next. Only the metadata array is shared between calls.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.EchoString");
            // Preparing with the cached array fixes the slots that getParameter addresses below,
            // so it happens before any value is set.
            cmd.prepare(get_TSM_EchoString_Metadata());
            // Fills the only input slot. The Value argument is passed straight to SetAsString with
            // no check in this method.
            cmd.getParameter(0).getValue().SetAsString(Value);
            // The call blocks until the remote side answers. Any DBXException it raises propagates
            // out of EchoString before the return value is read.
            getConnection().execute(cmd);
            // Index 1 is the ReturnValue entry, the last entry in the metadata array.
            return cmd.getParameter(1).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_ReverseString_Metadata;
        /**
         * Same layout as the EchoString metadata: one string input at index 0 and a string return
         * value at index 1.
         */
        private DSRESTParameterMetaData[] get_TSM_ReverseString_Metadata() {
            if (TSM_ReverseString_Metadata == null) {
                TSM_ReverseString_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Value", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_ReverseString_Metadata;
        }

        /**
         * Identical flow to EchoString, differing only in the remote method text set below.
         */
        public String ReverseString(String Value) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            // This text selects the remote method, so it must name the server method that matches
            // the metadata prepared next.
            cmd.setText("TSM.ReverseString");
            cmd.prepare(get_TSM_ReverseString_Metadata());
            cmd.getParameter(0).getValue().SetAsString(Value);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsString();
        }

        /**
         * Cached metadata for a call that takes no inputs.
         */
        private DSRESTParameterMetaData[] TSM_getCadMesas_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getCadMesas_Metadata() {
            if (TSM_getCadMesas_Metadata == null) {
                // A single ReturnValue entry, so the result sits at index 0 rather than after any
                // inputs.
                TSM_getCadMesas_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getCadMesas_Metadata;
        }

        /**
         * Takes no arguments and goes straight from prepare to execute, because there is no input
         * slot to fill.
         */
        public TDBXReader getCadMesas() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getCadMesas");
            cmd.prepare(get_TSM_getCadMesas_Metadata());
            getConnection().execute(cmd);
            // GetAsTable returns a general table value, which is cast to TDBXReader. If the server
            // returns some other table type, the cast throws ClassCastException.
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_AlteraStatusMesa_Metadata;
        private DSRESTParameterMetaData[] get_TSM_AlteraStatusMesa_Metadata() {
            if (TSM_AlteraStatusMesa_Metadata == null) {
                // Four entries: idMesa at 0 and Status at 1 are inputs, Erro at 2 is an output,
                // and the Boolean return value is at 3.
                TSM_AlteraStatusMesa_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("idMesa", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("Status", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("Erro", DSRESTParamDirection.Output, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_AlteraStatusMesa_Metadata;
        }

        /**
         * Java has no out parameters, so this holder returns the Erro output alongside the Boolean
         * return value from a single call.
         */
        public static class AlteraStatusMesaReturns {
            public String Erro;
            public boolean returnValue;
        }

        /**
         * For example, AlteraStatusMesa(5, "X") puts 5 in slot 0 and "X" in slot 1. After execute,
         * it copies slot 2 into Erro and slot 3 into returnValue.
         */
        public AlteraStatusMesaReturns AlteraStatusMesa(int idMesa, String Status) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.AlteraStatusMesa");
            cmd.prepare(get_TSM_AlteraStatusMesa_Metadata());
            // SetAsInt32 matches the Java int parameter, so any int value, including negative
            // ones, is sent as given.
            cmd.getParameter(0).getValue().SetAsInt32(idMesa);
            cmd.getParameter(1).getValue().SetAsString(Status);
            getConnection().execute(cmd);
            // A new holder is created for each call, so results from earlier calls are never
            // overwritten.
            AlteraStatusMesaReturns ret = new AlteraStatusMesaReturns();
            ret.Erro = cmd.getParameter(2).getValue().GetAsString();
            // The return value is read from index 3, after the output slot, because ReturnValue is
            // the last entry in the metadata array.
            ret.returnValue = cmd.getParameter(3).getValue().GetAsBoolean();
            return ret;
        }

        private DSRESTParameterMetaData[] TSM_getDadosComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getDadosComanda_Metadata() {
            if (TSM_getDadosComanda_Metadata == null) {
                // The Boolean input itemResumido sits between the integer input and the string
                // return value, which puts the result at index 2.
                TSM_getDadosComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("idMesa", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("itemResumido", DSRESTParamDirection.Input, 4, "Boolean"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_getDadosComanda_Metadata;
        }

        /**
         * Sends the table id and a Boolean flag, then returns the string result as given without
         * parsing it.
         */
        public String getDadosComanda(int idMesa, boolean itemResumido) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getDadosComanda");
            cmd.prepare(get_TSM_getDadosComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(idMesa);
            // SetAsBoolean matches the Boolean entry declared at index 1 of the metadata.
            cmd.getParameter(1).getValue().SetAsBoolean(itemResumido);
            getConnection().execute(cmd);
            return cmd.getParameter(2).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_CadastrarComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_CadastrarComanda_Metadata() {
            if (TSM_CadastrarComanda_Metadata == null) {
                // The JSON object input is declared first and the Integer return value second.
                TSM_CadastrarComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Comanda", DSRESTParamDirection.Input, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 6, "Integer")
                };
            }
            return TSM_CadastrarComanda_Metadata;
        }

        /**
         * Uses POST, as every method that fills its input through SetAsJSONValue does.
         */
        public int CadastrarComanda(TJSONObject Comanda) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TSM.CadastrarComanda");
            cmd.prepare(get_TSM_CadastrarComanda_Metadata());
            // The TJSONObject is set as a JSON value rather than as a string. This is the only
            // input slot.
            cmd.getParameter(0).getValue().SetAsJSONValue(Comanda);
            getConnection().execute(cmd);
            // Reads the Integer return value from index 1 as a Java int.
            return cmd.getParameter(1).getValue().GetAsInt32();
        }

        private DSRESTParameterMetaData[] TSM_ImprimirComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_ImprimirComanda_Metadata() {
            if (TSM_ImprimirComanda_Metadata == null) {
                // One integer input and one string return value.
                TSM_ImprimirComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("idMesa", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_ImprimirComanda_Metadata;
        }

        /**
         * Returns the string result from slot 1 unchanged.
         */
        public String ImprimirComanda(int idMesa) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.ImprimirComanda");
            cmd.prepare(get_TSM_ImprimirComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(idMesa);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_ImprimeNewComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_ImprimeNewComanda_Metadata() {
            if (TSM_ImprimeNewComanda_Metadata == null) {
                // This array has only an input entry and no ReturnValue entry, so nothing is
                // available to read back after execution.
                TSM_ImprimeNewComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Id", DSRESTParamDirection.Input, 6, "Integer")
                };
            }
            return TSM_ImprimeNewComanda_Metadata;
        }

        /**
         * Has a void result: success is signalled only by execute returning without throwing
         * DBXException.
         */
        public void ImprimeNewComanda(int Id) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.ImprimeNewComanda");
            cmd.prepare(get_TSM_ImprimeNewComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(Id);
            // Nothing is read after execute, since the metadata declares only the Id input.
            getConnection().execute(cmd);
        }

        private DSRESTParameterMetaData[] TSM_getProdutos_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getProdutos_Metadata() {
            if (TSM_getProdutos_Metadata == null) {
                // Same single ReturnValue layout as the getCadMesas metadata, with the table
                // result at index 0.
                TSM_getProdutos_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getProdutos_Metadata;
        }

        /**
         * A no-argument table fetch that follows the same steps as getCadMesas.
         */
        public TDBXReader getProdutos() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getProdutos");
            cmd.prepare(get_TSM_getProdutos_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_getTamanhosPizza_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getTamanhosPizza_Metadata() {
            if (TSM_getTamanhosPizza_Metadata == null) {
                // Single table return value at index 0.
                TSM_getTamanhosPizza_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getTamanhosPizza_Metadata;
        }

        /**
         * Differs from getProdutos only in the remote method text.
         */
        public TDBXReader getTamanhosPizza() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getTamanhosPizza");
            cmd.prepare(get_TSM_getTamanhosPizza_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_GetGarcons_Metadata;
        private DSRESTParameterMetaData[] get_TSM_GetGarcons_Metadata() {
            if (TSM_GetGarcons_Metadata == null) {
                // Single table return value at index 0.
                TSM_GetGarcons_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_GetGarcons_Metadata;
        }

        /**
         * Table fetch with no inputs. The result is cast to TDBXReader in the same way as the
         * other table getters.
         */
        public TDBXReader GetGarcons() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.GetGarcons");
            cmd.prepare(get_TSM_GetGarcons_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_getItensSaboresPizza_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getItensSaboresPizza_Metadata() {
            if (TSM_getItensSaboresPizza_Metadata == null) {
                // Single table return value at index 0.
                TSM_getItensSaboresPizza_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getItensSaboresPizza_Metadata;
        }

        /**
         * No inputs. The cast in the return line throws if the result is not a TDBXReader.
         */
        public TDBXReader getItensSaboresPizza() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getItensSaboresPizza");
            cmd.prepare(get_TSM_getItensSaboresPizza_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_EnviaComandasPendentes_Metadata;
        private DSRESTParameterMetaData[] get_TSM_EnviaComandasPendentes_Metadata() {
            if (TSM_EnviaComandasPendentes_Metadata == null) {
                // Declares Json as a plain string input rather than as a JSON type. The string
                // return value sits at index 1.
                TSM_EnviaComandasPendentes_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Json", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_EnviaComandasPendentes_Metadata;
        }

        /**
         * Sends the text through SetAsString with GET, so the caller must pass JSON that is
         * already serialized. This differs from the JSON-typed methods, which use SetAsJSONValue
         * with POST.
         */
        public String EnviaComandasPendentes(String Json) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.EnviaComandasPendentes");
            cmd.prepare(get_TSM_EnviaComandasPendentes_Metadata());
            // The argument is sent exactly as given, with no JSON validation on this side.
            cmd.getParameter(0).getValue().SetAsString(Json);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_getSabores_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getSabores_Metadata() {
            if (TSM_getSabores_Metadata == null) {
                // Single table return value at index 0.
                TSM_getSabores_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getSabores_Metadata;
        }

        /**
         * Table fetch with no inputs, following the getCadMesas steps.
         */
        public TDBXReader getSabores() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getSabores");
            cmd.prepare(get_TSM_getSabores_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_CadastrarItemEmMassa_Metadata;
        private DSRESTParameterMetaData[] get_TSM_CadastrarItemEmMassa_Metadata() {
            if (TSM_CadastrarItemEmMassa_Metadata == null) {
                // The TJSONArray input is at index 0 and the string result at index 1.
                TSM_CadastrarItemEmMassa_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Itens", DSRESTParamDirection.Input, 37, "TJSONArray"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_CadastrarItemEmMassa_Metadata;
        }

        /**
         * Sends a whole array in one POST call and returns the server's string result unchanged.
         */
        public String CadastrarItemEmMassa(TJSONArray Itens) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TSM.CadastrarItemEmMassa");
            cmd.prepare(get_TSM_CadastrarItemEmMassa_Metadata());
            // SetAsJSONValue accepts the array here just as the other methods pass a TJSONObject.
            cmd.getParameter(0).getValue().SetAsJSONValue(Itens);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_CadastrarItemComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_CadastrarItemComanda_Metadata() {
            if (TSM_CadastrarItemComanda_Metadata == null) {
                // The JSON object input is at 0, the xErro output at 1, and the string return
                // value at 2.
                TSM_CadastrarItemComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Item", DSRESTParamDirection.Input, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("xErro", DSRESTParamDirection.Output, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_CadastrarItemComanda_Metadata;
        }

        /**
         * Holds the xErro output together with the string return value from one call. Both fields
         * are strings here, unlike the Boolean results of the other holders.
         */
        public static class CadastrarItemComandaReturns {
            public String xErro;
            public String returnValue;
        }

        /**
         * Posts a single item as JSON and then copies both result slots into a new holder.
         */
        public CadastrarItemComandaReturns CadastrarItemComanda(TJSONObject Item) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TSM.CadastrarItemComanda");
            cmd.prepare(get_TSM_CadastrarItemComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(Item);
            getConnection().execute(cmd);
            CadastrarItemComandaReturns ret = new CadastrarItemComandaReturns();
            // Output slots are read only after execute, because they are filled by the server's
            // response.
            ret.xErro = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        private DSRESTParameterMetaData[] TSM_excluirItem_Metadata;
        private DSRESTParameterMetaData[] get_TSM_excluirItem_Metadata() {
            if (TSM_excluirItem_Metadata == null) {
                // Two integer inputs at 0 and 1, the xErro output at 2, and the Boolean return
                // value at 3.
                TSM_excluirItem_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("id", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("nitem", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("xErro", DSRESTParamDirection.Output, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_excluirItem_Metadata;
        }

        /**
         * Pairs the xErro output with the Boolean result of excluirItem.
         */
        public static class excluirItemReturns {
            public String xErro;
            public boolean returnValue;
        }

        /**
         * For example, excluirItem(10, 2) sends 10 in slot 0 and 2 in slot 1. It then reads xErro
         * from slot 2 and the Boolean result from slot 3.
         */
        public excluirItemReturns excluirItem(int id, int nitem) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.excluirItem");
            cmd.prepare(get_TSM_excluirItem_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(id);
            cmd.getParameter(1).getValue().SetAsInt32(nitem);
            getConnection().execute(cmd);
            excluirItemReturns ret = new excluirItemReturns();
            ret.xErro = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(3).getValue().GetAsBoolean();
            return ret;
        }

        private DSRESTParameterMetaData[] TSM_getItensComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getItensComanda_Metadata() {
            if (TSM_getItensComanda_Metadata == null) {
                // The input comes before the return value, so the table result moves to index 1.
                TSM_getItensComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("idMesa", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getItensComanda_Metadata;
        }

        /**
         * Unlike the no-argument table getters, this one reads its result from index 1, because
         * slot 0 holds the idMesa input.
         */
        public TDBXReader getItensComanda(int idMesa) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getItensComanda");
            cmd.prepare(get_TSM_getItensComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(idMesa);
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(1).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_getGradePrecoPizza_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getGradePrecoPizza_Metadata() {
            if (TSM_getGradePrecoPizza_Metadata == null) {
                // Single table return value at index 0.
                TSM_getGradePrecoPizza_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getGradePrecoPizza_Metadata;
        }

        /**
         * Table fetch with no inputs, following the getCadMesas steps.
         */
        public TDBXReader getGradePrecoPizza() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getGradePrecoPizza");
            cmd.prepare(get_TSM_getGradePrecoPizza_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_CadastrarItensSabores_Metadata;
        private DSRESTParameterMetaData[] get_TSM_CadastrarItensSabores_Metadata() {
            if (TSM_CadastrarItensSabores_Metadata == null) {
                // The JSON object input is at 0, the xErro output at 1, and the Boolean return
                // value at 2.
                TSM_CadastrarItensSabores_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("Item", DSRESTParamDirection.Input, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("xErro", DSRESTParamDirection.Output, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_CadastrarItensSabores_Metadata;
        }

        /**
         * Carries the xErro output and the Boolean result, the same shape as excluirItemReturns.
         */
        public static class CadastrarItensSaboresReturns {
            public String xErro;
            public boolean returnValue;
        }

        /**
         * Posts the item as JSON and returns both the output and the return value in a new holder.
         */
        public CadastrarItensSaboresReturns CadastrarItensSabores(TJSONObject Item) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TSM.CadastrarItensSabores");
            cmd.prepare(get_TSM_CadastrarItensSabores_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(Item);
            getConnection().execute(cmd);
            CadastrarItensSaboresReturns ret = new CadastrarItensSaboresReturns();
            ret.xErro = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsBoolean();
            return ret;
        }

        private DSRESTParameterMetaData[] TSM_CancelarItemComanda_Metadata;
        private DSRESTParameterMetaData[] get_TSM_CancelarItemComanda_Metadata() {
            if (TSM_CancelarItemComanda_Metadata == null) {
                // Three integer inputs at 0 to 2, with the Boolean return value at 3 and no output
                // slot.
                TSM_CancelarItemComanda_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("IdComanda", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("NItem", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("idGarcom", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_CancelarItemComanda_Metadata;
        }

        /**
         * Returns only the Boolean result; this call has no error-text output to read.
         */
        public boolean CancelarItemComanda(int IdComanda, int NItem, int idGarcom) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.CancelarItemComanda");
            cmd.prepare(get_TSM_CancelarItemComanda_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(IdComanda);
            cmd.getParameter(1).getValue().SetAsInt32(NItem);
            cmd.getParameter(2).getValue().SetAsInt32(idGarcom);
            getConnection().execute(cmd);
            return cmd.getParameter(3).getValue().GetAsBoolean();
        }

        private DSRESTParameterMetaData[] TSM_AtualizaObsItem_Metadata;
        private DSRESTParameterMetaData[] get_TSM_AtualizaObsItem_Metadata() {
            if (TSM_AtualizaObsItem_Metadata == null) {
                // Two integer inputs, then the xObs string input, with the Boolean return value
                // last at index 3.
                TSM_AtualizaObsItem_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("IdComanda", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("NItem", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("xObs", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_AtualizaObsItem_Metadata;
        }

        /**
         * The argument order matches slots 0, 1 and 2 of the metadata. Swapping IdComanda and
         * NItem would send each value into the other's slot.
         */
        public boolean AtualizaObsItem(int IdComanda, int NItem, String xObs) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.AtualizaObsItem");
            cmd.prepare(get_TSM_AtualizaObsItem_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(IdComanda);
            cmd.getParameter(1).getValue().SetAsInt32(NItem);
            cmd.getParameter(2).getValue().SetAsString(xObs);
            getConnection().execute(cmd);
            return cmd.getParameter(3).getValue().GetAsBoolean();
        }

        private DSRESTParameterMetaData[] TSM_getImagens_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getImagens_Metadata() {
            // Single string return value at index 0 and no inputs.
            if (TSM_getImagens_Metadata == null) {
                TSM_getImagens_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 26, "string")
                };
            }
            return TSM_getImagens_Metadata;
        }

        /**
         * Returns the string from slot 0 as given, without parsing it on this side.
         */
        public String getImagens() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getImagens");
            cmd.prepare(get_TSM_getImagens_Metadata());
            getConnection().execute(cmd);
            return cmd.getParameter(0).getValue().GetAsString();
        }

        private DSRESTParameterMetaData[] TSM_getDadosEmpresa_Metadata;
        private DSRESTParameterMetaData[] get_TSM_getDadosEmpresa_Metadata() {
            if (TSM_getDadosEmpresa_Metadata == null) {
                // Single table return value at index 0.
                TSM_getDadosEmpresa_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 23, "TDBXReader")
                };
            }
            return TSM_getDadosEmpresa_Metadata;
        }

        /**
         * Table fetch with no inputs, following the getCadMesas steps.
         */
        public TDBXReader getDadosEmpresa() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.getDadosEmpresa");
            cmd.prepare(get_TSM_getDadosEmpresa_Metadata());
            getConnection().execute(cmd);
            return (TDBXReader) cmd.getParameter(0).getValue().GetAsTable();
        }

        private DSRESTParameterMetaData[] TSM_criarComandaAvulso_Metadata;
        private DSRESTParameterMetaData[] get_TSM_criarComandaAvulso_Metadata() {
            if (TSM_criarComandaAvulso_Metadata == null) {
                // An integer input at 0, a string input at 1, and the Boolean return value at 2.
                TSM_criarComandaAvulso_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("idGarcom", DSRESTParamDirection.Input, 6, "Integer"),
                    new DSRESTParameterMetaData("NomeCliente", DSRESTParamDirection.Input, 26, "string"),
                    new DSRESTParameterMetaData("", DSRESTParamDirection.ReturnValue, 4, "Boolean")
                };
            }
            return TSM_criarComandaAvulso_Metadata;
        }

        /**
         * Sends idGarcom and NomeCliente in slots 0 and 1 and returns the Boolean from slot 2. It
         * does not return any id or other result from the server.
         */
        public boolean criarComandaAvulso(int idGarcom, String NomeCliente) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSM.criarComandaAvulso");
            cmd.prepare(get_TSM_criarComandaAvulso_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(idGarcom);
            cmd.getParameter(1).getValue().SetAsString(NomeCliente);
            getConnection().execute(cmd);
            return cmd.getParameter(2).getValue().GetAsBoolean();
        }
    }
}
