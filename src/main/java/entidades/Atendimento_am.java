/*
 * Maps one row of the atendimento_am table onto an object and back. The constructor loads the row
 * when given a positive id, the setters change fields in memory, and manipula either updates that
 * row or inserts a new one and keeps the new id. delete removes this row, deleteAll removes every
 * row sharing its detail id, and composeJSONfromSQLite turns all rows for that detail into a JSON
 * array. Each method opens its own gerenciaBanco and closes it before returning, so no connection
 * is held between calls.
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

public class Atendimento_am {
    /**
     * Row key. Zero or negative means the object is not stored yet, so manipula inserts and
     * replaces this value with the row id SQLite returns.
     */
    private long id_atendimento_am;
    /**
     * Parent detail id. It is saved as a column, and deleteAll and composeJSONfromSQLite use it as
     * their filter. popula overwrites it with the stored value.
     */
    private int id_atendimento_det;
    private int capt_vivo;
    private int capt_morto;
    private int sp_serrulatus;
    private int sp_bahiensis;
    private int sp_stigmurus;
    private int sp_outros;
    /**
     * encontro and ot_especifica are the only text fields. They stay null until set or loaded, and
     * manipula then writes null into those columns.
     */
    private String encontro;
    private int artropodes;
    private int sp_obscurus;
    private int sp_ignorado;
    private String ot_especifica;

    /**
     * Taken once from PrincipalActivity in the constructor. Every database helper and toast this
     * object creates reuses it.
     */
    private Context _context;
    MyToast toast;

    public List<String> lstIdAtendimento_det;

    /**
     * With id 0 no query runs: the fields keep their Java defaults (0 and null) and only idDetalhe
     * is kept. For example, new Atendimento_am(5, 0L) is a blank sample tied to detail 5.
     * Atendimento_det.composeJSONfromSQLite builds exactly such an object to list the samples of a
     * detail.
     */
    public Atendimento_am(int idDetalhe, long id_atendimento_am) {
        this.id_atendimento_det = idDetalhe;
        this.id_atendimento_am = id_atendimento_am;
        this._context = PrincipalActivity.getScpContext();
        if (id_atendimento_am>0){
            this.popula();
        }
    }

    /**
     * The id is appended to the SQL text. When no row matches, moveToFirst is false and every
     * field keeps its current value, so a later manipula goes down the update branch for that id.
     */
    private void popula() {
        gerenciaBanco db = new gerenciaBanco(_context);

        String SQL = "SELECT id_atendimento_det, capt_vivo, capt_morto, sp_serrulatus, sp_bahiensis, "
                + "sp_stigmurus, sp_outros, encontro, artropodes, sp_obscurus, sp_ignorado, ot_especifica "
                + "FROM atendimento_am where id_atendimento_am="+id_atendimento_am;

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        // Only the first row is read. Cursor indexes follow the SELECT list, so adding or
        // reordering a column means shifting every index below.
        if (cursor.moveToFirst()) {
            this.id_atendimento_det = cursor.getInt(0);
            this.capt_vivo = cursor.getInt(1);
            this.capt_morto = cursor.getInt(2);
            this.sp_serrulatus = cursor.getInt(3);
            this.sp_bahiensis = cursor.getInt(4);
            this.sp_stigmurus = cursor.getInt(5);
            this.sp_outros = cursor.getInt(6);
            this.encontro = cursor.getString(7);
            this.artropodes = cursor.getInt(8);
            this.sp_obscurus = cursor.getInt(9);
            this.sp_ignorado = cursor.getInt(10);
            this.ot_especifica = cursor.getString(11);
        }

        // The cursor is closed before the helper, on both the found and the not-found path.
        cursor.close();
        db.close();
    }

    /**
     * Updates when the id is positive and inserts otherwise. The key is never placed in values, so
     * an update cannot rewrite it. A failed insert throws, so its error is shown, false is
     * returned and the id stays as it was, so the next call inserts again.
     */
    public boolean manipula(){
        gerenciaBanco db = new gerenciaBanco(_context);
        String retorno = "";
        // The toast is built before the try so the finally block can show a message on both
        // outcomes.
        toast = new MyToast(_context, Toast.LENGTH_SHORT);
        try {
            ContentValues values = new ContentValues();
            values.put("id_atendimento_det", this.id_atendimento_det);
            values.put("capt_vivo", this.capt_vivo);
            values.put("capt_morto", this.capt_morto);
            values.put("sp_serrulatus", this.sp_serrulatus);
            values.put("sp_bahiensis", this.sp_bahiensis);
            values.put("sp_stigmurus", this.sp_stigmurus);
            values.put("sp_outros", this.sp_outros);
            values.put("encontro", this.encontro);
            values.put("artropodes", this.artropodes);
            values.put("sp_obscurus", this.sp_obscurus);
            values.put("sp_ignorado", this.sp_ignorado);
            values.put("ot_especifica", this.ot_especifica);

            // The number of rows changed by update is not checked, so "Registro atualizado"
            // appears even when no row has this id.
            if(this.id_atendimento_am>0){
                String whereClause = "id_atendimento_am=?";
                String[] whereArgs = new String[] {Long.toString(this.id_atendimento_am)};
                db.getWritableDatabase().update("Atendimento_am",values,whereClause, whereArgs);
                retorno = "Registro atualizado";
            } else {
                this.id_atendimento_am = db.getWritableDatabase().insertOrThrow("Atendimento_am",null, values);
                retorno = "Registro inserido";
            }
        } catch (SQLException e) {
            retorno = e.getMessage();
            return false;
        } finally {
            // The finally block runs after both the success path and the return false in the
            // catch. It closes the helper and then shows either the status text or the exception
            // message.
            db.close();
            toast.show(retorno);
        }
        return true;
    }

    /**
     * Static lookup. It reads PrincipalActivity.scpContext directly because there is no instance
     * context. It returns the id of the first sample whose detail id matches, or 0L when there is
     * none, so callers can pass the result straight to the constructor. For example, find(7) with
     * no rows gives 0L, and new Atendimento_am(7, 0L) is then in insert mode.
     */
    public static Long find(int id_atendimento_det) {
        gerenciaBanco db = new gerenciaBanco(PrincipalActivity.scpContext);
        String SQL = "SELECT id_atendimento_am FROM atendimento_am where id_atendimento_det="
                + id_atendimento_det;
        Long id_atendimento_am = 0L;

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(SQL, null);

        if (cursor.moveToFirst()) {
            id_atendimento_am = cursor.getLong(0);
        }

        cursor.close();
        db.close();
        return id_atendimento_am;
    }

    /**
     * Deletes by this object's own id. With id 0 no row matches, yet the success toast is still
     * shown and true is returned.
     */
    public boolean delete(){
        gerenciaBanco db = new gerenciaBanco(_context);
        toast = new MyToast(_context, Toast.LENGTH_SHORT);
        try {
            String whereClause = "id_atendimento_am=?";
            String[] whereArgs = new String[] {this.id_atendimento_am+""};
            db.getWritableDatabase().delete("Atendimento_am",whereClause, whereArgs);
            toast.show("Amostra excluída");
        } catch (SQLException e) {
            toast.show(e.getMessage());
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Removes every sample that has this.id_atendimento_det, not just this one. It shows no toast
     * and returns false only when an SQLException is thrown.
     */
    public boolean deleteAll(){
        gerenciaBanco db = new gerenciaBanco(_context);
        try {
            String whereClause = "id_atendimento_det=?";
            String[] whereArgs = new String[] {this.id_atendimento_det+""};
            db.getWritableDatabase().delete("Atendimento_am", whereClause, whereArgs);
        } catch (SQLException e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Builds one map per row, with the column name as key and the value as text: getString turns
     * an integer such as capt_vivo 3 into "3". A detail with no samples yields "[]". The row ids
     * are not included.
     */
    public String composeJSONfromSQLite(){
        gerenciaBanco db = new gerenciaBanco(_context);
        ArrayList<Map<String,String>> wordList = new ArrayList<Map<String,String>>();
        String selectQuery = "SELECT capt_vivo, capt_morto, sp_serrulatus, sp_bahiensis, " +
                "sp_stigmurus, sp_outros, encontro,  artropodes, sp_obscurus, sp_ignorado, " +
                "ot_especifica FROM atendimento_am WHERE id_atendimento_det=?";
        // The detail id is passed as a bound argument here, unlike the concatenated queries above.
        String[] args = new String[] {String.valueOf(this.id_atendimento_det)};

        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,args);
        if (cursor.moveToFirst()){
            do {
                Map<String,String> map = new HashMap<String,String>();
                map.put("capt_vivo",cursor.getString(0));
                map.put("capt_morto",cursor.getString(1));
                map.put("sp_serrulatus",cursor.getString(2));
                map.put("sp_bahiensis",cursor.getString(3));
                map.put("sp_stigmurus",cursor.getString(4));
                map.put("sp_outros",cursor.getString(5));
                map.put("encontro",cursor.getString(6));
                map.put("artropodes",cursor.getString(7));
                map.put("sp_obscurus",cursor.getString(8));
                map.put("sp_ignorado",cursor.getString(9));
                map.put("ot_especifica",cursor.getString(10));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return new GsonBuilder().create().toJson(wordList);
    }

    /**
     * Accessors exist only for the data fields. The ids change only through the constructor,
     * popula and manipula.
     */
    public int getCapt_vivo() {
        return capt_vivo;
    }

    public void setCapt_vivo(int capt_vivo) {
        this.capt_vivo = capt_vivo;
    }

    public int getCapt_morto() {
        return capt_morto;
    }

    public void setCapt_morto(int capt_morto) {
        this.capt_morto = capt_morto;
    }

    public int getSp_serrulatus() {
        return sp_serrulatus;
    }

    public void setSp_serrulatus(int sp_serrulatus) {
        this.sp_serrulatus = sp_serrulatus;
    }

    public int getSp_bahiensis() {
        return sp_bahiensis;
    }

    public void setSp_bahiensis(int sp_bahiensis) {
        this.sp_bahiensis = sp_bahiensis;
    }

    public int getSp_stigmurus() {
        return sp_stigmurus;
    }

    public void setSp_stigmurus(int sp_stigmurus) {
        this.sp_stigmurus = sp_stigmurus;
    }

    public int getSp_outros() {
        return sp_outros;
    }

    public void setSp_outros(int sp_outros) {
        this.sp_outros = sp_outros;
    }

    public int getArtropodes() {
        return artropodes;
    }

    public void setArtropodes(int artropodes) {
        this.artropodes = artropodes;
    }

    public int getSp_obscurus() {
        return sp_obscurus;
    }

    public void setSp_obscurus(int sp_obscurus) {
        this.sp_obscurus = sp_obscurus;
    }

    public int getSp_ignorado() {
        return sp_ignorado;
    }

    public void setSp_ignorado(int sp_ignorado) {
        this.sp_ignorado = sp_ignorado;
    }

    public String getEncontro() {
        return encontro;
    }

    public void setEncontro(String encontro) {
        this.encontro = encontro;
    }

    public String getOt_especifica() {
        return ot_especifica;
    }

    public void setOt_especifica(String ot_especifica) {
        this.ot_especifica = ot_especifica;
    }
}
