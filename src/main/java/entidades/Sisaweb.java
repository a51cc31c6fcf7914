/*
 * Reads, clears and fills one level of a location hierarchy kept in the local tables area,
 * censitario and quarteirao, chosen by the tipo given to the constructor (1 area, 2 censitario,
 * any other value quarteirao). combo lists the children of a parent row as labels and fills idRet
 * with their ids in the same order. limpar empties the chosen table, insere adds one row and retId
 * climbs one level up. Each method builds its own gerenciaBanco and closes it before returning, so
 * no connection is held between calls.
 */
package entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.cyvaro.escorpio2.PrincipalActivity;

import java.util.ArrayList;
import java.util.List;

import util.MyToast;
import util.gerenciaBanco;

public class Sisaweb
{
    /**
     * Set once in the constructor; it picks the table for combo, limpar and insere, while retId
     * takes its own level argument.
     */
    private int tipo;
    private Context _context;
    /**
     * Rebuilt on every combo call; entry i is the id of the row whose label is entry i of the
     * returned list, and it stays null until combo first runs.
     */
    public List<String> idRet;
    MyToast toast;

    public Sisaweb(int tipoEscolhido)
    {
        tipo = tipoEscolhido;
        _context = PrincipalActivity.getScpContext();
    }

    //Tipo poderá ser 1: Area, 2: Censitário, 3: Quarteirao
    public List<String> combo(int idRelacionado)
    {
        List<String> labels = new ArrayList<String>();
        idRet = new ArrayList<String>();
        String sql = "";

        gerenciaBanco db = new gerenciaBanco(_context);
        SQLiteDatabase localDB = db.getReadableDatabase();

        if (tipo == 1)
        {
            // SQLite matches table names without regard to case, so area finds the Area table
            // created by gerenciaBanco.
            sql = "SELECT id_area, codigo FROM area WHERE id_municipio=" + idRelacionado;
        }
        else if (tipo == 2)
        {
            sql = "SELECT id_censitario, codigo FROM censitario WHERE id_area=" + idRelacionado;
        }
        else
        {
            sql = "SELECT id_quarteirao, numero_quarteirao FROM quarteirao WHERE id_censitario=" + idRelacionado;
        }

        Cursor cursor = localDB.rawQuery(sql, null);
        // With no matching rows both lists stay empty; column 1 (codigo or numero_quarteirao)
        // becomes the label and column 0 the id.
        if (cursor.moveToFirst())
        {
            do {
                String cod = cursor.getString(1);
                String id = cursor.getString(0);
                labels.add(cod);
                idRet.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return labels;
    }

    public void limpar()
    {
        gerenciaBanco db = new gerenciaBanco(_context);
        String tabela;
        try
        {
            if (tipo == 1)
            {
                tabela = "area";
            }
            else if (tipo == 2)
            {
                tabela = "censitario";
            }
            else
            {
                tabela = "quarteirao";
            }

            SQLiteDatabase localDB = db.getWritableDatabase();

            // A null where clause deletes every row of the table.
            localDB.delete(tabela, null, null);
        }
        catch (SQLException ex)
        {
            // A failed delete shows its message in a toast instead of propagating, and the helper
            // is still closed afterwards.
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(ex.getMessage());
        }
        db.close();
    }

    /**
     * campo and data are paired by index. The loop runs over data.length, so campo needs at least
     * that many entries. Returns false when the insert fails (insert returns -1) or an
     * SQLException reaches this catch.
     */
    public boolean insere(String [] campo, String[] data)
    {
        String tabela;
        gerenciaBanco db = new gerenciaBanco(_context);
        try
        {
            ContentValues values = new ContentValues();

            for (int i = 0; i < data.length; i++)
            {
                values.put(campo[i], data[i]);
            }

            if (tipo == 1)
            {
                tabela = "area";
            }
            else if (tipo == 2)
            {
                tabela = "censitario";
            }
            else
            {
                tabela = "quarteirao";
            }

            SQLiteDatabase localDB = db.getWritableDatabase();

            // insert reports failure with -1; the finally block closes the helper on both return
            // paths.
            if (localDB.insert(tabela, null, values) == -1) return false;
        }
        catch (SQLException ex)
        {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(ex.getMessage());
            return false;
        }
        finally
        {
            db.close();
        }

        return true;
    }

    /**
     * Returns the parent id of a row: with tpId 2 and id 7 the query reads id_area of the
     * censitario row whose id_censitario is 7. Only the first row is read, and 0 comes back when
     * none matches.
     */
    public int retId(int tpId, int id)
    {
        int retorno = 0;
        String sql = "";
        gerenciaBanco db = new gerenciaBanco(_context);
        SQLiteDatabase localDB = db.getReadableDatabase();

        if (tpId == 1)
        {
            sql = "SELECT id_municipio FROM area WHERE id_area=" + id;
        }
        else if (tpId == 2)
        {
            sql = "SELECT id_area FROM censitario WHERE id_censitario=" + id;
        }
        else
        {
            sql = "SELECT id_censitario FROM quarteirao WHERE id_quarteirao=" + id;
        }
        Cursor cursor = localDB.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            retorno = cursor.getInt(0);
        }

        cursor.close();
        db.close();
        return retorno;
    }
}
