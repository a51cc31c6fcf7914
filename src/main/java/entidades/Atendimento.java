/*
 * Maps one row of the local SQLite Atendimento table onto fields, and also runs table-wide queries
 * for counts, sync JSON, cleanup and the production report. A positive id passed to the
 * constructor loads the row through popula; manipula writes the fields back, updating or
 * inserting. delete removes the detail rows through Atendimento_det before the main row. Each
 * method opens its own gerenciaBanco and closes it before returning. Status 0 is what
 * composeJSONfromSQLite and dbSyncCount select, and atualizaStatus sets the status per row.
 */
package entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvaro.escorpio2.PrincipalActivity;

import consulta.RelatorioList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.MyToast;
import util.Storage;
import util.gerenciaBanco;

public class Atendimento {
	
	private Context _context;
	MyToast toast;
	/**
	 * Zero or less means the row is not stored yet; manipula replaces it with the new rowid after
	 * an insert.
	 */
	private long id_atendimento;
	private int id_notificacao;
	private int id_municipio;
	private int id_quarteirao;
	private String sinan, dt_cadastro, dt_atendimento, bairro;
	private int id_usuario, sinan_na, status;
	
	
	/**
	 * An id of 0 leaves every field at its default, which is how callers such as RelatorioAdapter
	 * reach the table-wide methods without loading a row.
	 */
	public Atendimento(long id_atendimento) {
		this.id_atendimento = id_atendimento;
		this._context = PrincipalActivity.getScpContext();
		if (this.id_atendimento>0)
			popula();
	}

	private void popula() {
		gerenciaBanco db = new gerenciaBanco(_context);
		String selectQuery = "SELECT id_notificacao, id_municipio, id_quarteirao , sinan, id_usuario, dt_cadastro, dt_atendimento, bairro, sinan_na, status FROM atendimento i where id_atendimento="+id_atendimento;
    	SQLiteDatabase database = db.getWritableDatabase();
    	Cursor cursor = database.rawQuery(selectQuery, null);
    	// If no row has this id the fields keep their defaults and no error is raised.
    	if (cursor.moveToFirst()) {
    		this.id_notificacao = cursor.getInt(0);
    		this.id_municipio = cursor.getInt(1);
    		this.id_quarteirao = cursor.getInt(2);
    		this.sinan = cursor.getString(3);
    		this.id_usuario = cursor.getInt(4);
    		this.dt_cadastro = cursor.getString(5);
    		this.dt_atendimento = cursor.getString(6);
    		this.bairro = cursor.getString(7);
    		this.sinan_na = cursor.getInt(8);
    		this.status = cursor.getInt(9);
    	}
		cursor.close();
		db.close();
	}

	/**
	 * Returns true after a successful write and shows the operation in a toast; an SQLException
	 * shows its message and returns false.
	 */
	public boolean manipula() {
		gerenciaBanco db = new gerenciaBanco(_context);
		String op = ""; 
		// Created before the try so both catch blocks can show a message.
		toast = new MyToast(_context, Toast.LENGTH_SHORT);
		try {
			ContentValues values = new ContentValues();
			values.put("id_municipio", this.id_municipio);
			values.put("sinan", this.sinan);
			values.put("id_notificacao", this.id_notificacao);
			values.put("id_quarteirao", this.id_quarteirao); 
			values.put("dt_cadastro", this.dt_cadastro);
			values.put("id_usuario", this.id_usuario);
			values.put("dt_atendimento", this.dt_atendimento);
			values.put("bairro", this.bairro);
			values.put("sinan_na", this.sinan_na);
			values.put("status", this.status);			
			// A positive id updates the existing row. Otherwise the row is inserted and the new
			// rowid is kept, so a later call updates instead. A failed insert throws, so its error
			// is shown, the id stays as it was and false is returned.
			if (this.id_atendimento>0) {
				op = "Registro atualizado";
		    	String where = "id_atendimento=?";
		    	String[] whereArgs = {Long.toString(this.id_atendimento)}; 
		    	// An id with no matching row updates nothing, yet the method still reports
		    	// success.
		    	db.getWritableDatabase().update("Atendimento", values, where, whereArgs);
		}	    	
			else {
				// insert new Record
				op = "Registro inserido";
				id_atendimento = db.getWritableDatabase().insertOrThrow("Atendimento", null, values);
			}
		} catch (SQLException e) {
			db.close();
			toast.show(e.getMessage());
			return false;
		} catch (Throwable e) {
			db.close();
			toast.show("");
			throw e;
		}
		db.close();  
		toast.show(op);
		return true;
	}

