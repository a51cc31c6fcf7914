/*
 * Maps one row of atendimento_det, a detail that belongs to a parent id_atendimento, and follows
 * the same load/save pattern as the sample class. lista returns every detail of the parent as
 * fully loaded objects. composeJSONfromSQLite serializes those details and, for each one, embeds
 * the JSON produced by Atendimento_am for its samples. As in the other entities, each method opens
 * and closes its own gerenciaBanco.
 */
package entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.cyvaro.escorpio2.PrincipalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.MyToast;
import util.gerenciaBanco;

public class Atendimento_det {

    /**
     * Row key. Zero or negative marks an unsaved detail. manipula then inserts and stores the
     * returned id, which the samples refer to as their detail id.
     */
    private long id_atendimento_det;
    /**
     * Parent id used as the filter by lista, deleteAll and composeJSONfromSQLite.
     */
    private int id_atendimento;
    private int id_tipo_imovel;
    private int id_situacao;
    /**
     * Coordinates are kept and stored as text exactly as given. No parsing or range check is done
     * here.
     */
    private String latitude;
    private String longitude;
	private String logradouro;
	private String num_casa;
    
    private Context _context;
    MyToast toast;

    /**
     * Filled by lista with each detail id as text, at the same position as the matching object in
     * the returned list.
     */
    public List<String> lstIdAtendimento_det;

    /**
     * The parent id comes first and the detail's own id second, the reverse of the Atendimento_am
     * constructor, which takes the detail id first and its own id second.
     */
    public Atendimento_det(int idAtendimento, long idDetalhe) {
        this.id_atendimento_det = idDetalhe;
        this.id_atendimento = idAtendimento;
        this._context = PrincipalActivity.getScpContext();
        if (idDetalhe>0){
            this.popula();
        }
    }

    private void popula() {
        gerenciaBanco db = new gerenciaBanco(_context);
        
        // The SELECT order differs from the field order: index 0 is id_atendimento, 3 is
        // id_tipo_imovel, 4 is id_situacao. The assignments below must keep to these indexes.
        String SQL = "SELECT id_atendimento, latitude, longitude, id_tipo_imovel, id_situacao, logradouro, num_casa "
                + "FROM atendimento_det where id_atendimento_det="+id_atendimento_det;

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            this.id_atendimento = cursor.getInt(0);
            this.latitude = cursor.getString(1);
            this.longitude = cursor.getString(2);
            this.id_tipo_imovel = cursor.getInt(3);
            this.id_situacao = cursor.getInt(4);
            this.logradouro = cursor.getString(5);
            this.num_casa = cursor.getString(6);
        }

