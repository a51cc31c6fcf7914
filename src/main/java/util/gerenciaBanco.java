/*
 * Opens the scorpio.db SQLite database and creates every table from the sql statements on first
 * use. When the stored schema is older than VERSAO_SCHEMA, it rebuilds the tables without losing
 * their rows. onUpgrade calls persiste to copy each table's rows into registros, drops every table
 * named in tabelas, runs onCreate again and then calls recupera to insert the saved rows back. The
 * constructor opens a writable database at once, so creation or upgrade happens as soon as a
 * helper is built. sql, tabelas and the queries in persiste are matched by position and must list
 * the tables in the same order.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class gerenciaBanco extends SQLiteOpenHelper
{
    private final static String NOME_BANCO = "scorpio.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose database carries
     * a lower version.
     */
    private final static int VERSAO_SCHEMA = 4;

    /**
     * onCreate runs these in array order; a table added here also needs its name in tabelas and a
     * query in persiste at the same index.
     */
    private static final String sql[] = new String[]
    {

        "CREATE TABLE Municipio(" +
            "id_municipio INTEGER, " +
            "nome TEXT, " +
            "codigo TEXT)",

        "CREATE TABLE Auxiliares(" +
            "id_auxiliares INTEGER, " +
            "tipo INTEGER, " +
            "descricao TEXT, " +
            "codigo INTEGER)",

        "CREATE TABLE Area(" +
            "id_area INTEGER, " +
            "id_municipio INTEGER, " +
            "codigo TEXT)",

        "CREATE TABLE Censitario(" +
            "id_censitario INTEGER, " +
            "id_area INTEGER, " +
            "codigo TEXT)",

        "CREATE TABLE Quarteirao(" +
            "id_quarteirao INTEGER, " +
            "id_censitario INTEGER, " +
            "numero_quarteirao TEXT, " +
            "sub_numero TEXT)",

        "CREATE TABLE Notificacao(" +
            "id_notificacao INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_sk INTEGER, " +
            "dt_notificacao DATETIME, " +
            "notificante TEXT, " +
            "id_municipio INTEGER, " +
            "bairro TEXT, " +
            "logradouro TEXT, " +
            "num_casa TEXT, " +
            "complemento TEXT, " +
            "referencia TEXT, " +
            "local_notificante TEXT, " +
            "nome_notificante TEXT, " +
            "id_usuario INTEGER)",

        "CREATE TABLE Atendimento(" +
            "id_atendimento INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_notificacao INTEGER, " +
            "id_municipio INTEGER, " +
            "id_quarteirao  INTEGER, " +
            "sinan TEXT, " +
            "id_usuario INTEGER, " +
            "dt_cadastro DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "dt_atendimento DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "bairro  TEXT, " +
            "sinan_na INTEGER, " +
            "status INTEGER)",

        "CREATE TABLE Atendimento_det(" +
            "id_atendimento_det INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_atendimento INTEGER, " +
            "latitude TEXT, " +
            "longitude TEXT, " +
            "id_tipo_imovel INTEGER, " +
            "id_situacao INTEGER, " +
            "logradouro TEXT, " +
            "num_casa TEXT)",

        "CREATE TABLE Atendimento_am(" +
            "id_atendimento_am INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_atendimento_det INTEGER, " +
            "capt_vivo INTEGER, " +
            "capt_morto INTEGER, " +
            "sp_serrulatus INTEGER, " +
            "sp_bahiensis INTEGER, " +
            "sp_stigmurus INTEGER, " +
            "sp_outros INTEGER, " +
            "encontro TEXT, " +
            "artropodes INTEGER, " +
            "sp_obscurus INTEGER, " +
            "sp_ignorado INTEGER, " +
            "ot_especifica TEXT)",

        // Read by the production report; added at schema 4.
        "CREATE TABLE atividade(" +
            "id_atividade INTEGER, " +
            "nome TEXT)",

        "CREATE TABLE vc_folha(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_atividade INTEGER)"
    };

    /**
     * These names are dropped in onUpgrade and serve as keys of registros and as insert targets in
     * recupera.
     */
    private static final String tabelas[] = new String[]
    {
        "Municipio",
        "Auxiliares",
        "Area",
        "Censitario",
        "Quarteirao",
        "Notificacao",
        "Atendimento",
        "Atendimento_det",
        "Atendimento_am",
        "atividade",
        "vc_folha"
    };

    /**
     * Holds rows between persiste and recupera during one upgrade, keyed by table name; a table
     * with no rows gets no entry.
     */
    HashMap <String, ContentValues[]> registros = new HashMap<>();

    public gerenciaBanco(Context context)
    {
        super(context, NOME_BANCO, null, VERSAO_SCHEMA);
        // Forces the database to be opened now, which runs onCreate or onUpgrade if needed, rather
        // than on first use.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (int i = 0; i < sql.length; i++)
        {
            db.execSQL(sql[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Rows must be read before the drop below; afterwards the tables are recreated empty and
        // refilled from registros.
        persiste(db);

        for (int j = 0; j < tabelas.length; j++)
        {
            // IF EXISTS lets the drop go on when the older database lacks one of the listed
            // tables.
            db.execSQL("DROP TABLE IF EXISTS " + tabelas[j]);
        }

        onCreate(db);
        recupera(db);
    }

    public void closeDB()
    {
        // getReadableDatabase may first open the database, which is then closed here if it is
        // open.
        SQLiteDatabase db = this.getReadableDatabase();
        if(db != null && db.isOpen())
            db.close();
    }

    public void persiste(SQLiteDatabase db)
    {
        // The queries whose rows are kept, in the order of tabelas.
        String consultas[] = new String[]
        {
            "SELECT id_municipio, nome, codigo FROM Municipio",
            "SELECT id_auxiliares, tipo, descricao, codigo FROM Auxiliares",
            "SELECT id_area, id_municipio, codigo FROM area",
            "SELECT id_censitario, id_area, codigo FROM censitario",
            "SELECT id_quarteirao, id_censitario, numero_quarteirao, sub_numero FROM quarteirao",
            "SELECT id_notificacao, id_sk, " +
                    "dt_notificacao, notificante, id_municipio, bairro, logradouro, num_casa, " +
                    "complemento, referencia, local_notificante, nome_notificante, id_usuario " +
                    "FROM Notificacao",
            "SELECT id_atendimento, id_notificacao, id_municipio, id_quarteirao , " +
                    "sinan, id_usuario, dt_cadastro, dt_atendimento, bairro, " +
                    "sinan_na, status " +
                    "FROM Atendimento",
            "SELECT id_atendimento_det, id_atendimento, latitude, longitude, id_tipo_imovel, " +
                    "id_situacao, logradouro, num_casa " +
                    "FROM Atendimento_det",
            "SELECT id_atendimento_am, id_atendimento_det, capt_vivo, capt_morto, sp_serrulatus, " +
                    "sp_bahiensis, sp_stigmurus, sp_outros, encontro, artropodes, " +
                    "sp_obscurus, sp_ignorado, ot_especifica FROM Atendimento_am",
            "SELECT id_atividade, nome FROM atividade",
            "SELECT _id, id_atividade FROM vc_folha"
        };

        for (int i = 0; i < consultas.length; i++)
        {
            Cursor dados;
            try
            {
                dados = db.rawQuery(consultas[i], null);
            }
            catch (SQLException ex)
            {
                // A table that the older schema did not have yet has no rows to keep.
                continue;
            }

            // Sized to the row count, so each row fills one slot; with zero rows moveToFirst fails
            // and no entry is stored for the table.
            ContentValues reg[] = new ContentValues[dados.getCount()];

            if (dados.moveToFirst())
            {
                int ct = 0;
                do
                {
                    ContentValues valor = new ContentValues();
                    for (int j = 0; j < dados.getColumnCount(); j++)
                    {
                        // Every value is read with getString and stored as text, or null for a
                        // NULL column; on reinsert, columns with INTEGER affinity turn numeric
                        // text back into integers. For example, id_municipio 35 is saved as "35"
                        // and stored again as 35.
                        valor.put(dados.getColumnName(j), dados.getString(j));
                    }
                    reg[ct++] = valor;
                } while (dados.moveToNext());
                // registros is keyed by tabelas[i], which is why consultas must follow the order
                // of tabelas.
                registros.put(tabelas[i], reg);
            }
            dados.close();
        }
    }

    public void recupera(SQLiteDatabase db)
    {
        for (int i = 0; i < tabelas.length; i++)
        {
            // A table that had no rows or could not be read has no entry, so reg is null and the
            // NullPointerException caught below skips it.
            ContentValues reg[] = registros.get(tabelas[i]);
            try
            {
                for (int j = 0; j < reg.length; j++)
                {
                    ContentValues valor = reg[j];
                    // Saved id values, including AUTOINCREMENT keys, are inserted as they were, so
                    // rows keep their ids across an upgrade.
                    db.insert(tabelas[i], null, valor);
                }
            }
            catch (SQLException | NullPointerException ex)
            {
                //ignora exceção
            }
        }
    }
}
