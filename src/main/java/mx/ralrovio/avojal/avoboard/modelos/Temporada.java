/*
 * Parcelable record pairing a description with an int id, plus a static lookup that finds a
 * description by id within any iterable of Temporada.
 */
package mx.ralrovio.avojal.avoboard.modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class Temporada implements Parcelable {
    private String descripcion;
    private int id;

    public Temporada(String descripcion, int id) {
        this.descripcion = descripcion;
        this.id = id;
    }

    /**
     * Reads descripcion and then id, matching the order in writeToParcel.
     */
    protected Temporada(Parcel in) {
        descripcion = in.readString();
        id = in.readInt();
    }

    public static final Creator<Temporada> CREATOR = new Creator<Temporada>() {
        @Override
        public Temporada createFromParcel(Parcel in) {
            return new Temporada(in);
        }

        @Override
        public Temporada[] newArray(int size) {
            return new Temporada[size];
        }
    };

    public String getDescripcion() {
        return descripcion;
    }

    public int getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descripcion);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * A linear scan that returns the first match's descripcion, or null when the iterable is empty
     * or no element has that id.
     */
    public static String getDescription(Iterable<Temporada> temporadas, int id) {
        for(Temporada temporada: temporadas) if(temporada.id == id) return temporada.descripcion;
        return null;
    }
}
