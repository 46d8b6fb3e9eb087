/*
 * Holds a row of string values plus an int id and can travel inside a Parcel; the array is stored
 * as given, not copied, so later changes by the caller show through getValores.
 */
package mx.ralrovio.avojal.avoboard.modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemTabla implements Parcelable {
    private String[] valores;
    private int id;

    public ItemTabla(String[] valores, int id) {
        this.valores = valores;
        this.id = id;
    }

    public ItemTabla(String[] valores) {
        this.valores = valores;
        // An id of -1 marks a row built without one.
        this.id = -1;
    }

    public String[] getValores() {
        return valores;
    }

    public int getId() {
        return id;
    }

    public static final Creator<ItemTabla> CREATOR = new Creator<ItemTabla>() {
        @Override
        public ItemTabla createFromParcel(Parcel in) {
            return new ItemTabla(in);
        }

        @Override
        public ItemTabla[] newArray(int size) {
            return new ItemTabla[size];
        }
    };

    /**
     * Reads the array and then the id, in the same order writeToParcel writes them.
     */
    protected ItemTabla(Parcel in) {
        valores = in.createStringArray();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(valores);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
