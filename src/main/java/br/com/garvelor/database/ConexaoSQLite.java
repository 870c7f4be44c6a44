/*
 * Manages the app's local SQLite database as one shared helper. getInstance lazily builds the
 * helper with a fixed file name and schema version. Android then calls onCreate for a new
 * database, or onUpgrade when the stored version is lower than versaoDB. Both paths run the same
 * table-building sequence, and every CREATE statement uses IF NOT EXISTS, so existing tables are
 * left as they are. onUpgrade then tries to add columns that older schemas lacked, and indexes are
 * built through criarIndice after their tables.
 */
package br.com.garvelor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConexaoSQLite extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it makes the app open a different, empty
     * database rather than rename the existing one.
     */
    private static String dataBaseName = "Restaurante.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open for any device
     * holding an older database, with the stored and new versions as arguments.
     */
    private static int versaoDB = 18;
    /**
     * Held statically for the life of the process, so the context passed on the first getInstance
     * call is the one the helper keeps.
     */
    private static ConexaoSQLite conexaoSQLite = null;

    /**
     * Returns the same helper on every call after the first; the contexto given on later calls is
     * ignored.
     */
    public static ConexaoSQLite getInstance(Context contexto) {
        if (conexaoSQLite == null) {
            conexaoSQLite = new ConexaoSQLite(contexto, dataBaseName, null, versaoDB);
        }
        return conexaoSQLite;
    }

    /**
     * Private so that instances come only through getInstance.
     */
    private ConexaoSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * No statement here references another table, so the order does not matter. Because each
     * builder uses IF NOT EXISTS, rerunning this on an existing database only adds tables it
     * lacks. Tables that already exist keep their old columns, which is why onUpgrade adds columns
     * separately.
     */
    private void CriarTabelas(SQLiteDatabase dbSQLite){
        CriarTbComanda(dbSQLite);
        CriarTbConfig(dbSQLite);
        CriarTbGarcons(dbSQLite);
        CriarTbGradePrecoPizza(dbSQLite);
        CriarTbItemComanda(dbSQLite);
        CriarItensSabores(dbSQLite);
        CriarTbMesa(dbSQLite);
        CriarTabProdFavoritos(dbSQLite);
        CriarTabProdutos(dbSQLite);
        CriarTabSaboresPizza(dbSQLite);
        CriarTabTamanhoPizza(dbSQLite);
        CriarTabImagensProdutos(dbSQLite);
        CriarTabEmpresa(dbSQLite);
        CriarTabComplemento(dbSQLite);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        CriarTabelas(sqLiteDatabase);
    }

    /**
     * ID is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert without ID is
     * assigned the next free number.
     */
    public void CriarTabEmpresa(SQLiteDatabase dbSQLite){
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS Empresas ( ");
        sql.append("[ID] Integer not null primary key, ");
        sql.append("[NOME_FANTASIA] Varchar(155), ");
        sql.append("[ENDERECO] Varchar(155), ");
        sql.append("[CIDADE] Varchar(155), ");
        sql.append("[CEP] Varchar(20), ");
        sql.append("[BAIRRO] Varchar(155), ");
        sql.append("[UF] Char(2), ");
        sql.append("[FONE] Varchar(20), ");
        sql.append("[CNPJ] Varchar(20), ");
        sql.append("[NUMERO] Varchar(20) ");
        sql.append(") ");
        // This call is not wrapped in a try, so an SQL error here propagates out of onCreate or
        // onUpgrade.
        dbSQLite.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase dbSQLite, int oldVersion, int newVersion) {
        // Runs first so the ALTER statements below target tables that exist, including ones new to
        // this version.
        CriarTabelas(dbSQLite);
        // Deletes every FAVORITOS row (the null where clause matches all rows) only when the
        // target version is exactly 3.
        if (newVersion == 3) {
            dbSQLite.delete("FAVORITOS", null, null);
        }
        // Columns added in later versions; failures mean the column already exists
        try{
            // SQLite compares column names case-insensitively, so on a MESAS table just built by
            // CriarTbMesa this clashes with NOME_CLIENTE and the exception is swallowed.
            dbSQLite.execSQL("alter table MESAS add column nome_cliente varchar(100)");
        }catch (Exception e){}
        try{
            // Each ALTER has its own try, so one failing statement does not skip the ones after
            // it.
            dbSQLite.execSQL("alter table CONFIG add column SSID_WI_FI varchar(60)");
        }catch (Exception e){}
        try{
            // A fresh PRODUTOS table already declares this column, so this statement only succeeds
            // on tables created by an older schema.
            dbSQLite.execSQL("alter table PRODUTOS add column RES_CODIGO_CARDAPIO varchar(20)");
        }catch (Exception e){}
        try{
            // Matches the SEGUNDO_SABOR column that CriarTabTamanhoPizza declares for new
            // installs.
            dbSQLite.execSQL("alter table TAMANHO_PIZZA add column SEGUNDO_SABOR CHAR(1)");
        }catch (Exception e){}
    }


    private void CriarTabTamanhoPizza(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("TAMANHO_PIZZA ");
        sql.append("(");
        sql.append("[_ID] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[DESCRICAO] VARCHAR(100), ");
        sql.append("[SELECIONADO] VARCHAR(1), ");
        // Kept in the CREATE statement so new databases get the column directly, without relying
        // on the ALTER in onUpgrade.
        sql.append("[SEGUNDO_SABOR] CHAR(1) ");
        sql.append(") ");
        dbSQLite.execSQL(sql.toString());
    }

    public void CriarTabImagensProdutos(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("IMAGENS ");
        sql.append("(");
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY, ");
        // Image content is held as text in a single column, one row per ID.
        sql.append("[IMAGE_BASE64] TEXT) ");
        dbSQLite.execSQL(sql.toString());
    }

    private void CriarTabSaboresPizza(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("SABORES_PIZZA ");
        sql.append("( ");
        sql.append("[_ID] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[DESCRICAO] VARCHAR(100), ");
        sql.append("[NUMERO_CARDAPIO] INTEGER, ");
        sql.append("[INGREDIENTES] VARCHAR(1000), ");
        sql.append("[SELECIONADO] VARCHAR(1)) ");
        dbSQLite.execSQL(sql.toString());
    }

    public void CriarTabComplemento(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("COMPLEMENTO ");
        sql.append("( ");
        sql.append("[ID] Integer Not Null Primary Key,  ");
        sql.append("[DESCRICAO] VARCHAR(155) Not Null,  ");
        // Both DESCRICAO and VALOR are NOT NULL, so an insert that omits either one fails.
        sql.append("[VALOR] FLOAT Not Null)  ");
        dbSQLite.execSQL(sql.toString());
    }


    private void CriarTabProdutos(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("PRODUTOS ");
        sql.append("( ");
        sql.append("[_ID] INTEGER NOT NULL PRIMARY KEY, ");
        sql.append("[RES_CODIGO_CARDAPIO] VARCHAR(20), ");
        sql.append("[DESCRICAO] VARCHAR(100), ");
        sql.append("[PRECO_VENDA] NUMERIC(15,2), ");
        sql.append("[PIZZA] CHAR(1), ");
        sql.append("[total_item] Numeric(9,2), ");
        sql.append("[qtd_selecionado] numeric(9,2), ");
        sql.append("[preco_string] varchar(30), ");
        sql.append("[observacao] varchar(255), ");
        sql.append("[CLASS_GRUPO] VARCHAR(1), ");
        sql.append("[FAVORITO] VARCHAR(1) )");
        dbSQLite.execSQL(sql.toString());
        // Index names share one namespace across the whole database in SQLite, so each name passed
        // here must differ from every other table's index names.
        criarIndice("PRODUTOS","INDEX_CLASS_GRUPO","CLASS_GRUPO",dbSQLite);
        criarIndice("PRODUTOS","INDEX_DESCRICAO","DESCRICAO",dbSQLite);
        criarIndice("PRODUTOS","INDEX_PIZZA","PIZZA",dbSQLite);
    }

    private void CriarTabProdFavoritos(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS FAVORITOS(");
        sql.append("[_ID] INTEGER NOT NULL PRIMARY KEY,");
        sql.append("[ID_PRODUTO] INTEGER)");
        dbSQLite.execSQL(sql.toString());
        criarIndice("FAVORITOS","INDEX_ID","_ID",dbSQLite);
    }

    private void CriarTbMesa(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS MESAS(");
        sql.append("[_ID] INTEGER NOT NULL PRIMARY KEY,");
        sql.append("[DESCRICAO] VARCHAR(100), ");
        sql.append("[SITUACAO] CHAR(1),");
        sql.append("[STATUS] CHR(1),");
        sql.append("[VALOR_ADIANTAMENTO] NUMERIC(9,2),");
        sql.append("[VALOR_COMANDA] NUMERIC(9,2),");
        sql.append("[ID_COMANDA] INTEGER, ");
        sql.append("[NUM_COMANDA_SQLITE] INTEGER, ");
        sql.append("[NOME_CLIENTE] VARCHAR(100) ");
        sql.append(")");
        dbSQLite.execSQL(sql.toString());
    }

    private void CriarItensSabores(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ITENS_SABORES(");
        // With a composite key, _ID is not the rowid alias. Inserting a second row with the same
        // _ID, ID_SABORES and NITEM fails.
        sql.append("[_ID] INTEGER NOT NULL, ");
        sql.append("[NITEM] INTEGER, ");
        sql.append("[ID_SABORES] INTEGER NOT NULL, ");
        sql.append("[NUM_CARDAPIO] INTEGER, ");
        sql.append("[PRECO] NUMERIC(15,2),");
        sql.append("[INDICE_TAMANHO] INTEGER, ");
        // This column has no declared type, which SQLite accepts; the column then stores values as
        // given, with no type affinity.
        sql.append("[DESC_TAMANHO] , ");
        sql.append("PRIMARY KEY(_ID,ID_SABORES,NITEM)");
        sql.append(")");
        // Errors are swallowed, so a failure leaves the table missing with no sign to the caller.
        try {
            dbSQLite.execSQL(sql.toString());
        }catch (Exception e){}
    }

    private void CriarTbItemComanda(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ITENS_COMANDA(");
        sql.append("[_ID] INTEGER NOT NULL, ");
        sql.append("[NITEM] INTEGER, ");
        sql.append("[ID_PRODUTO] INTEGER, ");
        sql.append("[DESCRICAO] VARCHAR(100), ");
        sql.append("[FLAG] VARCHAR(1), ");
        sql.append("[QUANTIDADE] NUMERIC(15,2), ");
        sql.append("[UNITARIO] NUMERIC(15,2), ");
        sql.append("[TOTAL] NUMERIC(15,2), ");
        sql.append("[OBSERVACAO] VARCHAR(200), ");
        sql.append("[PRODUTO_PRODUZIDO] VARCHAR(1),");
        sql.append("[ID_TAM_PIZZA] INTEGER, ");
        sql.append("[PENDENTE] CHAR(1), ");
        // Allows one row per item number NITEM within each comanda _ID.
        sql.append("PRIMARY KEY(_ID,NITEM)");
        sql.append(" )");
        try {
            dbSQLite.execSQL(sql.toString());
            // Inside the same try as the CREATE, so it runs only when the CREATE statement did not
            // throw.
            criarIndice("ITENS_COMANDA","INDEX_ITENS_ID","_ID",dbSQLite);
        } catch (Exception e) {
        }
    }

    private void CriarTbGradePrecoPizza(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS GRADE_PRECO_PIZZA(");
        sql.append("[ID_TAMANHO] INTEGER NOT NULL,");
        sql.append("[ID_PRODUTO] INTEGER NOT NULL,");
        sql.append("[PRECO] NUMERIC(15,2) NOT NULL,");
        sql.append("[DESC_TAMANHO] VARCHAR(155) NOT NULL,");
        // Allows one price per size and product pair; inserting the same pair twice fails.
        sql.append("PRIMARY KEY (ID_TAMANHO, ID_PRODUTO)");
        sql.append(")");
        try {
            dbSQLite.execSQL(sql.toString());
        }catch (Exception e){}
    }

    private void CriarTbConfig(SQLiteDatabase dbSQLite){
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS CONFIG ([_ID] INTEGER NOT NULL PRIMARY KEY,");
        sql.append("[HOST] VARCHAR(100), [PROTOCOLO] VARCHAR(20), [PORTA] INTEGER, ");
        sql.append("[ID_GARCOM] INTEGER, [SSID_WI_FI] VARCHAR(60) )");
        dbSQLite.execSQL(sql.toString());
    }

    private void CriarTbGarcons(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS GARCONS ([_ID] INTEGER NOT NULL PRIMARY KEY,");
        sql.append("[NOME] VARCHAR(100), [COMISSAO] NUMERIC(4,2), [STATUS] VARCHAR(1))");
        try {
            dbSQLite.execSQL(sql.toString());
        }catch (Exception e){}
    }

    private void CriarTbComanda(SQLiteDatabase dbSQLite){
        StringBuilder sql = new StringBuilder();
        // AUTOINCREMENT makes SQLite track the highest _ID ever used in sqlite_sequence, so ids of
        // deleted comandas are not reused.
        sql.append("CREATE TABLE IF NOT EXISTS COMANDA ([_ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sql.append("[DATA_ABERTURA] DATE, [HORA_ABERTURA] VARCHAR(5), [DATA_FECHAMENTO] DATE, [HORA_FECHAMENTO] VARCHAR(5),");
        sql.append("[ID_GARCOM] INTEGER, [NUMERO_COMANDA] INTEGER, [TOTAL_BRUTO] NUMERIC(9,2), [DESCONTO] NUMERIC(9,2),");
        sql.append("[VALOR_COMISSAO] NUMERIC(9,2), [PERCENTUAL_COMISSAO] NUMERIC(9,2), [VALOR_PAGAR] NUMERIC(9,2),");
        sql.append("[ID_MESA] INTEGER, [ID_DISP_ANDROID] INTEGER, [ID_CAIXA] INTEGER, [PENDENTE] CHAR(1) )");
        try {
            dbSQLite.execSQL(sql.toString());
        } catch (Exception e) {
        }
    }

    /**
     * The names are concatenated into the SQL unquoted, so callers must pass plain identifiers. IF
     * NOT EXISTS checks only the index name, so if an index with that name already exists, it is
     * left on its old column.
     */
    public void criarIndice(String tableName, String indiceName, String indiceColumn, SQLiteDatabase dbSQLite){
        dbSQLite.execSQL("CREATE INDEX IF NOT EXISTS "+indiceName+" ON " + tableName + " (" + indiceColumn+")");
    }


    /**
     * Exposes the file name so other code can refer to the same database.
     */
    public static String getDataBaseName() {
        return dataBaseName;
    }

    /**
     * Returns the schema version that getInstance passes to the helper.
     */
    public static int getVersaoDB() {
        return versaoDB;
    }
}
