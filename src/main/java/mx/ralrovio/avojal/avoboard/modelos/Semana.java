/*
 * Parcelable record with a description, a temporadaId and an id, each set once at construction and
 * exposed only through getters.
 */
package mx.ralrovio.avojal.avoboard.modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class Semana implements Parcelable {
    private String descripcion;
    private int temporadaId;
    private int id;

    public Semana(String descripcion, int temporadaId, int id) {
        this.descripcion = descripcion;
        this.temporadaId = temporadaId;
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getTemporadaId() {
        return temporadaId;
    }

    public int getId() {
        return id;
    }

    /**
     * Reads descripcion, temporadaId and id in exactly the order writeToParcel writes them; a
     * field added to one method must be added at the same position in the other, or the two ints
     * would swap.
     */
    protected Semana(Parcel in) {
        descripcion = in.readString();
        temporadaId = in.readInt();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descripcion);
        dest.writeInt(temporadaId);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Semana> CREATOR = new Creator<Semana>() {
        @Override
        public Semana createFromParcel(Parcel in) {
            return new Semana(in);
        }

        @Override
        public Semana[] newArray(int size) {
            return new Semana[size];
        }
    };
}
