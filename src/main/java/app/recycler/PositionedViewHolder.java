/*
 * A RecyclerView view holder that stores an item position in a plain field, set and read through
 * the Positioned interface by whoever binds it.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.holder.Positioned;

public abstract class PositionedViewHolder extends RecyclerView.ViewHolder implements Positioned {

    public int position;

    public PositionedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getItemPosition()   { return position;  }

    @Override
    public void setItemPosition(int pos) { position = pos; }
}