        cursor.close();
        db.close();
    }
    
    /**
     * Same rule as the sample class: update when the id is positive, otherwise insert and keep the
     * returned row id. A failed insert throws, so its error is shown, false is returned and the
     * object stays in insert mode.
     */
    public boolean manipula(){
        gerenciaBanco db = new gerenciaBanco(_context);
        String retorno = "";
        toast = new MyToast(_context, Toast.LENGTH_SHORT);
        try {
            ContentValues values = new ContentValues();
            values.put("id_atendimento", this.id_atendimento);
            values.put("latitude", this.latitude);
            values.put("longitude", this.longitude);
            values.put("id_tipo_imovel", this.id_tipo_imovel);
            values.put("id_situacao", this.id_situacao);
            values.put("logradouro", this.logradouro);
            values.put("num_casa", this.num_casa);
            
            // Update uses the positive id as the key. The key itself is never put into values.
            if(this.id_atendimento_det>0){
                String whereClause = "id_atendimento_det=?";
                String[] whereArgs = new String[] {Long.toString(this.id_atendimento_det)};
                db.getWritableDatabase().update("Atendimento_det",values,whereClause, whereArgs);
                retorno = "Registro atualizado";
            } else {
                this.id_atendimento_det = db.getWritableDatabase().insertOrThrow("Atendimento_det",null, values);
                retorno = "Registro inserido";
            }
        } catch (SQLException e) {
            retorno = e.getMessage();
            return false;
        } finally {
            db.close();
            toast.show(retorno);
        }
        return true;
    }
    
    /**
     * Each row creates a new Atendimento_det, and its constructor runs popula, so N details cost
     * one list query plus N single-row queries. For example, 3 details cause 4 queries. Rows come
     * back in ascending detail id order, and lstIdAtendimento_det is replaced on every call.
     */
    public ArrayList<Atendimento_det> lista() {
        ArrayList<Atendimento_det> plist = new ArrayList<Atendimento_det>();
        this.lstIdAtendimento_det = new ArrayList<String>();

        gerenciaBanco db = new gerenciaBanco(_context);
        String SQL = "SELECT id_atendimento_det, id_atendimento, latitude, longitude, id_tipo_imovel, id_situacao, logradouro, num_casa "
                + "FROM atendimento_det i where id_atendimento="+ this.id_atendimento + " ORDER BY id_atendimento_det";

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        while (cursor.moveToNext()) {
            // Index 1 is id_atendimento and index 0 is the detail id, matching the constructor's
            // order of parent first, then own id.
            plist.add(new Atendimento_det(cursor.getInt(1), cursor.getLong(0)));
            this.lstIdAtendimento_det.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return plist;
    }

    /**
     * Removes only this row from Atendimento_det. If the id is 0 nothing matches, but the toast
     * and true still follow.
     */
    public boolean delete(){
        gerenciaBanco db = new gerenciaBanco(_context);
        toast = new MyToast(_context, Toast.LENGTH_SHORT);
        try {
            String whereClause = "id_atendimento_det=?";
            String[] whereArgs = new String[] {this.id_atendimento_det+""};
            db.getWritableDatabase().delete("Atendimento_det",whereClause, whereArgs);
            toast.show("Deslocamento excluído");
        } catch (SQLException e) {
            toast.show(e.getMessage());
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Deletes every detail of the parent, with no toast. false means an SQLException was thrown.
     */
    public boolean deleteAll(){
        gerenciaBanco db = new gerenciaBanco(_context);
        try {
            String whereClause = "id_atendimento=?";
            String[] whereArgs = new String[] {this.id_atendimento+""};
            db.getWritableDatabase().delete("Atendimento_det",whereClause, whereArgs);
        } catch (SQLException e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * For every detail row, it puts the text columns into a map and adds the key "amostra".
     * Because that value is already a JSON string, Gson escapes it. For example, a detail with two
     * samples carries "amostra":"[{...},{...}]" as a quoted string, not a nested array. No details
     * yields "[]".
     */
    public String composeJSONfromSQLite(){
        gerenciaBanco db = new gerenciaBanco(_context);
        ArrayList<Map<String,String>> wordList = new ArrayList<Map<String,String>>();
        String selectQuery = "SELECT latitude, longitude, id_tipo_imovel, id_situacao, " +
                "logradouro, num_casa, id_atendimento_det FROM atendimento_det WHERE id_atendimento=?";
        String[] args = new String[] {String.valueOf(this.id_atendimento)};

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,args);
        if (cursor.moveToFirst()){
            do {
                Map<String,String> map = new HashMap<String,String>();
                map.put("latitude",cursor.getString(0));
                map.put("longitude",cursor.getString(1));
                map.put("id_tipo_imovel",cursor.getString(2));
                map.put("id_situacao",cursor.getString(3));
                map.put("logradouro",cursor.getString(4));
                map.put("num_casa",cursor.getString(5));
                // The detail id is read as an int because the Atendimento_am constructor takes an
                // int.
                int idAtendimentoDet = cursor.getInt(6);

                // Passing 0L skips popula, so the sample object holds only the detail id, which is
                // all its composeJSONfromSQLite reads.
                Atendimento_am atdAm = new Atendimento_am(idAtendimentoDet, 0L); //Busca as amostras relacionadas
                map.put("amostra", atdAm.composeJSONfromSQLite());

                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return new GsonBuilder().create().toJson(wordList);
    }

    /**
     * Unlike the sample class, both ids have public accessors here.
     */
    public long getId_atendimento_det() {
        return id_atendimento_det;
    }

    public void setId_atendimento_det(long id_atendimento_det) {
        this.id_atendimento_det = id_atendimento_det;
    }

    public int getId_atendimento() {
        return id_atendimento;
    }

    public void setId_atendimento(int id_atendimento) {
        this.id_atendimento = id_atendimento;
    }

    public int getId_tipo_imovel() {
        return id_tipo_imovel;
    }

    public void setId_tipo_imovel(int id_tipo_imovel) {
        this.id_tipo_imovel = id_tipo_imovel;
    }

    public int getId_situacao() {
        return id_situacao;
    }

    public void setId_situacao(int id_situacao) {
        this.id_situacao = id_situacao;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNum_casa() {
        return num_casa;
    }

    public void setNum_casa(String num_casa) {
        this.num_casa = num_casa;
    }
}
