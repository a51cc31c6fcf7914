/*
 * Loads and refills lookup tables for selection lists. combo reads auxiliares rows of one tipo and
 * comboMun reads all municipio rows. Each returns display labels and fills idRet with the matching
 * ids at the same positions. limpar and limpaMun empty those tables, and insere adds one row,
 * sending it to municipio when tipo is 0 and to auxiliares otherwise.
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

public class Auxiliar {
    private Context _context;
    MyToast toast;
    
    /**
     * Replaced on every combo or comboMun call. idRet.get(i) is the id for label i of the last
     * list returned.
     */
    public List<String> idRet;
    /**
     * Fixed at construction. It is both the filter in combo and the table switch in insere.
     */
    private int tipo;

    public Auxiliar(int tipo) {
        this.tipo = tipo;
        this._context = PrincipalActivity.getScpContext();
    }

    /**
     * Each label is codigo, " - ", descricao. For example, codigo "3" and descricao "X" give "3 -
     * X". If either column is null, SQLite's || yields null, so that label is null.
     */
    public List<String> combo(){
        List<String> labels_aux = new ArrayList<String>();
        this.idRet = new ArrayList<String>();

        gerenciaBanco db = new gerenciaBanco(_context);
        String SQL =
        "SELECT id_auxiliares, (codigo || ' - ' || descricao) FROM auxiliares "
        + "WHERE tipo=" + this.tipo;

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            do {
                labels_aux.add(cursor.getString(1));
                this.idRet.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels_aux;
    }

    /**
     * Ignores tipo and lists every municipio in the order SQLite returns them.
     */
    public List<String> comboMun(){
        List<String> labels_aux = new ArrayList<String>();
        this.idRet = new ArrayList<String>();

        gerenciaBanco db = new gerenciaBanco(_context);
        String SQL =
                "SELECT id_municipio, nome FROM municipio";

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            do {
                labels_aux.add(cursor.getString(1));
                this.idRet.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels_aux;
    }
    
    /**
     * Deletes every auxiliares row of every tipo. A failure is shown as a toast and is not
     * reported to the caller.
     */
    public void limpar() {
        gerenciaBanco db = new gerenciaBanco(_context);
        try {
            db.getWritableDatabase().delete("auxiliares", null, null);
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
        }
        db.close();
    }
    
    public void limpaMun() {
        gerenciaBanco db = new gerenciaBanco(_context);
        try {
            db.getWritableDatabase().delete("municipio", null, null);
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
        }
        db.close();
    }
    
    /**
     * Pairs colunas[i] with dados[i] for each index of dados, so colunas needs at least as many
     * entries and any extra ones are ignored. insert reports failure by returning -1 instead of
     * throwing, which is why that value is checked besides the catch.
     */
    public boolean insere(String[] colunas, String[] dados) {
    	gerenciaBanco db = new gerenciaBanco(_context);
        try {
        	ContentValues values = new ContentValues();
        	for (int i=0; i<dados.length; i++){
                values.put(colunas[i], dados[i]);
        	}
        	/*
        	 * Utilizado o tipo 0 para identificar o municipio
        	 */
        	if (this.tipo == 0) { // municipio
	            if (db.getWritableDatabase().insert("municipio",null, values) == -1) return false;
        	} else { // auxiliares
	            if (db.getWritableDatabase().insert("auxiliares",null, values) == -1) return false;
    		}
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
            return false;        	
        } finally {
            db.close();
        }
        return true;
    }
}