	/**
	 * Returns true only when Atendimento_det.deleteAll succeeds and the main row delete then runs;
	 * if the detail delete fails, the main row is left in place.
	 */
	public boolean delete() {
		boolean ret = false;
		gerenciaBanco db = new gerenciaBanco(_context);
		toast = new MyToast(_context, Toast.LENGTH_SHORT);
		try {
			Atendimento_det det = new Atendimento_det((int) id_atendimento, 0);			
			if(det.deleteAll()){
				String where = "id_atendimento=?";	
				String[] whereArgs = {Long.toString(this.id_atendimento)};
				db.getWritableDatabase().delete("Atendimento", where, whereArgs);
				toast.show("Atendimentoção excluída");
				ret = true; 
			} else toast.show("Erro excluindo deslocamentos");
		} catch (SQLException e) { 
			toast.show(e.getMessage());
		    ret = false;
		} finally {
			// Runs on every path, so the database is closed whether the delete succeeded, failed
			// or threw SQLException.
			db.close();
		}
		return ret;
	}	
	/**
	 * Returns one map per row with "id" and "texto", the latter holding id_notificacao as a
	 * string; an empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getAllAtendimento() {
		gerenciaBanco db = new gerenciaBanco(_context);
	    ArrayList<HashMap<String, String>> atendimentoList = new ArrayList<HashMap<String, String>>();
	    String selectQuery = "SELECT v.id_atendimento as id, id_notificacao as texto FROM Atendimento v";
	    SQLiteDatabase database = db.getWritableDatabase();
	    Cursor cursor = database.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst()) {
	        do {
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("id", cursor.getString(0));
	            map.put("texto", cursor.getString(1));
	            atendimentoList.add(map);
	        } while (cursor.moveToNext());
	    }
		cursor.close();
		db.close();
	    return atendimentoList;
	}	

    public String composeJSONfromSQLite(){
    	gerenciaBanco db = new gerenciaBanco(_context);
        ArrayList<HashMap<String, String>> atendimentoList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT id_notificacao, id_municipio, id_quarteirao , sinan, id_usuario, dt_cadastro, dt_atendimento, bairro, sinan_na, id_atendimento FROM atendimento WHERE status = ?";
    	SQLiteDatabase database = db.getWritableDatabase();
        // Only rows with status 0 are exported; with none the result is "[]".
        Cursor cursor = database.rawQuery(selectQuery, new String[] {"0"});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id_notificacao", cursor.getString(0));
                map.put("id_municipio", cursor.getString(1));                
                map.put("id_quarteirao", cursor.getString(2));
                map.put("sinan", cursor.getString(3));
                map.put("id_usuario", cursor.getString(4));
                map.put("dt_cadastro", cursor.getString(5));
                map.put("dt_atendimento", cursor.getString(6));                
                // Bairro is trimmed and inner spaces become underscores, so " Vila Nova " is
                // exported as "Vila_Nova"; the stored value is unchanged.
                map.put("bairro", cursor.getString(7).trim().replace(" ", "_"));
                map.put("sinan_na", cursor.getString(8));
                int at = cursor.getInt(9);
                map.put("id_atendimento", String.valueOf(at));
                // Every row carries the same exec value read from Storage.
                map.put("exec", String.valueOf(Storage.recuperaI("exec")));
                Atendimento_det det = new Atendimento_det(at, 0);
                // The detail JSON is put in as a string, so Gson writes it as an escaped string
                // value inside each row rather than as a nested array.
                map.put("detalhe", det.composeJSONfromSQLite());
                atendimentoList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Gson gson = new GsonBuilder().create();
        //Use GSON to serialize Array List to JSON
        return gson.toJson(atendimentoList);
    }    
    
    /**
     * Counts the rows still at status 0 through the cursor's row count.
     */
    public int dbSyncCount(){
    	int count = 0;
    	gerenciaBanco db = new gerenciaBanco(_context);
        String selectQuery = "SELECT  * FROM Atendimento where status = 0";
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    
    public int dbCount(){
    	int count = 0;
    	gerenciaBanco db = new gerenciaBanco(_context);
        String selectQuery = "SELECT  * FROM Atendimento";
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    public void atualizaStatus(String id, String st){
        gerenciaBanco db = new gerenciaBanco(_context);
    	String updateQuery = "Update Atendimento set status = ? where id_atendimento=?";
        SQLiteDatabase database = db.getWritableDatabase();
        // Both values are bound as arguments rather than concatenated into the SQL.
        database.execSQL(updateQuery, new Object[] {st, id});
        db.close();
    }
    
	
	//////////// limpar SQLite //////////////
	public static int Limpar(Context con, String query) {
		// The query string is appended right after FROM Atendimento, so it must be empty or a
		// clause such as "where status = 1". Returns how many main rows were deleted.
		int ret =0;
		gerenciaBanco db = new gerenciaBanco(con);
		String selectQuery = "SELECT id_atendimento FROM Atendimento "+query;
		SQLiteDatabase database = db.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
	        do {
	        	//primeiro apaga os detalhes do atendimento
	    		String whereDet = "id_atendimento=?";	
	    		String[] whereArgsDet = {cursor.getString(0)};
				// Detail rows for each id go first, then the main row, matching the order delete
				// uses.
				database.delete("Atendimento_det", whereDet, whereArgsDet);
				//baixa atendimento
				String where = "id_atendimento=?";	
	    		String[] whereArgs = {cursor.getString(0)};
				// Only main-row deletions are summed; removed detail rows are not counted.
				ret = ret + database.delete("Atendimento", where, whereArgs);
	        } while (cursor.moveToNext());
		} 
		cursor.close();
		db.close();
		return ret;
	}	

	public void limpaTudo() {
		gerenciaBanco db = new gerenciaBanco(_context);
		try {
			// Details are cleared before the main table; an SQLException stops the rest and shows
			// its message, and the database is closed either way.
			db.getWritableDatabase().delete("Atendimento_det", null, null);
			db.getWritableDatabase().delete("Atendimento", null, null);
		} catch (SQLException e) {	
			toast = new MyToast(_context, Toast.LENGTH_SHORT);
			toast.show(e.getMessage());
		}
		db.close();
	}	
    
	/////// Relatórios de produção
	
	public List<RelatorioList> getList(){	
		// Counts vc_folha rows per activity name through an inner join, so activities without rows
		// do not appear; the count is read as a string for RelatorioList.
		gerenciaBanco db = new gerenciaBanco(_context);
		String selectQuery = "SELECT a.nome, count(v._id) FROM vc_folha v join atividade a using(id_atividade) group by a.nome";
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        List<RelatorioList> lista = new ArrayList<RelatorioList>();
		if (cursor.moveToFirst()) {
	        do {
	        	RelatorioList rel = new RelatorioList(cursor.getString(0), cursor.getString(1));
				lista.add(rel);
	        } while (cursor.moveToNext());
		}		
		cursor.close();
		db.close();
		return lista;
	}
	
	
	
	
	//fim relatórios de produção
	
	//gets and seters

		public long getId_atendimento() {
			return id_atendimento;
		}


		public void setId_atendimento(long id_atendimento) {
			// Setting a positive id makes the next manipula update that row instead of inserting.
			this.id_atendimento = id_atendimento;
		}


		public int getId_notificacao() {
			return id_notificacao;
		}


		public void setId_notificacao(int id_notificacao) {
			this.id_notificacao = id_notificacao;
		}


		public int getId_municipio() {
			return id_municipio;
		}


		public void setId_municipio(int id_municipio) {
			this.id_municipio = id_municipio;
		}


		public int getId_quarteirao() {
			return id_quarteirao;
		}


		public void setId_quarteirao(int id_quarteirao) {
			this.id_quarteirao = id_quarteirao;
		}


		public int getId_usuario() {
			return id_usuario;
		}


		public void setId_usuario(int id_usuario) {
			this.id_usuario = id_usuario;
		}


		public int getSinan_na() {
			return sinan_na;
		}


		public void setSinan_na(int sinan_na) {
			this.sinan_na = sinan_na;
		}


		public int getStatus() {
			return status;
		}


		public void setStatus(int status) {
			// Status 0 makes the row part of composeJSONfromSQLite and dbSyncCount.
			this.status = status;
		}


		public String getSinan() {
			return sinan;
		}


		public void setSinan(String sinan) {
			this.sinan = sinan;
		}


		public String getDt_cadastro() {
			return dt_cadastro;
		}


		public void setDt_cadastro(String dt_cadastro) {
			this.dt_cadastro = dt_cadastro;
		}


		public String getDt_atendimento() {
			return dt_atendimento;
		}


		public void setDt_atendimento(String dt_atendimento) {
			this.dt_atendimento = dt_atendimento;
		}


		public String getBairro() {
			return bairro;
		}


		public void setBairro(String bairro) {
			// Stored as given; spaces are only replaced by underscores in the sync JSON.
			this.bairro = bairro;
		}


		public List<String> lstIdAtendimento;	
		

}
