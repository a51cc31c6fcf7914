/*
 * Maps one row of the notificacao table. The constructor loads the row when given a positive id,
 * but the class has no method that writes the fields back: rows enter only through insere. The
 * other methods work on the whole table or one municipio: combo builds selection labels with ids
 * in idRet, getAllNotificacao returns id/text maps, dbCount counts rows, and limpar and limpaTudo
 * delete every row. Each method opens and closes its own gerenciaBanco.
 */
package entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.cyvaro.escorpio2.PrincipalActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.MyToast;
import util.gerenciaBanco;

public class Notificacao implements Serializable{
    
    /**
     * Row key. It is used by popula and delete. Zero or less skips loading.
     */
    private long id_notificacao;
    private int id_sk;
    private int id_municipio;
    private int id_usuario;
    /**
     * The date is kept as the stored text, with no parsing here.
     */
    private String dt_notificacao;
	private String notificante;
    private String bairro;
	private String logradouro;
	private String num_casa;
	private String complemento;
    private String referencia;
    private String local_notificante;
    private String nome_notificante;
       
    private Context _context;
    MyToast toast;

    /**
     * Set by combo: idRet.get(i) is the notificacao id behind label i.
     */
    public List<String> idRet;

    public Notificacao(long id_notificacao) {
        this.id_notificacao = id_notificacao;
        this._context = PrincipalActivity.getScpContext();
        if (id_notificacao>0){
            this.popula();
        }
    }

    private void popula() {
        gerenciaBanco db = new gerenciaBanco(_context);
        
        // Cursor indexes follow this SELECT, not the assignment order below. id_municipio is index
        // 3 and id_usuario is the last, index 11.
        String SQL = "SELECT id_sk, dt_notificacao, notificante, id_municipio, bairro, logradouro, "
                + "num_casa, complemento, referencia, local_notificante, nome_notificante, id_usuario "
                + "FROM notificacao t where id_notificacao="+this.id_notificacao;

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            this.id_sk = cursor.getInt(0);
            this.id_municipio = cursor.getInt(3);
            this.id_usuario = cursor.getInt(11);
            this.dt_notificacao = cursor.getString(1);
            this.notificante = cursor.getString(2);
            this.bairro = cursor.getString(4);
            this.logradouro = cursor.getString(5);
            this.num_casa = cursor.getString(6);
            this.complemento = cursor.getString(7);
            this.referencia = cursor.getString(8);
            this.local_notificante = cursor.getString(9);
            this.nome_notificante = cursor.getString(10);
        }

        cursor.close();
        db.close();
    }

    /**
     * Lists the notifications of one municipio. Each label is id_sk followed by notificante in
     * parentheses, e.g. 42 and "X" give "42 (X)". A null notificante makes the whole label null.
     */
    public List<String> combo(int idMunicipio){
        List<String> labels = new ArrayList<String>();
        this.idRet = new ArrayList<String>();
        gerenciaBanco db = new gerenciaBanco(_context);
        String SQL =
        "SELECT id_notificacao, (id_sk || ' (' || notificante || ')')  FROM notificacao WHERE id_municipio="+idMunicipio;

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
                this.idRet.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels;
    }

    /**
     * Same deletion as limpaTudo, but it returns nothing and only shows a toast when the delete
     * throws.
     */
    public void limpar() {
        gerenciaBanco db = new gerenciaBanco(_context);
        try {
            // Excluir todas as notificações
            db.getWritableDatabase().delete("notificacao", null, null);
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
        }
        db.close();
    }

    /**
     * Deletes by this object's id. The success toast and true follow even when no row matched.
     */
    public boolean delete(){
        gerenciaBanco db = new gerenciaBanco(_context);
        toast = new MyToast(_context, Toast.LENGTH_SHORT);
        try {
            String whereClause = "id_notificacao=?";
            String[] whereArgs = new String[] {Long.toString(this.id_notificacao)};
            db.getWritableDatabase().delete("Notificacao",whereClause, whereArgs);
            toast.show("Notificacao excluída");
        } catch (SQLException e) {
            toast.show(e.getMessage());
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Same column/value pairing as Auxiliar.insere, applied to notificacao. The new row id is not
     * stored in this object.
     */
    public boolean insere(String[] colunas, String[] dados) {
    	gerenciaBanco db = new gerenciaBanco(_context);
        try {
        	ContentValues values = new ContentValues();
        	for (int i=0; i<dados.length; i++){
                values.put(colunas[i], dados[i]);
        	}
        	// inserir o registro; insert returns -1 instead of throwing when it fails
            if (db.getWritableDatabase().insert("notificacao",null, values) == -1) return false;
        } catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
            return false;        	
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Each map uses the keys "id" and "texto", taken from the query aliases.
     */
    public ArrayList<HashMap<String, String>> getAllNotificacao() {
        gerenciaBanco db = new gerenciaBanco(_context);
        ArrayList<HashMap<String, String>> notficacoeslist = new ArrayList<HashMap<String, String>>();
        
        String selectQuery = "SELECT v.id_notificacao as id, nome as texto FROM Notificacao v";

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", cursor.getString(0));
                map.put("texto", cursor.getString(1));
                notficacoeslist.add(map);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        return notficacoeslist;
    }

	/**
	 * The count is the cursor's row count over a SELECT of every row, not a COUNT query.
	 */
	public int dbCount(){
		gerenciaBanco db = new gerenciaBanco(_context);
		String countQuery = "SELECT  * FROM notificacao";
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
    /**
     * Returns the number of rows deleted. It gives 0 both for an empty table and after an
     * SQLException, so 0 alone does not tell the two apart.
     */
    public int limpaTudo(){
    	int qt=0;
    	gerenciaBanco db = new gerenciaBanco(_context);
    	try {
    		qt = db.getWritableDatabase().delete("Notificacao",null,null);
    	} catch (SQLException e) {
            toast = new MyToast(_context, Toast.LENGTH_SHORT);
            toast.show(e.getMessage());
    	}
    	db.close();
    	return qt;
    }
}
