/*
 * Holds a name and an int id, fixed at construction, that can travel inside a Parcel; two items
 * are equal only when both the name and the id match.
 */
package mx.ralrovio.avojal.avoboard.modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSeleccionable implements Parcelable {
    private String nombre;
    private int id;

    public ItemSeleccionable(String nombre, int id) {
        this.nombre = nombre;
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof ItemSeleccionable))
            return false;

        ItemSeleccionable otro = (ItemSeleccionable) o;

        return nombre.equals(otro.nombre) && id == otro.id;
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash, which stays consistent with equals because equal items always
        // share the same id.
        return id;
    }

    public static final Creator<ItemSeleccionable> CREATOR = new Creator<ItemSeleccionable>() {
        @Override
        public ItemSeleccionable createFromParcel(Parcel in) {
            return new ItemSeleccionable(in);
        }

        @Override
        public ItemSeleccionable[] newArray(int size) {
            return new ItemSeleccionable[size];
        }
    };

    /**
     * Reads nombre and then id, the same order writeToParcel writes them; changing the order in
     * only one place mixes up the fields.
     */
    protected ItemSeleccionable(Parcel in) {
        nombre = in.readString();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nombre);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
