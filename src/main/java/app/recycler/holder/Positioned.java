package app.recycler.holder;

/**
 * Something that keeps the adapter position it was last bound at.
 */
public interface Positioned {
    int getItemPosition();

    void setItemPosition(int pos);
}
